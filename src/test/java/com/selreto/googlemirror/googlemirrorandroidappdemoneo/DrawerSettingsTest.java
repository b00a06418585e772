/*
 * Robolectric tests of the navigation drawer, the settings fragment and the password, demo-limit
 * and rate dialogs. Each test drives a MainActivity through MainScreen and checks views, the
 * default shared preferences and the SDK calls that MainScreen records. Drawer rows are found by
 * adapter position: row 0 is the header with the receiver name and the settings button, and each
 * later row is one connected sender. Work on the main looper is flushed with MainScreen.idle or
 * settle before asserting, while MainScreen.await polls for calls from the app's own threads.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The drawer, the settings screen and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsTest {

    /**
     * These are the same default shared preferences the app reads, so tests can seed or check
     * stored settings.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static View row(MainScreen screen, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // must be on screen.
        return screen.activity.navDrawerRecycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int imageOf(View row, int id) {
        // Reads, through Robolectric's shadow, the drawable resource id that the button's image
        // was created from.
        return shadowOf(((ImageButton) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeaderFallsBackToTheModelAndEachRowMovesTheAudioToItsSender() {
        MainScreen screen = new MainScreen();
        // With no stored deviceName, the header shows Build.MODEL.
        assertEquals(Build.MODEL, text(row(screen, 0), R.id.textview_title));
        assertTrue(text(row(screen, 0), R.id.instruction_txtview).endsWith("Connect To " + Build.MODEL));

        screen.connect(11L, "a", "Phone A");
        MirrorStream second = screen.connect(12L, "b", "Phone B");
        assertEquals("Phone B", text(row(screen, 2), R.id.row_bt_dev_name));
        // The first sender to connect gets the audio: row 1 shows volume-up and row 2 shows
        // volume-off.
        assertEquals(R.drawable.ic_volume_up_white_36dp, imageOf(row(screen, 1), R.id.row_bt_audio_icon));
        assertEquals(R.drawable.ic_volume_off_white_36dp, imageOf(row(screen, 2), R.id.row_bt_audio_icon));
        assertEquals(R.drawable.ic_eject_white_36dp, imageOf(row(screen, 2), R.id.row_bt_eject));

        // Tapping the second sender's audio icon moves captureOutput to it and swaps both icons.
        row(screen, 2).findViewById(R.id.row_bt_audio_icon).performClick();
        MainScreen.idle();
        assertTrue(second.captureOutput);
        assertFalse(screen.session(1).captureOutput);
        assertEquals(R.drawable.ic_volume_off_white_36dp, imageOf(row(screen, 1), R.id.row_bt_audio_icon));
        assertEquals(R.drawable.ic_volume_up_white_36dp, imageOf(row(screen, 2), R.id.row_bt_audio_icon));
    }

    @Test
    public void theHeaderShowsTheStoredName() {
        // commit writes synchronously, so the name is stored before MainScreen launches the
        // activity.
        prefs().edit().putString("deviceName", "Lounge TV").commit();
        MainScreen screen = new MainScreen();
        assertEquals("Lounge TV", text(row(screen, 0), R.id.textview_title));
        assertTrue(text(row(screen, 0), R.id.instruction_txtview).endsWith("Connect To Lounge TV"));
    }

    @Test
    public void keysAndFocusOpenAndCloseTheDrawerSettingsAndApp() {
        MainScreen screen = new MainScreen();
        DrawerLayout drawer = screen.activity.findViewById(R.id.drawer_layout);
        // Losing window focus closes the drawer, which starts open.
        screen.activity.onWindowFocusChanged(false);
        MainScreen.settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        screen.activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        MainScreen.settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // The header's settings button puts SettingsFragment into android.R.id.content.
        row(screen, 0).findViewById(R.id.setting).performClick();
        MainScreen.idle();
        // Back presses unwind in order: the first closes the settings and leaves the drawer open,
        // the second closes the drawer, and only the third finishes the activity.
        screen.activity.onBackPressed();
        MainScreen.idle();
        assertNull(screen.activity.getFragmentManager().findFragmentById(android.R.id.content));
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        screen.activity.onBackPressed();
        MainScreen.settle(drawer);
        assertFalse(drawer.isDrawerVisible(Gravity.START));
        assertFalse(screen.activity.isFinishing());
        screen.activity.onBackPressed();
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void settingsReachTheSdkAndTheDrawerAndResetToDefaults() throws Exception {
        MainScreen screen = new MainScreen();
        row(screen, 0).findViewById(R.id.setting).performClick();
        MainScreen.idle();
        SettingsFragment settings = (SettingsFragment) screen.activity.getFragmentManager().findFragmentById(android.R.id.content);

        ((EditTextPreference) settings.findPreference("deviceName")).setText("Den");
        // The new name must reach the SDK as ChangeServerName and show in the header title and its
        // instruction line.
        MainScreen.await(() -> screen.calls.contains("ChangeServerName Den"));
        assertEquals("Den", screen.activity.drawerAdapter.titleView.getText().toString());
        assertTrue(text(row(screen, 0), R.id.instruction_txtview).endsWith("Connect To Den"));
        ((CheckBoxPreference) settings.findPreference("broadCast")).setChecked(true);
        // Ticking broadCast reaches the SDK as SetKeepAlive true.
        MainScreen.await(() -> screen.calls.contains("SetKeepAlive true"));

        // The preference's click listener is invoked directly, not through a click on its view.
        Preference defaults = settings.findPreference("defaultSetting");
        defaults.getOnPreferenceClickListener().onPreferenceClick(defaults);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainScreen.idle();
        // The negative button cancels the reset, so the stored name stays Den.
        assertEquals("Den", prefs().getString("deviceName", null));

        defaults.getOnPreferenceClickListener().onPreferenceClick(defaults);
        // The positive button rewrites the stored settings checked below: deviceName becomes
        // Build.MODEL, passCode false, broadCast true, mirrorQuality "1" and youtubeBandwidth "2".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertEquals(Build.MODEL, prefs().getString("deviceName", null));
        assertFalse(prefs().getBoolean("passCode", true));
        assertTrue(prefs().getBoolean("broadCast", false));
        assertEquals("1", prefs().getString("mirrorQuality", null));
        assertEquals("2", prefs().getString("youtubeBandwidth", null));
        // The reset name is also passed to the SDK and shown by the open fragment's preference.
        MainScreen.await(() -> screen.calls.contains("ChangeServerName " + Build.MODEL));
        assertEquals(Build.MODEL, ((EditTextPreference) settings.findPreference("deviceName")).getText());

        Preference back = settings.findPreference("settingBack");
        // The settingBack entry removes the fragment, as a back press does.
        back.getOnPreferenceClickListener().onPreferenceClick(back);
        MainScreen.idle();
        assertNull(screen.activity.getFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void aResumeHandsTheStoredSettingsToTheSdkAgain() throws Exception {
        MainScreen screen = new MainScreen();
        // Pause and resume; idleFor advances the main looper two seconds, so work posted with a
        // delay of up to that also runs.
        screen.controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With no stored settings, the values handed over again are keep-alive false and the name
        // Build.MODEL.
        MainScreen.await(() -> screen.calls.contains("SetKeepAlive false"));
        assertTrue(screen.calls.contains("ChangeServerName " + Build.MODEL));
    }

    @Test
    public void thePasswordDialogClosesOnDoneOnly() {
        MainScreen screen = new MainScreen();
        // The arguments are the sender name, a label that the title shows in parentheses, and the
        // code that the dialog body shows.
        MainActivity.showPasswordDialog(screen.activity, "Phone A", "Living room", "4711");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A touch outside must not close the dialog; only the positive button does.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertEquals("Phone A (Living room)", text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        // This depends on the dialog layout's nesting: the code is the second child of the second
        // child of the custom view's first child.
        assertEquals("4711", ((TextView) ((ViewGroup) content.getChildAt(1)).getChildAt(1)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        assertFalse(dialog.isShowing());
    }

    private static android.support.v7.app.AlertDialog demoLimitDialog(MainScreen screen) {
        // Posts the runnable as the app would, then flushes the looper so the dialog is showing
        // when fetched.
        screen.activity.runOnUiThread(new DemoLimitDialogRunnable(screen.activity));
        MainScreen.idle();
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDemoLimitDialogExitsOrOpensTheStoreListing() {
        MainScreen screen = new MainScreen();
        // The negative button finishes the activity without starting another one.
        demoLimitDialog(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainScreen.idle();
        assertTrue(screen.activity.isFinishing());
        assertNull(shadowOf(screen.activity).getNextStartedActivity());

        screen = new MainScreen();
        android.support.v7.app.AlertDialog dialog = demoLimitDialog(screen);
        // The positive button starts the store listing intent built from the package name, then
        // finishes the activity and dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle();
        Intent store = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + screen.activity.getPackageName(), store.getDataString());
        assertTrue(screen.activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    /**
     * The activity from the latest launch, kept so the rate test can check what it started.
     */
    private MainActivity launched;

    private Dialog launchAndGetRatePrompt() {
        // Comparing the count of shown dialogs before and after shows whether this launch added
        // one; getLatestDialog alone could return an older dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        launched = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void theRatePromptComesEveryFifthLaunchUntilRated() {
        // Round 0 answers Later and round 1 answers Rate; each round needs four quiet launches and
        // then a prompt on the fifth.
        for (int round = 0; round < 2; round++) {
            for (int launch = 1; launch < AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
                assertNull("launch " + launch, launchAndGetRatePrompt());
            }
            android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) launchAndGetRatePrompt();
            prompt.getButton(round == 0 ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
            MainScreen.idle();
            // Only Rate starts the store listing activity.
            assertEquals(round == 0, shadowOf(launched).getNextStartedActivity() == null);
        }
        // Once rated, ten more launches show no prompt.
        for (int launch = 0; launch < 2 * AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
            assertNull(launchAndGetRatePrompt());
        }
    }
}
