/*
 * Launches MainActivity through Robolectric and subclasses the mirroring SDK, installing itself as
 * the activity's mirrorSdk. Each overridden SDK method appends a line such as "SetKeepAlive true"
 * to calls, so tests assert on what the app sent; only RemoveClient also runs the SDK's own
 * method. connect feeds in a sender as the SDK reports one. idle and settle drain the main looper,
 * and await polls for work done on the app's own threads.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import com.tatvik.googlemirror.googlemirrorandroidappdemo.TatvikGoogleMirrorSdk;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the main screen and plays the SDK's part: it records what the app hands the SDK. */
final class MainScreen extends TatvikGoogleMirrorSdk {
    /**
     * Synchronized because the app's own threads append while the test thread reads.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    MainScreen() {
        this(Robolectric.buildActivity(MainActivity.class).setup());
    }

    private MainScreen(ActivityController<MainActivity> controller) {
        super(controller.get());
        this.controller = controller;
        this.activity = controller.get();
        // Only calls made after this assignment are recorded.
        activity.mirrorSdk = this;
    }

    /** A sender connects, as the SDK reports it. */
    MirrorStream connect(long frameOffset, String streamId, String name) {
        activity.addClient(frameOffset, streamId, name);
        idle();
        // The newly added sender is taken to be the last entry of castSessions.
        return session(MainActivity.castSessions.size() - 1);
    }

    MirrorStream session(int index) {
        return (MirrorStream) MainActivity.castSessions.get(index);
    }

    /** Waits, up to 5 s, for what the app's own threads do. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give the 5 s limit; the final assert fails the test if the condition
        // still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer finish sliding. */
    static void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    @Override public void Close() { calls.add("Close"); }
    @Override public void RemoveClient(long frameOffset) { calls.add("RemoveClient " + frameOffset); super.RemoveClient(frameOffset); }
    @Override public void ChangeServerName(String name) { calls.add("ChangeServerName " + name); }
    @Override public void SetKeepAlive(boolean keepAlive) { calls.add("SetKeepAlive " + keepAlive); }
    @Override public void VideoFrameComplete(long frameOffset, long presentationTime) { calls.add("VideoFrameComplete " + frameOffset + " " + presentationTime); }
    @Override public void OpusDecoderDestroy(long handle) { calls.add("OpusDecoderDestroy " + handle); }
}
