package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

/**
 * One 16-bit PCM packet for AudioPlayerThread.enqueue; timestamp is in seconds.
 */
public final class AudioPacket {
    public byte[] data;
    public double timestamp;
    public long presentationTime;
    public boolean sync;
}
