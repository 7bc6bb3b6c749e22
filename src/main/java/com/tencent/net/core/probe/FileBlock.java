package com.tencent.net.core.probe;

/**
 * A block of a file the scheduler names for verification: length bytes from offset.
 */
public final class FileBlock {
	public long offset;
	public int length;

	public FileBlock(long offset, int length) {
		this.offset = offset;
		this.length = length;
	}
}
