/*
 * Horizontal scroll picker that turns a scroll position into a parking duration in minutes and
 * reports it. setFeatureItems builds a row of item views from a minute table: quarter-hour steps
 * up to a day threshold, then six-hour steps. The first global layout adds centering spacers on
 * both sides and turns the lower and upper minute limits into pixel scroll bounds. Drags and
 * flings are clamped to those bounds, converted back to minutes by interpolating between
 * neighbouring table entries, and sent to the listener. previousMinutesValue is shared so that
 * move updates fire only on a change, and setFeatureItems must run first because it installs the
 * touch and layout listeners.
 */
package no.syrorix.skanpark.view;

import static no.syrorix.skanpark.util.Time.MINUTES_IN_AN_HOUR;
import static no.syrorix.skanpark.util.Time.MINUTES_IN_A_DAY;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;

import no.syrorix.skanpark.R;
import no.syrorix.skanpark.interfaces.OnTimePickerChangedListener;
import no.syrorix.skanpark.model.TicketTypeDurationRestriction;
import no.syrorix.skanpark.util.FormatTools;

public class TimePickerScrollView extends HorizontalScrollView implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Child index of the first item view once the left spacer sits at index 0; getCurrentTime also
     * adds it as the +1 step to the next table entry.
     */
    private static final int FIRST_ELEMENT = 1;
    /**
     * Spacing in minutes between table entries up to the day threshold; DAYS_TIME_SEPARATOR is the
     * spacing after it.
     */
    private static final int HOURS_TIME_SEPARATOR = 15;
    private static final int DAYS_TIME_SEPARATOR = 6 * MINUTES_IN_AN_HOUR;

    protected RelativeLayout mainLayout;
    protected LinearLayout internalWrapper;
    private ArrayList<Integer> items = null;
    /**
     * Minutes until the end of tomorrow, set in setFeatureItems; above it, table entries step by
     * six hours and reported values round down to whole hours.
     */
    private int displayAsDaysThreshold = 0;
    /**
     * Minute value whose offset becomes the lowest scroll position.
     */
    private int middleThreshold;
    /**
     * Pixel scroll bounds, both 0 until onGlobalLayout computes them, so getBoundScrollX pins
     * every position to 0 before then.
     */
    private int minScrollPosition = 0;
    private int maxScrollPosition = 0;
    /**
     * Last reported minutes; notifyListenerOnMove stays silent while the value equals it.
     */
    private int previousMinutesValue = 0;
    private GestureDetector gestureDetector;
    private OnTimePickerChangedListener listener;
    private TicketTypeDurationRestriction durationRestriction;

    public TimePickerScrollView(Context context) {
        super(context);
    }

    public TimePickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePickerScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTimePickerListener(OnTimePickerChangedListener listener) {
        this.listener = listener;
    }

    /**
     * HorizontalScrollView accepts one direct child, so existing children must be removed before
     * this is called again, as TimePickerView.bind does. With a null restriction nothing is added
     * and no touch or layout listener is installed.
     */
    public void setFeatureItems(TicketTypeDurationRestriction durationRestriction, int middleThreshold) {
        Calendar calendar = Calendar.getInstance();
        // Minutes left until midnight at the end of the next day
        int minutesToEndOfDay = 2 * MINUTES_IN_A_DAY - calendar.get(Calendar.MINUTE) - calendar.get(Calendar.HOUR_OF_DAY) * MINUTES_IN_AN_HOUR;
        this.displayAsDaysThreshold = minutesToEndOfDay;
        this.durationRestriction = durationRestriction;
        this.middleThreshold = middleThreshold;
        if (durationRestriction != null) {
            mainLayout = new RelativeLayout(getContext());
            mainLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainLayout.setGravity(Gravity.CENTER);
            int paddingValue = getResources().getDimensionPixelSize(R.dimen.time_picker_padding);
            addView(mainLayout);

            internalWrapper = new LinearLayout(getContext());
            internalWrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
            internalWrapper.setGravity(Gravity.CENTER);
            internalWrapper.setPadding(0, paddingValue, 0, paddingValue);
            mainLayout.addView(internalWrapper);
            // Item views are added in table order, so before the spacer is inserted, child i shows
            // items.get(i).
            items = prepareTimeTable(this.durationRestriction.getMinMinutes(), this.durationRestriction.getMaxMinutes(), this.displayAsDaysThreshold);
            for (int i = 0; i < items.size(); i++) {
                internalWrapper.addView(TimePickerItemView_.build(getContext()).bind(i, items.get(i), this.displayAsDaysThreshold));
            }
            setOnTouchListener(this);
            final ViewTreeObserver viewTreeObserver = internalWrapper.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Spacers and bounds need the measured item widths, so they wait for this layout
                // callback.
                viewTreeObserver.addOnGlobalLayoutListener(this);
            }
            gestureDetector = new GestureDetector(getContext(), new CustomGestureDetector());
        }
    }

    /**
     * Always reports the rounded value. It is used on finger release, on fling and on the first
     * layout.
     */
    private void notifyListener(int scrollX) {
        if (listener != null) {
            int newMinutesValue = roundToProperPeriod(getCurrentTime(scrollX), this.displayAsDaysThreshold);
            listener.onTimePickerChanged(newMinutesValue);
            previousMinutesValue = newMinutesValue;
        }
    }

    /**
     * Reports only when the rounded value differs from the last one, so small drags within one
     * value produce no calls.
     */
    private void notifyListenerOnMove(int scrollX) {
        int newMinutesValue = roundToProperPeriod(getCurrentTime(scrollX), this.displayAsDaysThreshold);
        if (newMinutesValue != previousMinutesValue) {
            if (listener != null) {
                listener.onTimePickerMoveChanged(newMinutesValue);
            }
            previousMinutesValue = newMinutesValue;
        }
    }

    /**
     * Every item is taken to have the width of child FIRST_ELEMENT, so scrollX / width picks the
     * entry at the centre and the remainder interpolates toward the next entry. With width 100 and
     * entries 30 and 45 at indexes 2 and 3, scrollX 250 gives 30 + (int)(0.15 * 50) = 37.
     * Positions at or past the last entry return that entry, negative ones return the first, and
     * an unmeasured width returns 0.
     */
    private int getCurrentTime(int scrollX) {
        int childPickerWidth = internalWrapper.getChildAt(FIRST_ELEMENT).getMeasuredWidth();
        int minuteValue = 0;
        if (childPickerWidth > 0) {
            int elementIndex = scrollX / childPickerWidth;
            int maxElementValue = items.size() - 1;
            if ((maxElementValue > elementIndex) && (elementIndex >= 0)) {
                float growingRatio = ((float) (items.get(elementIndex + FIRST_ELEMENT) - items.get(elementIndex))) / childPickerWidth;
                int incrementalChange = (int) (growingRatio * (scrollX % childPickerWidth));
                minuteValue = items.get(elementIndex) + incrementalChange;
            } else if (maxElementValue <= elementIndex) {
                minuteValue = items.get(maxElementValue);
            } else {
                minuteValue = items.get(0);
            }
        }
        return minuteValue;
    }

    /**
     * Inverse of getCurrentTime: it finds the last entry not above the value and interpolates
     * pixels inside that slot. With width 100 and entries 15 and 30 at indexes 1 and 2, 20 minutes
     * gives 100 + (int)(100 * 5 / 15f) = 133. It returns -1 if the width is not measured yet or
     * the value is below the first entry.
     */
    private int getOffsetForTime(int minuteValue) {
        if (internalWrapper.getChildAt(FIRST_ELEMENT).getMeasuredWidth() > 0) {
            int childPickerWidth = internalWrapper.getChildAt(FIRST_ELEMENT).getMeasuredWidth();
            // With no entry above the value, it is at or past the last entry.
            int elementIndex = items.size() - 1;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) > minuteValue) {
                    elementIndex = i - 1;
                    break;
                }
            }
            if ((items.size() > elementIndex + FIRST_ELEMENT) && (elementIndex >= 0)) {
                float elementRange = items.get(elementIndex + FIRST_ELEMENT) - items.get(elementIndex);
                int incrementalChange = (int) ((float) childPickerWidth * (minuteValue - items.get(elementIndex)) / elementRange);
                return (childPickerWidth * elementIndex) + incrementalChange;
            } else if ((items.size() - 1) <= elementIndex) {
                return childPickerWidth * elementIndex;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Smoothly moves the current position back inside the pixel scroll bounds.
     */
    private void scrollToBounds() {
        this.smoothScrollTo(getBoundScrollX(this.getScrollX()), 0);
    }

    /**
     * Values above the day threshold drop to the whole hour, so 2950 becomes 2940; values at or
     * below it pass unchanged.
     */
    private int roundToProperPeriod(int minuteValue, int minMinutesDayMode) {
        if (minuteValue > minMinutesDayMode) {
            return minuteValue - (minuteValue % MINUTES_IN_AN_HOUR);
        } else {
            return minuteValue;
        }
    }

    // Quarter-hour steps up to the day threshold, then six-hour steps up to the maximum
    private ArrayList<Integer> prepareTimeTable(int minMinutesHourMode, int maxMinutesHourMode, int minMinutesDayMode) {
        ArrayList<Integer> minutesTable = new ArrayList<>();
        int currentMinuteValue = minMinutesHourMode;
        boolean isHourMode = true;
        boolean isDayMode = true;
        minutesTable.add(currentMinuteValue);
        // The first entry keeps the exact minimum, and the next is rounded down after adding 15. A
        // minimum of 10 is therefore followed by 15, and a minimum of 30 by 45.
        currentMinuteValue += HOURS_TIME_SEPARATOR;
        currentMinuteValue = currentMinuteValue - (currentMinuteValue % HOURS_TIME_SEPARATOR);
        while (isHourMode) {
            minutesTable.add(currentMinuteValue);
            currentMinuteValue += HOURS_TIME_SEPARATOR;
            // Passing the threshold jumps straight to two full days, so with a 2340 threshold the
            // entry after 2340 is 2880.
            if (minMinutesDayMode < currentMinuteValue) {
                currentMinuteValue = 2 * MINUTES_IN_A_DAY;
                isHourMode = false;
            }
            if (currentMinuteValue >= maxMinutesHourMode) {
                isHourMode = false;
            }
        }
        // Each value is added before it is tested, so the table ends with an entry at or beyond
        // the maximum. Minimum 0 and maximum 60 give 0, 15, 30, 45, 60. Maximum 3000 after a 2340
        // threshold ends with 2340, 2880, 3240.
        while (isDayMode) {
            minutesTable.add(currentMinuteValue);
            if (currentMinuteValue >= maxMinutesHourMode) {
                isDayMode = false;
            }
            currentMinuteValue += DAYS_TIME_SEPARATOR;
        }
        return minutesTable;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean isFlingEvent = gestureDetector.onTouchEvent(motionEvent);
        boolean wasFixed = false;
        if (!isFlingEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                notifyListener(getBoundScrollX(this.getScrollX()));
                wasFixed = true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                notifyListenerOnMove(getBoundScrollX(this.getScrollX()));
            }
        } else {
            wasFixed = true;
        }
        scrollToBounds();
        return wasFixed;
    }

    @Override
    public void onGlobalLayout() {
        // The width is read before the left spacer is inserted, so child 0 is the first item.
        // Spacers of (view width - item width) / 2 make scrollX = k * itemWidth centre item k,
        // which is what getCurrentTime assumes.
        int childViewMeasuredWidth = internalWrapper.getChildAt(0).getWidth();
        LinearLayout linearLayoutLeft = (LinearLayout) View.inflate(getContext(), R.layout.view_time_picker_left, null);
        linearLayoutLeft.setLayoutParams(new FrameLayout.LayoutParams((this.getMeasuredWidth() - childViewMeasuredWidth) / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayoutLeft.setOrientation(LinearLayout.VERTICAL);
        internalWrapper.addView(linearLayoutLeft, 0);

        LinearLayout linearLayoutRight = (LinearLayout) View.inflate(getContext(), R.layout.view_time_picker_right, null);
        TextView tvMaxTimeLabel = linearLayoutRight.findViewById(R.id.tv_max_time_label);
        tvMaxTimeLabel.setText(FormatTools.getMaxDuration(getResources(), durationRestriction.getMaxMinutes()));
        linearLayoutRight.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        linearLayoutRight.setLayoutParams(new FrameLayout.LayoutParams((this.getMeasuredWidth() - childViewMeasuredWidth) / 2, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayoutRight.setOrientation(LinearLayout.VERTICAL);
        internalWrapper.addView(linearLayoutRight);

        // By now child FIRST_ELEMENT is the first item. A middleThreshold below the first entry
        // yields -1, which leaves the lower bound below any scrollX.
        minScrollPosition = getOffsetForTime(middleThreshold);
        maxScrollPosition = getOffsetForTime(durationRestriction.getMaxMinutes());

        // Removing this listener stops the spacers from being added again on later layouts. The
        // one-shot listener below snaps into bounds once the spacers themselves are laid out.
        internalWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        final ViewTreeObserver viewTreeObserver = internalWrapper.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scrollToBounds();
                    internalWrapper.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        // Reports the starting value, clamped to the new bounds.
        notifyListener(getBoundScrollX(this.getScrollX()));
    }

    /**
     * Clamps to the minimum first and then to the maximum, so if the minimum exceeds the maximum,
     * the maximum wins.
     */
    private int getBoundScrollX(int scrollX) {
        return Math.min(Math.max(scrollX, minScrollPosition), maxScrollPosition);
    }

    class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent motionEventOne, MotionEvent motionEventTwo, float velocityX, float velocityY) {
            try {
                float distance = ((motionEventOne.getX() - motionEventTwo.getX()) * Math.abs(velocityX)) / 5000;
                int scrollToPosition = getBoundScrollX(TimePickerScrollView.this.getScrollX() + ((int) distance));
                TimePickerScrollView.this.smoothScrollTo(scrollToPosition, 0);
                notifyListener(scrollToPosition);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
