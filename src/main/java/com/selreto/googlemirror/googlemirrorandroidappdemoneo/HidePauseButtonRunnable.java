package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.os.Build;
import android.view.View;

/**
 * Hides both the render target and the play icon. The pause image is still assigned, though
 * the icon stays hidden.
 */
public final class HidePauseButtonRunnable implements Runnable
{
    private MainActivity activity;
    private MirrorStream item;

    public HidePauseButtonRunnable(MainActivity activity, MirrorStream item)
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
        item.playIcon.setVisibility(View.INVISIBLE);
        item.playIcon.setImageResource(android.R.drawable.ic_media_pause);
    }
}
