package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

/**
 * The settings fragment's callback; its back entry closes the settings.
 */
final class OpenSettingsListener implements SettingsCallback {
    private MainActivity activity;

    OpenSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResetSettings() {
        MainActivity.closeSettings(activity);
    }
}
