package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Places a stream's views in tile listIndex - 1: the video box is the tile fitted to the video's
 * size (the whole tile while the size is unknown) and centred in it.
 */
final class UpdateTileRunnable implements Runnable {
    private MainActivity activity;
    private MirrorStream item;
    private int listIndex;

    UpdateTileRunnable(MainActivity activity, MirrorStream item, int listIndex) {
        this.activity = activity;
        this.item = item;
        this.listIndex = listIndex;
    }

    @Override
    public final void run() {
        // A session beyond the four slots has no views.
        if (item.textureView == null) {
            return;
        }
        PositionHolder tile = activity.tiles[listIndex - 1];
        Dimensions box = new Dimensions();
        box.width = tile.w;
        box.height = tile.height;
        if (item.width > 0 && item.height > 0) {
            MirrorPreviewView.scaleToFit(item.width, item.height, box);
        }
        int left = tile.x + (tile.w - box.width) / 2;
        int top = tile.y + (tile.height - box.height) / 2;

        // The texture, its overlay and the border share the box.
        FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(box.width, box.height);
        boxParams.setMargins(left, top, 0, 0);
        item.textureView.setLayoutParams(boxParams);
        item.renderTarget.setLayoutParams(boxParams);
        item.borderView.setLayoutParams(boxParams);
        item.borderView.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) item.statusText.getLayoutParams();
        titleParams.setMargins(tile.x, tile.y, 0, 0);
        item.statusText.setLayoutParams(titleParams);
        item.statusText.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams iconParams = (FrameLayout.LayoutParams) item.playIcon.getLayoutParams();
        iconParams.setMargins(left + (box.width - iconParams.width) / 2, top + (box.height - iconParams.height) / 2, 0, 0);
        item.playIcon.setLayoutParams(iconParams);
    }
}
