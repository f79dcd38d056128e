package com.velritor.vpnz.ui.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velritor.vpnz.R;
import com.velritor.vpnz.data.ApplicationBean;

import java.util.List;

/**
 * One row per app of TrafficStatsActivity: icon, name, bytes received and sent, check state.
 */
public class MyAdapter extends BaseAdapter {
    private List list;
    private Context context;

    public MyAdapter(List list, Context context) {
        this.list = list;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_app, parent, false);
        }
        ImageView imageView_icon = (ImageView) convertView.findViewById(R.id.item_app_icon);
        TextView textView_name = (TextView) convertView.findViewById(R.id.item_app_name);
        TextView textView_rx = (TextView) convertView.findViewById(R.id.item_app_rx);
        TextView textView_tx = (TextView) convertView.findViewById(R.id.item_app_tx);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_app_check);
        ApplicationBean bean = (ApplicationBean) list.get(position);
        imageView_icon.setImageDrawable(bean.getIcon());
        textView_name.setText(bean.getName());
        textView_rx.setText(context.getResources().getString(R.string.item_app_rx, Formatter.formatFileSize(context, bean.getRx())));
        textView_tx.setText(context.getResources().getString(R.string.item_app_tx, Formatter.formatFileSize(context, bean.getTx())));
        checkBox.setChecked(bean.isCheck());
        return convertView;
    }
}
