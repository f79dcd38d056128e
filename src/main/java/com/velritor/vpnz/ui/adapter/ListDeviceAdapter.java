/*
 * Adapter that feeds a ListView from a list of device records, binding each record's name, system
 * and ID into one item_device row. The list is stored by reference, so changes to it show after
 * the list is redrawn.
 */
package com.velritor.vpnz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velritor.vpnz.R;
import com.velritor.vpnz.data.DeviceInfo;

import java.util.ArrayList;

/**
 * One row per device bound to the account: name, system and ID.
 */
public class ListDeviceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Not copied, so the caller and the adapter share the same list.
     */
    private ArrayList<DeviceInfo> list;

    public ListDeviceAdapter(Context context, ArrayList<DeviceInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the ID, so IDs are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused and only inflated when none is offered. Every field is reset
        // below, so no old text remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        TextView textView_name = (TextView) convertView.findViewById(R.id.item_device_name);
        TextView textView_system = (TextView) convertView.findViewById(R.id.item_device_system);
        TextView textView_id = (TextView) convertView.findViewById(R.id.item_device_id);
        DeviceInfo info = list.get(position);
        textView_name.setText(info.getDevice_name());
        textView_system.setText(info.getDevice_system());
        textView_id.setText(info.getDevice_ID());
        return convertView;
    }
}
