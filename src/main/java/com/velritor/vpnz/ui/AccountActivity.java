/*
 * Account screen that shows the signed-in email, the device ID, usage of the unlimited and monthly
 * data plans, the bound devices, and a link that cancels a Stripe subscription. onCreate binds the
 * views. initData then shows cached values from the default SharedPreferences and starts two
 * requests: the device list and the flow (usage) data. getFlow repeats the flow request on every
 * onRestart. Network callbacks do not touch views; they store results in fields and post a message
 * to handler, whose handleMessage updates the screen. updateData turns the stored usage and expiry
 * fields into text and writes plan_state and limit_plan_state back to preferences, and the result
 * of cancelSub also comes back through handler.
 */
package com.velritor.vpnz.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velritor.vpnz.R;
import com.velritor.vpnz.data.DeviceInfo;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.network.NetworkManager;
import com.velritor.vpnz.ui.adapter.ListDeviceAdapter;
import com.velritor.vpnz.ui.controls.AlertDialog;
import com.velritor.vpnz.utils.DeviceInfoUtils;
import com.velritor.vpnz.utils.Log;
import com.velritor.vpnz.utils.TimeUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity {

    private ImageView imageView_back, imageView_shop, imageView_shop_no;
    /**
     * Default shared preferences. initData reads them; getFlow, updateData and the cancel-success
     * branch of handler write to them.
     */
    private SharedPreferences prefs;
    /**
     * mDatas and mLimitDatas hold usage already formatted by changeData, and mTime and mlTime hold
     * the expiry dates of the unlimited and monthly plans. All four start from preferences and are
     * overwritten by the cached or fetched flow result.
     */
    private String mEmail, mTime, mDatas, mCookie, mlTime, mLimitDatas;
    private TextView textView_dataTime, textView_limitDataTime, textView_deviceBundle, textView_load;
    private TextView textView_email, textView_id, textView_data, textView_limitData, textView_sub_cancel;
    private ListView listView;
    private ListDeviceAdapter adapter;
    private ArrayList<DeviceInfo> list;
    private FirebaseAnalytics mFirebaseAnalytics;
    // 日期格式
    private String formatType = "yyyy-MM-dd hh:mm:ss";
    /**
     * Mirrors the "stripe sub" preference; when true, the cancel link replaces the buy button.
     */
    private boolean mSubing = false;
    /**
     * Raw used_data byte counts from the flow result; updateData only tests mData, and only for
     * zero.
     */
    private long mData, mLimitData;
    /**
     * False while setClick(false) is in effect, and onKeyDown then ignores Back.
     */
    private boolean mCanClick = true;
    /**
     * Loading overlay shown while a cancellation request runs and hidden again by either cancel
     * result message.
     */
    private View progressLayout;

    /**
     * Message codes for handler: the device list reply, a usage redraw, and the two outcomes of
     * cancelling the subscription.
     */
    private final static int MSG_UPDATEVIEW = 8001;
    private final static int MSG_UPDATEDATA = 8002;
    private final static int MSG_CANCEL_SUB_SUCCESS = 8003;
    private final static int MSG_CANCEL_SUB_FAIL = 8004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Translucent status and navigation bars need API 19, and the tint manager then paints the
        // status bar area with the title bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);
        }
        // Views must be bound before initData writes into them and before setClick attaches
        // listeners to them.
        initView();
        initData();
        setClick(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getFlow();
    }

    private void initView() {
        imageView_back = (ImageView) findViewById(R.id.activity_account_back);
        imageView_shop = (ImageView) findViewById(R.id.activity_account_buy);
        imageView_shop_no = (ImageView) findViewById(R.id.activity_account_buy_no);
        textView_email = (TextView) findViewById(R.id.activity_account_textView_email);
        textView_id = (TextView) findViewById(R.id.activity_account_textView_deviceID);
        textView_data = (TextView) findViewById(R.id.activity_account_textView_dataPLan_no);
        textView_dataTime = (TextView) findViewById(R.id.activity_account_textView_dataPLan_no_time);
        textView_limitData = (TextView) findViewById(R.id.activity_account_textView_dataPLan);
        textView_limitDataTime = (TextView) findViewById(R.id.activity_account_textView_dataPLan_time);
        textView_deviceBundle = (TextView) findViewById(R.id.activity_account_textView_deviceBundle);
        textView_sub_cancel = (TextView) findViewById(R.id.activity_account_sub_cancel);
        listView = (ListView) findViewById(R.id.activity_account_listView);

        progressLayout = findViewById(R.id.progress_layout);
        textView_load = (TextView) findViewById(R.id.loading_progressBar_text);
        // Stays hidden until a cancellation is confirmed in cancelSub.
        progressLayout.setVisibility(View.GONE);
    }

    private void initData() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty email or cookie makes getFlow skip its request entirely.
        mEmail = prefs.getString("username", "");
        mCookie = prefs.getString("cookie", "");
        // mId is the stored device number. When it is empty, the ID line falls back to
        // DeviceInfoUtils.getID, but the list row and the duplicate check below still use mId as
        // stored.
        String mId = prefs.getString("device_num", "");
        mDatas = prefs.getString("flow", "");
        mLimitDatas = prefs.getString("limit_flow", "");
        // Both start at 1 so the used_data == 0 check in updateData cannot clear plan_state before
        // real usage has been read.
        mData = 1;
        mLimitData = 1;
        mlTime = prefs.getString("time", "");
        mTime = prefs.getString("yearly", "");

        textView_email.setText(mEmail);
        // The key contains a space and must match the one cleared after a successful cancel.
        mSubing = prefs.getBoolean("stripe sub",false);
        if(mSubing){
            textView_sub_cancel.setVisibility(View.VISIBLE);
            imageView_shop.setVisibility(View.GONE);
        }else{
            textView_sub_cancel.setVisibility(View.GONE);
            imageView_shop.setVisibility(View.VISIBLE);
        }
        String id = getResources().getString(R.string.device_id);
        if (mId == null || mId.equals("")) {
            textView_id.setText(id + DeviceInfoUtils.getID(this));
        } else {
            textView_id.setText(id + mId);
        }

        // data_result is the last successful flow response saved by getFlow. Parsing it here lets
        // the screen show known usage before the network answers, and a malformed cache is only
        // logged.
        String data_result = prefs.getString("data_result", "");
        if (data_result != null && !data_result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(data_result);
                // Each package object is optional. A missing one leaves in place the preference
                // value read above.
                if (jsonObject.getInt("result") == Param.RESULT_SUCCESS) {
                    if (jsonObject.has("flow")) {
                        //无限流量套餐数据包
                        JSONObject element = jsonObject.getJSONObject("flow");
                        mData = element.getLong("used_data");
                        mDatas = changeData(element.getLong(
                                "used_data"));
                        mTime = element.getString(
                                "yearly");
                    }
                    if (jsonObject.has("limit_flow")) {
                        //限制流量套餐数据包
                        JSONObject element = jsonObject.getJSONObject("limit_flow");
                        mLimitData = element.getLong("used_data");
                        mLimitDatas = changeData(element.getLong(
                                "used_data"));
                        mlTime = element.getString(
                                "time");
                    }
                    // The redraw is queued rather than made by calling updateData directly, so it
                    // runs after onCreate has finished.
                    Message msg = new Message();
                    msg.what = MSG_UPDATEDATA;
                    handler.sendMessage(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String mName = DeviceInfoUtils.getDeviceName();
        if (mName == null) {
            mName = "";
        }
        // The list starts with this device alone, and the server reply adds the other devices.
        list = new ArrayList<>();
        list.add(new DeviceInfo(mId, mName, "Android"));
        adapter = new ListDeviceAdapter(this, list);
        listView.setAdapter(adapter);

        // 获取列表
        NetworkManager.getDeviceInfo(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                String mResult = response.body().string();
                Log.i("getDeviceInfo", response.toString());
                Log.i("mResult", mResult);

                if (mResult != null && !mResult.equals("")) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", mResult);
                    bundle.putString("device_ID", mId);
                    msg.setData(bundle);
                    msg.what = MSG_UPDATEVIEW;
                    //发送结果到handler
                    handler.sendMessage(msg);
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
        // At this point the list holds only the local row, so the bound count shows 1 until the
        // reply arrives.
        adapter.notifyDataSetChanged();
        String bind_title = getResources().getString(R.string.bind_title);
        String bind_tail = getResources().getString(R.string.bind_tail);
        textView_deviceBundle.setText(bind_title + String.valueOf(list.size())
                + bind_tail);

        // Starts the first usage request; the cached data_result above covers the screen until it
        // returns.
        getFlow();
    }

    /**
     * The handler is created during activity construction, so it runs on the main thread's looper.
     * Every message that changes views ends up here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {//handler接收到消息后调用方法
            // A custom toast view is inflated for every message, though only the two cancel cases
            // show it.
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_layout,
                    (ViewGroup) findViewById(R.id.toastlayout_layout));
            TextView textView = (TextView) layout.findViewById(R.id.toastlayout_content);
            // 定义Toast信息
            final Toast toast = new Toast(getApplicationContext());
            // 设置显示位置和时间
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            switch (msg.what) {
                case MSG_UPDATEDATA:
                    updateData();
                    break;
                case MSG_UPDATEVIEW:
                    // Devices from the reply are appended, but an entry whose device_ID equals the
                    // local mId is skipped. With an empty mId, nothing is skipped. The bound count
                    // is then recomputed from the list size.
                    Bundle bundle = msg.getData();
                    String result = bundle.getString("result");
                    String deviceId = bundle.getString("device_ID");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("result") == Param.RESULT_SUCCESS
                                && jsonObject.has("info")) {
                            JSONArray array = jsonObject.getJSONArray("info");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                if(!object.getString("device_ID").equals(deviceId)){
                                    list.add(new DeviceInfo(object
                                            .getString("device_ID"), object
                                            .getString("device_name"), object
                                            .getString("operating_system")));
                                }
                            }
                            String bind_title = getResources().getString(
                                    R.string.bind_title);
                            String bind_tail = getResources().getString(
                                    R.string.bind_tail);
                            adapter.notifyDataSetChanged();
                            textView_deviceBundle.setText(bind_title
                                    + String.valueOf(list.size()) + bind_tail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // On failure the controls are enabled again and the subscription UI stays as it
                // was.
                case MSG_CANCEL_SUB_FAIL:
                    progressLayout.setVisibility(View.GONE);
                    setClick(true);
                    textView.setText(getResources().getString(R.string.cancel_sub_fail_tip));
                    toast.setView(layout);
                    toast.show();
                    break;
                // On success the cancel link is swapped for the buy button and "stripe sub" is
                // cleared, so initData shows the same state next time.
                case MSG_CANCEL_SUB_SUCCESS:
                    progressLayout.setVisibility(View.GONE);
                    setClick(true);
                    textView_sub_cancel.setVisibility(View.GONE);
                    imageView_shop.setVisibility(View.VISIBLE);
                    textView.setText(getResources().getString(R.string.cancel_sub_success_tip));
                    toast.setView(layout);
                    toast.show();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("stripe sub",false);
                    editor.commit();
            }
        }
    };

    /**
     * Swaps every listener between the real actions and empty ones instead of disabling the views.
     * mCanClick follows the same flag, so the Back key is gated too.
     */
    private void setClick(boolean click) {
        if (click) {
            mCanClick = true;
            imageView_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Back");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Account");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    finish();
                }
            });

            // Both buy views log the same analytics event and open ShopActivity with the
            // GO_TO_SHOP request.
            imageView_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "GotoBuyPlan");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Account");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent intent = new Intent(AccountActivity.this, ShopActivity.class);
                    intent.putExtra("turn_request", Param.GO_TO_SHOP);
                    startActivity(intent);
                }
            });
            imageView_shop_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "GotoBuyPlan");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Account");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent intent = new Intent(AccountActivity.this, ShopActivity.class);
                    intent.putExtra("turn_request", Param.GO_TO_SHOP);
                    startActivity(intent);
                }
            });
            textView_sub_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelSub();
                }
            });
        } else {
            mCanClick = false;
            imageView_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            imageView_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            imageView_shop_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            textView_sub_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }

    /**
     * Requests only when both email and cookie are present. A successful reply is saved as
     * data_result for the next initData, its packages overwrite the usage fields, and
     * MSG_UPDATEDATA redraws the screen. A non-success result changes nothing.
     */
    private void getFlow() {
        // 获取流量信息
        if (mEmail != null && !mEmail.equals("") && mCookie != null
                && !mCookie.equals("")) {
            NetworkManager.getFlow(mEmail, mCookie, new Callback() {

                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(Object response, int id) {

                }

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String mResult = response.body().string();
                    JSONObject jsonObject = new JSONObject(mResult);
                    if (jsonObject.getInt("result") == Param.RESULT_SUCCESS) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("data_result", mResult);
                        editor.commit();
                        if (jsonObject.has("flow")) {
                            //无限流量套餐数据包
                            JSONObject element = jsonObject.getJSONObject("flow");
                            mData = element.getLong("used_data");
                            mDatas = changeData(element.getLong(
                                    "used_data"));
                            mTime = element.getString(
                                    "yearly");
                        }
                        if (jsonObject.has("limit_flow")) {
                            //限制流量套餐数据包
                            JSONObject element = jsonObject.getJSONObject("limit_flow");
                            mLimitData = element.getLong("used_data");
                            mLimitDatas = changeData(element.getLong(
                                    "used_data"));
                            mlTime = element.getString(
                                    "time");
                        }
                        Message msg = new Message();
                        msg.what = MSG_UPDATEDATA;
                        handler.sendMessage(msg);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Asks for confirmation first; only the positive button shows the overlay and sends the
     * request. A network error and a non-success result both end in MSG_CANCEL_SUB_FAIL, and the
     * negative button only closes the dialog.
     */
    private void cancelSub(){
        new AlertDialog(this).builder()
                .setTitle(getResources().getString(R.string.cancel_sub_tip))
                .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressLayout.setVisibility(View.VISIBLE);
                        NetworkManager.cancelStripeSub(mEmail, mCookie, new Callback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                Message msg = new Message();
                                msg.what = MSG_CANCEL_SUB_FAIL;
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void onResponse(Object response, int id) {

                            }

                            @Override
                            public Object parseNetworkResponse(Response response, int id) throws Exception {
                                String mResult = response.body().string();
                                Log.i("cancelStripeSub",mResult);
                                JSONObject jsonObject = new JSONObject(mResult);
                                if(jsonObject.getInt("result") == Param.RESULT_SUCCESS){
                                    Message msg = new Message();
                                    msg.what = MSG_CANCEL_SUB_SUCCESS;
                                    handler.sendMessage(msg);
                                }else{
                                    Message msg = new Message();
                                    msg.what = MSG_CANCEL_SUB_FAIL;
                                    handler.sendMessage(msg);
                                }
                                return null;
                            }
                        });
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }
    /**
     * Builds both plan rows from the fields and records whether each plan is active. For the
     * monthly plan, a null or empty date or 0000-00-00 shows the bare label and clears
     * limit_plan_state. Otherwise, when formatted usage exists, the date is extended to the last
     * second of that day and compared with now, so a plan dated today stays active until 23:59:59.
     */
    private void updateData() {
        SharedPreferences.Editor editor = prefs.edit();
        if (mlTime == null || mlTime.equals("0000-00-00") || mlTime.equals("")) {
            textView_limitData.setText(getResources().getString(R.string.monthly_account));
            textView_limitDataTime.setText("");
            editor.putBoolean("limit_plan_state", false);
        } else {
            if (mLimitDatas != null && !mLimitDatas.equals("")) {

                // If parsing fails, l keeps the earlier clock reading, which the check below
                // compares against a later one. An unreadable date is therefore shown as expired
                // unless both readings fall in the same millisecond.
                String strTime = mlTime + " 23:59:59";

                long l = System.currentTimeMillis();
                try {
                    l = TimeUtils.stringToLong(strTime, formatType);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // An expired date is shown in the bottom_bar color and clears limit_plan_state; a
                // current date uses the normal text color and sets it.
                if (l < System.currentTimeMillis()) {
                    textView_limitDataTime.setTextColor(getResources().getColor(R.color.bottom_bar));
                    editor.putBoolean("limit_plan_state", false);
                } else {
                    textView_limitDataTime.setTextColor(getResources().getColor(R.color.text));
                    editor.putBoolean("limit_plan_state", true);
                }
                textView_limitData.setText(getResources().getString(R.string.monthly_account) + mLimitDatas);
                textView_limitDataTime.setText(" (" + mlTime + ")");
            }
        }

        // The unlimited plan only clears plan_state here and never sets it true. Its expiry date
        // only picks the text color, because the date text itself is left empty.
        if (mTime == null || mTime.equals("") || mTime.equals("0000-00-00")) {
            textView_data.setText(getResources().getString(R.string.no_data_text));
            textView_dataTime.setText("");
            editor.putBoolean("plan_state", false);
        } else {
            if (mDatas != null && !mDatas.equals("")) {

                String strTime = mTime + " 23:59:59";

                long l = System.currentTimeMillis();
                try {
                    l = TimeUtils.stringToLong(strTime, formatType);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (l < System.currentTimeMillis()) {
                    textView_dataTime.setTextColor(getResources().getColor(R.color.bottom_bar));
                } else {
                    textView_dataTime.setTextColor(getResources().getColor(R.color.text));
                }

                textView_data.setText(getResources().getString(R.string.no_expiry_account) + mDatas);
                textView_dataTime.setText("");
            }
        }
        // Zero usage also clears plan_state, whatever the date branch above decided.
        if (mData == 0) {
            editor.putBoolean("plan_state", false);
        }
        // Both flags are saved in a single commit.
        editor.commit();
    }

    /**
     * Converts a byte count to text. Up to 1000 MB it prints whole megabytes using integer
     * division; above that it prints gigabytes rounded half-up to two places. For example,
     * 5,242,880 bytes gives 5MB; 1,059,061,760 bytes is 1010 MB and gives 0.99GB; 2,147,483,648
     * bytes gives 2.0GB; and zero or a negative count gives 0MB.
     */
    private String changeData(long l) {
        String data = "0MB";
        double aDouble = l;
        aDouble = aDouble / 1024 / 1024;
        if (aDouble > 0) {
            if (aDouble > 1000) {
                aDouble = aDouble / 1024;
                BigDecimal b = new BigDecimal(aDouble);
                aDouble = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .doubleValue();
                data = aDouble + "GB";
            } else {
                data = l / 1024 / 1024 + "MB";
            }
        }
        return data;
    }

    /**
     * Cancels the device list and cancellation requests by their tags and drops queued messages,
     * so already posted updates are not handled after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkManager.cancelRequest(Param.REQUEST_GET_DEVICE_INFO);
        NetworkManager.cancelRequest(Param.REQUEST_CANCEL_STRIPE_SUB);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Back finishes the activity only while mCanClick is true. Returning false for every key
     * reports the key as not consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mCanClick) {
            finish();
        }
        return false;
    }
}
