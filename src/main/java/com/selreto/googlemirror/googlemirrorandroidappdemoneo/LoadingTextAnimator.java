package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

/**
 * Cycles the loading label through zero to three trailing dots. Each run advances one step.
 */
final class LoadingTextAnimator implements Runnable
{
    private TatvikSplashScreenTV splashScreen;
    private int index;

    LoadingTextAnimator(TatvikSplashScreenTV splashScreen)
    {
        this.splashScreen = splashScreen;
        this.index = 0;
    }

    @Override
    public final void run()
    {
        // The index advances before use, so the first run shows one dot. The cycle repeats every
        // four runs, which is one second at 250 ms.
        index = (index+1) % 4;
        switch(index)
        {
            case 0:
                splashScreen.loadingText.setText("Loading");
                break;
            case 1:
                splashScreen.loadingText.setText("Loading.");
                break;
            case 2:
                splashScreen.loadingText.setText("Loading..");
                break;
            case 3:
                splashScreen.loadingText.setText("Loading...");
                break;
            default:
                break;
        }
        // Reschedules the splash screen's poll runnable after 250 ms.
        splashScreen.pollHandler.postDelayed(splashScreen.pollRunnable, 250);
    }
}
