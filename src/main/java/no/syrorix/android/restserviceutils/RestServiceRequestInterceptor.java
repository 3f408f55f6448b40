/*
 * A RestTemplate interceptor that sets the API's current authentication as the Authorization
 * header of each request before passing it on.
 */
package no.syrorix.android.restserviceutils;

import java.io.IOException;

import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

/**
 * Puts the API's authentication on every request.
 */
public class RestServiceRequestInterceptor implements ClientHttpRequestInterceptor {

    private final RestServiceAPI<?> api;

    public RestServiceRequestInterceptor(RestServiceAPI<?> api) {
        this.api = api;
    }

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // Authentication is read again for every request, so a changed login applies to the next
        // call without registering a new interceptor.
        request.getHeaders().setAuthorization(api.getAuthentication());
        return execution.execute(request, body);
    }
}
