/*
 * Lets SettingsFragment tell its host that the settingBack preference was clicked.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

public interface SettingsCallback {
    void onSettingsBack();
}
