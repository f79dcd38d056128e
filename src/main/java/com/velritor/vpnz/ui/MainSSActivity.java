/*
 * Runs the main screen of a Shadowsocks-based VPN client. It shows the account's data usage,
 * starts and stops LocalVpnService from a switch, rotates decorative GIFs while connected, and
 * takes Alipay and PayPal purchases. On creation it loads the saved session from
 * SharedPreferences; getServerApi then fetches connection parameters and posts MSG_INITDATA to the
 * main-thread handler, which starts the version, usage, price, config, device, subscription and
 * message requests. Network callbacks write shared fields and preferences and send UI work back
 * through handler messages. The flags updateApi, updateData and updateFlow record which of those
 * steps have finished, and connect() reads them before it will start the VPN.
 */
package com.velritor.vpnz.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alipay.sdk.app.PayTask;
import com.velritor.vpnz.R;
import com.velritor.vpnz.data.GifInfo;
import com.velritor.vpnz.data.GifManager;
import com.velritor.vpnz.data.MsgEntity;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.data.Province;
import com.velritor.vpnz.network.IndentManager;
import com.velritor.vpnz.network.NetworkManager;
import com.velritor.vpnz.network.UrlManager;
import com.velritor.vpnz.pay.alipay.PayResult;
import com.velritor.vpnz.ui.controls.AlertDialog;
import com.velritor.vpnz.ui.controls.RoundProgressBar;
import com.velritor.vpnz.ui.controls.SwitchView;
import com.velritor.vpnz.ui.service.MyFirebaseMessagingService;
import com.velritor.vpnz.utils.DecodeUtil;
import com.velritor.vpnz.utils.DeviceInfoUtils;
import com.velritor.vpnz.utils.Log;
import com.velritor.vpnz.utils.NetworkUtils;
import com.velritor.vpnz.utils.StorageUtils;
import com.velritor.vpnz.utils.TimeUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.vm.shadowsocks.core.LocalVpnService;
import com.vm.shadowsocks.core.ProxyConfig;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainSSActivity extends Activity implements LocalVpnService.onStatusChangedListener {
    private static final String TAG = MainSSActivity.class.getSimpleName();

    private static final String PROFILE_NAME = "com.velritor.vpnz.android.ui.PROFILE_NAME";
    private static final String PROFILE_REQUIRES_PASSWORD = "com.velritor.vpnz.android.ui.REQUIRES_PASSWORD";
    private static final String PROFILE_RECONNECT = "com.velritor.vpnz.android.ui.RECONNECT";

    /**
     * Bundle keys that carry the values updateData computes on its worker thread to the
     * MSG_UPDATEDATAVIEW case of handler, which passes them unchanged to updateDataView.
     */
    private static final String MSG_RATE = "rate";
    private static final String MSG_USEDDATA = "usedData";
    private static final String MSG_UNIT = "unit";
    private static final String MSG_DATAPLAN = "dataPlan";
    private static final String MSG_DATAUNIT = "dataUnit";
    private static final String MSG_TIME = "time";


    private static final String DIALOG_TAG = "Dialog";

    private static String GL_HISTORY_LOGS;

    // UI views
    private TextView textView_dataPlan, textView_time, textView_GB, textView_buyMore,textView_load;
    private ImageView imageView_account, imageView_setting;
    private RoundProgressBar progressBar;
    private SwitchView switchView;
    private View layout_usedData, layout_dataPlan;
    private GifImageView gifImageView;
    private View progressLayout;

    private GifDrawable gifDrawable;

    // page state
    public static final boolean USE_BYOD = true;
    /**
     * vpnState mirrors the switch position, so the switch is only flipped when it differs from the
     * service state. oneAlert lets the purchase prompt in handler appear at most once per activity
     * instance. download lets the GIF list fetch run only on the first running status.
     */
    private boolean vpnState, oldState, oneAlert = true, download = true;
    /**
     * hasFlow, hasLimitFlow and timeout are written by the updateData worker before it posts
     * MSG_UPDATEDATAVIEW, and the handler reads them there to decide whether to offer a purchase
     * and which wording to use.
     */
    private boolean hasFlow = false;
    private boolean hasLimitFlow = false;
    private boolean timeout = false;
    private String mPort, mMethod, mNode, mCookie;

    //Flow
    private long all_data, used_data, limit_used_data;
    /**
     * all_data is the account total. used_data and limit_used_data are the byte counters from the
     * flow and limit_flow objects of the getFlow response, and these strings are the plan codes
     * and dates from the same objects. limit_time and yearly_time are dates to which " 23:59:59"
     * is appended before they are parsed.
     */
    private String yearly_time, limit_plan, plan, limit_time;

    private String ProxyUrl;
    private static final int PREPARE_VPN_SERVICE = 0;
    /**
     * Request code for the system VPN-consent screen; its answer comes back through
     * onActivityResult.
     */
    private static final int START_VPN_SERVICE_REQUEST_CODE = 1985;
    private Intent myFirebaseMessagingService;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * what-codes for handler. Every UI change requested from a network callback or a worker thread
     * travels through one of these so that it runs on the main thread.
     */
    private static final int MSG_UPDATEDATAVIEW = 8000;
    private static final int MSG_ALERTUPDATE = 8001;
    private static final int MSG_INITDATA = 8003;
    private static final int SDK_PAY_FLAG = 8002;
    private static final int MSG_SHOWCANTCONNECT = 8004;
    private static final int MSG_ALERTMSG = 8005;

    /**
     * dialog holds the current can't-connect dialog so that its own OK button can dismiss it.
     */
    private AlertDialog dialog,mErrorDialog;
    /**
     * timer changes the GIF every 10 s while connected; updateFlowTimer refreshes usage every 60
     * s. Both restart themselves from onFinish, so they keep running until they are cancelled.
     */
    private CountDownTimer timer, updateFlowTimer;
    /**
     * Versions of the downloaded config and disallowapp files that were last saved. They are
     * compared with the server's versions to decide whether to download again.
     */
    private int configVersion, disallowVersion;
    private SharedPreferences prefs;
    private String mEmail;
    private String downloadURL;
    /**
     * updateApi is set once server parameters arrive, updateFlow once usage has been shown, and
     * updateData once usage was shown or a request failed. connect() reads all three to choose
     * between waiting, showing can't-connect and starting the VPN.
     */
    private boolean updateData = false, updateApi = false, updateFlow = false;
    /**
     * isShowUpdate becomes true once the version step is settled, which allows queued messages to
     * appear. isShowing keeps showMessage to one dialog at a time.
     */
    private boolean isShowUpdate = false, isShowing = false;
    private static final String CONFIG_URL_KEY = "CONFIG_URL_KEY";
    /**
     * PayPal payments use the live environment.
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_LIVE;
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Filled with a shuffled index order by randomList.
     */
    private int[] gifNums = {};
    /**
     * Index drawn by the previous changeGif call. It is excluded from the next draw, so the same
     * GIF never plays twice in a row; because it starts at 0, the first change never picks gif_1.
     */
    private int lastGifNum = 0;
    /**
     * Stays 0 until checkIP resolves a region, then becomes 1 or 2; showCantConnect chooses its
     * message from it.
     */
    private int ipRegion = 0;
    /**
     * Title of the last push message taken from the launch intent, so onResume does not queue the
     * same message again each time the activity resumes.
     */
    private String fcmTitle = "";
    /**
     * Date-time pattern passed to TimeUtils.stringToLong whenever an expiry date is compared with
     * the clock.
     */
    private String formatType = "yyyy-MM-dd hh:mm:ss";
    private PayPalConfiguration config = null;
    private String deviceID = "", appVersion = "";

    /**
     * gifManager keeps the record of downloaded GIFs, and gifLists is its latest snapshot, rebuilt
     * after every add or delete.
     */
    private GifManager gifManager;
    private ArrayList<GifInfo> gifLists;
    /**
     * Queue of message dialogs still to show. getMessage and onResume append to it, and
     * showMessage consumes it from index 0. It is synchronized because additions come from network
     * callbacks while removals happen in dialog clicks.
     */
    private List<MsgEntity> msgEntities = Collections.synchronizedList(new ArrayList<MsgEntity>());


    /**
     * Created with the activity on the main thread, so every case below runs on the UI thread and
     * may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATEDATAVIEW:
                    // Applies the figures updateData computed, then decides whether to prompt for
                    // a purchase.
                    Bundle bundle = msg.getData();
                    int rate = bundle.getInt(MSG_RATE);
                    String usedData = bundle.getString(MSG_USEDDATA);
                    String unit = bundle.getString(MSG_UNIT);
                    String dataPlan = bundle.getString(MSG_DATAPLAN);
                    String dataUnit = bundle.getString(MSG_DATAUNIT);
                    String time = bundle.getString(MSG_TIME);
                    updateDataView(rate, usedData, unit, dataPlan, dataUnit, time);
                    // The prompt shows at most once, since oneAlert is cleared here. It needs a
                    // zero flow counter, a real limit_plan (not null, empty or the text null) and
                    // a zero limit counter. timeout then picks the expired wording over the
                    // run-out wording.
                    if (oneAlert && !hasFlow) {
                        if (limit_plan != null && !limit_plan.equals("") && !limit_plan.equals("null")) {
                            if (!hasLimitFlow) {
                                oneAlert = false;
                                if (timeout) {
                                    new AlertDialog(MainSSActivity.this).builder().setTitle(getResources().getString(R.string.data_expired_tip))
                                            .setPositiveButton(getResources().getString(R.string.buy), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Buy reuses the method stored under last_payway:
                                                    // paypal goes to payByPaypal, and anything else,
                                                    // including an empty value, goes to payByAlipay.
                                                    String paywayStr = prefs.getString("last_payway", "");
                                                    if (paywayStr.equals("paypal")) {
                                                        payByPaypal();
                                                    } else {
                                                        payByAlipay();
                                                    }
                                                }
                                            }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                                } else {
                                    new AlertDialog(MainSSActivity.this).builder().setTitle(getResources().getString(R.string.data_run_out_tip))
                                            .setPositiveButton(getResources().getString(R.string.buy), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String paywayStr = prefs.getString("last_payway", "");
                                                    if (paywayStr.equals("paypal")) {
                                                        payByPaypal();
                                                    } else {
                                                        payByAlipay();
                                                    }
                                                }
                                            }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                                }
                            }
                        }
                    }
                    break;
                case MSG_ALERTUPDATE:
                    // Bundle filled by checkVersion; Constraint is true for a forced update.
                    Bundle alertBundle = msg.getData();
                    final String title = alertBundle.getString("title");
                    String description = alertBundle.getString("description");
                    final String link = alertBundle.getString("link");
                    final boolean constraint = alertBundle.getBoolean("Constraint");
                    new AlertDialog(MainSSActivity.this).builder().setTitle(title).setMsg(description)
                            .setPositiveButton(getResources().getString(R.string.update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Version Update Consent");
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                    // With Play services present, the store page opens. Otherwise
                                    // a non-empty APK link is queued with DownloadManager into the
                                    // app's external Downloads folder over mobile or Wi-Fi, but
                                    // not while roaming, and the returned id is saved as
                                    // download_id.
                                    if (checkGooglePlayServices()) {
                                        gotoGooglePlay();
                                    } else {
                                        if (link != null && !link.equals("")) {
                                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
                                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
                                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                                            request.setTitle("VPNZ");
                                            request.setDescription("VPNZ.apk");
                                            request.setAllowedOverRoaming(false);
                                            request.setDestinationInExternalFilesDir(MainSSActivity.this, Environment.DIRECTORY_DOWNLOADS, "VPNZ.apk");
                                            DownloadManager manager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                                            long id = manager.enqueue(request);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putLong("download_id", id);
                                            editor.commit();
                                        }
                                    }
                                    // Either button ends the update step: isShowUpdate lets later
                                    // getMessage results show at once, and showMessage drains
                                    // anything already queued.
                                    showMessage();
                                    isShowUpdate = true;
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Version Update Cancel");
                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                    showMessage();
                                    isShowUpdate = true;
                                    // A forced update cannot be dismissed, because the dialog is
                                    // not cancelable and Cancel closes the activity.
                                    if (constraint) {
                                        finish();
                                    }
                                }
                            }).setCancelable(false).show();
                    break;
                case SDK_PAY_FLAG:
                    // Result map posted by the payV2 thread in payByAlipay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess();
                        // The raw result and plan are saved before the report is sent, so
                        // checkPayment can resend them on onRestart if the report never completes.
                        // Both are cleared once the server accepts the order or says it was
                        // already handled.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("alipay_result", resultInfo);
                        // The plan reported is the last chosen indent, or V1011 when none is
                        // stored.
                        String plan = prefs.getString("last_indent", "V1011");
                        editor.putString("alipay_plan", plan);
                        editor.commit();
                        // Fields are cut from the result string by position. For the signature,
                        // the text is taken from sign=" onward and those six characters and the
                        // closing quote are dropped, so sign="ABC" gives ABC. The signed content
                        // is everything before &sign_type=.
                        String signPart = resultInfo.substring(resultInfo.indexOf("sign=\""));
                        String signature = signPart.substring(6, signPart.length() - 1);
                        String signedContent = resultInfo.substring(0, resultInfo.indexOf("&sign_type="));
                        // The seller ID skips the first nine characters and stops at the quote
                        // before &seller_id.
                        String sellerID = resultInfo.substring(9, resultInfo.indexOf("\"&seller_id"));
                        // The trade number is the text from out_trade_no=" up to the quote before
                        // &subject=, with the 14-character prefix then dropped, so
                        // out_trade_no="123"&subject= yields 123.
                        String tradeNoPart = resultInfo.substring(resultInfo.indexOf("out_trade_no=\""), resultInfo.indexOf("\"&subject="));

                        String trade_no = tradeNoPart.substring(14, tradeNoPart.length());
                        String date_time = TimeUtils.getTime(System.currentTimeMillis());
                        NetworkManager.updateAlipayResult(mEmail, mCookie, sellerID, signature, signedContent, trade_no, date_time, plan, new com.zhy.http.okhttp.callback.Callback() {
                            @Override
                            public Object parseNetworkResponse(Response response, int i) throws Exception {
                                Log.i("updateAlipayResult", response.toString());
                                String result = response.body().string();
                                JSONObject jsonObject = new JSONObject(result);
                                int resultID = jsonObject.getInt("result");
                                if (resultID == Param.RESULT_SUCCESS) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("alipay_result", null);
                                    editor.putString("alipay_plan", null);
                                    editor.commit();
                                } else if (resultID == Param.RESULT_ORDER_HANDLED) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("alipay_result", null);
                                    editor.putString("alipay_plan", null);
                                    editor.commit();
                                }
                                return null;
                            }

                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Log.i("updateAlipay error", e.toString());
                            }

                            @Override
                            public void onResponse(Object o, int i) {

                            }
                        });
                    } else if (TextUtils.equals(resultStatus, "8000")) {

                    } else {
                        // Status 8000 leaves the screen unchanged; any other non-success status
                        // shows the cancelled-payment toast.
                        LayoutInflater inflater = getLayoutInflater();
                        View view = inflater.inflate(R.layout.toast_layout,
                                (ViewGroup) findViewById(R.id.toastlayout_layout));
                        TextView text = (TextView) view.findViewById(R.id.toastlayout_content);
                        text.setText(R.string.cancel_payment);
                        Toast toast = new Toast(getApplicationContext());
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(view);
                        toast.show();
                    }
                    break;
                case MSG_INITDATA:
                    // Posted by getServerApi once connection parameters are settled. It starts
                    // every follow-up request, and each one reports back on its own with no
                    // ordering between them.
                    checkVersion();
                    getFlow();
                    getIndent();
                    getDisallowVersion();
                    getConfigVersion();
                    updateDeviceInfo();
                    checkMonthly();
                    checkStripeSub();
                    getMessage();
                    break;
                case MSG_SHOWCANTCONNECT:
                    showCantConnect();
                    break;
                case MSG_ALERTMSG:
                    isShowUpdate = true;
                    showMessage();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up views, and initView must run before
        // initData, because initData calls setClick, which attaches listeners to those views.
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// translucent bars with a tinted status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);
        }
        //register the ui views
        initView();

        //register page state
        initData();

        // The listener field is registered here and removed in onDestroy with the same reference.
        LocalVpnService.addOnStatusChangedListener(onStatusChangedListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Brings the switch, the animation and both timers in line with the service flag, which
        // may have changed while the activity was hidden. vpnState prevents flipping a switch that
        // already matches.
        if (LocalVpnService.IsRunning) {
            timer.start();
            updateFlowTimer.start();
            if (!vpnState){
                switchView.toggleSwitch(true);
                vpnState = true;
            }
            if (!gifDrawable.isRunning()) {
                gifDrawable.setSpeed(.6f);
                gifDrawable.start();
            }
        } else {
            timer.cancel();
            updateFlowTimer.cancel();
            if(vpnState){
                switchView.toggleSwitch(false);
                vpnState = false;
            }
            if (gifDrawable.isRunning()) {
                gifDrawable.stop();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps the newest intent so that onResume reads push-message extras from it rather than
        // from the original launch intent.
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // checkNetwork returns true when offline, so this block runs only with a network. If
        // server parameters never arrived, getServerApi restarts the whole init chain; otherwise
        // only usage is refreshed. Pending payments and subscription states are then rechecked.
        if (!checkNetwork()) {
            if (!updateApi) {
                getServerApi();
            } else {
                getFlow();
            }
            checkPayment();
            checkMonthly();
            checkStripeSub();
        }

        // In this branch timer starts only when the animation was stopped, so a timer that is
        // already counting is not restarted.
        if (LocalVpnService.IsRunning) {
            updateFlowTimer.start();
            if (!vpnState){
                switchView.toggleSwitch(true);
                vpnState = true;
            }
            if (!gifDrawable.isRunning()) {
                gifDrawable.setSpeed(.6f);
                gifDrawable.start();
                timer.start();
            }
        } else {
            timer.cancel();
            updateFlowTimer.cancel();
            if(vpnState){
                switchView.toggleSwitch(false);
                vpnState = false;
            }
            if (gifDrawable.isRunning()) {
                gifDrawable.stop();
            }
        }

        // Shows any message that was queued while the activity was stopped.
        showMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the GIF cycle stops on pause. updateFlowTimer keeps refreshing usage until the
        // service reports it has stopped or the activity is destroyed.
        timer.cancel();
        if (gifDrawable.isRunning()) {
            gifDrawable.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            Log.i("onStart", "1");
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String url = intent.getStringExtra("link");
            Log.i("onStart", "2");
            // A push message is queued only when it has a title that differs from the last one
            // taken and also has content. The title is remembered even without content, so it is
            // not checked again. Such messages get id 0.
            if (title != null && !fcmTitle.equals(title)) {
                if (content != null) {
                    Log.i("onCreate", "3");
                    msgEntities.add(new MsgEntity(0,title, content, url));
                    showMessage();
                }
                fcmTitle = title;
            }
        }

        // Restarts the animation and GIF cycle that onPause stopped, provided the VPN is still
        // running.
        if (LocalVpnService.IsRunning) {
            if (!gifDrawable.isRunning()) {
                gifDrawable.setSpeed(.6f);
                gifDrawable.start();
                timer.start();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        timer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the task to the background instead of finishing, so the activity, its timers
        // and the listener survive. Other keys are reported as not handled here.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }else {

            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // disconnect only clears LocalVpnService.IsRunning. The remaining calls release the
        // pending requests, the status listener, the messaging service and both timers held by
        // this activity.
        disconnect();
        NetworkManager.cancelAllRequest();
        LocalVpnService.removeOnStatusChangedListener(onStatusChangedListener);
        stopService(myFirebaseMessagingService);
        timer.cancel();
        updateFlowTimer.cancel();
    }

    /**
     * Fetches the price list. A successful response is applied to IndentManager and cached as
     * indent_info, which initData replays on the next start before any reply arrives. Failures are
     * ignored.
     */
    private void getIndent() {
        NetworkManager.getPrice(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String result = response.body().string();
                Log.i("updateIndentInfo", response.toString());
                Log.i("mResult", result);
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int resultID = jsonObject.getInt("result");
                        if (resultID == Param.RESULT_SUCCESS) {
                            IndentManager.updateIndentInfo(result);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("indent_info", result);
                            editor.commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });


    }

    private void updateDeviceInfo() {
        // A missing messaging token is sent as an empty string. The server may return device_num,
        // which is stored only when it is non-empty.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();
        if (deviceToken == null) {
            deviceToken = "";
        }
        String deviceId = DeviceInfoUtils.getID(this);
        String deviceName = DeviceInfoUtils.getDeviceName();
        String deviceVersion = DeviceInfoUtils.getDeviceVersion();
        NetworkManager.updateDeviceID(mEmail, mCookie, deviceId, deviceToken, deviceName, deviceVersion, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String serverResult = response.body().string();
                Log.i("updateDeviceID", response.toString());
                if (serverResult != null && !serverResult.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(serverResult);
                        int resultID = jsonObject.getInt("result");
                        if (resultID == Param.RESULT_SUCCESS) {
                            if (jsonObject.has("device_num")) {
                                String device_num = jsonObject.getString("device_num");
                                if (device_num != null && !device_num.equals("")) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("device_num", device_num);
                                    editor.commit();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("updateDeviceID error", e.toString());
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Looks up the views and prepares the idle state: switch off, a random bundled GIF held on its
     * first frame, and an empty usage display.
     */
    private void initView() {
        textView_dataPlan = (TextView) findViewById(R.id.activity_main_textView_dataPlan);
        textView_time = (TextView) findViewById(R.id.activity_main_textView_dataPlan_time);
        textView_GB = (TextView) findViewById(R.id.activity_main_textView_dataPlan_GB);
        textView_buyMore = (TextView) findViewById(R.id.activity_main_textView_buyMore);
        imageView_account = (ImageView) findViewById(R.id.activity_main_account);
        imageView_setting = (ImageView) findViewById(R.id.activity_main_setting);
        progressBar = (RoundProgressBar) findViewById(R.id.activity_main_layout_roundProgressBar);
        switchView = (SwitchView) findViewById(R.id.activity_main_swtch);
        layout_usedData = findViewById(R.id.activity_main_layout_usedFlow);
        layout_dataPlan = findViewById(R.id.activity_main_layout_buyMore);
        gifImageView = (GifImageView) findViewById(R.id.activity_main_gifImageView);
        progressLayout = findViewById(R.id.progress_layout);
        textView_load = (TextView) findViewById(R.id.loading_progressBar_text);

        switchView.setState(false);

        // nextInt(3) + 1 yields 1 to 3, so startup shows one of gif_1 to gif_3.
        int index = new Random().nextInt(3) + 1;

        int rid;
        switch (index) {
            case 1:
                rid = R.drawable.gif_1;
            break;
            case 2:
                rid = R.drawable.gif_2;
                break;
            case 3:
                rid = R.drawable.gif_3;
                break;
            case 4:
                rid = R.drawable.gif_4;
                break;
            default:
                rid = R.drawable.gif_1;
                break;
        }
        gifImageView.setImageResource(rid);

        // The drawable is taken from the view after the GIF resource is set, and it stays stopped
        // until the VPN runs.
        gifDrawable = (GifDrawable) gifImageView.getDrawable();
        gifDrawable.stop();

        // Placeholder until getFlow answers: 0 MB used and the no-plan label.
        updateDataView(0, "0", "MB", "", getResources().getString(R.string.no_plan), "");

        // The 3 s ticks are ignored, and only onFinish matters: it changes the GIF and restarts
        // the countdown, giving one change every 10 s while started.
        timer = new CountDownTimer(10000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                changeGif();
                timer.start();
            }
        };
    }

    /**
     * Loads the session and cached server data, then either sends the user to login or starts the
     * init chain through getServerApi.
     */
    private void initData() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        myFirebaseMessagingService = new Intent(this, MyFirebaseMessagingService.class);
        gifManager = new GifManager(this);
        // Snapshot of downloaded GIFs; down extends it and changeGif prunes entries whose files
        // are gone.
        gifLists = (ArrayList<GifInfo>) gifManager.buildGifInfo();
        vpnState = false;
        oldState = false;
        used_data = 0;
        limit_used_data = 0;
        all_data = 0;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mEmail = prefs.getString("username", "");
        mCookie = prefs.getString("cookie", "");
        mPort = prefs.getString("port", "");
        mMethod = prefs.getString("method", "");
        mNode = prefs.getString("node", "");
        configVersion = prefs.getInt("config_version", 0);
        disallowVersion = prefs.getInt("disallow_version", 0);
        deviceID = DeviceInfoUtils.getID(this);
        appVersion = DeviceInfoUtils.getVersion(this);
        // Endpoints from the last successful getServerApi are applied first, so requests made
        // before it answers use them.
        String api = prefs.getString("api_list", "");
        if (api != null && !api.equals("")) {
            Log.i("mResult", api);
            UrlManager.updateUrl(this, api);
        }
        UrlManager.logApiList();
        SharedPreferences.Editor editor = prefs.edit();
        // send_time is reset to 0 on every creation of this screen.
        editor.putInt("send_time", 0);
        editor.commit();
        ProxyUrl = "";
        // Enables the click handlers; this relies on the views found by initView.
        setClick(true);
        updateData = false;
        updateApi = false;
        updateFlow = false;
        // A missing username or cookie, or set_url not being true, clears the task and opens
        // LoginActivity. Execution continues after finish(), so the messaging service and
        // updateFlowTimer are still created, and later lifecycle calls find them non-null.
        if (mEmail.equals("") || mCookie.equals("")) {
            Intent intent = new Intent(MainSSActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            boolean set = prefs.getBoolean("set_url", false);
            if (set) {
                getServerApi();
            } else {
                Intent intent = new Intent(MainSSActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        // Applies the cached price list from getIndent right away.
        String info = prefs.getString("indent_info", "");
        if (info != null && !info.equals("")) {
            IndentManager.updateIndentInfo(info);

        }
        startService(myFirebaseMessagingService);

        // Every 60 s, onFinish calls NetworkManager.hasRequest, refreshes usage with getFlow and
        // restarts, so usage keeps updating until the timer is cancelled.
        updateFlowTimer = new CountDownTimer(60000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                NetworkManager.hasRequest();
                getFlow();
                updateFlowTimer.start();
            }
        };
    }

    /**
     * Fetches endpoints and connection parameters. It is the start of the init chain, since
     * MSG_INITDATA is posted only from its callbacks.
     */
    private void getServerApi() {
        // checkNetwork shows the offline toast and returns true, so nothing is requested without a
        // network.
        if (checkNetwork())
            return;
        NetworkManager.getServerApi(mEmail, mCookie, deviceID, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                Log.i("getServerApi", "response:" + response.toString());
                String result = response.body().string();
                Log.i("getServerApi", "mResult:" + result);
                JSONObject jsonObject = new JSONObject(result);
                int resultID = jsonObject.getInt("result");
                if (resultID == Param.RESULT_SUCCESS) {
                    Log.i("getServerApi", "mResult:" + result);
                    // The whole response acts as the API list: it is applied to UrlManager now and
                    // cached as api_list for initData on the next start.
                    UrlManager.updateUrl(MainSSActivity.this, result);
                    mPort = jsonObject.getString("port");
                    mMethod = jsonObject.getString("method");
                    mNode = jsonObject.getString("node");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("port", mPort);
                    editor.putString("method", mMethod);
                    editor.putString("node", mNode);
                    editor.putString("api_list", result);
                    editor.commit();
                    // updateApi is set before MSG_INITDATA is posted, so connect and onRestart
                    // treat the parameters as ready.
                    updateApi = true;
                    Message msg = new Message();
                    msg.what = MSG_INITDATA;
                    handler.sendMessage(msg);
                } else if (resultID == Param.RESULT_UPDATE_DEVICE_USER) {
                    NetworkManager.getMethod(mEmail, mCookie, new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int i) throws Exception {
                            Log.i("getMethod", response.toString());
                            String result = response.body().string();
                            Log.i("getMethod", result);
                            JSONObject jsonObject = new JSONObject(result);

                            int resultID = jsonObject.getInt("result");
                            if (resultID == Param.RESULT_SUCCESS) {
                                mPort = jsonObject.getString("port");
                                mMethod = jsonObject.getString("method");
                                mNode = jsonObject.getString("node");
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("port", mPort);
                                editor.putString("node", mNode);
                                editor.putString("method", mMethod);
                                editor.commit();
                            }

                            Message msg = new Message();
                            msg.what = MSG_INITDATA;
                            handler.sendMessage(msg);
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            Log.i("getMethod error", e.toString());
                        }

                        @Override
                        public void onResponse(Object o, int i) {

                        }
                    });
                } else {
                    // Any other result code sends the user back to login with a cleared task.
                    Intent intent = new Intent(MainSSActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }

                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("getServerApi error", "error:" + e.toString());
                // On a failed request the data step counts as finished while the API step does
                // not, so connect goes to showCantConnect. checkIP shows that dialog now with a
                // region-specific message.
                updateApi = false;
                updateData = true;
                checkIP();
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Reads usage and plans into the fields and lets updateData format them. Separately, it
     * fetches connection parameters when port, method or node is missing.
     */
    private void getFlow() {
        // The usage request needs both username and cookie; without them only the parameter check
        // below runs.
        if (mEmail != null && !mEmail.equals("")) {
            if (mCookie != null && !mCookie.equals("")) {
                NetworkManager.getFlow(mEmail, mCookie, new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        String result = response.body().string();
                        Log.i("getFlow", result);
                        JSONObject jsonObject = new JSONObject(result);
                        int resultID = jsonObject.getInt("result");

                        if (resultID == Param.RESULT_SUCCESS) {
                            SharedPreferences.Editor editor = prefs.edit();
                            // The raw response is cached as data_result.
                            editor.putString("data_result", result);
                            editor.commit();
                            all_data = jsonObject.getLong("all");
                            // The flow and limit_flow objects are each optional; when one is
                            // absent, its fields keep their earlier values.
                            if (jsonObject.has("flow")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("flow");
                                plan = jsonObject1.getString("plan");
                                used_data = jsonObject1.getLong("used_data");
                                yearly_time = jsonObject1.getString("yearly");
                            }
                            if (jsonObject.has("limit_flow")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("limit_flow");
                                limit_plan = jsonObject1.getString("plan");
                                limit_used_data = jsonObject1.getLong("used_data");
                                limit_time = jsonObject1.getString("time");
                            }
                            updateData();
                        }
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.i("getFlow error", e.toString());
                        // Marks the data step done so connect stops waiting. The region lookup and
                        // can't-connect dialog happen only if usage has never been shown, so
                        // failures of the periodic refresh stay silent.
                        updateData = true;
                        if (!updateFlow) {
                            checkIP();
                        }
                    }

                    @Override
                    public void onResponse(Object o, int i) {

                    }
                });
            }
        }
        // Runs independently of the usage request whenever any connection parameter is null or
        // empty; a successful reply updates the fields and preferences.
        if (mPort == null || mPort.equals("") || mMethod == null || mMethod.equals("") || mNode == null || mNode.equals("")) {
            NetworkManager.getMethod(mEmail, mCookie, new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int i) throws Exception {

                    Log.i("getMethod", response.toString());
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    int resultID = jsonObject.getInt("result");
                    if (resultID == Param.RESULT_SUCCESS) {
                        mPort = jsonObject.getString("port");
                        mMethod = jsonObject.getString("method");
                        mNode = jsonObject.getString("node");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("port", mPort);
                        editor.putString("method", mMethod);
                        editor.putString("node", mNode);
                        editor.commit();
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int i) {
                    Log.i("getMethod error", e.toString());
                }

                @Override
                public void onResponse(Object o, int i) {

                }
            });
        }
    }

    /**
     * Hides the loading overlay and shows a one-button dialog. Nothing is shown while the activity
     * is finishing or, on API 17 and later, already destroyed.
     */
    private void showCantConnect() {
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
        boolean destroyed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            destroyed = isDestroyed();
        }
        // ipRegion 1 gets cant_use_tip; 2 and the unset 0 both get cant_connect_server_tip.
        if (ipRegion == 1) {
            if (!isFinishing() && !destroyed) {
                dialog = new AlertDialog(this).builder().setTitle(getResources().getString(R.string.cant_use_tip))
                        .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        } else if (ipRegion == 2) {
            if (!isFinishing() && !destroyed) {
                dialog = new AlertDialog(this).builder().setTitle(getResources().getString(R.string.cant_connect_server_tip))
                        .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        } else {
            if (!isFinishing() && !destroyed) {
                dialog = new AlertDialog(this).builder().setTitle(getResources().getString(R.string.cant_connect_server_tip))
                        .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
            }
        }
    }

    /**
     * true installs the navigation, purchase and VPN-switch handlers. false installs handlers that
     * do nothing and consume every touch, which leaves the screen inert.
     */
    private void setClick(boolean bool) {
        if (bool) {
            imageView_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "GotoSetting");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent intent = new Intent(MainSSActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            });
            // The touch listeners return true so that ACTION_UP is delivered after ACTION_DOWN.
            // The icon changes on press, and the account page opens on release.
            imageView_account.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            imageView_account.setImageResource(R.mipmap.home_white);
                            break;
                        case MotionEvent.ACTION_UP:
                            imageView_account.setImageResource(R.mipmap.home);
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "GotoAccount");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            Intent intent = new Intent(MainSSActivity.this, AccountActivity.class);
                            startActivity(intent);
                            break;
                    }
                    return true;
                }
            });
            // The same press-and-release pattern applies to the buy-more area: its text colour
            // changes on press, and ShopActivity opens on release.
            layout_dataPlan.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            textView_buyMore.setTextColor(getResources().getColor(R.color.last_flow));
                            break;
                        case MotionEvent.ACTION_UP:
                            textView_buyMore.setTextColor(getResources().getColor(R.color.buy_more_click));
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "GotoBuyData");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            Intent intent = new Intent(MainSSActivity.this, ShopActivity.class);
                            startActivity(intent);
                            break;
                    }
                    return true;
                }
            });
            switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Connect");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    // The switch and vpnState are set before connect runs, and connect turns them
                    // back off on every path that does not start the VPN.
                    switchView.toggleSwitch(true);
                    vpnState = true;
                    connect();
                }

                @Override
                public void toggleToOff(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Disconnect");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Main");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    switchView.toggleSwitch(false);
                    vpnState = false;
                    // Turning off clears the service flag and stops the animation right away.
                    disconnect();
                    gifDrawable.stop();
                }
            });
        } else {
            imageView_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            imageView_account.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            layout_dataPlan.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(View view) {
                }

                @Override
                public void toggleToOff(View view) {
                }
            });
        }

    }

    /**
     * Turns the usage fields into display strings and preference values on a worker thread, then
     * posts MSG_UPDATEDATAVIEW so that the views change on the UI thread.
     */
    private void updateData() {
        // When both counters are under 1 MiB (1,048,576 bytes), the VPN flag is cleared before
        // anything is formatted.
        if (limit_used_data < 1024 * 1024 && used_data < 1024 * 1024) {
            disconnect();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                String dataUnit = getResources().getString(R.string.no_plan);
                String dataPlan;
                String time;

                // Defaults: with any real plan code (not null, empty or the text null), plan and
                // time start empty; with none, the screen shows plan 1 and the free label.
                if ((plan != null && !plan.equals("") && !plan.equals("null"))
                        || (limit_plan != null && !limit_plan.equals("") && !limit_plan.equals("null"))) {
                    time = "";
                    dataPlan = "";
                } else {
                    time = getResources().getString(R.string.free);
                    dataPlan = "1";
                }
                // Each flow plan accepts two codes and stores one canonical code. For example,
                // V2001 is saved as V2011 and shown with INDENT_T_2G's flow and the no-expiry
                // label.
                if (plan != null) {
                    if (plan.equals("V2011") || plan.equals("V2001")) {
                        editor.putString("plan", "V2011");
                        dataPlan = Param.INDENT_T_2G.flow + "";
                        time = getResources().getString(R.string.no_expirys);
                    } else if (plan.equals("V2012") || plan.equals("V2002")) {
                        editor.putString("plan", "V2012");
                        dataPlan = Param.INDENT_T_8G.flow + "";
                        time = getResources().getString(R.string.no_expirys);
                    } else if (plan.equals("V2013") || plan.equals("V2003")) {
                        editor.putString("plan", "V2013");
                        dataPlan = Param.INDENT_T_20G.flow + "";
                        time = getResources().getString(R.string.no_expirys);
                    }
                }
                // Limit plans map the same way, but they replace the shown plan only when their
                // counter is non-zero, so a limit plan with an empty counter leaves the flow plan
                // on screen.
                if (limit_plan != null) {
                    if (limit_plan.equals("V1011") || limit_plan.equals("V1001")) {
                        editor.putString("limit_plan", "V1011");
                        if (limit_used_data != 0) {
                            dataPlan = Param.INDENT_T_LIMIT_2G.flow + "";
                            time = getResources().getString(R.string.monthlys);
                        }
                    } else if (limit_plan.equals("V1014") || limit_plan.equals("V1004")) {
                        editor.putString("limit_plan", "V1014");
                        if (limit_used_data != 0) {
                            dataPlan = Param.INDENT_T_LIMIT_8G.flow + "";
                            time = getResources().getString(R.string.monthlys);
                        }
                    } else if (limit_plan.equals("V1015") || limit_plan.equals("V1005")) {
                        editor.putString("limit_plan", "V1015");
                        if (limit_used_data != 0) {
                            dataPlan = Param.INDENT_T_LIMIT_20G.flow + "";
                            time = getResources().getString(R.string.monthlys);
                        }
                    }
                    // The limit date counts until 23:59:59 of that day, and limit_plan_state
                    // becomes false once that moment has passed.
                    String time_limit = limit_time + " 23:59:59";
                    long boughtTime = System.currentTimeMillis();
                    try {
                        boughtTime = TimeUtils.stringToLong(time_limit, formatType);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (boughtTime < System.currentTimeMillis()) {
                        editor.putBoolean("limit_plan_state", false);
                    } else {
                        editor.putBoolean("limit_plan_state", true);
                    }
                }
                // Any plan amount on screen is labelled GB; otherwise the no-plan label set at the
                // start stays.
                if (!dataPlan.equals("")) {
                    dataUnit = "GB";
                }
                long data, used;
                // With a positive total, used is the total minus both counters. A zero or negative
                // total shows nothing used and a rate of 0.
                if (all_data > 0) {
                    data = all_data;
                    used = all_data - (limit_used_data + used_data);
                } else {
                    data = 0;
                    used = 0;
                }
                double usedValue = Double.longBitsToDouble(used);
                double dataValue = Double.longBitsToDouble(data);
                int rate = 0;
                if (data != 0) {
                    rate = (int) (100 * (usedValue / dataValue));
                }
                // Bytes become MB by dividing by 1024 twice. Above 1000 MB the value moves to GB,
                // rounded half up to 0, 1 or 2 decimals for values of at least 100, at least 10,
                // or less. For example, 1,610,612,736 bytes is 1536 MB, which becomes 1.5 GB. Up
                // to 1000 MB, whole MB are shown through integer division, so 524,288,000 bytes
                // gives 500. Zero or negative stays 0 MB.
                double res_us = used;
                res_us = res_us / 1024 / 1024;
                String res_usedData = "0";
                String UNIT = "MB";
                if (res_us > 0) {
                    if (res_us > 1000) {
                        res_us = res_us / 1024;
                        BigDecimal b;
                        if (res_us >= 100) {
                            b = new BigDecimal(res_us);
                            res_us = b.setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue();
                        } else if (res_us >= 10) {
                            b = new BigDecimal(res_us);
                            res_us = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        } else {
                            b = new BigDecimal(res_us);
                            res_us = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        }
                        res_usedData = String.valueOf(res_us);
                        UNIT = "GB";
                    } else {
                        used = used / 1024;
                        used = used / 1024;
                        res_usedData = String.valueOf(used);
                        UNIT = "MB";
                    }
                }
                // The flow preference is 0MB when a plan exists but the counter is zero, empty
                // when there is no plan, and otherwise the counter as whole MB, or above 1000 MB
                // as GB with two decimals. hasFlow and plan_state record whether the counter is
                // non-zero.
                if (used_data == 0) {
                    hasFlow = false;
                    if (plan != null) {
                        String flow = "0MB";
                        editor.putString("flow", flow);
                        editor.putBoolean("plan_state", false);
                    } else {
                        String flow = "";
                        editor.putString("flow", flow);
                        editor.putBoolean("plan_state", false);
                    }
                } else {
                    hasFlow = true;
                    double use = used_data;
                    use = use / 1024 / 1024;
                    if (use > 0) {
                        if (use > 1000) {
                            BigDecimal b = new BigDecimal(use / 1024);
                            use = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            String flow = use + "GB";
                            editor.putString("flow", flow);

                        } else {
                            String flow = used_data / 1024 / 1024 + "MB";
                            editor.putString("flow", flow);
                        }
                    }
                    editor.putBoolean("plan_state", true);
                }
                // limit_flow is formatted the same way and sets hasLimitFlow, but no state flag is
                // written here.
                if (limit_used_data == 0) {
                    hasLimitFlow = false;
                    if (limit_plan != null) {
                        String limit_flow = "0MB";
                        editor.putString("limit_flow", limit_flow);
                    } else {
                        String limit_flow = "";
                        editor.putString("limit_flow", limit_flow);
                    }
                } else {
                    hasLimitFlow = true;
                    double use = limit_used_data;
                    use = use / 1024 / 1024;
                    if (use > 0) {
                        if (use > 1000) {
                            BigDecimal b = new BigDecimal(use / 1024);
                            use = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            String limit_flow = use + "GB";
                            editor.putString("limit_flow", limit_flow);
                        } else {
                            String limit_flow = limit_used_data / 1024 / 1024 + "MB";
                            editor.putString("limit_flow", limit_flow);
                        }

                    }
                }
                // timeout is true unless limit_time plus 23:59:59 parses to a moment still ahead.
                // A failed parse leaves deadline at 0, which counts as timed out, and a null
                // limit_time yields text starting with null, which takes the same path.
                String limit = limit_time + " 23:59:59";
                long deadline = 0;
                try {
                    deadline = TimeUtils.stringToLong(limit, formatType);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (deadline != 0 && deadline > System.currentTimeMillis()) {
                    timeout = false;
                } else {
                    timeout = true;
                }

                // All preference writes are committed together before the view message is posted.
                editor.putString("time", limit_time);
                editor.putString("yearly", yearly_time);
                editor.commit();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt(MSG_RATE, rate);
                bundle.putString(MSG_USEDDATA, res_usedData);
                bundle.putString(MSG_UNIT, UNIT);
                bundle.putString(MSG_DATAPLAN, dataPlan);
                bundle.putString(MSG_DATAUNIT, dataUnit);
                bundle.putString(MSG_TIME, time);
                msg.setData(bundle);
                msg.what = MSG_UPDATEDATAVIEW;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Applies the figures to the ring and labels and hides the loading overlay. It also marks both
     * data steps done so that connect may proceed, and re-enables clicks.
     */
    private void updateDataView(int rate, String res_usedData, String UNIT, String dataPlan, String dataUnit, String time) {
        progressBar.setMax(100);
        progressBar.setProgress(rate);
        progressBar.setUsed_data(String.valueOf(res_usedData));
        progressBar.setData_unit(UNIT);
        textView_dataPlan.setText(dataPlan);
        textView_GB.setText(dataUnit);
        textView_time.setText(time);
        textView_dataPlan.invalidate();// 更新信息
        textView_GB.invalidate();
        textView_time.invalidate();
        progressBar.invalidate();

        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
        updateData = true;
        updateFlow = true;
        setClick(true);
    }

    /**
     * Downloads the config file into the app's storage path when the server version is newer than
     * the saved one or the file is missing. The saved version is raised only after a download
     * succeeds.
     */
    private void getConfigVersion() {
        NetworkManager.getConfig(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String result = response.body().string();
                Log.i("getConfigVersion", response.toString());
                Log.i("getConfigVersion", result);
                JSONObject jsonObject = new JSONObject(result);
                int resultID = jsonObject.getInt("result");
                if (resultID == Param.RESULT_SUCCESS) {
                    final int v = jsonObject.getInt("version");
                    String downloadURL = jsonObject.getString("download");
                    String configPath = StorageUtils.getPath(MainSSActivity.this) + "/config";
                    if (v > configVersion || !StorageUtils.checkFile(configPath)) {
                        // The old file is removed first, so a failed download leaves no config
                        // behind, and connect will then offer to download it again.
                        StorageUtils.deleteFile(StorageUtils.getPath(MainSSActivity.this) + "/config");
                        NetworkManager.downloadConfig(downloadURL, new FileCallBack(StorageUtils.getPath(MainSSActivity.this), "config") {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Log.i("downloadConfig error", e.toString());
                                StorageUtils.deleteFile(StorageUtils.getPath(MainSSActivity.this) + "/config");
                                if (progressLayout.getVisibility() == View.VISIBLE) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                setClick(true);

                                LayoutInflater inflater = getLayoutInflater();
                                View view = inflater.inflate(R.layout.toast_layout,
                                        (ViewGroup) findViewById(R.id.toastlayout_layout));
                                TextView text = (TextView) view.findViewById(R.id.toastlayout_content);
                                text.setText(getResources().getString(R.string.download_fail_tip));
                                Toast toast = new Toast(getApplicationContext());
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.setView(view);
                                toast.show();
                            }

                            @Override
                            public void onResponse(File file, int i) {
                                Log.i("downloadConfig", "success");
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("config_version", v);
                                editor.commit();

                                // The overlay is visible only when the download was started from
                                // connect's re-download dialog, so the success toast appears only
                                // then.
                                if (progressLayout.getVisibility() == View.VISIBLE) {
                                    progressLayout.setVisibility(View.GONE);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View view = inflater.inflate(R.layout.toast_layout,
                                            (ViewGroup) findViewById(R.id.toastlayout_layout));
                                    TextView text = (TextView) view.findViewById(R.id.toastlayout_content);
                                    text.setText(getResources().getString(R.string.download_success_tip));
                                    Toast toast = new Toast(getApplicationContext());
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setView(view);
                                    toast.show();
                                }
                                setClick(true);

                            }
                        });
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("downloadConfig error", e.toString());
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    progressLayout.setVisibility(View.GONE);
                }
                setClick(true);

                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.toast_layout,
                        (ViewGroup) findViewById(R.id.toastlayout_layout));
                TextView text = (TextView) view.findViewById(R.id.toastlayout_content);
                text.setText(getResources().getString(R.string.download_fail_tip));
                Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Runs the same version check for the disallowapp file, but without a missing-file test: it
     * downloads only when the server version is higher than the saved one. A failed download
     * deletes the partial file and keeps the old version number.
     */
    private void getDisallowVersion() {
        NetworkManager.getDisallow(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String result = response.body().string();
                Log.i("getDisallowVersion", result);
                JSONObject jsonObject = new JSONObject(result);
                int resultID = jsonObject.getInt("result");
                if (resultID == Param.RESULT_SUCCESS) {
                    final int v = jsonObject.getInt("version");
                    String downloadURL = jsonObject.getString("download");
                    if (v > disallowVersion) {
                        NetworkManager.downloadDisApp(downloadURL, new FileCallBack(StorageUtils.getPath(MainSSActivity.this), "disallowapp") {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                Log.i("downloadDisApp error", e.toString());
                                StorageUtils.deleteFile(StorageUtils.getPath(MainSSActivity.this) + "/disallowapp");
                            }

                            @Override
                            public void onResponse(File file, int i) {
                                Log.i("downloadDisApp", file.toString());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("disallow_version", v);
                                editor.commit();
                            }
                        });
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("getDisallow error", e.toString());
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    boolean isValidUrl(String url) {
        try {
            if (url == null || url.isEmpty())
                return false;

            if (url.startsWith("ss://")) {
                return true;
            }

            Uri uri = Uri.parse(url);
            if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
                return false;
            }

            String domain = uri.getHost();
            return domain != null;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Receives the service's running state. When running, it starts the animation and both timers;
     * the while loop runs once because it clears download, so the GIF list is fetched only on the
     * first running report. When stopped, it reverts the switch and cancels both timers.
     */
    LocalVpnService.onStatusChangedListener onStatusChangedListener = new LocalVpnService.onStatusChangedListener() {
        @Override
        public void onStatusChanged(String status, Boolean isRunning) {
            if (isRunning) {
                if (!vpnState) {
                    switchView.toggleSwitch(true);
                    vpnState = true;
                }
                gifDrawable.setSpeed(.6f);
                gifDrawable.start();
                timer.start();
                updateFlowTimer.start();
                while (download) {
                    downloadGif();
                    download = false;
                }
            } else {
                if (vpnState) {
                    switchView.toggleSwitch(false);
                    vpnState = false;
                }
                gifDrawable.stop();
                timer.cancel();
                updateFlowTimer.cancel();
            }

            onLogReceived(status);
        }

        @Override
        public void onLogReceived(String logString) {

        }
    };

    /**
     * Applies the same handling as the listener field, for calls made on the activity itself.
     */
    @Override
    public void onStatusChanged(String status, Boolean isRunning) {
        if (isRunning) {
            if (!vpnState) {
                switchView.toggleSwitch(true);
                vpnState = true;
            }
            gifDrawable.setSpeed(.6f);
            gifDrawable.start();
            timer.start();
            updateFlowTimer.start();
            while (download) {
                downloadGif();
                download = false;
            }
        } else {
            if (vpnState) {
                switchView.toggleSwitch(false);
                vpnState = false;
            }
            gifDrawable.stop();
            timer.cancel();
            updateFlowTimer.cancel();
        }

        onLogReceived(status);
    }

    private void startVPNService() {
        ProxyUrl = "ss://" + mMethod + ":" + mCookie + "@" + mNode + ":" + mPort;

        if (!isValidUrl(ProxyUrl)) {
            return;
        }

        LocalVpnService.ProxyUrl = ProxyUrl;
        this.startService(new Intent(this, LocalVpnService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A granted VPN consent starts the service. A refused one reverts the switch and animation
        // unless the service is already running.
        if (requestCode == START_VPN_SERVICE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                startVPNService();
            } else {
                if (!LocalVpnService.IsRunning) {
                    if (vpnState) {
                        switchView.toggleSwitch(false);
                        vpnState = false;
                    }
                    if (gifDrawable.isRunning()) {
                        gifDrawable.stop();
                    }
                }
                onLogReceived("canceled.");
            }
            return;
        } else if (requestCode == REQUEST_CODE_PAYMENT) {
            // A completed PayPal payment is saved as pending (paypal_result, with limit_plan as
            // paypal_plan) before it is reported, and cleared once the server accepts it or says
            // it was already handled. Cancelled and invalid-extras results both show the failure
            // toast.
            if (resultCode == RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                paySuccess();
                if (confirm != null) {
                    try {
                        JSONObject jsonObject = confirm.toJSONObject();
                        if (jsonObject != null) {
                            JSONObject p = jsonObject.getJSONObject("response");
                            String id = p.getString("id");
                            p.getString("state");
                            String date_time = TimeUtils.getTime(System.currentTimeMillis());
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("paypal_result", id);
                            editor.putString("paypal_plan", limit_plan);
                            editor.commit();
                            NetworkManager.updatePaypalResult(mEmail, mCookie, id, limit_plan, date_time, new Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response, int i) throws Exception {
                                    Log.i("updatePaypalResult", response.toString());
                                    String result = response.body().string();
                                    JSONObject jsonObject = new JSONObject(result);
                                    int resultID = jsonObject.getInt("result");
                                    if (resultID == Param.RESULT_SUCCESS) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("paypal_result", null);
                                        editor.putString("paypal_plan", null);
                                        editor.commit();
                                    } else if (resultID == Param.RESULT_ORDER_HANDLED) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("paypal_result", null);
                                        editor.putString("paypal_plan", null);
                                        editor.commit();
                                    }
                                    return null;
                                }

                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    Log.i("updatePaypal error", e.toString());
                                }

                                @Override
                                public void onResponse(Object o, int i) {

                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                payFail();
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                payFail();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decides whether the switch may start the VPN. Every path that does not start it turns the
     * switch and animation back off.
     */
    private void connect() {
        int state = NetworkUtils.checkNetworkState(this);
        // 5001: no network available
        if (state == Param.NETWORK_STATE_NO) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) findViewById(R.id.toastlayout_layout));
            TextView text = (TextView) view.findViewById(R.id.toastlayout_content);
            text.setText(R.string.no_network_connection);
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();

            if (vpnState) {
                switchView.toggleSwitch(false);
                vpnState = false;
            }
            if (gifDrawable.isRunning()) {
                gifDrawable.stop();
            }
            return;
        }

        // Before any usage or failure result has arrived, the loading overlay shows and the switch
        // is reset, so the user toggles again once data arrives.
        if (!updateData) {
            textView_load.setText(getResources().getString(R.string.retrieving));
            progressLayout.setVisibility(View.VISIBLE);
            if (vpnState) {
                switchView.toggleSwitch(false);
                vpnState = false;
            }
            if (gifDrawable.isRunning()) {
                gifDrawable.stop();
            }
        } else {
            // Both the connection parameters and a shown usage figure are needed; without them the
            // can't-connect dialog appears.
            if (updateFlow && updateApi) {
                // With both counters at zero, no connection is made. Expiry dates that are set and
                // not 0000-00-00 are compared at 23:59:59 of that day. The expired title shows
                // only when both the yearly and the limit dates have passed; otherwise the
                // no-more-data title shows.
                if (limit_used_data == 0 && used_data == 0) {
                    boolean date_over = false;
                    boolean date_limit = false;
                    if (yearly_time != null && !yearly_time.equals("") && !yearly_time.equals("0000-00-00")) {
                        String time_yearly = yearly_time + " 23:59:59";
                        long boughtTime = System.currentTimeMillis();
                        try {
                            boughtTime = TimeUtils.stringToLong(time_yearly, formatType);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (boughtTime < System.currentTimeMillis()) {
                            date_over = true;
                        }
                    }
                    if (limit_time != null && !limit_time.equals("") && !limit_time.equals("0000-00-00")) {
                        String time_limit = limit_time + " 23:59:59";
                        long boughtTime = System.currentTimeMillis();
                        try {
                            boughtTime = TimeUtils.stringToLong(time_limit, formatType);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (boughtTime < System.currentTimeMillis()) {
                            date_limit = true;
                        }
                    }

                    if (date_over && date_limit) {
                        new AlertDialog(MainSSActivity.this).builder().setTitle(getResources().getString(R.string.the_data_has_expired))
                                .setPositiveButton(getResources().getString(R.string.buy), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent buyMore = new Intent();
                                        buyMore.setClass(MainSSActivity.this, ShopActivity.class);
                                        startActivity(buyMore);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    } else {
                        new AlertDialog(MainSSActivity.this).builder().setTitle(getResources().getString(R.string.no_more_data))
                                .setPositiveButton(getResources().getString(R.string.buy), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent buyMore = new Intent();
                                        buyMore.setClass(MainSSActivity.this, ShopActivity.class);
                                        startActivity(buyMore);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                    if (vpnState) {
                        switchView.toggleSwitch(false);
                        vpnState = false;
                    }
                    if (gifDrawable.isRunning()) {
                        gifDrawable.stop();
                    }
                } else {
                    // A missing config file blocks the connection and offers to download it again
                    // through getConfigVersion, with the overlay showing.
                    String configPath = StorageUtils.getPath(MainSSActivity.this) + "/config";
                    if (!StorageUtils.checkFile(configPath)) {
                        if (vpnState) {
                            switchView.toggleSwitch(false);
                            vpnState = false;
                        }
                        if (gifDrawable.isRunning()) {
                            gifDrawable.stop();
                        }
                        new AlertDialog(this).builder()
                                .setTitle(getResources().getString(R.string.re_download_tip))
                                .setPositiveButton(getResources().getString(R.string.download), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        textView_load.setText(getResources().getString(R.string.download_ing));
                                        progressLayout.setVisibility(View.VISIBLE);
                                        getConfigVersion();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    } else {
                        ProxyUrl = "ss://" + mMethod + ":" + mCookie + "@" + mNode + ":" + mPort;
                        // Non-global mode is selected before starting. LocalVpnService.prepare
                        // returning null means consent was already given, so the service starts at
                        // once; otherwise the consent screen opens and onActivityResult takes
                        // over.
                        ProxyConfig.Instance.globalMode = false;
                        LocalVpnService.ProxyUrl = ProxyUrl;
                        Intent intent = LocalVpnService.prepare(MainSSActivity.this);
                        if (intent == null) {
                            startService(new Intent(MainSSActivity.this, LocalVpnService.class));
                        } else {
                            startActivityForResult(intent, START_VPN_SERVICE_REQUEST_CODE);
                        }
                    }
                }
            } else {
                showCantConnect();
                if (vpnState) {
                    switchView.toggleSwitch(false);
                    vpnState = false;
                }
                if (gifDrawable.isRunning()) {
                    gifDrawable.stop();
                }
            }
        }
    }

    /**
     * Only clears LocalVpnService.IsRunning; no service is stopped from this method.
     */
    private void disconnect() {
        LocalVpnService.IsRunning = false;
    }

    /**
     * Requests the storage permissions with code 6001 and returns when both are denied. Otherwise
     * it fetches the GIF entries into links and pcodes and starts the download chain at slot 0.
     */
    private void downloadGif() {
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    6001);
            return;
        }
        NetworkManager.getGifAddress(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                Log.i("getGifAddress", response.toString());
                String result = response.body().string();
                Log.i("getGifAddress", result);
                JSONObject jsonObject = new JSONObject(result);
                int resultID = jsonObject.getInt("result");
                if (resultID == Param.RESULT_SUCCESS) {
                    JSONArray jsonArray = jsonObject.getJSONArray("info");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                            links[j] = jsonObject1.getString("location");
                            pcodes[j] = jsonObject1.getString("Pcode");
                        }
                        if (links.length > 0 && pcodes.length > 0) {
                            down(0);
                        }
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("getGifAddress error", e.toString());
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Three slots filled by downloadGif and walked in order by down.
     */
    private String[] links = new String[3];
    private String[] pcodes = new String[3];

    /**
     * Handles one slot, then moves to the next, so files download one after another, and each
     * download continues the chain from its callback. Names that are not plain file names are
     * skipped. A file already on disk is registered only if its code is not yet listed. A failed
     * download deletes the partial file and moves on.
     */
    private void down(final int index) {

        if (index >= 3) {
            return;
        } else {
            String link = links[index];
            final String pcode = pcodes[index];
            if (!isPlainFileName(pcode + ".gif")) {
                down(index + 1);
                return;
            }
            String path = StorageUtils.getPath(MainSSActivity.this) + "/" + pcode + ".gif";
            if (StorageUtils.checkFile(path)) {
                GifInfo gifInfo = new GifInfo(pcode + ".gif", pcode, link, StorageUtils.getPath(MainSSActivity.this) + "/" + pcode + ".gif", "state_gif_ye");
                boolean listed = false;
                for (GifInfo info : gifLists) {
                    if (info.code != null) {
                        if (info.code.equals(gifInfo.code)) {
                            listed = true;
                            break;

                        }
                    }
                }
                if (!listed) {
                    gifManager.addGifInfo(gifInfo);
                    gifLists = (ArrayList<GifInfo>) gifManager.buildGifInfo();
                }
                down(index + 1);
            } else {
                NetworkManager.downloadGif("http://" + link, new FileCallBack(StorageUtils.getPath(MainSSActivity.this), pcode + ".gif") {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.i("downloadGif error", e.toString());
                        StorageUtils.deleteFile(StorageUtils.getPath(MainSSActivity.this) + "/" + pcode + ".gif");
                        down(index + 1);
                    }

                    @Override
                    public void onResponse(File file, int i) {
                        Log.i("downloadGif", "success");
                        GifInfo gifInfo = new GifInfo(pcode + ".gif", pcode, link, file.getPath(), "state_gif_ye");
                        gifManager.addGifInfo(gifInfo);
                        gifLists = (ArrayList<GifInfo>) gifManager.buildGifInfo();
                        down(index + 1);
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                    }
                });
            }
        }
    }

    /**
     * Accepts only a bare name. "." and ".." are rejected, as is any backslash, and a name
     * containing a separator fails because File.getName differs from it: a/b.gif gives b.gif.
     */
    private boolean isPlainFileName(String name) {
        return name != null && !name.equals(".") && !name.equals("..")
                && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
    }

    /**
     * Fills gifNums with 0 to size-1, then swaps each slot with a randomly chosen one; for size 3
     * the array starts as 0,1,2 and may end as 2,0,1.
     */
    private void randomList(int size) {
        gifNums = new int[size];
        for (int j = 0; j < size; j++) {
            gifNums[j] = j;
        }
        for (int j = 0; j < size; j++) {
            int iRand = new Random().nextInt(size);
            int tmp = gifNums[j];
            gifNums[j] = gifNums[iRand];
            gifNums[iRand] = tmp;
        }
        for (int i = 0; i < size; i++) {
            Log.i("s list:", i + ":" + gifNums[i]);
        }
    }

    /**
     * Picks a random GIF other than the last one. Draws 0 to 3 map to the bundled gif_1 to gif_4,
     * and higher draws map to downloaded entries. With two downloads, max is 6: a draw of 4
     * becomes 5 and loads gifLists entry 0, and a draw of 5 loads entry 1.
     */
    private void changeGif() {
        Random random = new Random();
        int max = gifLists.size() + 4;
        int ranGif;
        do {
            ranGif = random.nextInt(max);
            Log.i("Random", "Random:" + ranGif);
        } while (ranGif == lastGifNum);

        lastGifNum = ranGif;

        int rid;
        ranGif += 1;
        if (ranGif <= 4) {
            switch (ranGif) {
                case 1:
                    rid = R.drawable.gif_1;
                    break;
                case 2:
                    rid = R.drawable.gif_2;
                    break;
                case 3:
                    rid = R.drawable.gif_3;
                    break;
                case 4:
                    rid = R.drawable.gif_4;
                    break;
                default:
                    rid = R.drawable.gif_1;
                    break;
            }
            gifImageView.setImageResource(rid);
            gifDrawable = (GifDrawable) gifImageView.getDrawable();
        } else {
            // A downloaded entry whose file is gone is removed from the manager, and the pick is
            // repeated with the shorter list.
            GifInfo info = gifLists.get(ranGif - 5);
            if (StorageUtils.checkFile(info.path)) {
                gifImageView.setImageResource(R.drawable.gif_1);
                try {
                    gifDrawable = new GifDrawable(info.path);
                    gifImageView.setImageDrawable(gifDrawable);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                gifManager.deleteGifInfo(info);
                gifLists = (ArrayList<GifInfo>) gifManager.buildGifInfo();
                changeGif();
            }
        }
        // The chosen animation restarts at 0.6 speed, the same speed used everywhere else the GIF
        // starts.
        gifDrawable.reset();
        gifDrawable.setSpeed(0.6f);
        gifDrawable.start();// 从头开始播放；
        gifDrawable.getDuration();
    }

    /**
     * Stores under subject whether the server reports a subscription. The text null, which
     * org.json returns for a JSON null, counts as none. Non-success results leave the preference
     * unchanged.
     */
    private void checkMonthly() {
        NetworkManager.checkMonthly(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                Log.i("checkMonthly", response.toString());
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                int resultID = jsonObject.getInt("result");
                if (resultID == Param.RESULT_SUCCESS) {
                    String subject = jsonObject.getString("subject");
                    SharedPreferences.Editor editor = prefs.edit();
                    if (subject != null) {
                        if (!subject.equals("null")) {
                            // monthly
                            editor.putBoolean("subject",true);
                        } else {
                            // not monthly
                            editor.putBoolean("subject",false);
                        }
                        editor.commit();
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("checkMonthly error", e.toString());
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Maps the subscription status to the stripe sub and stripe sub fail tip preferences. For a
     * failed subscription the toast shows only if the tip flag was false, and the flag then stays
     * true until another status clears it. Unknown codes commit no change.
     */
    private void checkStripeSub() {
        NetworkManager.getStripeSubStatus(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String result = response.body().string();
                Log.i("checkStripeSub", result);
                JSONObject jsonObject = new JSONObject(result);
                int resultID = jsonObject.getInt("result");
                SharedPreferences.Editor editor = prefs.edit();
                switch (resultID) {
                    case Param.RESULT_SUCCESS:
                        editor.putBoolean("stripe sub fail tip", false);
                        editor.putBoolean("stripe sub", false);
                        break;
                    case Param.RESULT_SUBING:
                        editor.putBoolean("stripe sub fail tip", false);
                        editor.putBoolean("stripe sub", true);
                        break;
                    case Param.RESULT_SUB_FAIL:
                        boolean tip = prefs.getBoolean("stripe sub fail tip",false);
                        if (!tip) {
                            // The toast is posted with runOnUiThread because it must be shown on
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LayoutInflater inflater = getLayoutInflater();
                                    View view = inflater.inflate(R.layout.toast_layout,
                                            (ViewGroup) findViewById(R.id.toastlayout_layout));
                                    TextView text = (TextView) view.findViewById(R.id.toastlayout_content);
                                    text.setText(getResources().getString(R.string.sub_cancel_tip));
                                    Toast toast = new Toast(getApplicationContext());
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setView(view);
                                    toast.show();
                                }
                            });
                        }
                        editor.putBoolean("stripe sub fail tip", true);
                        editor.putBoolean("stripe sub", false);
                        break;
                    case Param.RESULT_SUB_CANCEL:
                        editor.putBoolean("stripe sub fail tip", false);
                        editor.putBoolean("stripe sub", false);
                        break;
                }
                editor.commit();
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("checkStripeSub error", e.toString());
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Writes the same subject preference as checkMonthly, without logging.
     */
    private void checkNextOrder() {
        NetworkManager.checkMonthly(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                int resultID = jsonObject.getInt("result");
                if (resultID == Param.RESULT_SUCCESS) {
                    String subject = jsonObject.getString("subject");
                    SharedPreferences.Editor editor = prefs.edit();
                    if (subject != null) {
                        if (!subject.equals("null")) {
                            // 已购买 下个monthly订阅
                            editor.putBoolean("subject",true);
                        } else {
                            // 未购买 下个monthly订阅
                            editor.putBoolean("subject",false);
                        }
                        editor.commit();
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Returns true when there is no network, after showing the offline toast; callers treat true
     * as offline.
     */
    private boolean checkNetwork() {
        int state = NetworkUtils.checkNetworkState(MainSSActivity.this);
        // 5001: no network available
        if (state == Param.NETWORK_STATE_NO) {
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) findViewById(R.id.toastlayout_layout));
            TextView text = (TextView) view.findViewById(R.id.toastlayout_content);
            text.setText(R.string.no_network_connection);
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the device's region and decodes the body with DecodeUtil. ipRegion becomes 2 when
     * Province.checkProvince returns 1 and 1 otherwise; an empty region keeps the old value. The
     * can't-connect dialog is posted whether the lookup succeeds or fails.
     */
    private void checkIP() {
        NetworkManager.getIPLocation(new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String result = response.body().string();
                result = DecodeUtil.decode(result);
                Log.i("result", result);
                JSONObject jsonObject = new JSONObject(result);
                String regionName = jsonObject.getString("regionName");
                if (regionName != null && !regionName.equals("")) {
                    if (Province.checkProvince(regionName) == 1) {
                        ipRegion = 2;
                    } else {
                        ipRegion = 1;
                    }
                }
                Message msg = new Message();
                msg.what = MSG_SHOWCANTCONNECT;
                handler.sendMessage(msg);
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("getIPLocation error", e.toString());
                Message msg = new Message();
                msg.what = MSG_SHOWCANTCONNECT;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    @Override
    public void onLogReceived(String s) {

    }

    /**
     * Resends payment records that were saved before earlier reports, using the same
     * position-based parsing as the SDK_PAY_FLAG case. Each record is cleared only when the server
     * accepts it or says the order was already handled, so it is retried on every onRestart until
     * then.
     */
    private void checkPayment() {
        String alipayResult = prefs.getString("alipay_result", null);
        String paypalResult = prefs.getString("paypal_result", null);
        String alipayPlan = prefs.getString("alipay_plan", null);
        String paypalPlan = prefs.getString("paypal_plan", null);
        if (alipayResult != null && alipayPlan != null) {
            String signPart = alipayResult.substring(alipayResult.indexOf("sign=\""));
            String signature = signPart.substring(6, signPart.length() - 1);
            String signedContent = alipayResult.substring(0, alipayResult.indexOf("&sign_type="));
            String sellerID = alipayResult.substring(9, alipayResult.indexOf("\"&seller_id"));
            String tradeNoPart = alipayResult.substring(alipayResult.indexOf("out_trade_no=\""), alipayResult.indexOf("\"&subject="));

            String trade_no = tradeNoPart.substring(14, tradeNoPart.length());
            String date_time = TimeUtils.getTime(System.currentTimeMillis());
            NetworkManager.updateAlipayResult(mEmail, mCookie, sellerID, signature, signedContent, trade_no, date_time, alipayPlan, new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int i) throws Exception {
                    Log.i("updateAlipayResult", response.toString());
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    int resultID = jsonObject.getInt("result");
                    if (resultID == Param.RESULT_SUCCESS) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("alipay_result", null);
                        editor.putString("alipay_plan", null);
                        editor.commit();
                    } else if (resultID == Param.RESULT_ORDER_HANDLED) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("alipay_result", null);
                        editor.putString("alipay_plan", null);
                        editor.commit();
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int i) {
                    Log.i("updateAlipay onError", e.toString());
                }

                @Override
                public void onResponse(Object o, int i) {

                }
            });
        }
        if (paypalResult != null && paypalPlan != null) {
            String date_time = TimeUtils.getTime(System.currentTimeMillis());
            NetworkManager.updatePaypalResult(mEmail, mCookie, paypalResult, paypalPlan, date_time, new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int i) throws Exception {
                    Log.i("updatePaypalResult", response.toString());
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    int resultID = jsonObject.getInt("result");
                    if (resultID == Param.RESULT_SUCCESS) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("paypal_result", null);
                        editor.putString("paypal_plan", null);
                        editor.commit();
                    } else if (resultID == Param.RESULT_ORDER_HANDLED) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("paypal_result", null);
                        editor.putString("paypal_plan", null);
                        editor.commit();
                    }
                    return null;
                }

                @Override
                public void onError(Call call, Exception e, int i) {
                    Log.i("updatePaypal error", e.toString());
                }

                @Override
                public void onResponse(Object o, int i) {

                }
            });
        }

    }

    /**
     * Optional and forced updates become MSG_ALERTUPDATE, with Constraint false or true. No new
     * version, or a failed request, posts MSG_ALERTMSG so that queued messages show. Any other
     * code posts nothing and leaves isShowUpdate false.
     */
    private void checkVersion() {
        Log.i("getAppVersion", deviceID);
        Log.i("getAppVersion", appVersion);
        NetworkManager.getAppVersion(deviceID, appVersion, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String result = response.body().string();
                Log.i("getAppVersion",result);
                JSONObject jsonObject = new JSONObject(result);
                int resultID = jsonObject.getInt("result");
                // 2007: no update available, 2000: optional update, 2008: forced update
                if (resultID != Param.RESULT_NO_NEW_VERSION) {
                    Message msg = new Message();
                    msg.what = MSG_ALERTUPDATE;
                    Bundle bundle = new Bundle();
                    bundle.putString("title",jsonObject.getString("title"));
                    bundle.putString("description",jsonObject.getString("description"));
                    bundle.putString("link",jsonObject.getString("link"));
                    if (resultID == Param.RESULT_SUCCESS) {
                        bundle.putBoolean("Constraint",false);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else if (resultID == Param.RESULT_HAS_NEW_VERSION) {
                        bundle.putBoolean("Constraint",true);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_ALERTMSG);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                handler.sendEmptyMessage(MSG_ALERTMSG);
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Appends server messages to the queue. They show now only if the version step has finished;
     * otherwise the update dialog's buttons show them later.
     */
    private void getMessage() {
        NetworkManager.getMessage(mEmail, deviceID, appVersion, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String result = response.body().string();
                Log.i("getMessage", result);
                JSONObject jsonObject = new JSONObject(result);
                int resultCode = jsonObject.getInt("result");
                if (resultCode == Param.RESULT_SUCCESS) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(j);
                        int id = jsonObject1.getInt("ID");
                        String title = jsonObject1.getString("title");
                        String content = jsonObject1.getString("content");
                        String url = jsonObject1.getString("link");
                        msgEntities.add(new MsgEntity(id, title, content, url));
                        Log.i("getMessage", title);
                        Log.i("getMessage", content);
                        Log.i("getMessage", url);
                    }
                    if (isShowUpdate) {
                        Message msg = new Message();
                        msg.what = MSG_ALERTMSG;
                        handler.sendMessage(msg);
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {

            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Shows the head of the queue. Each button removes it and calls showMessage again, so messages
     * appear one at a time until the queue is empty, and extra calls return while a dialog is
     * open.
     */
    private void showMessage() {
        Log.i("showMessage", "1");
        if (isShowing) {
            return;
        }
        if (msgEntities.size() > 0) {
            Log.i("showMessage", "2");
            final MsgEntity msgEntity = msgEntities.get(0);
            Log.i("showMessage", msgEntity.title);
            Log.i("showMessage", msgEntity.content);
            // Messages without a link offer only Cancel. Linked ones also offer Open, which passes
            // the link as web_url to WebviewActivity.
            if (msgEntity.link == null || msgEntity.link.equals("")) {
                Log.i("showMessage", "4");
                isShowing = true;
                new AlertDialog(this).builder()
                        .setTitle(msgEntity.title)
                        .setMsg(msgEntity.content)
                        .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                msgEntities.remove(0);
                                isShowing = false;
                                showMessage();
                            }
                        }).show();
            } else {
                Log.i("showMessage", "3");
                Log.i("showMessage", msgEntity.link);
                isShowing = true;
                new AlertDialog(this).builder()
                        .setTitle(msgEntity.title)
                        .setMsg(msgEntity.content)
                        .setPositiveButton(getResources().getString(R.string.open), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainSSActivity.this, WebviewActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("web_url", msgEntity.link);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                msgEntities.remove(0);
                                Log.i("showMessage",msgEntities.size()+"");
                                isShowing = false;
                                showMessage();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                msgEntities.remove(0);
                                isShowing = false;
                                showMessage();
                            }
                        }).show();
            }
        }
    }

    /**
     * True only when Play services report SUCCESS.
     */
    private boolean checkGooglePlayServices() {
        int checkGooglePlayServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (checkGooglePlayServices !=ConnectionResult.SUCCESS) {return false;}
        else {return true;}
    }

    private void gotoGooglePlay() {
        String url = "market://details?id=";
        String pkg = getPackageId();
        if (pkg == null) {
            pkg = "com.velritor.vpnz";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url + pkg));
        startActivity(intent );
    }

    /**
     * Returns null if the package lookup throws.
     */
    public String getPackageId() {
        String package_name = null;
        try {
            package_name = (this.getPackageManager().getPackageInfo(this.getPackageName(), 0).packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return package_name;
    }

    /**
     * Logs the event, then on a worker thread requests an order for the last chosen indent, V1011
     * by default. The order text is HTML-unescaped, payV2 runs on a further thread, and its result
     * reaches the handler as SDK_PAY_FLAG.
     */
    private void payByAlipay() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ShopActivity_PayByAlipay");
        bundle.putString(FirebaseAnalytics.Param.PRICE, limit_plan);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        final String mLastIndent = prefs.getString("last_indent", "V1011");

        Runnable getOrder = new Runnable() {


            @Override
            public void run() {

                NetworkManager.getAlipayOrder(mEmail, mCookie, mLastIndent, new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        Log.i("getAlipayOrder", response.toString());
                        String result = response.body().string();
                        final String orderInfo = String.valueOf(Html.fromHtml(new JSONObject(result).getString("result")));

                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(MainSSActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        // 必须异步调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        Log.i("getAlipayOrder error", e.toString());
                    }

                    @Override
                    public void onResponse(Object o, int i) {

                    }
                });
            }
        };

        Thread orderThread = new Thread(getOrder);
        orderThread.start();
    }

    /**
     * Fetches the PayPal client id from the token field, builds a live configuration, starts
     * PayPalService, then opens PaymentActivity for the last chosen indent. The outcome arrives in
     * onActivityResult under REQUEST_CODE_PAYMENT; non-success results and errors change nothing
     * on screen.
     */
    private void payByPaypal() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ShopActivity_PayByPaypal");
        bundle.putString(FirebaseAnalytics.Param.PRICE, limit_plan);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        NetworkManager.getPaypalClientId(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                Log.i("getPaypalClientId", response.toString());
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                int resultID = jsonObject.getInt("result");
                if (resultID == Param.RESULT_SUCCESS) {
                    String clientid = jsonObject.getString("token");
                    config = new PayPalConfiguration().environment(CONFIG_ENVIRONMENT).clientId(clientid);
                    Intent intent = new Intent(MainSSActivity.this, PayPalService.class);
                    intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                    startService(intent);

                    // start payment
                    if (config != null) {
                        PayPalPayment thingToBuy = getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE);
                        Intent intent2 = new Intent(MainSSActivity.this, PaymentActivity.class);

                        intent2.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

                        intent2.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                        startActivityForResult(intent2, REQUEST_CODE_PAYMENT);
                    }
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("getPaypalClientId error", e.toString());
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Maps last_indent (V2011 when unset) to an amount and subject charged in USD; an unknown code
     * returns null.
     */
    private PayPalPayment getThingToBuy(String paymentIntent) {
        String indent = prefs.getString("last_indent", "V2011");
        if (indent.equals("V2011")) {
            return new PayPalPayment(new BigDecimal(Param.INDENT_T_2G.amount), "USD", Param.INDENT_T_2G.subject, paymentIntent);
        } else if (indent.equals("V2012")) {
            return new PayPalPayment(new BigDecimal(Param.INDENT_T_8G.amount), "USD", Param.INDENT_T_8G.subject, paymentIntent);
        } else if (indent.equals("V2013")) {
            return new PayPalPayment(new BigDecimal(Param.INDENT_T_20G.amount), "USD", Param.INDENT_T_20G.subject, paymentIntent);
        } else if (indent.equals("V1011")) {
            return new PayPalPayment(new BigDecimal(Param.INDENT_T_LIMIT_2G.amount), "USD", Param.INDENT_T_LIMIT_2G.subject, paymentIntent);
        } else if (indent.equals("V1014")) {
            return new PayPalPayment(new BigDecimal(Param.INDENT_T_LIMIT_8G.amount), "USD", Param.INDENT_T_LIMIT_8G.subject, paymentIntent);
        } else if (indent.equals("V1015")) {
            return new PayPalPayment(new BigDecimal(Param.INDENT_T_LIMIT_20G.amount), "USD", Param.INDENT_T_LIMIT_20G.subject, paymentIntent);
        }
        return null;
    }

    /**
     * Shows the success toast, sets limit_plan_state to true at once, and refreshes usage so that
     * the screen reflects the purchase.
     */
    private void paySuccess() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toastlayout_layout));
        TextView text = (TextView) view.findViewById(R.id.toastlayout_content);
        text.setText(R.string.paid_success);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("limit_plan_state",true);
        editor.commit();
        getFlow();
    }

    /**
     * Shows the cancelled-payment toast; used for PayPal cancelled and invalid-extras results.
     */
    private void payFail() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toastlayout_layout));
        TextView text = (TextView) view.findViewById(R.id.toastlayout_content);
        text.setText(R.string.cancel_payment);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
