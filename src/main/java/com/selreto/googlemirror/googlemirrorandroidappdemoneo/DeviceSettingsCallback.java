/*
 * Callbacks from the device drawer, called by NavDrawerAdapter on name and broadcast preference
 * changes and on volume, eject and settings clicks.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

public interface DeviceSettingsCallback {
    public void setDeviceName(String deviceName);
    public void setBroadcast(Boolean isBroadcast);
    public void onVolumeToggle(int position);
    public void onEject(int position);
    public void onSettingClick();
}
