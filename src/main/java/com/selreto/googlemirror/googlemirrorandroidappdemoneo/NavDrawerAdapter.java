/*
 * RecyclerView adapter for a drawer list whose first row is a header (title, setup instructions,
 * settings button) and whose other rows are MirrorStream entries with audio and eject buttons. Row
 * clicks go to DeviceSettingsCallback with the row position. The adapter also listens to the
 * default shared preferences, so device name and broadcast changes reach the callback and the
 * header's instruction text. The devices list must hold a placeholder at index 0 for the header:
 * getItemCount counts it, and rows from 1 on are cast to MirrorStream.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class NavDrawerAdapter extends RecyclerView.Adapter implements SharedPreferences.OnSharedPreferenceChangeListener {
    SharedPreferences prefs;
    private int selectedPosition = -1; // no selection by default
    private boolean headerVisible=true;
    private boolean footerVisible=true;
    private ArrayList devices;
    Context context = null;
    public DeviceSettingsCallback listener;
    /**
     * Must equal the value getItemViewType returns for device rows, or onCreateViewHolder returns
     * null for them.
     */
    private int itemViewType = 1;
    private int headerViewType = 2;
    /**
     * These three fields are taken from the header holder at bind time so preference changes can
     * update the header later; they stay null until the header is bound.
     */
    TextView titleView;
    public LinearLayout instructionLayout;
    private TextView instructionView;

    public NavDrawerAdapter(ArrayList dev,
                             DeviceSettingsCallback cb,
                             Context ctx)
    {
        this.devices = dev;
        this.listener = cb;
        context =  ctx;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        NavViewHolder viewHolder =  (NavViewHolder) holder;
        if(devices.size() == 1)
        {
            // Only the header row is present: give the settings button focus
            viewHolder.settingButton.requestFocus();
        }
        if(viewHolder.rowType == 1) {
            // position indexes devices directly because the header placeholder fills index 0.
            MirrorStream stream = (MirrorStream)devices.get(position);
            if(stream.captureOutput) {
                viewHolder.audioIcon.setImageResource(R.drawable.ic_volume_up_white_36dp);
            }
            else {
                viewHolder.audioIcon.setImageResource(R.drawable.ic_volume_off_white_36dp);
            }
            viewHolder.deviceNameView.setText(stream.label);
            viewHolder.ejectButton.setImageResource(R.drawable.ic_eject_white_36dp);

            // New listeners are made on each bind, so a recycled row view always carries its
            // current position.
            viewHolder.audioIcon.setOnClickListener(new VolumeToggleListener(this, position));
            viewHolder.ejectButton.setOnClickListener(new EjectClickListener(this, position));
        }
        else {
            titleView = viewHolder.titleView;
            instructionLayout= viewHolder.instructionLayout;
            instructionView = viewHolder.instructionView;
            viewHolder.settingButton.setOnClickListener(new SettingClickListener(this));
        }
    }

    @Override
    public final int getItemCount() {
        return devices.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder( ViewGroup viewGroup,
                                             int viewType) {
        // Type 1 makes a device row and 0 makes the header; any other type returns null.
        if(viewType == itemViewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.nav_drawer_row_layout_list, viewGroup, false);

            return new NavViewHolder(this, itemView,viewType);
        }
        else if(viewType == 0) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.nav_drawer_header_row, viewGroup, false);
            NavViewHolder headerHolder = new NavViewHolder(this, itemView, viewType);
            headerHolder.settingButton.requestFocus();
            return headerHolder;
        }
        return null;
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Position 0 is the header row
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "deviceName":
                String name = sharedPreferences.getString(key, "");
                // An empty name falls back to the device model, the same rule NavViewHolder uses
                // for the header.
                if(name.isEmpty()) {
                    name = Build.MODEL;
                }
                listener.setDeviceName(name);
                // Null until the header has been bound, in which case only the callback is told.
                if(instructionView != null)
                    instructionView.setText("Enable ChromeCast On Sender Device And\nConnect To " + name);
                break;
            case "passCode": {
                boolean passCode = sharedPreferences.getBoolean(key, false);
            }
            break;
            case "broadCast": {
                Boolean broadcast = sharedPreferences.getBoolean(key, false);
                listener.setBroadcast(broadcast);
            }
            break;
            case "mirrorQuality":
                String value = sharedPreferences.getString(key, "0");
                int quality = Integer.parseInt(value);
                break;
            case "youtubeBandwidth":
                String bw = sharedPreferences.getString(key, "3");
                int bandwidth = Integer.parseInt(bw);
                break;
            // settingBack and unknown keys are ignored.
            case "settingBack":
            default:
                break;
        }
    }
}
