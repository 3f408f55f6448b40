/*
 * Shows the privacy policy text with the policy URL inserted and its links clickable. init writes
 * to privacyPolicyView, so it must run after that field is assigned, which the subclass does right
 * after inflation.
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.network.ServerPathUtility;

public class PrivacyPolicyView extends RelativeLayout {

    protected TextView privacyPolicyView;

    public PrivacyPolicyView(Context context) {
        super(context);
    }

    public PrivacyPolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivacyPolicyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void init() {
        // The string resource is a format whose placeholder takes the URL; the result is parsed as
        // HTML so its link markup renders.
        String privacyPolicyText = String.format(this.getContext().getString(R.string.privacy_policy_text), ServerPathUtility.getPrivacyPolicyURL(this.getContext()));
        privacyPolicyView.setText(Html.fromHtml(privacyPolicyText));
        // Without this movement method the links would display but not respond to taps.
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
