package no.syrorix.skanpark.exception;

/**
 * This exception is thrown when a requested position is not valid
 */
public class InvalidPositionException extends Throwable {
    /**
     * Extends Throwable directly, so catch (Exception) blocks do not catch it.
     */
    public InvalidPositionException(String detailMessage) {
    }
}
