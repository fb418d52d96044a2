// Stand-in for the TV-cast library: the dialog listing the discovered TVs, and the pick it remembers.
package com.TVCastLib.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.TVCastLib.discovery.DiscoveryManager;

public class DevicePicker {
    private final Activity activity;
    private ConnectableDevice picked;

    public DevicePicker(Activity activity) {
        this.activity = activity;
    }

    /** A list of the devices discovered so far; a click closes the dialog and reaches the listener. */
    public AlertDialog getPickerDialog(String title, AdapterView.OnItemClickListener listener) {
        // The adapter is filled once, when the dialog is built; the library's picker keeps
        // updating its list as discovery finds or loses devices.
        ArrayAdapter<ConnectableDevice> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                DiscoveryManager.getInstance().getCompatibleDevices());
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setAdapter(adapter, null).create();
        dialog.getListView().setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onItemClick(parent, view, position, id);
        });
        return dialog;
    }

    public void pickDevice(ConnectableDevice device) {
        picked = device;
    }

    /** Cancels the pairing of the picked device when it is not connected yet. */
    public void cancelPicker() {
        if (picked != null && !picked.isConnected()) picked.disconnect();
        picked = null;
    }
}
