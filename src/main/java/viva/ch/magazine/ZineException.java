package viva.ch.magazine;

/**
 * Zine异常类
 * 
 * 
 */
public class ZineException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new {@code ZineException} that includes the current stack
	 * trace.
	 */
	public ZineException() {
	}

	/**
	 * Constructs a new {@code ZineException} with the current stack trace and
	 * the specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public ZineException(String detailMessage) {
		super(detailMessage);
	}

	public ZineException(Throwable throwable) {
		// The cause's toString() becomes the message, so getMessage() is non-null whenever a cause
		// is given. A null cause gives a null message.
		super((throwable == null ? null : throwable.toString()), throwable);
	}

	public ZineException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
