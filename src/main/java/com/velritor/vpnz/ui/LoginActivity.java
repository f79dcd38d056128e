/*
 * Shows the login screen with the saved email prefilled and, on tap, opens EntryEmailActivity.
 * Alongside that it runs three network jobs through NetworkManager. An app version check in
 * onCreate may raise an update dialog. An IP location lookup in onStart chooses a server URL set
 * through Param.resetURL. A version report in initData is sent once per app version. Network
 * callbacks hand work to the main thread through the handler field using two message codes, and
 * failed location lookups are retried through that handler until onStop. The prefs field is
 * assigned in checkAccount, which onStart calls before the methods that read it.
 */
package com.velritor.vpnz.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.velritor.vpnz.R;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.data.Province;
import com.velritor.vpnz.network.NetworkManager;
import com.velritor.vpnz.ui.controls.AlertDialog;
import com.velritor.vpnz.ui.controls.ClearableEditText;
import com.velritor.vpnz.utils.DecodeUtil;
import com.velritor.vpnz.utils.DeviceInfoUtils;
import com.velritor.vpnz.utils.Log;
import com.velritor.vpnz.utils.NetworkUtils;
import com.velritor.vpnz.utils.StorageUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Message codes for handler: one shows the update dialog using data carried in a Bundle, the
     * other reruns checkNetwork.
     */
    private static final int MSG_ALERTUPDATE = 8001;
    private static final int MSG_CHECKNETWORK = 8002;
    private ClearableEditText editText;
    private View layout_bottom;
    private TextView textView;
    /**
     * Guard that lets login() start EntryEmailActivity only once. It is set on the first tap and
     * cleared in onStart and onRestart, so repeated taps before leaving the screen launch nothing
     * more.
     */
    private boolean turnCheck = false;
    /**
     * Default shared preferences. This stays null until checkAccount first runs, so any code
     * reading it must run after onStart or onResume has begun.
     */
    private SharedPreferences prefs;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();

        // On API 19 and above, the status and navigation bars are made translucent and the status
        // bar is tinted with the bottom_bar colour through SystemBarTintManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint 激活状态栏
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.bottom_bar);

        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Tapping either the bottom layout or the email field leads to login(), so the field acts
        // as a button on this screen.
        layout_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        // The version check runs once per onCreate, unlike the account, network and data checks,
        // which repeat in onStart.
        checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // checkAccount also runs in onStart. Calling it again here refreshes the prefilled email
        // and the first_send flag each time the screen comes to the front.
        checkAccount();
    }

    private void login() {
        if (turnCheck == false) {
            turnCheck = true;
            // Records the tap as a SELECT_CONTENT analytics event before navigating.
            Bundle bundle1 = new Bundle();
            bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "GotoEmail");
            bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Login");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle1);

            // From API 21, the bottom layout, email field and title animate as shared elements
            // under the names given here. Earlier versions use the activity_in_up and
            // activity_null animation resources instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(LoginActivity.this, EntryEmailActivity.class);
                ActivityOptions optionsCompat = ActivityOptions.makeSceneTransitionAnimation(
                        LoginActivity.this,
                        Pair.create((View) layout_bottom, "email_layout"),
                        Pair.create((View) editText, "edittext_email"),
                        Pair.create((View) textView, "title_text"));
                startActivity(intent, optionsCompat.toBundle());
            } else {
                Intent intent = new Intent(LoginActivity.this, EntryEmailActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in_up, R.anim.activity_null);
            }
        }
    }

    private void initView() {
        layout_bottom = findViewById(R.id.activity_login_bottom_layout);
        editText = (ClearableEditText) findViewById(R.id.activity_login_clearableEditText);
        textView = (TextView) findViewById(R.id.activity_login_textView);
    }

    /**
     * With no connection, only a centred custom toast is shown and no retry is scheduled.
     * Otherwise, the IP location reply picks which URL set Param uses, and that choice is recorded
     * in prefs.
     */
    private void checkNetwork() {
        if (NetworkUtils.checkNetworkState(this) == Param.NETWORK_STATE_NO) {
            //没有网络
            //Custom Toast Layout
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toastlayout_layout));
            TextView text = (TextView) layout.findViewById(R.id.toastlayout_content);
            text.setText(R.string.no_network_connection);

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        } else {
            NetworkManager.getIPLocation(new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    // The response body is passed through DecodeUtil.decode before being parsed as
                    // JSON, and its regionName field selects the URL set.
                    String str = DecodeUtil.decode(response.body().string());
                    Log.i("result", str);
                    JSONObject jsonObject = new JSONObject(str);
                    String regionName = jsonObject.getString("regionName");
                    if (regionName != null && !regionName.equals("")) {
                        // Province codes 1 to 5 map to URL index code minus one; for example, code
                        // 3 gives resetURL(2). Any other code leaves the URL as it was, but
                        // set_url is still stored as true below.
                        switch (Province.checkProvince(regionName)) {
                            case 1:
                                Log.i("checkProvince", "1");
                                Param.resetURL(0);
                                break;
                            case 2:
                                Log.i("checkProvince", "2");
                                Param.resetURL(1);
                                break;
                            case 3:
                                Log.i("checkProvince", "3");
                                Param.resetURL(2);
                                break;
                            case 4:
                                Log.i("checkProvince", "4");
                                Param.resetURL(3);
                                break;
                            case 5:
                                Log.i("checkProvince", "5");
                                Param.resetURL(4);
                                break;
                        }
                    } else {
                        // A blank region name falls back to index 2, the same set chosen for
                        // province code 3.
                        Param.resetURL(2);
                    }
                    // set_url is written after every parsed response, whichever branch ran above.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("set_url", true);
                    editor.commit();

                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Log.i("onError", e.toString());
                    // A failed lookup is retried after 5000 ms by posting MSG_CHECKNETWORK to
                    // handler, which calls checkNetwork again. onStop removes the pending message,
                    // ending this loop while the screen is hidden.
                    handler.sendEmptyMessageDelayed(MSG_CHECKNETWORK, 5000);
                }

                // All work happens in parseNetworkResponse, which returns null, so nothing is left
                // to do here.
                @Override
                public void onResponse(Object response, int id) {

                }
            });
        }
    }

    /**
     * Loads the default preferences into prefs, prefills the email field from the stored username,
     * and sets first_send to true on each call.
     */
    private void checkAccount() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String email = prefs.getString("username", "");
        prefs.getString("cookie", "");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_send", true);
        editor.commit();
        if (!email.equals("") && email != null) {
            editText.setText(email);
        }

        // import_CA is set to true on the first call and left unchanged afterwards.
        if (!prefs.getBoolean("import_CA", false)) {
            editor.putBoolean("import_CA", true);
            editor.commit();
        }
    }

    /**
     * Clears the directory returned by StorageUtils.getPath on each start, then reports the
     * installed version to the server when the stored version_code is older or missing.
     */
    private void initData() {
        StorageUtils.deleteDir(StorageUtils.getPath(this));

        int local_version = prefs.getInt("version_code", 0);
        final int versionCode = DeviceInfoUtils.getVersionCode(this);

        // For example, a stored 0 with a current code of 12 sends a report; after a RESULT_SUCCESS
        // reply, 12 is stored and later starts skip the report. Any other result, or a failed
        // request, stores nothing, so the report is sent again on the next start.
        if (local_version < versionCode || local_version == 0) {
            String user_uuid = DeviceInfoUtils.getID(this);
            // A missing device ID or version name is replaced by a fixed value, so the request
            // still carries both fields.
            if (user_uuid == null) {
                user_uuid = "00000000";
            }
            String version = DeviceInfoUtils.getVersion(this);
            if (version == null) {
                version = "";
            }

            NetworkManager.reportVersion(user_uuid, version, Param.DOWNLOAD_SOURCE, new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String str = response.body().string();
                    JSONObject jsonObject = new JSONObject(str);
                    int result = jsonObject.getInt("result");
                    if (result == Param.RESULT_SUCCESS) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("version_code", versionCode);
                        editor.commit();
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(Object response, int id) {

                }
            });
        }
    }

    /**
     * Asks the server whether a newer app version exists and, when one does, passes the title,
     * description and link to handler as MSG_ALERTUPDATE.
     */
    private void checkVersion() {
        String uuid = DeviceInfoUtils.getID(this);
        String app_version = DeviceInfoUtils.getVersion(this);
        NetworkManager.getAppVersion(uuid, app_version, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String str = response.body().string();
                Log.i("getAppVersion", str);
                JSONObject jsonObject = new JSONObject(str);
                int result = jsonObject.getInt("result");
                // RESULT_SUCCESS yields a dialog whose Cancel only closes it (Constraint false).
                // RESULT_HAS_NEW_VERSION yields one whose Cancel also finishes this activity
                // (Constraint true). Any other result except RESULT_NO_NEW_VERSION builds the
                // bundle but sends no message.
                if (result != Param.RESULT_NO_NEW_VERSION) {
                    Message message = new Message();
                    message.what = MSG_ALERTUPDATE;
                    Bundle bundle = new Bundle();
                    // getString throws when title, description or link is absent, and in that case
                    // no message is sent.
                    bundle.putString("title", jsonObject.getString("title"));
                    bundle.putString("description", jsonObject.getString("description"));
                    bundle.putString("link", jsonObject.getString("link"));
                    if (result == Param.RESULT_SUCCESS) {
                        bundle.putBoolean("Constraint", false);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else if (result == Param.RESULT_HAS_NEW_VERSION) {
                        bundle.putBoolean("Constraint", true);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Object response, int id) {

            }
        });
    }

    /**
     * Created as a field with no Looper, so it is bound to the thread that constructs the
     * activity, the main thread. Callbacks use it to touch views and show dialogs there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ALERTUPDATE) {
                Bundle bundle = msg.getData();
                final String title = bundle.getString("title");
                String description = bundle.getString("description");
                final String link = bundle.getString("link");
                final boolean constraint = bundle.getBoolean("Constraint");
                // Both dialog buttons log a SELECT_CONTENT analytics event before acting.
                new AlertDialog(LoginActivity.this).builder().setTitle(title).setMsg(description).setPositiveButton(getResources().getString(R.string.update), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "Version Update Consent");
                        bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle1);

                        // When Google Play Services is available, the store page opens. Otherwise,
                        // a non-empty link is downloaded by DownloadManager as VPNZ.apk into this
                        // app's external Downloads directory, over Wi-Fi or mobile data but not
                        // while roaming, and the returned id is kept in prefs under download_id. A
                        // null or empty link does nothing.
                        if (checkGooglePlayServices()) {
                            gotoGooglePlay();
                        } else {
                            if (link != null && !link.equals("")) {
                                DownloadManager.Request request = new DownloadManager.Request(
                                        Uri.parse(link));
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                request.setTitle("VPNZ");
                                request.setDescription("VPNZ.apk");
                                request.setAllowedOverRoaming(false);
                                request.setDestinationInExternalFilesDir(
                                        LoginActivity.this,
                                        Environment.DIRECTORY_DOWNLOADS,
                                        "VPNZ.apk");
                                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                                long downloadId = downloadManager.enqueue(request);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong("download_id", downloadId);
                                editor.commit();
                            }
                        }
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString(FirebaseAnalytics.Param.ITEM_ID, "Version Update Cancel");
                        bundle1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle1);

                        // Cancel finishes this activity only when Constraint is true, which
                        // checkVersion sets for RESULT_HAS_NEW_VERSION.
                        if (constraint) {
                            finish();
                        }
                    }
                }).show();
            } else if (msg.what == MSG_CHECKNETWORK) {
                checkNetwork();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // checkAccount must run first because it assigns prefs, which initData and checkNetwork's
        // callback both read.
        checkAccount();
        checkNetwork();
        initData();
        // Clearing turnCheck here lets a tap work again after returning from EntryEmailActivity.
        turnCheck = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any pending location retry so checkNetwork is not called while the activity is
        // stopped; onStart begins a fresh check.
        handler.removeMessages(MSG_CHECKNETWORK);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        turnCheck = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when isGooglePlayServicesAvailable reports ConnectionResult.SUCCESS. Any
     * other status, such as missing or outdated services, gives false.
     */
    private boolean checkGooglePlayServices() {
        int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
            return false;
        } else {
            return true;
        }
    }

    private void gotoGooglePlay() {
        String package_name = getPackageId();
        if (package_name == null) {
            package_name = "com.velritor.vpnz";
        }
        Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name));
        startActivity(i);
    }

    /**
     * 取应用程序包名
     */
    public String getPackageId() {
        // Reads the package name back through PackageManager. Any exception is printed and null is
        // returned.
        String package_name = null;
        try {
            PackageInfo app = getPackageManager().getPackageInfo(getPackageName(), 0);
            package_name = app.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return package_name;
    }
}
