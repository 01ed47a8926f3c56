/**
 * Exception thrown when a serial connection can't be opened or configured.
 */
public class SerialConnectionException extends Exception {

	/**
	 * Creates the exception with a message telling what went wrong
	 * @param message reason of the failure
	 */
	public SerialConnectionException(String message) {
		super(message);
	}
}
