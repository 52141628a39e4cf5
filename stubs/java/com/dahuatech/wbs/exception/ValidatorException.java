// Stand-in for the maker's shared library, which no registry serves: only what this service calls.
package com.dahuatech.wbs.exception;

/**
 * 校验失败异常，带错误码
 */
public class ValidatorException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public ValidatorException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
