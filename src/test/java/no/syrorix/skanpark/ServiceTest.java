/*
 * Checks the REST client API_ against the backend stub. A Service call returns parsed model
 * objects. A rejected login surfaces as a RestServiceException that carries the HTTP status.
 */
package no.syrorix.skanpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import no.syrorix.android.restserviceutils.exceptions.RestServiceException;
import no.syrorix.skanpark.model.CountryCode;
import no.syrorix.skanpark.network.API_;
import no.syrorix.skanpark.network.Service;
import no.syrorix.skanpark.prefs.Prefs_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.HttpStatus;

import java.util.List;

/** The REST client against the backend stand-in. */
public class ServiceTest extends AppTest {

    private final API_ api = API_.getInstance_(RuntimeEnvironment.getApplication());

    @Test
    public void callComesBackParsed() {
        // The stub's first country code is expected to be 47.
        List<CountryCode> codes = api.call(Service::getCountryCodes);
        assertEquals(47, codes.get(0).getCountryCode());
    }

    @Test
    public void wrongPasswordIsUnauthorized() {
        registerUser("40000010");
        // Overwrites the password that registerUser stored in Prefs_, so the next authenticated
        // call is refused with UNAUTHORIZED.
        new Prefs_(RuntimeEnvironment.getApplication()).edit().password().put("wrong").apply();
        try {
            api.call(Service::getUser);
            // Reached only if getUser returned normally, so a call that is not rejected fails the
            // test.
            fail();
        } catch (RestServiceException e) {
            assertEquals(HttpStatus.UNAUTHORIZED, e.getStatusCode());
        }
    }
}
