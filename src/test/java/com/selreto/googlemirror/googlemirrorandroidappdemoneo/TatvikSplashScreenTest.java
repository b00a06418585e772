/*
 * Checks the app's start-up: which activity the launcher and TV launcher intents resolve to, and
 * the splash screen's animated loading text with its timed hand-off on a phone launch. It also
 * checks the tap to continue on a TV launch, and that the main screen then opens with its drawer
 * showing. launch resolves the intent through the package manager before building the activity, so
 * the manifest's intent filters are tested too.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The app's start: the launcher opens the splash, which leads to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TatvikSplashScreenTest {

    /**
     * Only the first match is checked, so the splash must be the top result for the category in
     * this package.
     */
    private static TatvikSplashScreen launch(String category) {
        Context context = RuntimeEnvironment.getApplication();
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(context.getPackageName());
        String name = context.getPackageManager().queryIntentActivities(query, 0).get(0).activityInfo.name;
        assertEquals(TatvikSplashScreen.class.getName(), name);
        return Robolectric.buildActivity(TatvikSplashScreen.class, query).setup().get();
    }

    @Test
    public void launcherShowsLoadingThenOpensMainScreenAfterTwoSeconds() {
        TatvikSplashScreen splash = launch(Intent.CATEGORY_LAUNCHER);
        TextView text = splash.findViewById(R.id.splash_load_text);
        // The label gains a dot every 250 ms and wraps from three dots back to none.
        String[] expected = {"Loading.", "Loading..", "Loading...", "Loading", "Loading."};
        for (String label : expected) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals(label, text.getText().toString());
        }
        // After 1899 ms of idling nothing has started. The next 100 ms brings the start of the
        // main activity, and the splash finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(649));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // With no sender connected, the main screen opens with the drawer out.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
    }

    @Test
    public void tvLauncherSplashOpensMainScreenAtOnceOnTap() {
        TatvikSplashScreen splash = launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
        // Launched from the TV launcher, the splash is not finishing right after setup. A tap on
        // its content view starts the main activity and finishes the splash at once.
        assertFalse(splash.isFinishing());
        splash.findViewById(android.R.id.content).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
