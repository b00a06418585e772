package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.view.View;

/**
 * Shows the play icon with the platform play image. The render target's visibility is left
 * unchanged.
 */
public final class ShowPlayButtonRunnable implements Runnable
{
    private MainActivity activity;
    private MirrorStream item;

    public ShowPlayButtonRunnable(MainActivity activity, MirrorStream item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        item.playIcon.setVisibility(View.VISIBLE);
        item.playIcon.setImageResource(android.R.drawable.ic_media_play);
    }
}
