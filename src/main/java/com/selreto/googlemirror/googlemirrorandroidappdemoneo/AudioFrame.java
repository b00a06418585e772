package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import java.nio.ByteBuffer;

/**
 * One encoded video frame for VideoDecoderThread.enqueueFrame. sync marks a key frame.
 */
public final class AudioFrame {
    public ByteBuffer buffer;
    public int size;
    public double timeSec;
    public double durationSec;
    public long presentationTime;
    public boolean sync;
}
