/*
 * Shows the chosen car's nickname and registration number, or a click prompt when no car is
 * chosen, and reports taps to an OnCarChoiceClickListener. Its view fields are assigned by
 * CarChoiceView_, which also routes the click wrapper to onViewClick().
 */
package no.syrorix.skanpark.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import no.syrorix.skanpark.model.Car;

public class CarChoiceView extends RelativeLayout {

    protected ViewGroup details;
    protected View carClickLabel;
    protected TextView nickNameView;
    protected TextView registrationNumberView;

    private OnCarChoiceClickListener listener;

    public interface OnCarChoiceClickListener {
        void onCarChoiceClick();
    }

    public CarChoiceView(Context context) {
        super(context);
    }

    public CarChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CarChoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null car hides the details, shows the prompt label and blanks both texts.
     */
    public void bind(Car car) {
        details.setVisibility(car == null ? GONE : VISIBLE);
        carClickLabel.setVisibility(car == null ? VISIBLE : GONE);
        nickNameView.setText(car == null ? "" : car.getNickname());
        registrationNumberView.setText(car == null ? "" : car.getRegistrationNumber());
    }

    /**
     * Taps are ignored when no listener has been set.
     */
    protected void onViewClick() {
        if (listener != null)
            listener.onCarChoiceClick();
    }

    public void setCarChoiceListener(OnCarChoiceClickListener listener) {
        this.listener = listener;
    }
}
