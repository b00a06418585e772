/*
 * Collapses one stream's preview and frees its grid slot. The stream's texture view is shrunk to
 * zero size and moved away with large top and left margins, and its four overlay views are hidden.
 * The matching grid TextureView in the activity's mirrorContainer then gets its scale reset to 1
 * and is also shrunk to zero size. Then the floating button is shown, the navigation drawer is
 * opened when at most one cast session remains, and the tiles are laid out again.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.support.v4.view.GravityCompat;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

final class ClearPreviewRunnable implements Runnable
{
    private MainActivity activity;
    private MirrorStream item;

    ClearPreviewRunnable(MainActivity activity, MirrorStream item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Any exception is logged and swallowed, for example a tag that is not a FrameMeta or an
        // index outside the container lists. The final layoutTiles call after the catch still
        // runs.
        try
        {
            // With no texture view, only the tile layout runs.
            if (item.textureView != null)
            {
                FrameLayout.LayoutParams textureParams = (FrameLayout.LayoutParams) item.textureView.getLayoutParams();
                textureParams.width = 0;
                textureParams.height = 0;
                textureParams.setMargins(99999, 99999, 0, 0);
                item.textureView.setLayoutParams(textureParams);

                item.renderTarget.setLayoutParams(textureParams); // shares the texture view's LayoutParams object
                item.statusText.setVisibility(View.INVISIBLE);
                item.renderTarget.setVisibility(View.INVISIBLE);
                item.borderView.setVisibility(View.INVISIBLE);
                item.playIcon.setVisibility(View.INVISIBLE);

                // The frame index stored in the texture view's FrameMeta tag selects the same slot
                // in container.textureViews and container.scales.
                int index = ((FrameMeta) item.textureView.getTag()).frameIndex;
                MirrorContainer container = activity.mirrorContainer;

                TextureView gridView = (TextureView) container.textureViews.get(index);
                // The stored scale is set to 1 and read back, so the reset matrix gets
                // postScale(1, 1) and the grid view ends with an identity transform.
                container.scales.set(index, 1.0f);
                container.mMatrix.reset();
                float scale = (Float) container.scales.get(index);
                container.mMatrix.postScale(scale, scale);
                gridView.setTransform(container.mMatrix);
                gridView.invalidate();

                FrameLayout.LayoutParams gridParams = (FrameLayout.LayoutParams) gridView.getLayoutParams();
                gridParams.width = 0;
                gridParams.height = 0;
                gridView.setLayoutParams(gridParams);

                // Exactly one session calls showFab. Zero or more than one calls
                // showFabAndResetTimer.
                if (MainActivity.castSessions.size() == 1)
                {
                    activity.showFab();
                }
                else
                {
                    activity.showFabAndResetTimer();
                }
                // With zero or one session the drawer is opened and its instruction layout, if
                // present, is made visible.
                if (MainActivity.castSessions.size() <= 1)
                {
                    activity.drawerLayout.openDrawer(GravityCompat.START);
                    if (activity.drawerAdapter.instructionLayout != null)
                    {
                        activity.drawerAdapter.instructionLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            activity.layoutTiles();
        }
        catch (Exception e)
        {
            Log.v("imirror", "clear exception");
        }
        activity.layoutTiles();
    }
}
