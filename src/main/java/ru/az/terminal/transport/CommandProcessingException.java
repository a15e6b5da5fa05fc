package ru.az.terminal.transport;

/**
 * throw on application error
 */
@SuppressWarnings("serial")
public class CommandProcessingException extends Exception {

    private static final long serialVersionUID = 1L;
    private int errorCode = 0;
    private String srvStack;

    private CommandProcessingException(String msg, String stackTrace) {
        super(msg);
        srvStack = stackTrace;
    }

    /**
     * Get server stack trace
     *
     * @return text or null
     */
    public String getServerStack() {
        return srvStack;
    }

    /**
     * Get error code
     *
     * @return 0 if no specified code
     */
    public int getCode() {
        return errorCode;
    }

    public CommandProcessingException(ExceptionPart part) {
        this(part.getMessage(), part.getStack());
        errorCode = part.getErrorCode();
    }

}
