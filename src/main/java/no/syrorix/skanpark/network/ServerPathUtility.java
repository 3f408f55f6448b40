/*
 * Builds backend URLs by plain concatenation of the host string resource with a path resource. No
 * slash is inserted, so the resources themselves must carry it. API uses getAPIURL as its root
 * URL.
 */
package no.syrorix.skanpark.network;

import android.content.Context;

import no.syrorix.skanpark.R;

public class ServerPathUtility {

    public static String getAPIURL(Context context) {

        return context.getString(R.string.host) + context.getString(R.string.api_url);

    }

    public static String getTermsURL(Context context) {

        return context.getString(R.string.host) + context.getString(R.string.terms_url);

    }

    public static String getPrivacyPolicyURL(Context context) {

        return context.getString(R.string.host) + context.getString(R.string.privacy_policy_url);

    }
}
