package alvitia.backend;

/**
 * Error while talking to the MythTV backend.
 */
public class BackendException extends Exception {
	private static final long serialVersionUID = 1L;

	public BackendException(String message) {
		super(message);
	}

	/**
	 * The cause keeps the underlying failure, e.g. the IOException of a connect or a command.
	 */
	public BackendException(String message, Throwable cause) {
		super(message, cause);
	}
}
