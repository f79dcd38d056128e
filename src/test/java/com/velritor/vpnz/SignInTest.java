/*
 * Drives the sign-in screens under Robolectric against a scripted server. It covers the path from
 * the launcher to login, login's host choice, its one-time install report and its update dialog.
 * It also covers the e-mail screen's checks and saved address, and the code screen's sending,
 * countdown, lock and sign-in. Each step starts the intent that the previous screen issued, read
 * from that activity's shadow. Replies to requests are awaited with waitFor, and delayed steps are
 * reached by moving the main looper's clock. Shared preferences and Param's static URLs carry
 * state from one screen to the next.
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
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.ui.EntryEmailActivity;
import com.velritor.vpnz.ui.EntryVerificateActivity;
import com.velritor.vpnz.ui.LoginActivity;
import com.velritor.vpnz.ui.MainSSActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SignInTest extends AppTestBase {
    private static final String EMAIL = "ann@mail.example";

    /**
     * Resolves the activity class by the name in the intent's component, then creates, starts and
     * resumes it through setup(). An intent without a component throws NullPointerException here.
     */
    private static Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private Activity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The e-mail screen with this address typed and its button tapped. */
    private EntryEmailActivity emailTapped(String email) {
        EntryEmailActivity a = Robolectric.buildActivity(EntryEmailActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.activity_entry_email_clearable_email)).setText(email);
        a.findViewById(R.id.activity_entry_email_imageView_getVerificateCode).performClick();
        // Runs the work the click posted to the main looper before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The code screen as the e-mail screen opens it for a new address, its first code sent. */
    private Activity codeScreen(String email) throws Exception {
        // The toast is the sign that the reply to the first code request has arrived.
        Activity a = start(shadowOf(emailTapped(email)).getNextStartedActivity());
        assertTrue(waitFor(() -> toast() != null));
        return a;
    }

    /**
     * Only types the code and taps; callers wait for the outcome themselves.
     */
    private void enterCode(Activity a, String code) {
        ((EditText) a.findViewById(R.id.activity_entry_code_clearable_code)).setText(code);
        a.findViewById(R.id.activity_entry_code_imageView_login).performClick();
    }

    @Test
    public void launcherWithoutAccountOpensLoginWhichPicksHostsReportsInstallOnceAndOpensEmail() throws Exception {
        // "unset" matches neither host, so the check on URL_LOGIN below can only pass once login
        // has replaced it.
        Param.changeUrl("unset");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, 0);
        Activity main = start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        assertTrue(main instanceof MainSSActivity);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = start(next);
        // Done once set_url is stored, version_code equals the installed versionCode, and
        // OkHttpUtils no longer reports tag 1029.
        assertTrue(waitFor(() -> prefs().getBoolean("set_url", false) && prefs().getInt("version_code", 0) == app.versionCode
                && !OkHttpUtils.getInstance().hasTag(1029)));
        // URL_LOGIN must be built on one of the two hosts with the fixed path.
        assertTrue(Param.URL_LOGIN, Param.URL_LOGIN.matches("http://(alpha\\.service|gamma\\.mirror)\\.example/HasjeU/v1\\.1/userVerity\\.php"));
        assertEquals(1, server.downloadLogs.size());
        assertEquals(app.versionName, server.downloadLogs.get(0).get("version"));
        // The install report must carry exactly this device ID.
        assertEquals("5e1f0c2a9b7d4e31", server.downloadLogs.get(0).get("device_ID"));

        login.findViewById(R.id.activity_login_bottom_layout).performClick();
        assertEquals(EntryEmailActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A second start reports nothing; the saved address is prefilled.
        prefs().edit().putString("username", EMAIL).commit();
        Activity again = login();
        // A second login asks for the IP lookup again, bringing the count to 2, but the install
        // report stays at one because version_code is already saved.
        assertTrue(waitFor(() -> server.count("json") == 2 && !OkHttpUtils.getInstance().hasTag(1020)));
        assertEquals(1, server.count("addDownloadLog.php"));
        assertEquals(EMAIL, text(again, R.id.activity_login_clearableEditText));
    }

    @Test
    public void failedIpLookUpIsAskedAgainAfterAPause() {
        // Every "json" request fails until the list is cleared.
        server.failing.add("json");
        login();
        assertTrue(waitFor(() -> server.count("json") == 1 && !OkHttpUtils.getInstance().hasTag(1029)));
        // A short wait alone brings no second lookup.
        idleFor(200);
        assertEquals(1, server.count("json"));
        server.failing.clear();
        // Moving the clock five seconds lets the delayed retry run, and it now succeeds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(waitFor(() -> prefs().getBoolean("set_url", false)));
        assertEquals(2, server.count("json"));
    }

    @Test
    public void updateDialogOptionalCancelKeepsLoginForcedCancelClosesIt() {
        // The server offers version 2.1, which makes login show the update dialog.
        server.latestVersion = "2.1";
        for (boolean forced : new boolean[]{false, true}) {
            server.updateForced = forced;
            Activity login = login();
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(server.updateTitle, dialogText(R.id.view_alert_dialog_title));
            assertEquals(server.updateDescription, dialogText(R.id.view_alert_dialog_msg));
            assertEquals(str(R.string.update), dialogText(R.id.view_alert_dialog_pos));
            d.findViewById(R.id.view_alert_dialog_neg).performClick();
            assertFalse(d.isShowing());
            // An optional update leaves login open, while a forced one finishes it.
            assertEquals(forced, login.isFinishing());
            // Lets both tagged requests settle so the next round's login does not see this round's
            // replies; the result is not asserted.
            waitFor(() -> !OkHttpUtils.getInstance().hasTag(1029) && !OkHttpUtils.getInstance().hasTag(1036));
        }
    }

    @Test
    public void emailScreenChecksTheAddressSavesItAndOpensCodeScreen() {
        EntryEmailActivity a = emailTapped("");
        assertEquals(str(R.string.the_email_no_be_null), toast());
        a = emailTapped("ann@mail");
        assertEquals(str(R.string.incorrect_email_address), toast());
        // A rejected address opens nothing and keeps the screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // Stale values, so the test can see that a tap with a new address resets them to 0 and
        // true.
        prefs().edit().putInt("send_time", 3).putBoolean("first_send", false).commit();
        a = emailTapped(EMAIL);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EntryVerificateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3001, next.getIntExtra("turn_request", 0));
        assertEquals(EMAIL, next.getStringExtra("username"));
        assertEquals(EMAIL, prefs().getString("username", ""));
        assertEquals(0, prefs().getInt("send_time", -1));
        assertTrue(prefs().getBoolean("first_send", false));

        // Back (icon and key) keeps the typed text.
        ((EditText) a.findViewById(R.id.activity_entry_email_clearable_email)).setText("bob@");
        a.findViewById(R.id.activity_entry_email_imageView_back).performClick();
        assertTrue(a.isFinishing());
        // Back saves whatever is typed, even an incomplete address, and the next e-mail screen
        // prefills it.
        assertEquals("bob@", prefs().getString("username", ""));
        EntryEmailActivity b = Robolectric.buildActivity(EntryEmailActivity.class).setup().get();
        assertEquals("bob@", text(b, R.id.activity_entry_email_clearable_email));
        ((EditText) b.findViewById(R.id.activity_entry_email_clearable_email)).setText("cy@");
        b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
        assertEquals("cy@", prefs().getString("username", ""));
    }

    @Test
    public void codeScreenSendsCodeAndTheRightCodeSignsIn() throws Exception {
        // Sign-in takes its service base from the reply, and the URL checks at the end show that
        // Param follows it.
        server.serviceBase = "http://delta.service.example/api/";
        Activity a = codeScreen(EMAIL);
        assertEquals(str(R.string.check_your_mailbox), toast());
        assertEquals(1, server.count("userRegister.php"));
        assertEquals(str(R.string.resend_title) + EMAIL + str(R.string.resend_tail),
                text(a, R.id.activity_entry_code_textView_tip));

        enterCode(a, server.lastCode(EMAIL));
        assertTrue(waitFor(a::isFinishing));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainSSActivity.class.getName(), next.getComponent().getClassName());
        // Masks the flags so both must be set, whatever else the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        SharedPreferences p = prefs();
        assertEquals(server.accounts.get(EMAIL).cookie, p.getString("cookie", ""));
        assertEquals(server.vpnPort, p.getString("port", ""));
        assertEquals(server.vpnMethod, p.getString("method", ""));
        assertEquals(server.vpnNode, p.getString("node", ""));
        assertEquals("http://delta.service.example/api/checkFlow.php", Param.URL_GET_FLOW);
        assertEquals("http://delta.service.example/api/userLogin.php", Param.URL_GET_SERVER_API);
    }

    /** The label counts down the last seconds of a countdown of this many seconds. */
    private static void assertCountdown(int seconds, TextView label) {
        String t = label.getText().toString();
        // The label reads like "57S".
        assertTrue(t, t.matches("\\d+S"));
        int left = Integer.parseInt(t.substring(0, t.length() - 1));
        // Accepts up to five seconds of drift below the start; for 60 that is 55 to 59.
        assertTrue(t, left < seconds && left >= seconds - 5);
    }

    @Test
    public void resendCountsDownAMinuteAndLocksFiveMinutesAfterTheFifthSend() throws Exception {
        Activity a = codeScreen(EMAIL);
        TextView label = a.findViewById(R.id.activity_entry_code_textView_resend);
        for (int sent = 1; sent <= 5; sent++) {
            assertEquals(sent, server.count("userRegister.php"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After one second the label counts down from 60, or from 300 once the fifth code has
            // gone.
            assertCountdown(sent == 5 ? 300 : 60, label);
            // The label is not clickable while it counts.
            assertFalse(label.hasOnClickListeners());
            // Runs the whole countdown, after which the label offers a resend.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(sent == 5 ? 300 : 60));
            assertEquals(str(R.string.resend_verificate), label.getText().toString());
            label.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals(str(R.string.check_your_mailbox), dialogText(R.id.view_alert_dialog_title));
            // The negative button is what asks for another code.
            d.findViewById(R.id.view_alert_dialog_neg).performClick();
            // A sixth ask sends nothing, so the count stays capped at 5.
            final int expected = Math.min(sent + 1, 5);
            assertTrue(waitFor(() -> server.count("userRegister.php") == expected && !OkHttpUtils.getInstance().hasTag(1001)));
        }
        // The sixth ask sends nothing and locks for five minutes.
        assertEquals(5, server.count("userRegister.php"));
        // send_time counts asks, including the sixth that was not sent.
        assertEquals(6, prefs().getInt("send_time", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertCountdown(300, label);
    }

    @Test
    public void badCodesGiveTheirToasts() throws Exception {
        Activity a = codeScreen(EMAIL);
        // Empty and five-digit codes are refused before any request, so userVerity.php is never
        // called.
        enterCode(a, "");
        assertEquals(str(R.string.the_validation_no_be_null), toast());
        enterCode(a, "12345");
        assertEquals(str(R.string.the_validation_error), toast());
        assertEquals(0, server.count("userVerity.php"));

        // Picks a six-digit code that differs from the one sent.
        String wrong = server.lastCode(EMAIL).equals("000000") ? "111111" : "000000";
        enterCode(a, wrong);
        assertTrue(waitFor(() -> str(R.string.incorrect_validation_code).equals(toast())));

        // Another device takes the last place of the account.
        server.addDevice(EMAIL, "d1");
        // Three more devices fill the account, so the right code is refused with the device-limit
        // toast.
        server.addDevice(EMAIL, "d2");
        server.addDevice(EMAIL, "d3");
        // Clears old toasts so that toast() != null waits for the new one.
        ShadowToast.reset();
        enterCode(a, server.lastCode(EMAIL));
        assertTrue(waitFor(() -> toast() != null));
        assertEquals(str(R.string.login_12_tip), toast());
        assertFalse(a.isFinishing());

        // An address at its device limit gets no code.
        server.account("max@mail.example").maxDevices = 0;
        ShadowToast.reset();
        codeScreen("max@mail.example");
        assertEquals(str(R.string.login_12_tip), toast());
        assertEquals(null, server.lastCode("max@mail.example"));

        // A device registered to another account gets no code either.
        server.addDevice("other@mail.example", Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID));
        ShadowToast.reset();
        codeScreen("new@mail.example");
        assertEquals(str(R.string.register_other_tip), toast());
        assertEquals(null, server.lastCode("new@mail.example"));
    }
}
