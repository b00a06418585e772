package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.os.SystemClock;
import android.view.TextureView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tatvik.googlemirror.googlemirrorandroidappdemo.TatvikGoogleMirrorSdk;

import java.util.Timer;

/**
 * One connected sender: its session ids, the slot views it shows in, its decoders and its audio
 * clock. The SDK sets the public fields too.
 */
public final class MirrorStream {
    public String streamId;
    public String label;
    public long frameOffset;
    public TatvikGoogleMirrorSdk sdk;
    public MainActivity mainActivity;
    public TextureView textureView;
    public TextView statusText;
    public BorderView borderView;
    public MirrorPreviewView renderTarget;
    public ImageView playIcon;
    public boolean captureOutput;
    public Timer timer;
    public VideoDecoderThread videoPump;
    public AudioPlayerThread audioDecoder;
    // The timestamp of the last audio packet played, in seconds.
    public double syncTimeSec;
    // The elapsed-realtime millisecond at which media time 0 plays; null while no clock is set.
    public Long playbackClock;
    public boolean running;
    public long opusDecoderHandle;
    public double lastTime;
    // The media's duration in seconds; 0 when it has none.
    public double timeOffset;
    public int width;
    public int height;

    public MirrorStream(MainActivity activity) {
        this.mainActivity = activity;
    }

    public final void stopVideoDecoder() {
        if (videoPump != null) {
            videoPump.stopDecoding();
            videoPump = null;
        }
    }

    public final void stopAll() {
        if (audioDecoder != null) {
            audioDecoder.stopPlayback();
            audioDecoder = null;
        }
        stopVideoDecoder();
        if (opusDecoderHandle != 0L) {
            sdk.OpusDecoderDestroy(opusDecoderHandle);
            opusDecoderHandle = 0L;
        }
        running = false;
    }

    /**
     * Called for each audio packet. A sync packet, or the first packet while no clock is set, bases
     * the clock on this timestamp; the clock then runs on by itself between sync packets.
     */
    public final void adjustClock(boolean sync, double timestamp) {
        lastTime = timestamp;
        syncTimeSec = timestamp;
        if (sync || playbackClock == null) {
            playbackClock = SystemClock.elapsedRealtime() - (long) (timestamp * 1000.0);
        }
    }

    /**
     * Returns true when a decoded frame should be dropped: it ends before the audio clock's
     * position. Key frames, and every frame while no clock is set, are rendered. A negative
     * duration (unknown) counts as 0.
     */
    public final boolean throttle(boolean keyFrame, long ptsUs, double durationSec) {
        Long clock = playbackClock;
        if (keyFrame || clock == null) {
            return false;
        }
        long positionMs = SystemClock.elapsedRealtime() - clock;
        long frameEndMs = ptsUs / 1000L + (long) (Math.max(durationSec, 0.0) * 1000.0);
        return frameEndMs < positionMs;
    }
}
