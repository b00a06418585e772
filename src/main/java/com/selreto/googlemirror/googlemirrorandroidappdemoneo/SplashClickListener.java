/*
 * Click handler on the splash screen that calls TatvikSplashScreen.openMainActivity, the same call
 * the delayed runnables make.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.view.View;

final class SplashClickListener implements View.OnClickListener {
    private TatvikSplashScreen screen;
    SplashClickListener(TatvikSplashScreen screen) {
        this.screen = screen;
    }
    @Override
    public final void onClick(View view) {
        TatvikSplashScreen.openMainActivity(screen);
    }
}
