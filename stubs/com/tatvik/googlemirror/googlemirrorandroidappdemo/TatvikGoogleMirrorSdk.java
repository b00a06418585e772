package com.tatvik.googlemirror.googlemirrorandroidappdemo;

import com.selreto.googlemirror.googlemirrorandroidappdemoneo.MainActivity;

/**
 * A plain stand-in for the maker's receiver SDK, which can't be had here. The real SDK runs the
 * network protocol that senders cast to: it connects senders (MainActivity.addClient), builds
 * their decoders and hands them frames. This one listens to nobody and connects no sender; it
 * only keeps the settings the app hands it and reports a removal back to the activity as the real
 * SDK does. It lifts no demo limit.
 */
public class TatvikGoogleMirrorSdk {
    private final MainActivity activity;
    private String serverName;
    private boolean keepAlive;

    public TatvikGoogleMirrorSdk(MainActivity activity) {
        this.activity = activity;
    }

    // Stops receiving; nothing is received here.
    public void Close() {
    }

    // Drops the sender and reports it back to the activity.
    public void RemoveClient(long frameOffset) {
        activity.removeClient(frameOffset);
    }

    // The name the receiver goes by on the network.
    public void ChangeServerName(String name) {
        serverName = name;
    }

    // Whether the receiver keeps announcing itself (the broadCast setting).
    public void SetKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    // Acknowledges a decoded frame to its sender; there is no sender here.
    public void VideoFrameComplete(long frameOffset, long presentationTime) {
    }

    // Frees a native Opus decoder; this stand-in makes none.
    public void OpusDecoderDestroy(long handle) {
    }
}
