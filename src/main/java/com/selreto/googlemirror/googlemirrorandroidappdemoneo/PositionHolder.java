package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

/**
 * One tile's box in pixels, written by layoutTiles.
 */
final class PositionHolder {
    private MainActivity activity;
    int x;
    int y;
    int w;
    int height;

    PositionHolder(MainActivity activity) {
        this.activity = activity;
    }
}
