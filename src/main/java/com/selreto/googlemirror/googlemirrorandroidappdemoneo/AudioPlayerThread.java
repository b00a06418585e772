/*
 * Plays 16-bit PCM packets through an AudioTrack on its own thread, fed through a blocking queue
 * of 16 slots. initAudioTrack must succeed before the thread starts: if it has not, run skips the
 * loop and only cleans up. enqueue puts packets on the queue while playing is true, and otherwise
 * only passes the packet's sync values to the device clock. stopPlayback sets the stop flag,
 * queues a four-byte marker packet that run treats as its end signal, and waits for the thread to
 * finish. run writes each audio packet to the track and then calls adjustClock on the device.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class AudioPlayerThread extends Thread {
    /**
     * Holds AudioPacket objects with a capacity of 16; put blocks the caller while all slots are
     * full.
     */
    private BlockingQueue frameQueue = null;
    private MirrorStream device = null;
    /**
     * Volatile so that run's loop sees a flag set from another thread.
     */
    private volatile boolean stopRequested = false;
    /**
     * Starts true and turns false when initAudioTrack fails or run ends. It decides whether
     * enqueue queues a packet and whether stopPlayback sends the marker.
     */
    private Boolean playing = true;
    private int sampleRate;
    private int bufferSizeBytes;
    private int channelConfig;

    private AudioTrack audioTrack = null;

    /**
     * Channel counts with no case (0, 7, above 8) fall back to stereo.
     */
    public AudioPlayerThread(MirrorStream inDevice, int inSampleRate, int inChannelCount, int inBufferSizeBytes) {
        frameQueue = new ArrayBlockingQueue(16);

        this.device = inDevice;
        this.sampleRate = inSampleRate;
        this.bufferSizeBytes = inBufferSizeBytes;

        switch (inChannelCount) {
            case 1:
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 3:
                // Three channels are stereo plus front centre.
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
                break;
            case 4:
                channelConfig = AudioFormat.CHANNEL_OUT_QUAD;
                break;
            case 5:
                // Five channels are quad plus the low-frequency channel.
                channelConfig = AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_LOW_FREQUENCY;
                break;
            case 6:
                channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            case 8:
                channelConfig = AudioFormat.CHANNEL_OUT_7POINT1;
                break;
            default:
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                break;
        }
    }

    public final void stopPlayback() {
        synchronized(this) {
            final AudioPacket audioPacket = new AudioPacket();
            byte[] data;
            stopRequested = true;

            // run matches exactly these four bytes at length 4, so an audio packet of the same
            // four bytes would also end playback.
            data = new byte[4];
            try {
                data[0] = (byte) 0xAA;
                data[1] = (byte) 0xBB;
                data[2] = (byte) 0xCC;
                data[3] = (byte) 0xDD;
            } catch (Throwable t) {
                throw new IllegalMonitorStateException();
            }

            try {
                if (playing) {
                    audioPacket.data = data;
                    audioPacket.timestamp = 0;
                    audioPacket.presentationTime = 0;
                    // Drops the oldest packet when the queue is full, so the put below does not
                    // block.
                    if (frameQueue.size() >= 16) {
                        frameQueue.take();
                    }
                    frameQueue.put(audioPacket);
                    // Waits until run has returned and released the track.
                    this.join();
                }
            } catch(InterruptedException ie) {
                // drop it
            }
        }
    }

    public final void enqueue(AudioPacket newPacket) {
        synchronized (this) {
            try {
                if(playing == true) {
                    frameQueue.put(newPacket);
                }
                else {
                    // When not playing, the audio is dropped but its sync values still reach the
                    // device clock.
                    device.adjustClock(newPacket.sync, newPacket.timestamp);
                }
            } catch(Exception ie) {
                // drop it
            }
        }
    }

    /**
     * Returns 0 on success. On failure it returns -1, releases any half-built track and clears
     * playing, so later packets only adjust the clock.
     */
    public final int initAudioTrack() {
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSizeBytes, AudioTrack.MODE_STREAM);
            audioTrack.play();
        } catch(Exception e) {
            try {
                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
            } catch(Exception e2) {
                // drop it
            }
            audioTrack = null;
            playing = false;
            return -1;
        }
        return 0;
    }

    @Override
    public final void run() {
        if (audioTrack != null) {
            playing = true;
            byte[] data;
            while(stopRequested ==  false) {
                try {
                    AudioPacket audioPacket = (AudioPacket)frameQueue.take();
                    data = audioPacket.data;
                    // Any packet that is not exactly the marker is treated as audio.
                    if((audioPacket.data.length != 4) || (data[0] != (byte)0xAA) || (data[1] != (byte)0xBB) || (data[2] != (byte)0xCC) || (data[3] != (byte)0xDD)) {
                        if (device.captureOutput == false) {
                            // When output capture is off, the packet's own array is zeroed and
                            // silence is written, which keeps the clock updates running.
                            Arrays.fill(data, (byte) 0);
                        }
                        if (audioTrack != null)
                            audioTrack.write(data, 0, data.length);
                        device.adjustClock(audioPacket.sync, audioPacket.timestamp);
                    }
                    else
                    {
                        // This is the kill command
                        break;
                    }
                } catch (Exception e) {
                    // The error is logged and the loop goes on; an interrupt during take also ends
                    // up here.
                    Log.v("imirror", "Decoder input buffer Exception");
                }
            }
        }
        // Cleanup runs whether the loop ended on the marker or the flag, or never ran because
        // there was no track.
        playing = false;
        try {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        } catch(Exception ex) {
            // do nothing
        }
    }
}
