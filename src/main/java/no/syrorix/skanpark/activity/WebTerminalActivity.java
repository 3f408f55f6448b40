/*
 * Shows an external payment page in a web view for one PurchaseResult. getExternalPaymentUrl
 * supplies the page address, and two fixed URLs tell the base class which address means success
 * and which means cancel. On success, the same PurchaseResult is returned to the caller with
 * RESULT_OK.
 */
package no.syrorix.skanpark.activity;

import android.content.Intent;

import no.syrorix.android.architectureutils.externalpayment.ExternalPaymentWebViewActivity;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.model.PurchaseResult;

public class WebTerminalActivity extends ExternalPaymentWebViewActivity {

    public final static String EXTRA_PURCHASE_RESULT = "no.syrorix.skanpark.extra.PURCHASE_RESULT";
    public final static String SUCCESS_URL = "tp://paymentsuccess";
    public final static String FAIL_URL = "tp://paymentcancel";

    /**
     * WebTerminalActivity_ fills this from the launching intent's extras before onCreate
     * continues.
     */
    protected PurchaseResult purchaseResult;

    protected void init() {
        // Shows the loading state as soon as the views are ready.
        setIsLoading(true);
    }

    @Override
    protected String getExternalPaymentUrl() {
        return purchaseResult.getWebTerminalUrl();
    }

    @Override
    public void onExternalPaymentCancelled() {
        super.onExternalPaymentCancelled();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onExternalPaymentSuccess(String url) {
        // Keeps the loading state shown while the screen closes.
        setIsLoading(true);

        // The PurchaseResult goes back to the caller under EXTRA_PURCHASE_RESULT.
        Intent data = new Intent().putExtra(EXTRA_PURCHASE_RESULT, purchaseResult);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public String getExternalPaymentCancelledUrl() {
        return FAIL_URL;
    }

    @Override
    public String getExternalPaymentSuccessUrl() {
        return SUCCESS_URL;
    }
}
