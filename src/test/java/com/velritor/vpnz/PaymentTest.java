/*
 * Robolectric tests cover the account page, the shop, the card payment screen and the buy-again
 * flow from the main screen, checking what each one sends to the server fixture and keeps in
 * preferences. A payment goes through small helpers: check() picks radio buttons, pay() taps Pay,
 * waitForStarted() takes the next activity started for a result and checks its class and request
 * code, and finishAndReturn(), returnResult() and paypalPaid() feed a result back to the caller.
 * The server's billingPaid field decides whether a payment is accepted, and server.count() counts
 * requests by name. The keys last_indent and last_payway, and alipay_result and paypal_result with
 * their plans, carry state from a payment to a later buy or report.
 */
package com.velritor.vpnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alipay.sdk.app.PayTask;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.velritor.vpnz.data.DeviceInfo;
import com.velritor.vpnz.data.Indent;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.ui.AccountActivity;
import com.velritor.vpnz.ui.CardPaymentActivity;
import com.velritor.vpnz.ui.MainSSActivity;
import com.velritor.vpnz.ui.ShopActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

public class PaymentTest extends AppTestBase {
    private static final String EMAIL = "buyer@example.com";
    /**
     * Stored as this device's id in preferences, so the account page can list it first.
     */
    private static final String THIS_DEVICE = "5e1f0c2a9b7d4e31";
    /**
     * 1024 * 1024 = 1048576 bytes, so 512 * MB is shown as 512MB.
     */
    private static final long MB = 1024 * 1024;

    /** Alipay's PayTask answering paid with the signed order it was given, as the real SDK does. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Needs no network and no payment UI; showPayLoading is ignored, and 9000 is returned as
         * the status along with the order string.
         */
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            return result;
        }
    }

    @Test
    public void accountShowsDevicesAndUsageCancelsSubscriptionAndOpensShop() {
        // saveAccount returns the server-side account, and the fields set on it shape the server's
        // replies.
        StandInServer.Account account = saveAccount(EMAIL);
        server.addDevice(EMAIL, THIS_DEVICE);
        // A second device makes the count 2; os marks it as an iOS device.
        server.addDevice(EMAIL, "ipad-77").os = "iOS";
        account.plan = "V2012";
        // 3 GiB left is shown as "No-expiry plan: 3.0GB".
        account.planLeft = 3 * StandInServer.GIB;
        account.yearly = "2031-05-01";
        // Nine days ahead, used as the end date of the cached monthly plan and shown in brackets.
        String limitTime = LocalDate.now().plusDays(9).toString();
        // The cached reply holds a monthly plan the fresh one lacks, so both show at the end and
        // the fresh no-expiry usage replaces the cached one.
        prefs().edit().putString("device_num", THIS_DEVICE).putBoolean("stripe sub", true)
                .putString("data_result", "{\"result\":2000,\"flow\":{\"plan\":\"V2011\",\"used_data\":" + StandInServer.GIB
                        + ",\"yearly\":\"2030-01-01\"},\"limit_flow\":{\"plan\":\"V1011\",\"used_data\":" + 512 * MB
                        + ",\"time\":\"" + limitTime + "\"}}").commit();

        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(EMAIL, text(activity, R.id.activity_account_textView_email));
        assertEquals("Device ID: " + THIS_DEVICE, text(activity, R.id.activity_account_textView_deviceID));
        // Waits for the fresh reply, since the device count and no-expiry figure come only from
        // it.
        assertTrue(waitFor(() -> text(activity, R.id.activity_account_textView_deviceBundle).equals("This account is used on 2 device(s)")
                && text(activity, R.id.activity_account_textView_dataPLan_no).equals("No-expiry plan: 3.0GB")));
        ListView list = activity.findViewById(R.id.activity_account_listView);
        assertEquals(THIS_DEVICE, ((DeviceInfo) list.getAdapter().getItem(0)).getDevice_ID());
        assertEquals("ipad-77", ((DeviceInfo) list.getAdapter().getItem(1)).getDevice_ID());
        assertEquals("Monthly plan: 512MB", text(activity, R.id.activity_account_textView_dataPLan));
        assertEquals(" (" + limitTime + ")", text(activity, R.id.activity_account_textView_dataPLan_time));
        // A running monthly plan sets limit_plan_state, which the shop reads to lock its monthly
        // plans.
        assertTrue(prefs().getBoolean("limit_plan_state", false));

        View cancel = activity.findViewById(R.id.activity_account_sub_cancel);
        View buy = activity.findViewById(R.id.activity_account_buy);
        // While the card-subscription flag is set, Buy stays hidden and Cancel is offered.
        assertEquals(View.GONE, buy.getVisibility());
        // No running subscription on the server: the cancel fails and the link stays.
        confirmCancel(cancel);
        assertTrue(waitFor(() -> str(R.string.cancel_sub_fail_tip).equals(toast())));
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertTrue(prefs().getBoolean("stripe sub", false));
        // State 2200 lets the server accept the cancel, which moves it to 2202.
        account.subState = 2200;
        confirmCancel(cancel);
        assertTrue(waitFor(() -> str(R.string.cancel_sub_success_tip).equals(toast())));
        assertEquals(2202, account.subState);
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(View.VISIBLE, buy.getVisibility());
        assertFalse(prefs().getBoolean("stripe sub", true));

        buy.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
        // The shop is opened with request code 3003 in turn_request.
        assertEquals(3003, next.getIntExtra("turn_request", 0));
    }

    @Test
    public void shopListsPlansBlocksMonthlyAndEachPayWayEndsUnpaid() {
        saveAccount(EMAIL);
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class).setup();
        ShopActivity shop = controller.get();
        // plans[i] and ids[i] are parallel: each label starts with the plan's subject and shows
        // its dollar and yuan prices.
        Indent[] plans = {Param.INDENT_T_2G, Param.INDENT_T_8G, Param.INDENT_T_20G, Param.INDENT_T_LIMIT_2G, Param.INDENT_T_LIMIT_8G, Param.INDENT_T_LIMIT_20G};
        int[] ids = {R.id.activity_shop_plan_2g, R.id.activity_shop_plan_8g, R.id.activity_shop_plan_20g,
                R.id.activity_shop_plan_limit_2g, R.id.activity_shop_plan_limit_8g, R.id.activity_shop_plan_limit_20g};
        for (int i = 0; i < 6; i++) {
            String shown = text(shop, ids[i]);
            assertTrue(shown, shown.startsWith(plans[i].subject) && shown.contains("$" + plans[i].amount) && shown.contains("¥" + plans[i].rmb));
        }
        assertTrue(shop.findViewById(R.id.activity_shop_plan_limit_8g).isEnabled());
        assertEquals(View.GONE, shop.findViewById(R.id.activity_shop_monthly_tip).getVisibility());
        // Any one of these three flags locks the monthly plans and shows the tip. Each flag is
        // set, re-read through pause/resume, and then cleared so the next key is tested on its
        // own.
        for (String key : new String[]{"limit_plan_state", "subject", "stripe sub"}) {
            prefs().edit().putBoolean(key, true).commit();
            controller.pause().resume();
            assertFalse(key, shop.findViewById(R.id.activity_shop_plan_limit_8g).isEnabled());
            assertEquals(View.VISIBLE, shop.findViewById(R.id.activity_shop_monthly_tip).getVisibility());
            prefs().edit().putBoolean(key, false).commit();
        }

        // The 8G one-off plan is order V2012. The pay way and plan are saved as last_payway and
        // last_indent whether or not the payment goes through.
        check(shop, R.id.activity_shop_plan_8g);
        check(shop, R.id.activity_shop_alipay);
        pay(shop);
        assertTrue(waitFor(() -> str(R.string.cancel_payment).equals(toast())));
        assertEquals(1, server.count("alipay"));
        assertEquals("V2012", prefs().getString("last_indent", null));
        assertEquals("alipay", prefs().getString("last_payway", null));

        check(shop, R.id.activity_shop_paypal);
        pay(shop);
        // PayPal is started with request code 1, and its result is handed back unchanged, which
        // the shop reports as a cancel.
        finishAndReturn(shop, waitForStarted(shop, PaymentActivity.class, 1));
        assertTrue(str(R.string.cancel_payment).equals(toast()));
        assertEquals("paypal", prefs().getString("last_payway", null));

        check(shop, R.id.activity_shop_card);
        pay(shop);
        // The card screen is started with request code 2 and receives the server's key and the
        // order type.
        ShadowActivity.IntentForResult card = waitForStarted(shop, CardPaymentActivity.class, 2);
        assertEquals(server.stripeKey, card.intent.getStringExtra("stripe key"));
        assertEquals("V2012", card.intent.getStringExtra("order_type"));
        CardPaymentActivity cardScreen = Robolectric.buildActivity(CardPaymentActivity.class, card.intent).setup().get();
        // A one-off plan is charged, not subscribed; unpaid, the card screen says so and stays.
        typeCardAndPay(cardScreen, "4242424242424242", "01/30", "999");
        assertTrue(waitFor(() -> str(R.string.pay_fail_tip).equals(toast())));
        // A one-off plan goes only to test_4.php, never to test_5.php.
        assertEquals(1, server.count("test_4.php"));
        assertEquals(0, server.count("test_5.php"));
        // Back finishes the card screen; returnResult then passes on whatever result it set.
        cardScreen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        returnResult(shop, card, cardScreen);
        assertTrue(str(R.string.cancel_payment).equals(toast()));
        assertEquals("card payment", prefs().getString("last_payway", null));
    }

    @Test
    @Config(shadows = PaymentTest.PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void shopReportsPaidAlipayAndPaypalPaymentsAndClearsThemOn2000() {
        StandInServer.Account account = saveAccount(EMAIL);
        // The server now accepts payments, so results are reported and cleared.
        server.billingPaid = true;
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        check(shop, R.id.activity_shop_plan_20g);
        check(shop, R.id.activity_shop_alipay);
        pay(shop);
        assertTrue(waitFor(() -> str(R.string.paid_success).equals(toast())));
        // The report goes once to return_url.php and clears alipay_result and alipay_plan; the
        // account then holds the 20G plan, V2013.
        assertTrue(waitFor(() -> server.count("return_url.php") == 1 && prefs().getString("alipay_result", null) == null));
        assertNull(prefs().getString("alipay_plan", null));
        assertEquals("V2013", account.plan);

        check(shop, R.id.activity_shop_plan_limit_2g);
        check(shop, R.id.activity_shop_paypal);
        pay(shop);
        ShadowActivity.IntentForResult paypal = waitForStarted(shop, PaymentActivity.class, 1);
        // RESULT_OK with a PaymentConfirmation is the paid answer the shop reads.
        paypalPaid(shop, paypal, "PAY-7");
        assertTrue(str(R.string.paid_success).equals(toast()));
        assertTrue(waitFor(() -> server.count("PaypalAndroid.php") == 1 && prefs().getString("paypal_result", null) == null));
        // The 2G monthly plan, V1011, is now on the account.
        assertEquals("V1011", account.limitPlan);
        // A monthly plan runs now: the monthly plans are locked.
        assertFalse(shop.findViewById(R.id.activity_shop_plan_limit_20g).isEnabled());
    }

    @Test
    public void cardPaymentChargesOrSubscribesAndReturnsThePaidPlan() {
        saveAccount(EMAIL);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        check(shop, R.id.activity_shop_card);
        // A monthly plan paid by card takes the subscribe path, test_5.php.
        check(shop, R.id.activity_shop_plan_limit_8g);
        pay(shop);
        ShadowActivity.IntentForResult started = waitForStarted(shop, CardPaymentActivity.class, 2);
        CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class, started.intent).setup().get();
        View payButton = card.findViewById(R.id.button_confimPay);
        View overlay = card.findViewById(R.id.progress_layout);

        // An incomplete card fails at once, without asking the server.
        ShadowToast.reset();
        // With empty fields the fail toast comes at once and no request is sent.
        payButton.performClick();
        // Idling runs the posted toast.
        shadowOf(card.getMainLooper()).idle();
        assertTrue(str(R.string.sub_pay_fail_tip).equals(toast()));
        assertEquals(0, server.count("test_5.php"));

        typeCardAndPay(card, "4242 4242 4242 4242", "12/34", "123");
        // The progress overlay covers the screen while the request runs and is hidden again on
        // failure.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(waitFor(() -> str(R.string.sub_pay_fail_tip).equals(toast())));
        assertEquals(1, server.count("test_5.php"));
        assertEquals(0, server.count("test_4.php"));
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(card.isFinishing());

        server.billingPaid = true;
        payButton.performClick();
        // Once paid, the screen finishes with RESULT_OK, result 2000 and order type V1014 (the 8G
        // monthly plan).
        assertTrue(waitFor(card::isFinishing));
        assertEquals(2, server.count("test_5.php"));
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals(2000, shadowOf(card).getResultIntent().getIntExtra("result", 0));
        assertEquals("V1014", shadowOf(card).getResultIntent().getStringExtra("order_type"));
        returnResult(shop, started, card);
        assertTrue(str(R.string.paid_success).equals(toast()));
    }

    @Test
    public void buyAgainPaysWithLastPaywayAndUnsentResultsAreResent() {
        StandInServer.Account account = saveAccount(EMAIL);
        // Both balances are empty while the monthly plan still has three days to run, so the main
        // screen offers to buy with the data_run_out_tip dialog.
        account.planLeft = 0;
        account.limitPlan = "V1011";
        account.limitLeft = 0;
        account.limitTime = LocalDate.now().plusDays(3).toString();
        // Buy again repeats last_indent through last_payway.
        prefs().edit().putString("last_indent", "V1011").putString("last_payway", "paypal").commit();
        ActivityController<MainSSActivity> controller = Robolectric.buildActivity(MainSSActivity.class).setup();
        MainSSActivity main = controller.get();
        clickBuy(main, R.string.data_run_out_tip);
        ShadowActivity.IntentForResult paypal = waitForStarted(main, PaymentActivity.class, 1);
        finishAndReturn(main, paypal);
        assertTrue(str(R.string.cancel_payment).equals(toast()));
        // Paid, but the server does not take it yet: the result is kept.
        paypalPaid(main, paypal, "PAY-9");
        assertTrue(str(R.string.paid_success).equals(toast()));
        // The wait also requires that no request tagged 1009 is still pending in OkHttpUtils, so
        // the response has been handled before the preferences are read.
        assertTrue(waitFor(() -> server.count("PaypalAndroid.php") == 1 && !OkHttpUtils.getInstance().hasTag(1009)));
        assertEquals("PAY-9", prefs().getString("paypal_result", null));
        assertEquals("V1011", prefs().getString("paypal_plan", null));

        // An Alipay result not taken either, in the signed-order shape the SDK gives back.
        String order = "partner=\"2088000000000001\"&seller_id=\"pay@billing.example\"&out_trade_no=\"20240101000077\""
                + "&subject=\"2G Monthly Plan\"&total_fee=\"27.00\"&sign_type=\"RSA\"&sign=\"c2lnbg==\"";
        // A stored result and plan that are waiting to be sent again.
        prefs().edit().putString("alipay_result", order).putString("alipay_plan", "V1011").commit();
        server.billingPaid = true;
        // A restart with billing paid sends both again; PayPal's report count reaches 2 and both
        // stored results are cleared.
        controller.pause().stop().restart().resume();
        assertTrue(waitFor(() -> prefs().getString("paypal_result", null) == null && prefs().getString("alipay_result", null) == null));
        assertEquals(2, server.count("PaypalAndroid.php"));
        assertEquals(1, server.count("return_url.php"));
        assertNull(prefs().getString("alipay_plan", null));
        controller.pause().stop().destroy();

        // Any other last pay way buys again with Alipay.
        server.billingPaid = false;
        account.limitLeft = 0;
        // A pay way other than paypal falls back to Alipay.
        prefs().edit().putString("last_payway", "card payment").commit();
        MainSSActivity main2 = Robolectric.buildActivity(MainSSActivity.class).setup().get();
        clickBuy(main2, R.string.data_run_out_tip);
        assertTrue(waitFor(() -> str(R.string.cancel_payment).equals(toast())));
        assertEquals(1, server.count("alipay"));
    }

    /**
     * Waits until a showing dialog carries the given title, clears toasts so only the buy's toast
     * counts, and then taps the positive button.
     */
    private void clickBuy(Activity activity, int title) {
        String expected = activity.getString(title);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && expected.equals(dialogText(R.id.view_alert_dialog_title))));
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_pos).performClick();
    }

    /**
     * Taps Cancel, checks the confirm dialog's title and confirms it.
     */
    private void confirmCancel(View cancel) {
        ShadowToast.reset();
        cancel.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(cancel.getContext().getString(R.string.cancel_sub_tip), dialogText(R.id.view_alert_dialog_title));
        dialog.findViewById(R.id.view_alert_dialog_pos).performClick();
    }

    /**
     * The card widget's first three children must be the EditTexts for number, expiry and CVC, in
     * that order.
     */
    private static void typeCardAndPay(Activity card, String number, String expiry, String cvc) {
        ViewGroup widget = card.findViewById(R.id.card_input_widget);
        ((EditText) widget.getChildAt(0)).setText(number);
        ((EditText) widget.getChildAt(1)).setText(expiry);
        ((EditText) widget.getChildAt(2)).setText(cvc);
        ShadowToast.reset();
        card.findViewById(R.id.button_confimPay).performClick();
    }

    private static void paypalPaid(Activity caller, ShadowActivity.IntentForResult started, String id) {
        ShadowToast.reset();
        // This is sent as the result for the started PayPal request.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(id, "approved")));
    }

    private static void check(Activity activity, int id) {
        ((RadioButton) activity.findViewById(id)).setChecked(true);
    }

    private static void pay(Activity shop) {
        ShadowToast.reset();
        shop.findViewById(R.id.activity_shop_pay).performClick();
    }

    /**
     * A one-slot array lets the lambda keep what it polled. Each poll takes an entry off the
     * queue, so an activity started earlier for a result would be taken first and fail the class
     * check.
     */
    private ShadowActivity.IntentForResult waitForStarted(Activity caller, Class<?> cls, int requestCode) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(waitFor(() -> (started[0] = shadowOf(caller).getNextStartedActivityForResult()) != null));
        assertEquals(cls.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(requestCode, started[0].requestCode);
        return started[0];
    }

    /** Runs the started activity (a stand-in that answers at once) and hands its result back. */
    private static void finishAndReturn(Activity caller, ShadowActivity.IntentForResult started) {
        // Only create() runs, with the intent that was started.
        Activity activity = Robolectric.buildActivity(PaymentActivity.class, started.intent).create().get();
        returnResult(caller, started, activity);
    }

    private static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity activity) {
        // Results are read only from a finished activity; the code and intent go to the caller's
        // onActivityResult through the original request.
        assertTrue(activity.isFinishing());
        shadowOf(caller).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }
}
