/*
 * Hides the soft keyboard whenever a touch moves across the report screen's list.
 */
package com.mivara.homemerchant.activity;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Scrolling the list closes the keyboard; the touch itself still goes to the list.
 */
class ListTouchListener implements View.OnTouchListener {
    final ReportProjectActivity activity;

    ListTouchListener(ReportProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Returning false leaves the event unconsumed, so the list still scrolls and handles
        // clicks.
        return false;
    }
}
