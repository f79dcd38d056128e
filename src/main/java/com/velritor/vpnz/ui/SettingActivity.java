/*
 * Settings screen that logs each tap as a Firebase Analytics SELECT_CONTENT event and then opens a
 * help or legal page in WebviewActivity, shares a text, opens the store listing, drafts a support
 * email with device details, or asks the server for a newer app version. The version check parses
 * the JSON reply inside the network callback and posts a Message to the handler field, which shows
 * a toast or an update dialog. The dialog either sends the user to the store when Google Play
 * services are available or enqueues the APK link with DownloadManager and saves the download id
 * in default preferences. initView must run before initData and before the listeners are attached,
 * because both use the view fields. onDestroy cancels requests and drops queued messages.
 */
package com.velritor.vpnz.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.velritor.vpnz.R;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.network.NetworkManager;
import com.velritor.vpnz.ui.controls.AlertDialog;
import com.velritor.vpnz.utils.DeviceInfoUtils;
import com.velritor.vpnz.utils.StorageUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class SettingActivity extends Activity {

    private ImageView imageView_back;
    private TextView textView_help;
    private TextView textView_term;
    private TextView textView_policy;
    private TextView textView_share;
    private TextView textView_review;
    private TextView textView_contact;
    private TextView textView_version;
    private int newVersion = 0;
    private String downloadURL = "";

    /**
     * Default shared preferences, loaded in initData; the update dialog's positive button writes
     * the download id through it, so initData must run before any dialog can appear.
     */
    private SharedPreferences prefs;
    private String mCookie = "";
    private String mEmail = "";


    /**
     * These ids are also used as Message.what codes between checkVersion and handler: DOWNLOADING
     * carries update details for the dialog, FAIL means the server could not be reached, and LAST
     * means the app is current.
     */
    public static final int NOTIFICATION_ID_DOWNLOADING = 8004;
    public static final int NOTIFICATION_ID_OPEN = 8005;
    public static final int NOTIFICATION_ID_FAIL = 8006;
    public static final int NOTIFICATION_ID_LAST = 8007;

    /**
     * Each notify or cancel pairs a tag with its id, and a notification is identified by both, so
     * a cancel must pass the same pair that was posted.
     */
    public static final String NOTIFICATION_TAG_DOWNLOADING = "downloading";
    public static final String NOTIFICATION_TAG_OPEN = "open";
    public static final String NOTIFICATION_TAG_FAIL = "fail";
    public static final String NOTIFICATION_TAG_LAST = "last";

    private NotificationManager mNotificationManager;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // On KitKat and later the system bars become translucent and the status bar area is tinted
        // with the title_bar colour, so the layout draws beneath a coloured strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tintManager = new SystemBarTintManager(SettingActivity.this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);//通知栏所需颜色
        }

        // Fetched before any listener is attached, because every click handler logs through it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // initView fills the view fields that initData and the listener setup below dereference,
        // so this order must be kept.
        initView();
        initData();

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Back");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Setting");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                finish();
            }
        });

        textView_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "How to Use");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Setting");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                Intent intent = new Intent(SettingActivity.this, WebviewActivity.class);
                Bundle args = new Bundle();
                args.putString("web_url", "https://service.example/How-To-Use.html");
                intent.putExtras(args);
                startActivity(intent);
            }
        });

        textView_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Trem of Use");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Setting");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                Intent intent = new Intent(SettingActivity.this, WebviewActivity.class);
                Bundle args = new Bundle();
                args.putString("web_url", "https://service.example/Term-of-Use.html");
                intent.putExtras(args);
                startActivity(intent);
            }
        });

        textView_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Privacy Policy");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Setting");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                Intent intent = new Intent(SettingActivity.this, WebviewActivity.class);
                Bundle args = new Bundle();
                args.putString("web_url", "https://service.example/Privacy-Policy.html");
                intent.putExtras(args);
                startActivity(intent);
            }
        });

        textView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tell to Friends");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Setting");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, "VPNZ一開就行，在中國就世界通行 \nhttps://service.example ");
                intent.setType("text/plain");
                startActivity(intent);
            }
        });

        textView_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Rate on Play Store");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Setting");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                gotoGooglePlay();
            }
        });

        textView_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Contact Us");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Setting");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                    // The body carries the device id, app version, OS version and model, and the
                    // user is asked to keep it so support can identify the device.
                    String text = "DeviceID:"+DeviceInfoUtils.getID(SettingActivity.this)+" \nApp Version:"+DeviceInfoUtils.getVersion(SettingActivity.this)+" \nApp Name:VPNZ \nSystem Version:"+DeviceInfoUtils.getDeviceVersion()+" \nDevice Model"+DeviceInfoUtils.getDeviceName()+" \n(Please don't delete the above information)";

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // The URI must include the e-mail address, to ensure that only e-mail
                    // apps handle this Intent.
                    intent.setData(Uri.parse("mailto:support@service.example"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "App Support");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.toast_layout,
                            (ViewGroup) findViewById(R.id.toastlayout_layout));
                    TextView title = (TextView) view.findViewById(R.id.toastlayout_content);
                    title.setText(getResources().getString(R.string.no_find_email_client_tip));
                    Toast toast = new Toast(SettingActivity.this);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(view);
                    toast.show();
                }
            }
        });

        textView_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Version");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Setting");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                checkVersion();
            }
        });
    }

    private void initView() {
        imageView_back = (ImageView) findViewById(R.id.activity_setting_back);
        textView_help = (TextView) findViewById(R.id.activity_setting_help);
        textView_term = (TextView) findViewById(R.id.activity_setting_term);
        textView_policy = (TextView) findViewById(R.id.activity_setting_policy);
        textView_share = (TextView) findViewById(R.id.activity_setting_share);
        textView_review = (TextView) findViewById(R.id.activity_setting_review);
        textView_contact = (TextView) findViewById(R.id.activity_setting_contact);
        textView_version = (TextView) findViewById(R.id.activity_setting_version);
    }

    private void initData() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String version = getVersion();
        // getVersion returns null when the package lookup fails; the label then keeps the text
        // from the layout.
        if (version != null) {
            textView_version.setText(getResources().getString(R.string.versiong_setting) + version);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
        // Both default to an empty string when the key has never been stored.
        mEmail = prefs.getString("username", "");
        mCookie = prefs.getString("cookie", "");
    }

    private void gotoGooglePlay() {
        String packageName = getPackageId();
        if (packageName == null) {
            packageName = "com.velritor.vpnz.android";
        }
        String url = "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for ConnectionResult.SUCCESS; any other status, such as missing, disabled or
     * needing an update, returns false and routes the update dialog to the DownloadManager branch.
     */
    private boolean checkGooglePlayServices() {
        final int result_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (result_code == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }


    /**
     * Posts an ongoing 0% notification, downloads the link to VPNZ.apk under StorageUtils.getPath
     * through NetworkManager, and then replaces that notification with progress, a failure notice
     * or a success notice.
     */
    private void downloadAPK(String downloadURL) {
        Notification notification = new NotificationCompat.Builder(SettingActivity.this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("VPNZ")
                .setContentText("0%")
                .build();
        // FLAG_NO_CLEAR stops the user from swiping away the progress notification; it is removed
        // only by the explicit cancel in onError or onResponse.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(NOTIFICATION_TAG_DOWNLOADING,NOTIFICATION_ID_DOWNLOADING,notification);

        NetworkManager.downloadGif(downloadURL, new FileCallBack(StorageUtils.getPath(this), "VPNZ.apk") {

            // Progress fraction last shown, kept per download so notification updates can be
            // throttled.
            float lastProgress = 0;

            @Override
            public void onError(Call call, Exception e, int id) {
                // The ongoing notification is cancelled first, and the failure notice goes under
                // its own tag and id so it stays visible afterwards.
                mNotificationManager.cancel(NOTIFICATION_TAG_DOWNLOADING, NOTIFICATION_ID_DOWNLOADING);
                Notification notification_error = new NotificationCompat.Builder(SettingActivity.this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("VPNZ")
                        .setContentText("download fail")
                        .build();
                mNotificationManager.notify(NOTIFICATION_TAG_FAIL,NOTIFICATION_ID_FAIL,notification_error);
            }

            @Override
            public void onResponse(File response, int id) {
                mNotificationManager.cancel(NOTIFICATION_TAG_DOWNLOADING,NOTIFICATION_ID_DOWNLOADING);
                Notification notification_open = new NotificationCompat.Builder(SettingActivity.this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("VPNZ")
                        .setContentText("download success")
                        .build();
                mNotificationManager.notify(NOTIFICATION_TAG_OPEN,NOTIFICATION_ID_OPEN,notification_open);
                // The finished file is opened with the package-archive MIME type so the system
                // installer handles it. NEW_TASK lets it start as a separate task.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(response), "application/vnd.android.package-archive");
                startActivity(intent);
                // The process is killed immediately after the installer intent is sent, so nothing
                // after this line runs.
                android.os.Process.killProcess(android.os.Process.myPid());
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // progress is a fraction from 0 to 1, and a notification is posted only when it
                // has grown by more than 0.01 since the last one. With readings of 0.005, 0.012
                // and 0.018, only 0.012 posts, shown as (int)(1.2) = 1%; the next post then needs
                // a value above 0.022.
                if ((progress - lastProgress) > 0.01) {
                    Notification notification_progress = new NotificationCompat.Builder(SettingActivity.this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("VPNZ")
                            .setContentText(((int) (progress*100))+"%")
                            .build();
                    notification_progress.flags |= Notification.FLAG_NO_CLEAR;
                    mNotificationManager.notify(NOTIFICATION_TAG_DOWNLOADING,NOTIFICATION_ID_DOWNLOADING,notification_progress);
                    lastProgress = progress;
                }
                // The base FileCallBack handling still runs for every progress tick, throttled or
                // not.
                super.inProgress(progress, total, id);
            }
        });
    }


    /**
     * Sends the device id and app version. All parsing and decisions happen in
     * parseNetworkResponse, which returns null, so onResponse has nothing to do; UI work is handed
     * to handler through messages.
     */
    private void checkVersion() {
        NetworkManager.getAppVersion(DeviceInfoUtils.getID(SettingActivity.this), DeviceInfoUtils.getVersion(SettingActivity.this), new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String jsonString = response.body().string();
                final JSONObject jsonObject = new JSONObject(jsonString);
                // getInt and the later getString calls throw if a key is missing, and the
                // exception leaves parseNetworkResponse without any message being sent from here.
                int result = jsonObject.getInt("result");
                // Any code other than RESULT_NO_NEW_VERSION reads title, description and link.
                // RESULT_SUCCESS sends them with Constraint false, RESULT_HAS_NEW_VERSION sends
                // them with Constraint true, and any other code builds the bundle but sends
                // nothing.
                if (result != Param.RESULT_NO_NEW_VERSION) {
                    final Message message = new Message();
                    message.what = NOTIFICATION_ID_DOWNLOADING;
                    Bundle bundle = new Bundle();
                    String title = jsonObject.getString("title");
                    String description = jsonObject.getString("description");
                    String link = jsonObject.getString("link");
                    bundle.putString("title", title);
                    bundle.putString("description", description);
                    bundle.putString("link", link);
                    if (result == Param.RESULT_SUCCESS) {
                        bundle.putBoolean("Constraint", false);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else if (result == Param.RESULT_HAS_NEW_VERSION) {
                        bundle.putBoolean("Constraint", true);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                } else {
                    // No newer version leads to the "is the latest" toast through the LAST code.
                    Message message = new Message();
                    message.what = NOTIFICATION_ID_LAST;
                    handler.sendMessage(message);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport failure maps to the FAIL code, which shows the cannot-connect toast.
                handler.sendEmptyMessage(NOTIFICATION_ID_FAIL);
            }

            @Override
            public void onResponse(Object response, int id) {

            }
        });
    }

    /**
     * Created during activity construction with the no-argument constructor, so it binds to that
     * thread's looper and can touch views when the network callback posts to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // FAIL and LAST share one short centred toast; LAST selects is_the_latest and FAIL
            // selects cant_connect_server_tip.
            if (msg.what == NOTIFICATION_ID_FAIL || msg.what == NOTIFICATION_ID_LAST) {
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.toast_layout,
                        (ViewGroup) findViewById(R.id.toastlayout_layout));
                TextView title = (TextView) view.findViewById(R.id.toastlayout_content);
                title.setText(getResources().getString(msg.what == NOTIFICATION_ID_LAST ? R.string.is_the_latest : R.string.cant_connect_server_tip));
                Toast toast = new Toast(SettingActivity.this);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            } else if (msg.what == NOTIFICATION_ID_DOWNLOADING) {
                Bundle bundle = msg.getData();
                final String title = bundle.getString("title");
                String description = bundle.getString("description");
                final String link = bundle.getString("link");
                // When Constraint is true, the cancel button also finishes this activity; when it
                // is false, cancel only logs the event.
                final boolean constraint = bundle.getBoolean("Constraint");
                new AlertDialog(SettingActivity.this).builder()
                        .setTitle(title)
                        .setMsg(description)
                        .setPositiveButton(getResources().getString(R.string.update), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Version Update Consent");
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                // When Play services are available, the update always goes through
                                // the store listing and the server link is ignored.
                                if (checkGooglePlayServices()) {
                                    gotoGooglePlay();
                                } else {
                                    // Without Play services, a non-empty link is downloaded by the
                                    // system DownloadManager over Wi-Fi or mobile data but not
                                    // while roaming, into the app-specific external Downloads
                                    // directory as VPNZ.apk, with a visible notification. A null
                                    // or empty link makes the button do nothing.
                                    if (link != null && !link.equals("")) {
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
                                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                        request.setTitle("VPNZ");
                                        request.setDescription("VPNZ.apk");
                                        request.setAllowedOverRoaming(false);
                                        request.setDestinationInExternalFilesDir(SettingActivity.this, Environment.DIRECTORY_DOWNLOADS, "VPNZ.apk");
                                        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                        // enqueue returns the id of the queued download; it is
                                        // stored under download_id, and commit writes it
                                        // synchronously before the click handler returns.
                                        long reference = downloadManager.enqueue(request);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putLong("download_id", reference);
                                        editor.commit();
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Version Update Cancel");
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                if (constraint) {
                                    finish();
                                }
                            }
                        })
                        .show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancels every pending NetworkManager request and removes all queued messages (a null
        // token matches everything), so no toast or dialog is built for a destroyed activity.
        NetworkManager.cancelAllRequest();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; the method returns false for every key, including back, so no
        // key is reported as consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    /**
     * Returns this package's versionName, or null if the lookup throws; initData relies on the
     * null to skip setting the label.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns this package's versionCode, or 0 if the lookup throws.
     */
    public int getVersionCode() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns this package's name from PackageInfo, or null on failure, which gotoGooglePlay
     * replaces with its fixed id.
     */
    public String getPackageId() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
