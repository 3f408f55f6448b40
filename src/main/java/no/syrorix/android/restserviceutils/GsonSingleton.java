/*
 * Creates one Gson lazily on first request. The lock ensures that concurrent first calls receive
 * the same instance.
 */
package no.syrorix.android.restserviceutils;

import com.google.gson.Gson;

public class GsonSingleton {

    private static Gson instance;

    public static synchronized Gson getInstance() {
        if (instance == null) {
            instance = new Gson();
        }
        return instance;
    }
}
