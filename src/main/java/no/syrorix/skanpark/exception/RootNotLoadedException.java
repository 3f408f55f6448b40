package no.syrorix.skanpark.exception;

/**
 * This exception is thrown when a getter method for the RootResource object
 * is called before it is loaded.
 */
public class RootNotLoadedException extends Exception {
}
