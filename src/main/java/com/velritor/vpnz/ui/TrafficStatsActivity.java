/*
 * Lists installed packages that request the INTERNET permission, with their received and sent byte
 * counts, in a ListView through MyAdapter. onCreate reads the "set_list" string set before
 * building the list, because each entry's check flag records whether its package name is in that
 * set. getAppTrafficStatList fills apps once, and only then is the adapter created over it.
 */
package com.velritor.vpnz.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.velritor.vpnz.R;
import com.velritor.vpnz.data.ApplicationBean;
import com.velritor.vpnz.ui.adapter.MyAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TrafficStatsActivity extends Activity {
    private ListView mListView;
    SharedPreferences preferences;
    private Set<String> mlist;
    /**
     * Raw list holding ApplicationBean objects; it is filled only by getAppTrafficStatList.
     */
    private List apps = new ArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trafficstats);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when the key was never stored, in which case every entry's check flag stays false.
        mlist = preferences.getStringSet("set_list", null);
        mListView = (ListView)findViewById(R.id.lv_app);
        getAppTrafficStatList();
        MyAdapter myAdapter = new MyAdapter(apps, TrafficStatsActivity.this);
        mListView.setAdapter(myAdapter);

    }

    // Collects traffic stats for every installed app that requests INTERNET permission
    public void getAppTrafficStatList() {
        PackageManager pm = getPackageManager();
        // GET_PERMISSIONS is what fills requestedPermissions; without it the permission scan below
        // would find nothing.
        List<PackageInfo> installedPackages = pm
                .getInstalledPackages(
                        PackageManager.GET_UNINSTALLED_PACKAGES
                                | PackageManager.GET_PERMISSIONS);

        for (PackageInfo info : installedPackages) {
            String[] requestedPermissions = info.requestedPermissions;
            if (requestedPermissions != null && requestedPermissions.length > 0) {
                for (String str : requestedPermissions) {
                    // A bean is appended for each requested-permission entry equal to INTERNET.
                    if ("android.permission.INTERNET".equals(str)) {
                        int uid = info.applicationInfo.uid;
                        String name = info.applicationInfo.loadLabel(pm).toString();
                        Drawable icon=null;
                        // If the icon lookup throws NameNotFoundException, the bean keeps a null
                        // icon.
                        try {
                            icon = pm.getApplicationIcon(info.packageName);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        boolean check=false;
                        if(mlist!=null)
                            check =mlist.contains(info.packageName);
                        // Counts are per uid, so packages sharing a uid report the same totals;
                        // TrafficStats returns UNSUPPORTED (-1) where the device cannot report
                        // them, and that value is stored as is.
                        long rx = TrafficStats.getUidRxBytes(uid);
                        long tx = TrafficStats.getUidTxBytes(uid);

                        ApplicationBean bean=new ApplicationBean();
                        bean.setName(name);
                        bean.setIcon(icon);
                        bean.setRx(rx);
                        bean.setTx(tx);
                        bean.setCheck(check);
                        bean.setPackname(info.packageName);
                        apps.add(bean);
                    }
                }

            }
        }

    }


}
