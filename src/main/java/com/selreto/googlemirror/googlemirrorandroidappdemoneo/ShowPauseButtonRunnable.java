package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.os.Build;
import android.view.View;

/**
 * Hides the render target and shows the pause image on the play icon. Both API branches do the same
 * thing.
 */
public final class ShowPauseButtonRunnable implements Runnable
{
    private MainActivity activity;
    private MirrorStream item;

    public ShowPauseButtonRunnable(MainActivity activity, MirrorStream item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            item.renderTarget.setVisibility(View.INVISIBLE);
        }
        else
        {
            item.renderTarget.setVisibility(View.INVISIBLE);
        }
        item.playIcon.setVisibility(View.VISIBLE);
        item.playIcon.setImageResource(android.R.drawable.ic_media_pause);
    }
}
