package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

/**
 * The tag of each slot view: its index in the container, and its z when raised.
 */
final class FrameMeta {
    int frameIndex;
    float timestamp;
    float z;
}
