/*
 * Robolectric check of the main screen right after launch through MainScreen: one castSessions
 * entry, twenty container children with texture views in the first four slots, the drawer open,
 * the fab visible and a single drawer row.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithFourEmptySlotsTheDrawerOpenAndTheFabShown() {
        MainActivity activity = new MainScreen().activity;
        assertEquals(1, MainActivity.castSessions.size());
        assertEquals(20, activity.mirrorContainer.getChildCount());
        for (int slot = 0; slot < 4; slot++) {
            assertTrue(activity.mirrorContainer.textureViews.get(slot) instanceof TextureView);
        }
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        // The single row is the header, since no sender has connected.
        assertEquals(1, activity.navDrawerRecycler.getAdapter().getItemCount());
    }
}
