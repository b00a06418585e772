/*
 * On a click, takes the focus from whichever view in the activity holds it, then asks the input
 * method manager to hide the soft keyboard for the clicked view's window.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A click clears the focus and hides the soft keyboard.
 */
final class ClearFocusListener implements View.OnClickListener {
    private MainActivity activity;

    ClearFocusListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // getCurrentFocus returns null when no view has focus.
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
