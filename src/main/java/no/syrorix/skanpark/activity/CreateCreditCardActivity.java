/*
 * Adds a credit card through a web setup page whose URL comes from the app root, then lets the
 * user name the card. The WebViewClient watches each resource the page loads for two marker URLs.
 * The cancel marker closes with RESULT_CANCELED. The complete marker yields a card id, hides the
 * page, stores the card on the server, refreshes the cached card list and shows the nickname form.
 * Storing the nickname sends the card again with that name, refreshes the list, and returns
 * RESULT_OK with the card id. The creditCard field is created in the completion step and read by
 * the nickname step, so those steps must run in that order.
 */
package no.syrorix.skanpark.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

import no.syrorix.android.architectureutils.view.ProgressOverlayView;
import no.syrorix.android.restserviceutils.task.BackgroundLoader;
import no.syrorix.android.restserviceutils.task.SimpleBackgroundTask;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.exception.RootNotLoadedException;
import no.syrorix.skanpark.model.CreditCard;
import no.syrorix.skanpark.model.RecurseSetup;
import no.syrorix.skanpark.network.Service;

public class CreateCreditCardActivity extends AppActivity {
    /**
     * Key of the int card id placed in the RESULT_OK intent.
     */
    public static final String EXTRA_CREDIT_CARD_ID = "no.syrorix.skanpark.extra.CREDIT_CARD_ID";
    /**
     * The complete marker is matched with contains and may be followed by the card id. The cancel
     * marker must match exactly.
     */
    private static final String URL_PAYMENT_COMPLETE = "tp://setupsuccess";
    private static final String URL_PAYMENT_CANCELLED = "tp://setupcancel";

    protected WebView webView;
    protected ViewGroup editCreditCardViewGroup;
    protected EditText nicknameView;
    protected Button storeNicknameButton;
    protected ProgressOverlayView progressView;

    /**
     * Stays null until the page reports completion.
     */
    private CreditCard creditCard = null;

    protected void init() {
        webViewClient.shouldOverrideUrlLoading(webView, URL_PAYMENT_COMPLETE);
        webViewClient.shouldOverrideUrlLoading(webView, URL_PAYMENT_CANCELLED);
        final WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // The client is attached before loadUrl, so the first page's callbacks reach it.
        webView.setWebViewClient(webViewClient);
        try {
            // An unloaded root throws RootNotLoadedException. A missing setup makes getUrl throw
            // NullPointerException. Either way a toast shows the message and the web view is not
            // made visible.
            RecurseSetup recurseSetup = app.getRoot().getRecursiveSetup();
            webView.loadUrl(recurseSetup.getUrl());
            webView.setVisibility(View.VISIBLE);
        } catch (NullPointerException | RootNotLoadedException e) {
            e.printStackTrace();
            Toast.makeText(app, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void onCreditCardCancelled() {
        final Intent data = new Intent();
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    private void onCreditCardAdded(int externalCardId) {
        // Hides the page; the nickname form is shown once the save below ends.
        webView.setVisibility(View.GONE);

        // At this point the card holds only its id, so the first PUT stores it without a nickname.
        creditCard = new CreditCard();
        creditCard.setCardId(externalCardId);

        new BackgroundLoader<>(this, new SimpleBackgroundTask<List<CreditCard>>() {
            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressView.show();
            }

            @Override
            public List<CreditCard> onLoadExecute() throws Exception {
                // PUT then GET run in order; a failing PUT skips the refresh.
                api.call(service -> service.putCreditCard(creditCard.getCreditCardRest(), creditCard.getCardId()));
                return api.call(Service::getCreditCards);
            }

            @Override
            public void onLoadSuccess(List<CreditCard> creditCards) {
                super.onLoadSuccess(creditCards);
                try {
                    app.getRoot().setCreditCards(creditCards);
                } catch (RootNotLoadedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);

                if (!isFinishing()) {
                    // Enabling the button here means a nickname can be stored only after this
                    // first save has ended.
                    storeNicknameButton.setEnabled(true);
                    editCreditCardViewGroup.setVisibility(View.VISIBLE);
                    progressView.hide();
                }
            }
        }).start();
    }

    protected void onStoreNicknameButtonClick() {
        // Trimmed; a blank nickname returns silently without a request or message.
        String nickname = nicknameView.getText().toString().trim();
        if (nickname.length() <= 0) {
            return;
        }
        creditCard.setNickname(nickname);
        new BackgroundLoader<>(this, new SimpleBackgroundTask<List<CreditCard>>() {
            @Override
            public void onLoadStart() {
                super.onLoadStart();
                progressView.show();
            }

            @Override
            public List<CreditCard> onLoadExecute() throws Exception {
                // Same endpoint and card id as the first save, now sent with the nickname.
                api.call(service -> service.putCreditCard(creditCard.getCreditCardRest(), creditCard.getCardId()));
                return api.call(Service::getCreditCards);
            }

            @Override
            public void onLoadSuccess(List<CreditCard> creditCards) {
                super.onLoadSuccess(creditCards);
                try {
                    app.getRoot().setCreditCards(creditCards);
                } catch (RootNotLoadedException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.putExtra(EXTRA_CREDIT_CARD_ID, creditCard.getCardId());
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onLoadEnd(Context context) {
                super.onLoadEnd(context);

                if (!isFinishing()) {
                    progressView.hide();
                }
            }
        }).start();
    }

    /**
     * Detect URLs
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marker URLs are not real pages to wait for, so they do not show the overlay.
            if (!(url.equals(URL_PAYMENT_CANCELLED) || url.equals(URL_PAYMENT_COMPLETE))) {
                progressView.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressView.hide();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressView.hide();
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
            // onLoadResource fires for each resource the page requests, which is where the marker
            // URLs are caught.
            if (url.equals(URL_PAYMENT_CANCELLED)) {
                onCreditCardCancelled();
            } else if (url.contains(URL_PAYMENT_COMPLETE)) {
                final String urlStripped = url.replace(URL_PAYMENT_COMPLETE, "").replace("/", "");
                int externalCardId = 0;
                try {
                    externalCardId = Integer.parseInt(urlStripped);
                } catch (NumberFormatException ignored) {
                    // A non-numeric card id falls back to 0.
                }

                onCreditCardAdded(externalCardId);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving. Yes finishes without calling setResult here; No
        // only closes the dialog.
        new AlertDialog.Builder(CreateCreditCardActivity.this)
                .setMessage(R.string.cancel_adding_creditcard)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
