/*
 * Checked exception for package parsing errors, made from a message or by wrapping another
 * throwable.
 */
package viva.ch.magazine.newmag;

/**
 * vmag包解析异常
 */
public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String detailMessage) {
		super(detailMessage);
	}

	public ParserException(Throwable throwable) {
		// The message is the cause's toString, or null when the cause is null.
		super((throwable == null ? null : throwable.toString()), throwable);
	}
}
