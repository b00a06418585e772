/*
 * Runnable that calls TatvikSplashScreen.openMainActivity with its stored screen, for posting to a
 * handler with a delay.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

final class SplashDelayRunnable implements Runnable {
    private TatvikSplashScreen screen;
    SplashDelayRunnable(TatvikSplashScreen screen) {
        this.screen = screen;
    }
    @Override
    public final void run() {
        TatvikSplashScreen.openMainActivity(screen);
    }
}
