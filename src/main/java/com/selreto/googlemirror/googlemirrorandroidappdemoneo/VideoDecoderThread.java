/*
 * Decodes queued compressed video frames on its own thread with a MediaCodec that renders into a
 * Surface wrapping a TextureView's SurfaceTexture. Producers call enqueueFrame, which blocks while
 * 16 frames wait. run builds an H.264 or VP8 decoder and loops: it takes a frame, queues it with
 * its timestamp in microseconds, remembers the frame's duration under that timestamp, and releases
 * each output buffer either to the surface or dropped, as item.throttle decides. stopDecoding sets
 * stopped, posts a four-byte end marker and joins. The loop leaves on that marker, then releases
 * the codec and surface and clears running.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class VideoDecoderThread extends Thread
{
    public int frameCounter = 0;
    private MediaCodec codec = null;
    private Surface surface = null;
    private MediaFormat format = null;
    private MainActivity activity = null;
    /**
     * Bounded to 16 frames in the constructor.
     */
    private BlockingQueue<AudioFrame> frameQueue = null;
    /**
     * Written by stopDecoding on another thread and read by the decoder loop before each pass.
     */
    private volatile boolean stopped = false;
    private boolean ready = false;
    /**
     * Starts true, so a stop requested before run begins still posts the end marker. join returns
     * at once on a thread that was never started.
     */
    private volatile boolean running = true;
    private int width;
    private int height;
    private int tmpX = 0;
    private int tmpY = 0;
    private int tmpW = 0;
    private int tmpCount = 0;
    private boolean flushed = false;
    private double frameDuration = 0.0;
    /**
     * H.264 codec configuration bytes, split into csd-0 and csd-1 in run.
     */
    private byte[] codecConfig = null;
    private MirrorStream item;
    /**
     * Updated from the sync flag of each queued input frame and passed to throttle when output
     * arrives.
     */
    private boolean keyFrame = false;
    /**
     * Types 0 and 1 select H.264. Any other value selects VP8.
     */
    private int codecType;

    // pts -> duration, both stored as strings
    private NavigableMap pendingTimestamps = new TreeMap();

    /**
     * The target's SurfaceTexture is wrapped here, so the texture view must already have one when
     * the object is built.
     */
    public VideoDecoderThread(final MainActivity activity, final TextureView target, final MirrorStream item, final byte[] config, final int w, final int h, final boolean keyframe, final int type)
    {
        surface = new Surface(target.getSurfaceTexture());
        width = w;
        height = h;
        frameQueue = new ArrayBlockingQueue<>(16);
        this.activity = activity;
        ready = false;

        this.item = item;
        codecConfig = config;
        keyFrame = keyframe;

        codecType = type;
    }

    /**
     * Holding this object's monitor keeps enqueueFrame from adding frames while the end marker is
     * posted.
     */
    public final void stopDecoding()
    {
        synchronized(this)
        {
            stopped = true;
            AudioFrame endMarker = new AudioFrame();
            if(running)
            {
                try
                {
                    // 0xAA 0xBB 0xCC 0xDD marks the end of the stream for the decoder loop
                    endMarker.buffer = ByteBuffer.wrap(new byte[]{(byte)0xAA, (byte)0xBB, (byte)0xCC, (byte)0xDD});
                    endMarker.timeSec = 0.0;
                    endMarker.presentationTime = 0;

                    // A full queue would block put, so the oldest frame is taken first. A real
                    // frame dropped this way, with a non-zero presentationTime, is still reported
                    // complete to the SDK.
                    if(frameQueue.size() >= 16)
                    {
                        AudioFrame oldest = frameQueue.take();
                        if(oldest.presentationTime != 0)
                        {
                            this.item.sdk.VideoFrameComplete(this.item.frameOffset, oldest.presentationTime);
                        }
                    }

                    frameQueue.put(endMarker);
                    // Waits until run returns. An interrupt ends the wait silently and the queue
                    // is still cleared.
                    this.join();

                }
                catch (InterruptedException e){ }
            }

            // discard any waiting frames
            frameQueue.clear();
        }
    }

    /**
     * put blocks while 16 frames wait. The monitor is held during that wait, so stopDecoding waits
     * too. A null frame or an interrupt is ignored.
     */
    public final void enqueueFrame(final AudioFrame frame)
    {
        synchronized(this)
        {
            try
            {
                frameQueue.put(frame);
            }
            catch (Exception e){ }
        }
    }

    @Override public final void run()
    {
        if(codecType == 0 || codecType == 1)
        {

            format = MediaFormat.createVideoFormat("video/avc", width, height);

            byte[] tmpBuffer = codecConfig;

            // find the last 00 00 00 01 start code to split SPS and PPS
            try
            {
                int spspps = -1;
                // The scan stops at i = 4, so a start code at offset 0 alone gives no split.
                // Example: 00 00 00 01, 10 SPS bytes, 00 00 00 01, 4 PPS bytes is 22 bytes. The
                // match is at i = 17, so spspps is 14, csd-0 holds bytes 0 to 13 and csd-1 holds
                // bytes 14 to 21.
                for (int i = tmpBuffer.length - 1; i > 3; --i)
                {
                    if (tmpBuffer[i] == (byte) 0x01 && tmpBuffer[i - 1] == (byte) 0x00 && tmpBuffer[i - 2] == (byte) 0x00 && tmpBuffer[i - 3] == (byte) 0x00)
                    {
                        spspps = i - 3; // csd-0 gets the bytes before this index, csd-1 the rest
                        break;
                    }
                }

                // With no inner start code, the format carries no csd buffers. A null config
                // throws inside the try and has the same result.
                if (spspps > 0)
                {
                    ByteBuffer csd0 = ByteBuffer.allocate(spspps);
                    ByteBuffer csd1 = ByteBuffer.allocate(tmpBuffer.length - spspps);

                    csd0.put(tmpBuffer, 0, spspps);
                    csd0.position(0);
                    csd1.put(tmpBuffer, spspps, tmpBuffer.length - spspps);
                    csd1.position(0);

                    format.setByteBuffer("csd-0", csd0);
                    format.setByteBuffer("csd-1", csd1);
                }

            }
            catch (Exception e){ }

        }
        else
        {
            format = MediaFormat.createVideoFormat("video/x-vnd.on2.vp8", width, height);
        }
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

        MediaCodec.BufferInfo bufferInfo = null;
        ByteBuffer[] inputBuffers = null;
        ByteBuffer[] outputBuffers = null;

        try
        {
            if(codecType == 0 || codecType == 1)
            {
                // If creation, configure or start fails, codec is left null and the loop below
                // only drains the queue.
                codec = MediaCodec.createDecoderByType("video/avc");
            }
            else
            {
                codec = MediaCodec.createDecoderByType("video/x-vnd.on2.vp8");
            }

            codec.configure(format, surface, null, 0);
            codec.start();
            bufferInfo = new MediaCodec.BufferInfo();
            // Indices returned by dequeueInputBuffer select buffers from this array.
            inputBuffers = codec.getInputBuffers();
            outputBuffers= codec.getOutputBuffers();

        }
        catch (Exception e)
        {
            Log.v("imirror", "Decoder Creation Failed");
            if(codec != null)
            {
                try{ codec.stop(); } catch (Exception eio){}
                try{ codec.release(); } catch (Exception eio){}
                codec = null;
            }
        }

        running = true;

        while(stopped == false)
        {
            // Without a codec, frames are taken and dropped unreported until the end marker
            // appears, so the queue keeps emptying.
            if(codec == null)
            {
                try
                {
                    final AudioFrame frame = frameQueue.take();
                    if(frame.buffer.hasArray())
                    {
                        byte[] tmpArr = frame.buffer.array();
                        if (tmpArr.length == 4 && tmpArr[0] == (byte) 0xAA && tmpArr[1] == (byte) 0xBB && tmpArr[2] == (byte) 0xCC && tmpArr[3] == (byte) 0xDD)
                        {
                            break;
                        }
                    }
                }
                catch(Exception e)
                {
                    Log.v("imirror", "Decoder input buffer Exception");
                }
            }
            else
            {
                try
                {
                    // Waits up to 100000 microseconds, 100 ms, for a free input slot. A negative
                    // index skips input and goes straight to output handling.
                    int inIndex = codec.dequeueInputBuffer(100000);
                    if (inIndex >= 0)
                    {
                        final ByteBuffer buffer = inputBuffers[inIndex];
                        int sampleSize = 0;
                        AudioFrame frame = null;
                        try
                        {
                            frame = frameQueue.take();

                            if(frame.buffer.hasArray())
                            {
                                byte[] tmpArr = frame.buffer.array();
                                if( tmpArr.length == 4 && tmpArr[0] == (byte)0xAA && tmpArr[1] == (byte)0xBB && tmpArr[2] == (byte)0xCC && tmpArr[3] == (byte)0xDD)
                                {
                                    // The end marker is passed to the codec as an empty
                                    // end-of-stream input before the loop exits.
                                    codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    break;
                                }
                            }

                            keyFrame = frame.sync;

                            // flip then limit(size) makes exactly frame.size bytes readable from
                            // position 0. For example, size 1200 copies 1200 bytes. A size above
                            // capacity throws and takes the catch path.
                            buffer.clear();
                            frame.buffer.flip();
                            frame.buffer.limit(frame.size);
                            frame.buffer.rewind();

                            buffer.put(frame.buffer);

                            sampleSize = frame.size;
                            // Seconds become microseconds. For example, 1.5 gives 1500000.
                            long pts = (long)(frame.timeSec * 1000000.0);

                            // Timestamps whose output never appears would pile up. After more than
                            // 64 entries the whole map is cleared, so frames still in the codec
                            // later look up -1.0.
                            if(pendingTimestamps.size() > 64)
                            {
                                // drop entries that never came out of the decoder
                                pendingTimestamps.clear();
                            }

                            // Keys are string forms of the pts, so the output lookup must format
                            // presentationTimeUs the same way to find them.
                            pendingTimestamps.put(String.valueOf(pts), String.valueOf(frame.durationSec) );

                            codec.queueInputBuffer(inIndex, 0, sampleSize, pts, 0);
                            frame.buffer.clear();

                            // Completion is reported once the input is queued, before any output
                            // is rendered.
                            this.item.sdk.VideoFrameComplete(this.item.frameOffset, frame.presentationTime);
                        }
                        catch (Exception e)
                        {
                                // A frame that failed is still reported complete, its input
                                // slot goes back to the codec empty, and then the loop backs
                                // off 33 ms.
                                try { codec.queueInputBuffer(inIndex, 0, 0, 0, 0); } catch (Exception e2) { }
                                if(frame != null)
                                {
                                    this.item.sdk.VideoFrameComplete(this.item.frameOffset, frame.presentationTime);
                                }
                            try
                            {
                                Thread.sleep(33);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            Log.v("imirror", "Decoder input buffer Exception");
                        }
                    }

                    // Waits up to 100 ms. Negative status codes skip the release and are handled
                    // below.
                    int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo,	100000);
                    if (outputBufferIndex >= 0)
                    {
                        // look up the duration stored for this pts
                        double durationSec = -1.0;
                        // Removing the entry bounds the map. durationSec stays -1.0 if the pts was
                        // never recorded or the map was cleared.
                        String sduration = (String)pendingTimestamps.remove(String.valueOf(bufferInfo.presentationTimeUs));
                        if(sduration != null)
                        {
                            durationSec = Double.parseDouble(sduration);
                        }

                        // When throttle returns true the buffer is released without rendering and
                        // the frame is dropped. Otherwise it is rendered to the surface.
                        if (item.throttle(keyFrame, bufferInfo.presentationTimeUs, durationSec))
                        {
                            codec.releaseOutputBuffer(outputBufferIndex, false);
                        }
                        else
                        {
                            codec.releaseOutputBuffer(outputBufferIndex, true);
                        }
                    }

                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                    {
                        outputBuffers = codec.getOutputBuffers();
                    }
                    else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
                    {
                        // The decoded size is written to the stream before the tiles are laid out
                        // again. The view reset is posted to the UI thread.
                        MediaFormat oformat = codec.getOutputFormat();
                        int nw = oformat.getInteger(MediaFormat.KEY_WIDTH);
                        int nh = oformat.getInteger(MediaFormat.KEY_HEIGHT);
                        item.width = nw;
                        item.height = nh;

                        activity.layoutTiles();

                        activity.runOnUiThread(new ViewResetRunnable(this, item));
                    }

                    // End of stream on output only logs and pauses 33 ms. The loop does not exit
                    // here.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                    {
                        Log.d("imirror", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                        try
                        {
                            Thread.sleep(33);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                catch(Exception e)
                {
                    // After any codec error one queued frame is taken and dropped without being
                    // reported, and the loop exits only if that frame is the end marker.
                    try
                    {
                        final AudioFrame frame = frameQueue.take();
                        if(frame.buffer.hasArray())
                        {
                            byte[] tmpArr = frame.buffer.array();
                            if (tmpArr.length == 4 && tmpArr[0] == (byte) 0xAA && tmpArr[1] == (byte) 0xBB && tmpArr[2] == (byte) 0xCC && tmpArr[3] == (byte) 0xDD)
                            {
                                break;
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        Log.v("imirror", "Decoder input buffer Exception");
                    }
                }
            }
        }

        // exiting
        if(codec != null)
        {
            try{ codec.stop(); } catch (Exception e){}
            try{ codec.release(); } catch (Exception e){}
            codec = null;
        }
        surface.release();
        // Cleared only after the codec and its surface are released.
        running = false;
    }
}
