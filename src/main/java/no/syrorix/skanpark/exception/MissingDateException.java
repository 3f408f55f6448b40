/*
 * Declares a checked Throwable subclass with one String constructor.
 */
package no.syrorix.skanpark.exception;

public class MissingDateException extends Throwable {
    public MissingDateException(String detailMessage) {
    }
}
