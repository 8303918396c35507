// Stand-in for the maker's server utilities library, which no registry serves: only the members
// that this project calls.
package com.dranenex.myqdp.server.utils.exception;

/**
 * 业务异常：错误码和错误信息
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	public CustomException(String code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * originalMessage is the message of the error that led to this one; it is already part of
	 * message wherever the project passes it.
	 */
	public CustomException(String code, String message, String originalMessage) {
		this(code, message);
	}

	public CustomException(Throwable cause) {
		super(cause);
		this.code = "";
	}

	@Override
	public String toString() {
		return getClass().getName() + " " + code + ": " + getMessage();
	}
}
