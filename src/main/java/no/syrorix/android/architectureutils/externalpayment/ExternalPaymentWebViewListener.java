/*
 * Declares callbacks for loading state, payment success with a receipt link and cancellation, plus
 * success and cancel URLs, each paired with an exact-match flag.
 */
package no.syrorix.android.architectureutils.externalpayment;

public interface ExternalPaymentWebViewListener {
    void setIsLoading(boolean isLoading);

    void onExternalPaymentSuccess(String linkToReceipt);

    void onExternalPaymentCancelled();

    String getExternalPaymentSuccessUrl();

    boolean isExternalPaymentSuccessUrlExactMatch();

    String getExternalPaymentCancelledUrl();

    boolean isExternalPaymentCancelledUrlExactMatch();
}
