/*
 * ZipFile that refuses to open streams for entries that EncryptedEntryException.isEncrypted flags,
 * throwing that exception instead; all other behaviour is inherited.
 */
package com.tencent.bs.network.codec.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchive extends ZipFile {

	public ZipArchive(String str) throws IOException {
		super(str);
	}

	@Override
	public InputStream getInputStream(ZipEntry paramZipEntry)
			throws IOException {
		if (EncryptedEntryException.isEncrypted(paramZipEntry)) {
			throw new EncryptedEntryException();
		}

		return super.getInputStream(paramZipEntry);
	}
}
