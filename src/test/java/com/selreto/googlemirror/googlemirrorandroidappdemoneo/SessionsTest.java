/*
 * Checks what happens once senders are connected: the session list and drawer rows, per-session
 * slots and status lines, video decoding through MediaCodec, audio through AudioTrack, and how the
 * SDK's commands and events stop decoders and clocks. Robolectric's shadow codec and audio track
 * are used, so tests register an AVC decoder or an audio data listener before connecting. Sessions
 * come from MainScreen.connect, and videoDecoder and audioPlayer attach decoder threads to them.
 * Results are read back from the stream's fields, MainActivity's static state and the strings in
 * screen.calls. The decoder threads are really started, so tests wait with MainScreen.await
 * instead of asserting at once.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Connected senders: sessions, decoding, audio and the SDK's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    /**
     * The texture view gets a SurfaceTexture first so the decoder has a surface to render to. The
     * decoder is then built for 640x360 and stored as the stream's videoPump, which
     * stopVideoDecoder later clears.
     */
    private static VideoDecoderThread videoDecoder(MainScreen screen, MirrorStream stream, byte[] config) {
        stream.textureView.setSurfaceTexture(new SurfaceTexture(0));
        VideoDecoderThread decoder = new VideoDecoderThread(screen.activity, stream.textureView, stream, config, 640, 360, true, 0);
        stream.videoPump = decoder;
        decoder.start();
        return decoder;
    }

    /**
     * Builds an 8000 Hz mono player. initAudioTrack returning 0 counts as success, and the player
     * is stored as the stream's audioDecoder before its thread starts.
     */
    private static AudioPlayerThread audioPlayer(MirrorStream stream) {
        AudioPlayerThread player = new AudioPlayerThread(stream, 8000, 1, 1024);
        assertEquals(0, player.initAudioTrack());
        stream.audioDecoder = player;
        player.start();
        return player;
    }

    /**
     * Each packet is marked sync, so each one may set the session clock.
     */
    private static AudioPacket packet(byte[] data, double timestamp) {
        AudioPacket packet = new AudioPacket();
        packet.data = data;
        packet.timestamp = timestamp;
        packet.sync = true;
        return packet;
    }

    @Test
    public void twoSendersGetSessionsRowsSlotsAndAStatusLine() throws Exception {
        MainScreen screen = new MainScreen();
        MirrorStream first = screen.connect(11L, "stream-a", "Phone A");
        first.lastTime = 3725.4;
        first.timeOffset = 5400.0;
        MirrorStream second = screen.connect(12L, "stream-b", "Phone B");

        // Two senders give three sessions and three drawer rows, one more than the number of
        // senders.
        assertEquals(3, MainActivity.castSessions.size());
        assertEquals(3, screen.activity.drawerAdapter.getItemCount());
        // Only the first sender captures output; later ones start without it.
        assertTrue(first.captureOutput);
        assertFalse(second.captureOutput);
        assertSame(screen.activity.mirrorContainer.textureViews.get(0), first.textureView);
        assertSame(screen.activity.mirrorContainer.textureViews.get(1), second.textureView);
        // The overlay refers to the same texture view as its stream.
        assertSame(first.textureView, first.renderTarget.textureView);

        // each session's clock ticks first after 1 s
        MainScreen.await(() -> {
            MainScreen.idle();
            return (first.statusText.getText() + "" + second.statusText.getText()).matches("Phone A.*Phone B.*");
        });
        // 3725.4 s shows as 01:02:05 (3600 + 120 + 5, fraction dropped), and the offset of 5400 s
        // as 01:30:00. The second sender, with no offset set, shows a single time.
        assertEquals("Phone A  [01:02:05 - 01:30:00]", first.statusText.getText().toString());
        assertTrue(second.statusText.getText().toString().matches("Phone B  \\[\\d\\d:\\d\\d:\\d\\d\\]"));
        // Pausing disconnects both senders before the test ends.
        screen.controller.pause();
    }

    @Test
    public void aRepeatedStreamReplacesItsEarlierSession() {
        MainScreen screen = new MainScreen();
        screen.connect(11L, "stream-a", "Phone A");
        // The same stream id with a new frame offset replaces the earlier session instead of
        // adding one. The newcomer takes over slot 0 with frame offset 12.
        MirrorStream again = screen.connect(12L, "stream-a", "Phone A");
        assertEquals(2, MainActivity.castSessions.size());
        assertEquals(12L, again.frameOffset);
        assertSame(screen.activity.mirrorContainer.textureViews.get(0), again.textureView);
    }

    @Test
    public void videoDecoderSplitsTheCodecConfigAcknowledgesFramesAndStops() throws Exception {
        List<MediaFormat> configured = new ArrayList<>();
        // The codec's input and output buffers hold 4096 bytes each. It copies input straight to
        // output and records each format it is configured with.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
                    @Override public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) { configured.add(format); }
                }));
        MainScreen screen = new MainScreen();
        MirrorStream stream = screen.connect(11L, "stream-a", "Phone A");
        // start code, 10-byte SPS, start code, 4-byte PPS
        byte[] config = {0, 0, 0, 1, 0x67, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 0, 0, 1, 0x68, 1, 2, 3};
        // The decoder splits the config at the second start code. csd-0 gets the 4-byte start code
        // plus the 10-byte SPS, 14 bytes, and csd-1 gets the start code plus the 4-byte PPS, 8
        // bytes.
        VideoDecoderThread decoder = videoDecoder(screen, stream, config);
        // Three frames are sent, only the first a key frame, with presentation times 1001 to 1003.
        // Each decoded frame is acknowledged with VideoFrameComplete, carrying frame offset 11 and
        // that time.
        for (int i = 1; i <= 3; i++) {
            AudioFrame frame = new AudioFrame();
            frame.buffer = ByteBuffer.wrap(new byte[] {0, 0, 0, 1, 0x65, (byte) i});
            frame.size = 6;
            frame.timeSec = i / 30.0;
            frame.durationSec = 1 / 30.0;
            frame.presentationTime = 1000L + i;
            frame.sync = i == 1;
            decoder.enqueueFrame(frame);
        }
        MainScreen.await(() -> screen.calls.contains("VideoFrameComplete 11 1003"));
        assertTrue(screen.calls.contains("VideoFrameComplete 11 1001"));
        assertEquals(14, configured.get(0).getByteBuffer("csd-0").remaining());
        assertEquals(8, configured.get(0).getByteBuffer("csd-1").remaining());
        // The stream's width is read only after the main looper is idled, and it is then 640.
        MainScreen.idle();
        assertEquals(640, stream.width);

        // frames too big for the codec's input buffers each give their slot back
        for (int i = 0; i <= 12; i++) {
            AudioFrame frame = new AudioFrame();
            frame.size = i < 12 ? 5000 : 6;
            frame.buffer = ByteBuffer.wrap(new byte[frame.size]);
            frame.presentationTime = 2000L + i;
            decoder.enqueueFrame(frame);
        }
        MainScreen.await(() -> screen.calls.contains("VideoFrameComplete 11 2012"));

        stream.stopVideoDecoder();
        assertFalse(decoder.isAlive());
        assertNull(stream.videoPump);
    }

    @Test
    public void audioPlaysTheCapturedSenderSilencesTheOthersAndAdvancesTheClock() throws Exception {
        List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
        // Every buffer written to any AudioTrack is copied into written in the order of the
        // writes. Both players' threads write to it, hence the synchronized list.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data.clone()));
        MainScreen screen = new MainScreen();
        MirrorStream heard = screen.connect(11L, "stream-a", "Phone A");
        MirrorStream muted = screen.connect(12L, "stream-b", "Phone B");
        AudioPlayerThread heardPlayer = audioPlayer(heard);
        AudioPlayerThread mutedPlayer = audioPlayer(muted);

        // The captured sender's bytes reach the track unchanged, while the muted sender writes
        // zeros of the same length. Each wait makes sure of one write before the next packet.
        heardPlayer.enqueue(packet(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 2.5));
        MainScreen.await(() -> written.size() == 1);
        mutedPlayer.enqueue(packet(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 4.0));
        MainScreen.await(() -> written.size() == 2);
        assertEquals(5, written.get(0)[4]);
        assertEquals(0, written.get(1)[4]);
        // getClientLevel reports the timestamp of a frame offset's last packet, and -1 for an
        // offset with no session.
        assertEquals(2.5, MainActivity.getClientLevel(11L), 0.0);
        assertEquals(4.0, MainActivity.getClientLevel(12L), 0.0);
        assertEquals(-1.0, MainActivity.getClientLevel(99L), 0.0);

        heardPlayer.stopPlayback();
        assertFalse(heardPlayer.isAlive());
        // After playback ends, packets still move the clock.
        heardPlayer.enqueue(packet(new byte[8], 7.0));
        assertEquals(7.0, MainActivity.getClientLevel(11L), 0.0);
        // Pausing also stops the muted player's thread.
        screen.controller.pause();
        assertFalse(mutedPlayer.isAlive());
    }

    @Test
    public void sdkCommandsAndEventsStopTheRightDecoders() throws Exception {
        MainScreen screen = new MainScreen();
        MirrorStream stream = screen.connect(11L, "stream-a", "Phone A");
        videoDecoder(screen, stream, null);
        audioPlayer(stream);
        // 77 marks an Opus decoder as present. Destroying it reports the handle and resets the
        // field to 0.
        stream.opusDecoderHandle = 77L;
        stream.running = true;

        // 9 and 10 stop the audio alone
        MainActivity.handleClientCommand(11L, 9);
        assertNull(stream.audioDecoder);
        assertTrue(stream.videoPump.isAlive());
        assertFalse(stream.running);
        // other commands stop the video; only 16 and 17 destroy the Opus decoder
        MainActivity.handleClientCommand(11L, 5);
        assertNull(stream.videoPump);
        assertEquals(77L, stream.opusDecoderHandle);
        MainActivity.handleClientCommand(11L, 17);
        assertTrue(screen.calls.contains("OpusDecoderDestroy 77"));
        assertEquals(0L, stream.opusDecoderHandle);

        // events 9 and 10 stop both; param 1 also drops the clock
        videoDecoder(screen, stream, null);
        audioPlayer(stream);
        // A sync packet at 3 s sets a clock, so there is one to keep or drop.
        stream.adjustClock(true, 3.0);
        // Event 8 leaves the audio running.
        MainActivity.handleClientEvent(11L, 0, 8);
        assertTrue(stream.audioDecoder.isAlive());
        MainActivity.handleClientEvent(11L, 0, 10);
        assertNull(stream.audioDecoder);
        assertNull(stream.videoPump);
        assertTrue(stream.playbackClock != null);
        // With the decoders already gone, event 9 with param 1 still drops the clock.
        MainActivity.handleClientEvent(11L, 1, 9);
        assertNull(stream.playbackClock);

        // pause stops the video and the session; clearing also drops the clock
        videoDecoder(screen, stream, null);
        stream.adjustClock(true, 3.0);
        stream.running = true;
        // clearClientState stops the video, drops the clock and resets syncTimeSec, but leaves
        // running set. pauseClient stops the video too, sets the level back to 0 and clears
        // running.
        MainActivity.clearClientState(11L);
        assertNull(stream.videoPump);
        assertNull(stream.playbackClock);
        assertEquals(0.0, stream.syncTimeSec, 0.0);
        assertTrue(stream.running);
        videoDecoder(screen, stream, null);
        stream.adjustClock(true, 3.0);
        MainActivity.pauseClient(11L);
        assertNull(stream.videoPump);
        assertEquals(0.0, MainActivity.getClientLevel(11L), 0.0);
        assertFalse(stream.running);
    }

    @Test
    public void ejectFromTheDrawerDisconnectsThroughTheSdkAndPassesTheAudioOn() throws Exception {
        MainScreen screen = new MainScreen();
        MirrorStream first = screen.connect(11L, "stream-a", "Phone A");
        audioPlayer(first);
        MirrorStream second = screen.connect(12L, "stream-b", "Phone B");
        // Drawer position 1 is the first sender's row; position 0 is the extra row counted in
        // getItemCount.
        RecyclerView.ViewHolder row = screen.activity.navDrawerRecycler.findViewHolderForAdapterPosition(1);
        // Eject goes through the SDK's RemoveClient, which calls back into removeClient. Idling
        // lets the screen catch up.
        row.itemView.findViewById(R.id.row_bt_eject).performClick();
        MainScreen.idle();

        assertEquals("RemoveClient 11", screen.calls.get(screen.calls.size() - 1));
        assertEquals(2, MainActivity.castSessions.size());
        // The second sender moves to session index 1 and takes over output capture, while the
        // first sender's audio player is dropped.
        assertSame(second, screen.session(1));
        assertTrue(second.captureOutput);
        assertNull(first.audioDecoder);
        assertEquals(2, screen.activity.drawerAdapter.getItemCount());
        // the freed slot takes the next sender
        assertSame(first.textureView, screen.connect(13L, "stream-c", "Phone C").textureView);
    }

    @Test
    public void pausingDisconnectsEverySender() {
        MainScreen screen = new MainScreen();
        screen.connect(11L, "stream-a", "Phone A");
        screen.connect(12L, "stream-b", "Phone B");
        screen.controller.pause();
        // Pausing closes the SDK and leaves only the one session that is not a sender.
        assertTrue(screen.calls.contains("Close"));
        assertEquals(1, MainActivity.castSessions.size());
    }

    @Test
    public void theClockDropsOnlyLateFramesThatAreNotKeyFrames() {
        // A stream with no activity is enough for clock checks. throttle takes a key-frame flag, a
        // time in microseconds and a duration in seconds, and returns true when the frame should
        // be dropped.
        MirrorStream stream = new MirrorStream(null);
        assertFalse("no clock yet", stream.throttle(false, 0L, 0.0));
        stream.adjustClock(false, 10.0);
        assertEquals(10.0, stream.lastTime, 0.0);
        // A frame at 9 s lasting 0.5 s ends at 9.5 s, before the clock's 10 s, so it is dropped.
        // The same frame as a key frame is kept.
        assertTrue(stream.throttle(false, 9_000_000L, 0.5));
        assertFalse(stream.throttle(true, 9_000_000L, 0.5));
        // Lasting 1.5 s, the frame ends at 10.5 s, still on screen at 10 s, so it is kept; so is a
        // frame starting at 10.5 s.
        assertFalse("still showing at 10 s", stream.throttle(false, 9_000_000L, 1.5));
        assertFalse(stream.throttle(false, 10_500_000L, -1.0));

        // the clock runs on by itself; an unknown duration counts as 0
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // With 2 s gone, the clock is near 12 s, so a frame at 11 s of unknown duration is late.
        assertTrue(stream.throttle(false, 11_000_000L, -1.0));
        // only a sync packet sets the clock back
        stream.adjustClock(false, 5.0);
        // A non-sync packet records 5 s as syncTimeSec but leaves the running clock near 12 s, so
        // a frame at 6 s is still dropped. A sync packet moves the clock to 5 s, and the same
        // frame is kept.
        assertEquals(5.0, stream.syncTimeSec, 0.0);
        assertTrue(stream.throttle(false, 6_000_000L, 0.0));
        stream.adjustClock(true, 5.0);
        assertFalse(stream.throttle(false, 6_000_000L, 0.0));
    }
}
