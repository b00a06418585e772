package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

/**
 * The settings fragment's callback; its back entry closes the settings.
 */
final class CloseSettingsListener implements SettingsCallback {
    private MainActivity activity;

    CloseSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSettingsBack() {
        MainActivity.closeSettings(activity);
    }
}
