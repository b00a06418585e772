/*
 * Any click on the attached view calls the splash screen's static openMainActivity with the stored
 * splash screen.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.view.View;

final class TvSplashClickListener implements View.OnClickListener
{
    private TatvikSplashScreen splashScreen;

    TvSplashClickListener(TatvikSplashScreen splashScreen)
    {
        this.splashScreen = splashScreen;
    }

    @Override
    public final void onClick(View v)
    {
        TatvikSplashScreen.openMainActivity(splashScreen);
    }
}
