/*
 * A WebView payment screen. afterViews enables JavaScript, installs a WebViewClient and opens the
 * payment page. From then on, each navigation is compared with the success and cancel URLs from
 * the listener methods. A match reports success or cancel and keeps the WebView off that URL; any
 * other page shows the progress overlay until it finishes loading.
 */
package no.syrorix.android.architectureutils.externalpayment;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;

/**
 * Loads getExternalPaymentUrl() and reports when the page reaches the success or cancel URL.
 * Subclasses bind webView and progressOverlay, then call afterViews().
 */
public abstract class ExternalPaymentWebViewActivity extends AppCompatActivity implements ExternalPaymentWebViewListener {

    protected WebView webView;
    protected ProgressOverlayView progressOverlay;

    protected abstract String getExternalPaymentUrl();

    protected void afterViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a success or cancel URL, because
                // handleUrl has already reported it.
                return handleUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The first loadUrl does not pass through shouldOverrideUrlLoading, so the check
                // runs again here. The overlay is shown only for pages that match neither marker.
                if (!handleUrl(url)) {
                    setIsLoading(true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the overlay for every finished page, whether it matched or not.
                setIsLoading(false);
            }
        });
        webView.loadUrl(getExternalPaymentUrl());
    }

    private boolean handleUrl(String url) {
        // Success is tested first, so a URL that matches both markers counts as success.
        if (matches(url, getExternalPaymentSuccessUrl(), isExternalPaymentSuccessUrlExactMatch())) {
            onExternalPaymentSuccess(url);
            return true;
        }
        if (matches(url, getExternalPaymentCancelledUrl(), isExternalPaymentCancelledUrlExactMatch())) {
            onExternalPaymentCancelled();
            return true;
        }
        return false;
    }

    private static boolean matches(String url, String marker, boolean exact) {
        // A null URL or marker never matches. With exact false the marker acts as a prefix: marker
        // M matches M itself and also M + "?ref=5", but not a URL that differs from M in case.
        return url != null && marker != null && (exact ? url.equals(marker) : url.startsWith(marker));
    }

    @Override
    public void setIsLoading(boolean isLoading) {
        if (isLoading) {
            progressOverlay.show();
        } else {
            progressOverlay.hide();
        }
    }

    @Override
    public void onExternalPaymentCancelled() {
        // RESULT_CANCELED goes back to whichever activity started this one for a result.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean isExternalPaymentSuccessUrlExactMatch() {
        // Prefix matching is the default; an override returning true requires the whole URL to
        // match.
        return false;
    }

    @Override
    public boolean isExternalPaymentCancelledUrlExactMatch() {
        return false;
    }
}
