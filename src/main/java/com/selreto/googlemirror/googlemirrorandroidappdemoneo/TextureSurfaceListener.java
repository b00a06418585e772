package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * A slot texture's surface: its arrival or a new size lays the tiles out again.
 */
final class TextureSurfaceListener implements TextureView.SurfaceTextureListener {
    private MainActivity activity;

    TextureSurfaceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        activity.layoutTiles();
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        activity.layoutTiles();
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // true lets the texture view release the surface.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
