/*
 * Request envelope in the Jce tag format: tag 0 carries the head struct and tag 1 the opaque body
 * bytes, and readFrom must use the same tags as writeTo.
 */
package com.tencent.bs.network.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PkgReq extends JceStruct {

	/**
	 * Shared read prototypes; the one-byte array only marks the expected field type, and both
	 * fields are read as required.
	 */
	static PkgReqHead cache_head = new PkgReqHead();
	static byte[] cache_body;

	static {
		cache_body = new byte[1];
		cache_body[0] = 0;

	}

	public PkgReqHead head = null;
	public byte[] body = null;

	public PkgReq() {
	}

	public PkgReq(PkgReqHead head1, byte[] body1) {
		head = head1;
		body = body1;
	}

	public void writeTo(JceOutputStream jceOutputStream) {
		jceOutputStream.write(head, 0);
		jceOutputStream.write(body, 1);
	}

	public void readFrom(JceInputStream jceInputStream) {
		head = (PkgReqHead) jceInputStream.read(cache_head, 0, true);
		body = (byte[]) jceInputStream.read(cache_body, 1, true);
	}
}
