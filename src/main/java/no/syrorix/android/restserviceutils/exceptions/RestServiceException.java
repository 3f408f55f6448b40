package no.syrorix.android.restserviceutils.exceptions;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * An HTTP error reply; getStatusCode() gives its status.
 */
public class RestServiceException extends HttpStatusCodeException {

    public RestServiceException(HttpStatus statusCode, String statusText) {
        super(statusCode, statusText);
    }
}
