// Stand-in for the maker's shared library, which no registry serves: only what this service calls.
package com.dahuatech.wbs.http;

/**
 * 接口统一响应体：code、message、data
 */
public class ResultMessage {

	public static final String SUCCESS_CODE = "0";

	private final String code;

	private final String message;

	private final Object data;

	private ResultMessage(String code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public static ResultMessage createSuccessResult() {
		return createSuccessResult(null);
	}

	public static ResultMessage createSuccessResult(Object data) {
		return new ResultMessage(SUCCESS_CODE, "success", data);
	}

	public static ResultMessage createFailedResult(String code, String message) {
		return new ResultMessage(code, message, null);
	}

	public static ResultMessage createFailedByCode(String code) {
		return createFailedResult(code, "failed");
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
