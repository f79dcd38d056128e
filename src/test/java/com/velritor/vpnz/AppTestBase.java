package com.velritor.vpnz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velritor.vpnz.network.NetworkManager;
import com.vm.shadowsocks.core.LocalVpnService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Base of the Robolectric tests: the stand-in server runs (started once, the JVM's HTTP proxy
 * pointed at it) with its default state at the start of each test, and helpers let a test wait
 * for the server's replies while the (paused) main looper runs what they post, and read what the
 * screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final long STEP_MS = 20;
    /** Long enough for a slow machine's first request (class loading, a busy CI runner). */
    private static final long TIMEOUT_MS = 30_000;

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.startAndProxy();
        server.reset();
        // A phone has an Android ID; Robolectric's device starts without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e31");
        // The VPN service's status is static and would carry over from the test before.
        LocalVpnService.IsRunning = false;
    }

    @After
    public void dropPendingRequests() {
        // A request still pending keeps its tag, and NetworkManager would skip the next test's one.
        NetworkManager.cancelAllRequest();
    }

    /** Runs the main looper until the condition holds or TIMEOUT_MS (real time) has passed. */
    protected boolean waitFor(BooleanSupplier condition) {
        for (long waited = 0; ; waited += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (waited >= TIMEOUT_MS) return false;
            sleep();
        }
    }

    /** Runs the main looper for ms of real time, so replies that come in meanwhile are handled. */
    protected void idleFor(long ms) {
        for (long waited = 0; waited < ms; waited += STEP_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Saves a signed-in account as the code screen does after a good code (username, cookie,
     * port, method, node) with set_url as the login screen marks it; the server knows the account
     * with that cookie.
     */
    protected StandInServer.Account saveAccount(String email) {
        StandInServer.Account account = server.signedIn(email);
        prefs().edit()
                .putString("username", email)
                .putString("cookie", account.cookie)
                .putString("port", server.vpnPort)
                .putString("method", server.vpnMethod)
                .putString("node", server.vpnNode)
                .putBoolean("set_url", true)
                .commit();
        return account;
    }

    /** The app's default SharedPreferences. */
    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The app's string resource resId. */
    protected static String str(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The text of the TextView id under root. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the TextView id in the activity's window. */
    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the TextView id in the latest dialog; null if no dialog was shown. */
    protected static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : text(dialog.getWindow().getDecorView(), id);
    }

    /** The text of the latest (custom-layout) toast; null if none was shown or it has no view. */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null : text(toast.getView(), R.id.toastlayout_content);
    }

    private static void sleep() {
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
