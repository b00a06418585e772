/*
 * Cycles the splash screen's loading text through four stages, one step per run, then posts the
 * splash screen's delay runnable again after 250 ms.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

final class LoadingTextAnimator implements Runnable
{
    private TatvikSplashScreen splashScreen;
    private int index;

    LoadingTextAnimator(TatvikSplashScreen splashScreen)
    {
        this.splashScreen = splashScreen;
        this.index = 0;
    }

    @Override
    public final void run()
    {
        // The index advances before the switch, so the first run shows "Loading." and the fifth
        // wraps back to "Loading".
        index = (index+1) % 4;
        // The modulo keeps the index in 0 to 3, so the default branch is never taken.
        switch(index)
        {
            case 0:
                splashScreen.loadText.setText("Loading");
                break;
            case 1:
                splashScreen.loadText.setText("Loading.");
                break;
            case 2:
                splashScreen.loadText.setText("Loading..");
                break;
            case 3:
                splashScreen.loadText.setText("Loading...");
                break;
            default:
                break;
        }
        // Reschedules the splash screen's delay runnable after 250 ms.
        splashScreen.delayHandler.postDelayed(splashScreen.delayRunnable, 250);
    }
}
