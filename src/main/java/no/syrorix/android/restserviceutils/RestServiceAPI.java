/*
 * Base for an API wrapper around a service object S. Subclasses supply the service, its
 * RestTemplate, the authentication and a context. call and callVoid pass the service to a lambda,
 * so callers can write api.call(Service::getUser). isOnline reads the active network through
 * ConnectivityManager.
 */
package no.syrorix.android.restserviceutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Runs calls on the REST service S. HTTP error replies become RestServiceException; other
 * failures (e.g. ResourceAccessException) pass through unchanged.
 */
public abstract class RestServiceAPI<S> {

    public interface ServiceCall<S, R> {
        R call(S service);
    }

    public interface VoidServiceCall<S> {
        void call(S service);
    }

    public abstract HttpAuthentication getAuthentication();

    protected abstract S getService();

    public abstract RestTemplate getRestTemplate();

    public abstract Context getContext();

    public <R> R call(ServiceCall<S, R> fn) throws RestServiceException {
        // getService() is asked for the service on every call, and any exception from the lambda
        // propagates unchanged.
        return fn.call(getService());
    }

    public void callVoid(VoidServiceCall<S> fn) throws RestServiceException {
        fn.call(getService());
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void setDefaultErrorHandler() {
        // Replaces any earlier handler. DefaultResponseErrorHandler's hasError still decides which
        // replies are errors; only handleError is changed.
        getRestTemplate().setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            public void handleError(ClientHttpResponse response) throws IOException {
                throw new RestServiceException(response.getStatusCode(), response.getStatusText());
            }
        });
    }
}
