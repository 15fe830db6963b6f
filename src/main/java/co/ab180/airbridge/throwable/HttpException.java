package co.ab180.airbridge.throwable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HttpException extends Exception {
	private final int responseCode;

	public HttpException(int code, String message, Throwable cause) {
		super(message, cause);
		this.responseCode = code;
	}

	// Bits of mask select which arguments fall back to their default (null).
	public HttpException(int code, String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
		// The code is always kept as passed; mask 6 nulls both message and cause, mask 2 only the
		// message.
		this(code, (mask & 2) != 0 ? null : message, (mask & 4) != 0 ? null : cause);
	}

	public final int getResponseCode() {
		return this.responseCode;
	}
}
