/*
 * Preference screen built from R.xml.preferences in which two preferences act as buttons.
 * settingBack reports to the host through SettingsCallback; defaultSetting opens a confirmation
 * dialog whose Reset button rewrites the stored values and rebuilds the screen. Click listeners
 * are attached in onCreate and again after each reset, because resetting discards and re-inflates
 * every preference. On each resume, a delayed runnable moves focus into the list.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public final class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private View view = null;
    private final String TAG = "AcmeSetting";
    private String defaultSettingKey = "defaultSetting";
    /**
     * The host must assign this before settingBack is clicked; it is called without a null check.
     */
    SettingsCallback callback;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
        if (view != null)
        {
            ListView list = view.findViewById(android.R.id.list);
            // Adds 10 px of padding below the last row.
            list.setPadding(0, 0, 0, 10);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
        // Both keys must exist in the preferences XML, or findPreference returns null here.
        getPreferenceScreen().findPreference(defaultSettingKey).setOnPreferenceClickListener(this);
        getPreferenceScreen().findPreference("settingBack").setOnPreferenceClickListener(this);
	}

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        switch(preference.getKey())
        {
            case "settingBack":
                callback.onSettingsBack();
                break;
            case "defaultSetting":
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle("Default Settings");
                dialog.setMessage("Reset to default settings");
                dialog.setPositiveButton("Reset", new ResetConfirmListener(this));
                dialog.setNegativeButton("Cancel", new CancelListener(this));
                AlertDialog alert = dialog.create();
                alert.show();
                break;
            default:
                break;
        }
        // Returning false marks the click as not handled, so the default preference handling still
        // runs.
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        final ListView list = view.findViewById(android.R.id.list);
        // The 500 ms delay lets the list lay out rows before FocusListRunnable selects one.
        list.postDelayed(new FocusListRunnable(this, list), 500);
    }

    @Override
	public final void onPause() {
		super.onPause();
	}

    // Writes the default values back and reloads the preference screen
    static void resetToDefaults(SettingsFragment fragment) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // Writes the model name rather than an empty string. On commit, registered listeners such
        // as NavDrawerAdapter receive the changed keys.
        editor.putString("deviceName", Build.MODEL);
        editor.putBoolean("passCode", false);
        editor.putBoolean("broadCast", true);
        editor.putString("mirrorQuality", "1");
        editor.putString("youtubeBandwidth", "2");
        editor.commit();
        // Reloading the resource makes the screen show the new values. The new preference objects
        // have no click listeners, so both are attached again below.
        fragment.getPreferenceScreen().removeAll();
        fragment.addPreferencesFromResource(R.xml.preferences);

        fragment.getPreferenceScreen().findPreference(fragment.defaultSettingKey).setOnPreferenceClickListener(fragment);
        fragment.getPreferenceScreen().findPreference("settingBack").setOnPreferenceClickListener(fragment);
    }

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
