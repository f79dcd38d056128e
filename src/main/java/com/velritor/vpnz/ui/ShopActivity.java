/*
 * Shop screen where the user picks one of six data plans (three one-off, three monthly) and a pay
 * way, then pays. The plan code and pay way live in mSelectPlan and mPayWay, and are committed to
 * prefs as last_indent and last_payway before any payment starts. Later steps read the plan from
 * prefs. Alipay fetches a signed order, runs PayTask on a worker thread and returns through the
 * handler. PayPal fetches a client ID and opens the PayPal screen. Card fetches a key and opens
 * CardPaymentActivity. Each paid Alipay or PayPal result is kept in prefs until the server
 * acknowledges it, and a paid monthly plan locks the monthly choices.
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
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.velritor.vpnz.R;
import com.velritor.vpnz.data.Indent;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.network.NetworkManager;
import com.velritor.vpnz.pay.alipay.PayResult;
import com.velritor.vpnz.utils.Log;
import com.velritor.vpnz.utils.TimeUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.http.okhttp.callback.Callback;

import java.math.BigDecimal;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends Activity {

    private TextView textView_back, textView_monthlyTip;
    private RadioGroup radioGroup_plan, radioGroup_payway;
    private RadioButton radioButton_2g, radioButton_8g, radioButton_20g;
    private RadioButton radioButton_limit_2g, radioButton_limit_8g, radioButton_limit_20g;
    private Button button_pay;
    private SharedPreferences prefs;
    private FirebaseAnalytics mFirebaseAnalytics;
    private String mEmail, mCookie;
    /**
     * Plan code of the 2G one-off plan, matching the radio button that initData checks, so the
     * field and the UI agree before the user touches anything.
     */
    private String mSelectPlan = "V2011";
    /**
     * Changed only by the pay-way group's listener, and read by the pay button to choose a flow.
     */
    private String mPayWay = "alipay";

    /**
     * Payments go to PayPal's live environment, not its sandbox.
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_LIVE;
    /**
     * The two request codes let onActivityResult tell a PayPal return apart from a card-screen
     * return.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final int REQUEST_CODE_CARD_PAYMENT = 2;

    /**
     * Handler message codes: one carries the Alipay result map, the other the card key string.
     */
    private static final int SDK_PAY_FLAG = 8002;
    private static final int MSG_STRIPE_KEY = 8006;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView fills the view fields, initData uses them and loads prefs,
        // and setClick attaches listeners last. onResume then relies on prefs already being
        // loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // On KitKat and later, the bars are made translucent and the status bar is tinted with the
        // title bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.title_bar);
        }
        initView();
        initData();
        setClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prices may have been renewed by the main screen, and a monthly plan bought, meanwhile.
        updatePlans();
    }

    /**
     * Every view field used later is bound here. Calling any other method before this one would
     * hit null fields.
     */
    private void initView() {
        textView_back = (TextView) findViewById(R.id.activity_shop_back);
        textView_monthlyTip = (TextView) findViewById(R.id.activity_shop_monthly_tip);
        radioGroup_plan = (RadioGroup) findViewById(R.id.activity_shop_plan_group);
        radioGroup_payway = (RadioGroup) findViewById(R.id.activity_shop_payway_group);
        radioButton_2g = (RadioButton) findViewById(R.id.activity_shop_plan_2g);
        radioButton_8g = (RadioButton) findViewById(R.id.activity_shop_plan_8g);
        radioButton_20g = (RadioButton) findViewById(R.id.activity_shop_plan_20g);
        radioButton_limit_2g = (RadioButton) findViewById(R.id.activity_shop_plan_limit_2g);
        radioButton_limit_8g = (RadioButton) findViewById(R.id.activity_shop_plan_limit_8g);
        radioButton_limit_20g = (RadioButton) findViewById(R.id.activity_shop_plan_limit_20g);
        button_pay = (Button) findViewById(R.id.activity_shop_pay);
    }

    /**
     * mEmail and mCookie are read once and become empty strings if nothing was saved. Every server
     * call on this screen sends these two values.
     */
    private void initData() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mEmail = prefs.getString("username", "");
        mCookie = prefs.getString("cookie", "");
        // Checked before setClick attaches the plan listener, so the default "V2011" in
        // mSelectPlan is what keeps the field in step with this button.
        radioButton_2g.setChecked(true);
        // The pay way used last time is offered first.
        String payway = prefs.getString("last_payway", "alipay");
        if (payway.equals("paypal")) {
            ((RadioButton) findViewById(R.id.activity_shop_paypal)).setChecked(true);
        } else if (payway.equals("card payment")) {
            ((RadioButton) findViewById(R.id.activity_shop_card)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.activity_shop_alipay)).setChecked(true);
        }
    }

    /**
     * Shows each plan's subject and prices, and locks the monthly plans while one runs
     * (limit_plan_state), the next one is already bought (subject) or a card subscription runs.
     */
    private void updatePlans() {
        // Labels are refreshed from the shared Param plan entries on every resume, so new prices
        // show without recreating the screen.
        setPlanText(radioButton_2g, Param.INDENT_T_2G);
        setPlanText(radioButton_8g, Param.INDENT_T_8G);
        setPlanText(radioButton_20g, Param.INDENT_T_20G);
        setPlanText(radioButton_limit_2g, Param.INDENT_T_LIMIT_2G);
        setPlanText(radioButton_limit_8g, Param.INDENT_T_LIMIT_8G);
        setPlanText(radioButton_limit_20g, Param.INDENT_T_LIMIT_20G);
        // Any one of the three saved flags is enough to lock all three monthly plans.
        boolean monthly = prefs.getBoolean("limit_plan_state", false) || prefs.getBoolean("subject", false)
                || prefs.getBoolean("stripe sub", false);
        radioButton_limit_2g.setEnabled(!monthly);
        radioButton_limit_8g.setEnabled(!monthly);
        radioButton_limit_20g.setEnabled(!monthly);
        textView_monthlyTip.setVisibility(monthly ? View.VISIBLE : View.GONE);
        // If a monthly plan was selected when the lock applies, checking 2G fires the plan
        // listener, which resets mSelectPlan to "V2011". This keeps a locked plan from staying
        // selected.
        if (monthly && isMonthly(mSelectPlan)) {
            radioButton_2g.setChecked(true);
        }
    }

    /**
     * Fills the shop_plan_price format string with the plan's subject, amount and rmb, in that
     * order.
     */
    private void setPlanText(RadioButton radioButton, Indent indent) {
        radioButton.setText(getResources().getString(R.string.shop_plan_price, indent.subject, indent.amount, indent.rmb));
    }

    /**
     * True only for the three codes that the monthly radio buttons set. Every other code counts as
     * one-off.
     */
    private boolean isMonthly(String plan) {
        return plan.equals("V1011") || plan.equals("V1014") || plan.equals("V1015");
    }

    private void setClick() {
        textView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the back tap as a select-content event before closing the screen.
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Back");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Shop");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                finish();
            }
        });
        radioGroup_plan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each plan button to its code. An id outside the six leaves the previous
                // code in place.
                if (checkedId == R.id.activity_shop_plan_2g) {
                    mSelectPlan = "V2011";
                } else if (checkedId == R.id.activity_shop_plan_8g) {
                    mSelectPlan = "V2012";
                } else if (checkedId == R.id.activity_shop_plan_20g) {
                    mSelectPlan = "V2013";
                } else if (checkedId == R.id.activity_shop_plan_limit_2g) {
                    mSelectPlan = "V1011";
                } else if (checkedId == R.id.activity_shop_plan_limit_8g) {
                    mSelectPlan = "V1014";
                } else if (checkedId == R.id.activity_shop_plan_limit_20g) {
                    mSelectPlan = "V1015";
                }
            }
        });
        radioGroup_payway.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than PayPal or card, including a cleared group, falls back to
                // Alipay.
                if (checkedId == R.id.activity_shop_paypal) {
                    mPayWay = "paypal";
                } else if (checkedId == R.id.activity_shop_card) {
                    mPayWay = "card payment";
                } else {
                    mPayWay = "alipay";
                }
            }
        });
        button_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The main screen's buy-again pays last_indent with last_payway.
                SharedPreferences.Editor editor = prefs.edit();
                // Committed synchronously before payment begins, because alipayResult,
                // onActivityResult and paySuccess read last_indent from prefs rather than from
                // mSelectPlan.
                editor.putString("last_indent", mSelectPlan);
                editor.putString("last_payway", mPayWay);
                editor.commit();
                // The saved pay way decides the flow. Each flow logs its own analytics event
                // first.
                if (mPayWay.equals("paypal")) {
                    payByPaypal();
                } else if (mPayWay.equals("card payment")) {
                    payByCard();
                } else {
                    payByAlipay();
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * even when messages are sent from the pay thread or a network callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // The map is the one payV2 returned and posted from the pay thread.
                    alipayResult((Map<String, String>) msg.obj);
                    break;
                case MSG_STRIPE_KEY:
                    // The card screen receives the account credentials, the current plan code and
                    // the key from the server. It returns through REQUEST_CODE_CARD_PAYMENT.
                    Intent intent = new Intent(ShopActivity.this, CardPaymentActivity.class);
                    intent.putExtra("username", mEmail);
                    intent.putExtra("cookie", mCookie);
                    intent.putExtra("order_type", mSelectPlan);
                    intent.putExtra("stripe key", (String) msg.obj);
                    startActivityForResult(intent, REQUEST_CODE_CARD_PAYMENT);
                    break;
            }
        }
    };

    /**
     * Kept out of the handler: inside it, Handler.Callback would hide the network Callback.
     */
    private void alipayResult(Map<String, String> rawResult) {
        // A null status fails both checks below and is treated as a failed payment.
        PayResult payResult = new PayResult(rawResult);
        String resultInfo = payResult.getResult();
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            paySuccess();
            // The signed result and plan are stored before the upload. If the report never
            // succeeds, they remain in prefs as a pending record.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("alipay_result", resultInfo);
            // The plan comes from what the pay button committed, defaulting to "V1011" if nothing
            // was saved.
            String plan = prefs.getString("last_indent", "V1011");
            editor.putString("alipay_plan", plan);
            editor.commit();
            // From the sign=" marker, 6 characters are skipped and the closing quote is dropped.
            // For example, sign="abc" gives abc. Each marker searched for here must be present,
            // since an indexOf of -1 makes substring throw.
            String signPart = resultInfo.substring(resultInfo.indexOf("sign=\""));
            String signature = signPart.substring(6, signPart.length() - 1);
            // The signed content is everything before &sign_type=.
            String signedContent = resultInfo.substring(0, resultInfo.indexOf("&sign_type="));
            // Takes the text from index 9 up to the quote before &seller_id, meaning the first
            // field's value after a 9-character prefix.
            String sellerID = resultInfo.substring(9, resultInfo.indexOf("\"&seller_id"));
            // Spans from out_trade_no=" to just before the quote of &subject=. The next line drops
            // the 14-character marker, so out_trade_no="123 gives 123.
            String tradeNoPart = resultInfo.substring(resultInfo.indexOf("out_trade_no=\""), resultInfo.indexOf("\"&subject="));

            String trade_no = tradeNoPart.substring(14, tradeNoPart.length());
            String date_time = TimeUtils.getTime(System.currentTimeMillis());
            // Reports the payment to the server with the time it was recorded locally.
            NetworkManager.updateAlipayResult(mEmail, mCookie, sellerID, signature, signedContent, trade_no, date_time, plan, new Callback() {
                @Override
                public Object parseNetworkResponse(Response response, int i) throws Exception {
                    Log.i("updateAlipayResult", response.toString());
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    int resultID = jsonObject.getInt("result");
                    // Only success or already-handled clears the pending record. Any other code,
                    // or a network error, keeps it for a later retry.
                    if (resultID == Param.RESULT_SUCCESS || resultID == Param.RESULT_ORDER_HANDLED) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // Writing null removes the key, so the pending record disappears.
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
            // Reached for every status other than 9000 and 8000. Status 8000 gets no toast and no
            // report.
            payFail();
        }
    }

    private void payByAlipay() {
        // The plan code is sent in the analytics PRICE field.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ShopActivity_PayByAlipay");
        bundle.putString(FirebaseAnalytics.Param.PRICE, mSelectPlan);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // Captured now, so the order is for the plan selected at tap time even if the selection
        // changes while the request runs.
        final String mLastIndent = mSelectPlan;

        Runnable getOrder = new Runnable() {
            @Override
            public void run() {
                NetworkManager.getAlipayOrder(mEmail, mCookie, mLastIndent, new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int i) throws Exception {
                        Log.i("getAlipayOrder", response.toString());
                        String result = response.body().string();
                        // The server's order string is HTML-unescaped before being handed to the
                        // Alipay SDK.
                        final String orderInfo = String.valueOf(Html.fromHtml(new JSONObject(result).getString("result")));

                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // payV2 blocks until the user finishes in Alipay, with true
                                // showing its loading view. That is why it runs on its own thread
                                // and posts the result back.
                                PayTask alipay = new PayTask(ShopActivity.this);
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

        // The order request is started from a fresh thread rather than from the tap handler.
        Thread orderThread = new Thread(getOrder);
        orderThread.start();
    }

    private void payByPaypal() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ShopActivity_PayByPaypal");
        bundle.putString(FirebaseAnalytics.Param.PRICE, mSelectPlan);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        // The PayPal client ID comes from the server on each attempt and is not cached.
        NetworkManager.getPaypalClientId(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                Log.i("getPaypalClientId", response.toString());
                String result = response.body().string();
                JSONObject jsonObject = new JSONObject(result);
                int resultID = jsonObject.getInt("result");
                // Any result code other than success ends the flow silently, with only the log
                // line above.
                if (resultID == Param.RESULT_SUCCESS) {
                    String clientid = jsonObject.getString("token");
                    PayPalConfiguration config = new PayPalConfiguration().environment(CONFIG_ENVIRONMENT).clientId(clientid);
                    Intent intent = new Intent(ShopActivity.this, PayPalService.class);
                    intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                    // The PayPal service is started with the same configuration the payment screen
                    // receives.
                    startService(intent);

                    // Reads mSelectPlan at reply time, so a selection changed during the request
                    // changes what is charged. An unknown code maps to the 2G plan.
                    Indent indent = getIndent(mSelectPlan);
                    // A single sale in US dollars, using the plan's amount and subject.
                    PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(indent.amount), "USD", indent.subject, PayPalPayment.PAYMENT_INTENT_SALE);
                    Intent intent2 = new Intent(ShopActivity.this, PaymentActivity.class);
                    intent2.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                    intent2.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
                    startActivityForResult(intent2, REQUEST_CODE_PAYMENT);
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

    private void payByCard() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ShopActivity_PayByCard");
        bundle.putString(FirebaseAnalytics.Param.PRICE, mSelectPlan);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        NetworkManager.getStripeKey(mEmail, mCookie, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int i) throws Exception {
                String result = response.body().string();
                Log.i("getStripeKey", result);
                JSONObject jsonObject = new JSONObject(result);
                // The key is passed to the main thread through the handler, which opens the card
                // screen. A failure code ends the flow with no message to the user.
                if (jsonObject.getInt("result") == Param.RESULT_SUCCESS) {
                    Message msg = new Message();
                    msg.what = MSG_STRIPE_KEY;
                    msg.obj = jsonObject.getString("key");
                    handler.sendMessage(msg);
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.i("getStripeKey error", e.toString());
            }

            @Override
            public void onResponse(Object o, int i) {

            }
        });
    }

    /**
     * Maps a plan code to its shared Param plan entry. "V2011" and any unknown code both fall
     * through to 2G.
     */
    private Indent getIndent(String plan) {
        if (plan.equals("V2012")) {
            return Param.INDENT_T_8G;
        } else if (plan.equals("V2013")) {
            return Param.INDENT_T_20G;
        } else if (plan.equals("V1011")) {
            return Param.INDENT_T_LIMIT_2G;
        } else if (plan.equals("V1014")) {
            return Param.INDENT_T_LIMIT_8G;
        } else if (plan.equals("V1015")) {
            return Param.INDENT_T_LIMIT_20G;
        }
        return Param.INDENT_T_2G;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            // Success is shown before the confirmation is read or reported. Any other result code,
            // including a user cancel, shows the cancel toast.
            if (resultCode == RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                paySuccess();
                if (confirm != null) {
                    try {
                        JSONObject jsonObject = confirm.toJSONObject();
                        if (jsonObject != null) {
                            // The payment ID sits under the "response" object. A missing key
                            // throws JSONException, which the catch below only prints.
                            JSONObject p = jsonObject.getJSONObject("response");
                            String id = p.getString("id");
                            // Like the Alipay flow, the plan comes from prefs, defaulting here to
                            // "V2011".
                            String plan = prefs.getString("last_indent", "V2011");
                            String date_time = TimeUtils.getTime(System.currentTimeMillis());
                            SharedPreferences.Editor editor = prefs.edit();
                            // Stored as a pending record before the upload and cleared only when
                            // the server accepts or has already handled it.
                            editor.putString("paypal_result", id);
                            editor.putString("paypal_plan", plan);
                            editor.commit();
                            NetworkManager.updatePaypalResult(mEmail, mCookie, id, plan, date_time, new Callback() {
                                @Override
                                public Object parseNetworkResponse(Response response, int i) throws Exception {
                                    Log.i("updatePaypalResult", response.toString());
                                    String result = response.body().string();
                                    JSONObject jsonObject = new JSONObject(result);
                                    int resultID = jsonObject.getInt("result");
                                    // The same acknowledgement rule as Alipay: success or
                                    // already-handled clears the pending record.
                                    if (resultID == Param.RESULT_SUCCESS || resultID == Param.RESULT_ORDER_HANDLED) {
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
            } else {
                payFail();
            }
        } else if (requestCode == REQUEST_CODE_CARD_PAYMENT) {
            // The card screen has already charged or subscribed; it answers 2000 only when paid.
            if (resultCode == RESULT_OK && data != null && data.getIntExtra("result", 0) == Param.RESULT_SUCCESS) {
                paySuccess();
            } else {
                payFail();
            }
        }
        // Called after this screen's own handling, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A paid monthly plan now runs, so the monthly plans are locked until the usage says it ended.
     */
    private void paySuccess() {
        showToast(R.string.paid_success);
        // Reads the plan saved at tap time. For example, "V1014" sets the lock and refreshes the
        // buttons immediately, while a one-off plan only shows the toast.
        if (isMonthly(prefs.getString("last_indent", "V2011"))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("limit_plan_state", true);
            editor.commit();
            updatePlans();
        }
    }

    private void payFail() {
        showToast(R.string.cancel_payment);
    }

    /**
     * Shows a short, centred toast built from the custom toast layout, with the given string
     * resource as its text.
     */
    private void showToast(int resId) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.toast_layout,
                (ViewGroup) findViewById(R.id.toastlayout_layout));
        TextView text = (TextView) view.findViewById(R.id.toastlayout_content);
        text.setText(resId);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
