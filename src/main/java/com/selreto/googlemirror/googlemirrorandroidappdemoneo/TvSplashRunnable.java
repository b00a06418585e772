/*
 * Runnable with the same body as SplashDelayRunnable: it calls TatvikSplashScreen.openMainActivity
 * with the screen given at construction.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

final class TvSplashRunnable implements Runnable {
    private TatvikSplashScreen screen;
    TvSplashRunnable(TatvikSplashScreen screen) {
        this.screen = screen;
    }
    @Override
    public final void run() {
        TatvikSplashScreen.openMainActivity(screen);
    }
}
