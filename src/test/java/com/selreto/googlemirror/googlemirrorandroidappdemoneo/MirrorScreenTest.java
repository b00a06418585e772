/*
 * Checks, under Robolectric on a 1920x1080 landscape mdpi screen with native graphics, how the
 * main screen places each sender's texture view, overlay, border, status line and play icon. It
 * also checks how that layout reacts to more senders, to rotation and to disconnects. Tests drive
 * a MainScreen, connect senders by frame offset, then read the resulting FrameLayout margins and
 * sizes through assertBox and assertAt. Other tests run the overlay runnables directly and render
 * views into bitmaps with draw to check pixels. The pinch helper feeds a two-finger gesture to the
 * mirror container to check per-slot zoom.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** The mirror screen: tiles, overlays, the fab and zoom. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorScreenTest {

    /**
     * Tiles are placed by FrameLayout margins, so a view's box is its left and top margin plus its
     * layout width and height. The cast fails if the view's layout params are not FrameLayout
     * params.
     */
    private static void assertBox(View view, int x, int y, int w, int h) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals("x", x, params.leftMargin);
        assertEquals("y", y, params.topMargin);
        assertEquals("w", w, params.width);
        assertEquals("h", h, params.height);
    }

    /**
     * Like assertBox, but for views whose size the layout leaves alone, such as the status line
     * and play icon, so only the top-left margin is compared.
     */
    private static void assertAt(View view, int x, int y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(x, params.leftMargin);
        assertEquals(y, params.topMargin);
    }

    /**
     * Lays the view out at w by h from the origin and draws it into a fresh ARGB bitmap. Pixels
     * the view leaves unpainted read back as 0, which lets tests tell transparent areas from drawn
     * ones.
     */
    private static Bitmap draw(View view, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.layout(0, 0, w, h);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void eachSenderSitsInItsTileForOneToFourSenders() {
        MainScreen screen = new MainScreen();
        MirrorStream first = screen.connect(11L, "a", "A");
        // A lone sender fills the screen with no inset.
        assertBox(first.textureView, 0, 0, 1914, 1074);

        // From two senders on, each tile is inset by 2 and the second column starts at x 1004. The
        // texture view, overlay and border all share the tile box.
        MirrorStream second = screen.connect(12L, "b", "B");
        assertBox(first.textureView, 2, 2, 912, 1032);
        assertBox(second.textureView, 1004, 2, 912, 1032);
        assertBox(second.renderTarget, 1004, 2, 912, 1032);
        assertBox(second.borderView, 1004, 2, 912, 1032);
        assertEquals(View.VISIBLE, second.borderView.getVisibility());
        assertAt(second.statusText, 1004, 2);
        assertEquals(View.VISIBLE, second.statusText.getVisibility());
        // The play icon sits at the tile origin plus half the tile less 24 on each axis: 912 / 2 -
        // 24 = 432 across and 1032 / 2 - 24 = 492 down.
        assertAt(second.playIcon, 1004 + 432, 2 + 492);

        // Three senders put two tiles on the top row and let the third span the whole bottom row.
        MirrorStream third = screen.connect(13L, "c", "C");
        assertBox(first.textureView, 2, 2, 912, 492);
        assertBox(third.textureView, 2, 542, 1912, 492);

        // Four senders give a two-by-two grid whose bottom row starts at y 556.
        MirrorStream fourth = screen.connect(14L, "d", "D");
        assertBox(third.textureView, 2, 556, 912, 476);
        assertBox(fourth.textureView, 1004, 556, 912, 476);

        // a known video size is fitted into the tile and centred
        fourth.width = 1280;
        fourth.height = 720;
        // After the stream's size changes, layoutTiles must be called again and the main looper
        // idled before the margins show the new size.
        screen.activity.layoutTiles();
        MainScreen.idle();
        // A 1280x720 video in a 912x476 tile is limited by height: 476 * 1280 / 720 = 846.2, cut
        // to 846, which leaves (912 - 846) / 2 = 33 on each side.
        assertBox(fourth.textureView, 1004 + 33, 556, 846, 476);
        // The icon follows the fitted box, not the tile: 846 / 2 - 24 = 399 and 476 / 2 - 24 =
        // 214.
        assertAt(fourth.playIcon, 1037 + 399, 556 + 214);
    }

    @Test
    public void rotatingLaysTheTilesOutAgain() {
        MainScreen screen = new MainScreen();
        screen.connect(11L, "a", "A");
        MirrorStream second = screen.connect(12L, "b", "B");
        // Changing the qualifiers alone does not relayout; the controller has to deliver the new
        // configuration before the tiles are rebuilt.
        RuntimeEnvironment.setQualifiers("w1080dp-h1920dp-port");
        screen.controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        MainScreen.idle();
        assertEquals(Configuration.ORIENTATION_PORTRAIT, screen.activity.getResources().getConfiguration().orientation);
        // In portrait the two tiles stack vertically, so the second starts lower down and takes
        // nearly the full width.
        assertBox(second.textureView, 2, 962, 1074, 912);
    }

    @Test
    public void aDisconnectedSenderIsParkedAndWithNobodyLeftTheDrawerOpens() {
        MainScreen screen = new MainScreen();
        MirrorStream stream = screen.connect(11L, "a", "A");
        DrawerLayout drawer = screen.activity.findViewById(R.id.drawer_layout);
        // settle lets the drawer finish any slide so its visibility can be read.
        MainScreen.settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        assertEquals(View.GONE, screen.activity.drawerAdapter.instructionLayout.getVisibility());

        // Removing the last sender parks its texture view far off screen at zero size, hides its
        // overlays and shows the drawer's instructions, after which the drawer opens.
        screen.activity.removeClient(11L);
        MainScreen.idle();
        assertBox(stream.textureView, 99999, 99999, 0, 0);
        for (View view : new View[] {stream.statusText, stream.renderTarget, stream.borderView, stream.playIcon}) {
            assertEquals(View.INVISIBLE, view.getVisibility());
        }
        assertEquals(View.VISIBLE, screen.activity.drawerAdapter.instructionLayout.getVisibility());
        MainScreen.settle(drawer);
        assertTrue(drawer.isDrawerVisible(Gravity.START));
    }

    @Test
    public void overlaysShowAndHideOverTheStream() {
        MainScreen screen = new MainScreen();
        MirrorStream stream = screen.connect(11L, "a", "A");
        MirrorPreviewView overlay = stream.renderTarget;

        // The runnables run directly on the test thread instead of being posted, so each effect
        // can be checked at once.
        new ShowLoadingGifRunnable(screen.activity, stream).run();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The loading overlay is raised to Z 120, and its FrameMeta tag starts the animation at
        // frame 40.
        assertEquals(120.0f, overlay.getZ(), 0.0f);
        assertEquals(40, ((FrameMeta) overlay.getTag()).frameIndex);
        assertEquals(View.INVISIBLE, stream.playIcon.getVisibility());

        new ShowPlayButtonRunnable(screen.activity, stream).run();
        assertEquals(View.VISIBLE, stream.playIcon.getVisibility());
        // Showing the pause button hides the overlay but leaves the play icon visible.
        new ShowPauseButtonRunnable(screen.activity, stream).run();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(View.VISIBLE, stream.playIcon.getVisibility());
        new HidePauseButtonRunnable(screen.activity, stream).run();
        assertEquals(View.INVISIBLE, stream.playIcon.getVisibility());

        Bitmap thumbnail = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.RED);
        // Mode 2 fits the thumbnail to the overlay: 40x20 into 200x200 gives 200x100, centred
        // vertically. Setting infoLine1 afterwards makes the overlay draw that text in white above
        // the picture.
        new ThumbnailUpdateRunnable(screen.activity, 2, stream, thumbnail).run();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.infoLine1 = "Now casting";
        Bitmap drawn = draw(overlay, 200, 200);
        // fitted to 200x100 and centred: rows 50 to 149
        assertEquals(Color.RED, drawn.getPixel(100, 51));
        assertEquals(Color.RED, drawn.getPixel(199, 148));
        // The row just below the fitted picture stays transparent.
        assertEquals(0, drawn.getPixel(100, 150));
        boolean text = false;
        // The text's exact position is not pinned down, so any white pixel along row 40 counts.
        for (int x = 10; x < 190; x++) {
            text |= drawn.getPixel(x, 40) == Color.WHITE;
        }
        assertTrue(text);

        // Mode 3 fills the whole overlay, so a corner outside the picture is painted but is not
        // red.
        new ThumbnailUpdateRunnable(screen.activity, 3, stream, thumbnail).run();
        drawn = draw(overlay, 200, 200);
        // half size over the gradient: 100x50 at (50, 75)
        assertEquals(Color.RED, drawn.getPixel(51, 76));
        assertNotEquals(0, drawn.getPixel(20, 20));
        assertNotEquals(Color.RED, drawn.getPixel(20, 20));

        // ViewReset runs with no activity; the stream alone is enough to hide the overlay and drop
        // its Z back to 0.
        new ViewResetRunnable(null, stream).run();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertEquals(0.0f, overlay.getZ(), 0.0f);
    }

    @Test
    public void scaleToFitKeepsTheSourceRatio() {
        Dimensions box = new Dimensions();
        box.width = 1000;
        box.height = 1000;
        // scaleToFit rewrites the box in place. Fitting 1920x1080 into 1000x1000 keeps the width
        // and gives 1000 * 1080 / 1920 = 562.5, cut to 562.
        MirrorPreviewView.scaleToFit(1920, 1080, box);
        assertEquals(1000, box.width);
        assertEquals(562, box.height);
        // The height is reset because the previous call changed it.
        box.height = 1000;
        MirrorPreviewView.scaleToFit(1080, 1920, box);
        assertEquals(562, box.width);
        assertEquals(1000, box.height);
    }

    @Test
    public void theBorderOutlinesItsBox() {
        // On a 100x60 border, the left edge and the bottom edge carry the offWhite line, while the
        // middle stays transparent.
        Bitmap drawn = draw(new BorderView(RuntimeEnvironment.getApplication()), 100, 60);
        int offWhite = RuntimeEnvironment.getApplication().getResources().getColor(R.color.offWhite);
        assertEquals(offWhite, drawn.getPixel(1, 30));
        assertEquals(offWhite, drawn.getPixel(50, 58));
        assertEquals(0, drawn.getPixel(50, 30));
    }

    @Test
    public void theFabOpensTheDrawerAndHidesTenSecondsAfterTheLastTouchWhileSendersAreOn() {
        MainScreen screen = new MainScreen();
        View fab = screen.activity.findViewById(R.id.fab);
        // With no sender connected the fab never hides, even after 11 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("nobody connected: it stays", View.VISIBLE, fab.getVisibility());

        screen.connect(11L, "a", "A");
        DrawerLayout drawer = screen.activity.findViewById(R.id.drawer_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // computeScroll advances the drawer's slide so isDrawerVisible reflects the click.
        drawer.computeScroll();
        assertTrue(drawer.isDrawerVisible(Gravity.START));
        // By 11.5 s after the connect, the fab has gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, fab.getVisibility());

        long now = SystemClock.uptimeMillis();
        // A touch down dispatched through the activity brings the fab straight back.
        screen.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void aPinchScalesTheCallbacksTextureUntilItsSenderLeaves() {
        MainScreen screen = new MainScreen();
        // The four senders take frame offsets 11 to 14, and the fourth, offset 14, is expected in
        // slot 3.
        for (int i = 1; i <= 4; i++) {
            screen.connect(10L + i, "s" + i, "S" + i);
        }
        MirrorContainer container = screen.activity.mirrorContainer;
        // The fingers spread from 100 to 400 apart, a ratio of 4. The test only requires slot 3's
        // stored scale to exceed 1.5 and its texture view to carry a non-identity transform.
        pinch(container, 100, 400);
        float scale = (Float) container.scales.get(3);
        assertTrue("scale " + scale, scale > 1.5f);
        assertFalse(screen.session(4).textureView.getTransform(null).isIdentity());

        // When that sender leaves, slot 3 falls back to scale 1 and the texture view held in that
        // slot gets an identity transform again.
        screen.activity.removeClient(14L);
        MainScreen.idle();
        assertEquals(1.0f, (Float) container.scales.get(3), 0.0f);
        assertTrue(screen.session(3).textureView != null);
        assertTrue(((android.view.TextureView) container.textureViews.get(3)).getTransform(null).isIdentity());
    }

    /**
     * Sends a five-event pinch centred on (500, 500). One finger goes down, then the second, two
     * moves reach the halfway and final spans, and the second finger lifts. Each event comes 20 ms
     * after the last.
     */
    private static void pinch(View view, int fromSpan, int toSpan) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // Each row holds the action, the pointer count and the span between the fingers. The
        // pointer-index bits mark pointer 1 as the finger going down or up.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 1, fromSpan}, {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fromSpan},
                {MotionEvent.ACTION_MOVE, 2, (fromSpan + toSpan) / 2}, {MotionEvent.ACTION_MOVE, 2, toSpan},
                {MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, toSpan}};
        for (int[] step : steps) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[step[1]];
            for (int i = 0; i < step[1]; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                // Pointer 0 sits half the span left of 500 and pointer 1 half the span right, so
                // the fingers are one span apart. With one pointer, only the left finger is sent.
                coords[i].x = 500 + (i == 0 ? -step[2] / 2 : step[2] / 2);
                coords[i].y = 500;
                coords[i].pressure = 1;
                coords[i].size = 1;
            }
            t += 20;
            // This obtain overload takes a precision of 1 on both axes and zeros for meta state,
            // buttons, device, edge flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], step[1], props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }
}
