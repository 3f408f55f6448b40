/*
 * Configures the generated REST client for the parking backend. After injection it points the
 * service at the API root built from string resources and installs the default error handler. It
 * also installs one interceptor that stamps each outgoing request with device, push-token,
 * timestamp and unique-key headers. Credentials for HTTP Basic auth are read from preferences each
 * time getAuthentication is called, so a changed username or password applies without rebuilding
 * the client. The prefs, context and service fields must be assigned before afterInject runs, as
 * API_ does.
 */
package no.syrorix.skanpark.network;

import android.content.Context;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;

import no.syrorix.android.restserviceutils.RestServiceAPI;
import no.syrorix.android.restserviceutils.RestServiceRequestInterceptor;
import no.syrorix.skanpark.prefs.Prefs_;
import no.syrorix.skanpark.util.FormatTools;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RestTemplate;

public class API extends RestServiceAPI<Service> {

    //Vars
    protected Service service;
    protected Prefs_ prefs;
    protected Context context;

    public static final String MEDIA_TYPE_JSON_VERSION_2 = "application/json+2";

    public static final String PURCHASE_RESULT_SUCCESS = "SUCCESS";

    public static final String PURCHASE_RESULT_TERMS_NOT_ACCEPTED = "TERMS_NOT_ACCEPTED";

    /**
     * Needs service, context and prefs already set. setInterceptors replaces the template's whole
     * interceptor list, so any interceptor added to it earlier would be dropped.
     */
    protected void afterInject() {

        service.setRootUrl(ServerPathUtility.getAPIURL(context));
        setDefaultErrorHandler();

        RestServiceRequestInterceptor restServiceRequestInterceptor = new RestServiceRequestInterceptor(this) {
            @Override
            public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {

                // Add WTW headers
                HttpHeaders headers = request.getHeaders();
                // The device and push-token headers both carry the same stored registration id.
                headers.set("WTW-Device", prefs.gcmRegistrationId().get());
                headers.set("WTW-Push-Token", prefs.gcmRegistrationId().get());
                headers.set("WTW-Date", FormatTools.convertToW3CFormat(Calendar.getInstance().getTimeInMillis()));
                // A fresh random UUID is made per request, so two otherwise identical calls still
                // differ in this header.
                headers.set("WTW-Unique-Key", UUID.randomUUID().toString());

                return super.intercept(request,body,execution);
            }
        };

        getRestTemplate().setInterceptors( Collections.<ClientHttpRequestInterceptor>singletonList(restServiceRequestInterceptor));
    }

    @Override
    public HttpAuthentication getAuthentication() {
        return new HttpBasicAuthentication(prefs.username().get(), prefs.password().get());
    }

    @Override
    protected Service getService() {
        return service;
    }

    @Override
    public RestTemplate getRestTemplate() {
        return service.getRestTemplate();
    }

    @Override
    public Context getContext() {
        return context;
    }
}
