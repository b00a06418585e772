/*
 * Holds the views of one drawer row, looked up by view type: 1 for a device row with audio, name
 * and eject controls, 0 for the header. For the header it also fills the title and instruction
 * text from the stored device name, using the device model when that is empty; NavDrawerAdapter
 * later keeps this text current.
 */
package com.selreto.googlemirror.googlemirrorandroidappdemoneo;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class NavViewHolder extends RecyclerView.ViewHolder {
    private NavDrawerAdapter adapter;
    ImageButton audioIcon;
    TextView deviceNameView;
    ImageButton ejectButton;

    TextView titleView;
    public ImageButton settingButton;
    LinearLayout instructionLayout;
    TextView instructionView;
    /**
     * onBindViewHolder uses this to pick a branch. A view type other than 0 or 1 leaves it at 0
     * with every view field null.
     */
    int rowType;

    public NavViewHolder(NavDrawerAdapter adapter, View itemView, int viewType) {
        super(itemView);
        this.adapter = adapter;
        if(viewType == 1){
            audioIcon = itemView.findViewById(R.id.row_bt_audio_icon);
            deviceNameView = itemView.findViewById(R.id.row_bt_dev_name);
            ejectButton = itemView.findViewById(R.id.row_bt_eject);
            rowType = 1;
        }
        else if(viewType == 0) {
            titleView = itemView.findViewById(R.id.textview_title);
            settingButton = itemView.findViewById(R.id.setting);
            rowType = 0;
            instructionLayout = itemView.findViewById(R.id.instruction_layout);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(adapter.context);
            String name = prefs.getString("deviceName", "");
            if(name.isEmpty()) {
                titleView.setText(Build.MODEL);
            }
            else {
                titleView.setText(name);
            }
            instructionView = itemView.findViewById(R.id.instruction_txtview);
            instructionView.setText("Enable ChromeCast On Sender Device And\nConnect To " + (name.isEmpty() ? Build.MODEL : name));
        }
    }
}
