/*
 * Mutable pair of a result code and a message, passed between engine steps.
 */
package com.tencent.sdk.base.util;

/**
 * Result of an engine step: code 0 is success, other codes come with a message.
 */
public final class OpResult {
	public int code;
	public String message;

	public OpResult(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
