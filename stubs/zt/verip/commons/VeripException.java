package zt.verip.commons;

/**
 * Stand-in for the host framework's unchecked exception.
 */
public class VeripException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public VeripException(String message) {
		super(message);
	}

	public VeripException(Throwable cause) {
		super(cause);
	}
}
