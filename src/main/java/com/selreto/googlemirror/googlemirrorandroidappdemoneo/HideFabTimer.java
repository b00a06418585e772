/*
 * A countdown whose ticks do nothing; when it runs out, it calls MainActivity.hideFab for the held
 * activity, so the fab goes after millisInFuture milliseconds.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.os.CountDownTimer;

/**
 * Hides the fab when the countdown ends.
 */
final class HideFabTimer extends CountDownTimer {
    private MainActivity activity;

    HideFabTimer(MainActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        MainActivity.hideFab(activity);
    }
}
