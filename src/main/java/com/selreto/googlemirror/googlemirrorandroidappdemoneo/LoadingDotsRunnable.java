/*
 * Animates a loading label through zero to three trailing dots, then reposts the screen's delay
 * runnable after 250 ms to keep the cycle going.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

final class LoadingDotsRunnable implements Runnable {
    private TatvikSplashScreen screen;
    private int index;
    LoadingDotsRunnable(TatvikSplashScreen screen) {
        this.screen = screen;
        this.index = 0;
    }
    @Override
    public final void run() {
        // index starts at 0, so the first run shows "Loading.", then two dots, three dots, none,
        // and so on.
        index = (index + 1) % 4;
        switch(index) {
            case 0:
                screen.loadText.setText("Loading");
                break;
            case 1:
                screen.loadText.setText("Loading.");
                break;
            case 2:
                screen.loadText.setText("Loading..");
                break;
            case 3:
                screen.loadText.setText("Loading...");
                break;
        }
        // Reposts whatever runnable the screen holds; the cycle goes on only while that is this
        // object.
        screen.delayHandler.postDelayed(screen.delayRunnable, 250);
    }
}
