/*
 * Stand-in for the scrollable number picker library (not served here): told of each value the
 * user picks on a ScrollableNumberPicker.
 */
package com.michaelmuenzer.android.scrollablennumberpicker;

public interface ScrollableNumberPickerListener {
    void onNumberPicked(int value);
}
