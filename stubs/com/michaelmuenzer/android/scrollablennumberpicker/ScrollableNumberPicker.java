/*
 * Stand-in for the scrollable number picker library (not served here): a row of a minus button,
 * the value and a plus button. Each button steps the value by the step size within min and max
 * and reports the pick to the listener.
 */
package com.michaelmuenzer.android.scrollablennumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScrollableNumberPicker extends LinearLayout {

    private final TextView valueView;
    private int value;
    private int minValue = 0;
    private int maxValue = 9999;
    private int stepSize = 1;
    private ScrollableNumberPickerListener listener;

    public ScrollableNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(v -> pick(value - stepSize));
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        valueView.setMinEms(3);
        Button plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(v -> pick(value + stepSize));
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        for (Button button : new Button[]{minus, plus}) {
            button.setMinWidth(0);
            button.setMinimumWidth(0);
        }
        addView(minus, new LayoutParams(size, size));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(plus, new LayoutParams(size, size));
        setValue(0);
    }

    private void pick(int newValue) {
        int old = value;
        setValue(newValue);
        if (value != old && listener != null) {
            listener.onNumberPicked(value);
        }
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        valueView.setText(String.valueOf(this.value));
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    public void setListener(ScrollableNumberPickerListener listener) {
        this.listener = listener;
    }
}
