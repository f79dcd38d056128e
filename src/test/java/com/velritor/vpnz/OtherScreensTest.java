/*
 * Robolectric tests drive the settings, web, push-message, remote-config and traffic screens
 * through their views and check the intents, toasts, dialogs and notifications that result. The
 * settings tests build the screen with settings(), tap rows with tap(), which hands back the
 * activity each tap started, and use checkVersion() to wait for the version answer; the server
 * fixture's fields, such as latestVersion and updateForced, choose which answer comes back. The
 * push tests send a message through the messaging service, take the content intent of the
 * notification it posts, and launch the main screen with that intent. The traffic test installs
 * packages in the shadow package manager before the screen is built, so the screen's package query
 * can find them.
 */
package com.velritor.vpnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Looper;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.velritor.vpnz.ui.MainSSActivity;
import com.velritor.vpnz.ui.RemoteConfigActivity;
import com.velritor.vpnz.ui.SettingActivity;
import com.velritor.vpnz.ui.TrafficStatsActivity;
import com.velritor.vpnz.ui.WebviewActivity;
import com.velritor.vpnz.ui.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class OtherScreensTest extends AppTestBase {
    /**
     * The Robolectric application, used for system-service lookups and package-manager shadows in
     * every test of this class.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the view, then takes the next started activity off Robolectric's queue, so repeated
     * taps each get their own intent; the result is null if the click started nothing.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The account is saved before setup() runs create, start and resume, so it already exists when
     * the screen is created.
     */
    private SettingActivity settings() {
        saveAccount("a@b.example");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** Taps Version and waits for the server's answer: a toast or a dialog. */
    private void checkVersion(SettingActivity activity) {
        // Clearing both shadows first stops a toast or dialog from an earlier tap from ending the
        // wait below.
        ShadowToast.reset();
        ShadowDialog.reset();
        activity.findViewById(R.id.activity_setting_version).performClick();
        // Either result ends the wait; the caller then asserts which one it was.
        assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog() != null));
    }

    @Test
    public void settingsOpenPagesShareRateContactAndCheckVersion() {
        SettingActivity activity = settings();
        assertEquals("Version 2.0", text(activity, R.id.activity_setting_version));
        // ids and pages are parallel arrays: ids[i] must open pages[i], for example the help row
        // opens How-To-Use.html.
        int[] ids = {R.id.activity_setting_help, R.id.activity_setting_term, R.id.activity_setting_policy};
        String[] pages = {"How-To-Use", "Term-of-Use", "Privacy-Policy"};
        for (int i = 0; i < ids.length; i++) {
            Intent page = tap(activity, ids[i]);
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://service.example/" + pages[i] + ".html", page.getStringExtra("web_url"));
        }
        Intent share = tap(activity, R.id.activity_setting_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://service.example"));
        Intent rate = tap(activity, R.id.activity_setting_review);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.velritor.vpnz", rate.getDataString());
        Intent mail = tap(activity, R.id.activity_setting_contact);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@service.example", mail.getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body carries the device id, app version, OS release and maker/model lines, each
        // ending in a space and a newline.
        assertTrue(text, text.contains("DeviceID:5e1f0c2a9b7d4e31 \nApp Version:2.0 \n"));
        assertTrue(text, text.contains("System Version:" + Build.VERSION.RELEASE + " \n"));
        assertTrue(text, text.contains(Build.MANUFACTURER + " " + Build.MODEL));

        // With the server's default latest version the check gives the is_the_latest toast and no
        // dialog.
        checkVersion(activity);
        assertEquals(activity.getString(R.string.is_the_latest), toast());
        assertNull(ShadowDialog.getLatestDialog());

        // A newer version on the server makes the same tap show an update dialog holding the
        // server's title and description.
        server.latestVersion = "2.1";
        checkVersion(activity);
        assertEquals(server.updateTitle, dialogText(R.id.view_alert_dialog_title));
        assertEquals(server.updateDescription, dialogText(R.id.view_alert_dialog_msg));
        // Without the com.google.android.gms package installed, Update queues one DownloadManager
        // request for updateLink; its id is stored under download_id, which is how the test finds
        // the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_pos).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        long id = prefs().getLong("download_id", -1);
        assertEquals(server.updateLink, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
    }

    @Test
    public void settingsNoMailAppForcedUpdateAndPlayServices() {
        SettingActivity activity = settings();
        // With activity checking on, starting an intent that nothing resolves throws, so the
        // contact tap falls back to a toast and the review tap must not crash; checking is turned
        // off again straight after.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.activity_setting_contact).performClick();
        assertEquals(activity.getString(R.string.no_find_email_client_tip), toast());
        activity.findViewById(R.id.activity_setting_review).performClick();
        shadowOf(app).checkActivities(false);

        server.latestVersion = "2.1";
        checkVersion(activity);
        // For an update that is not forced, the negative button only dismisses the dialog and the
        // screen keeps running.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_neg).performClick();
        assertFalse(activity.isFinishing());

        // Once this package is installed, Update opens the store page instead, and the download
        // count stays 0.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        checkVersion(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_pos).performClick();
        assertEquals("market://details?id=com.velritor.vpnz", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(0, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());

        // For a forced update the negative button finishes the screen.
        server.updateForced = true;
        checkVersion(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_neg).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webScreenLoadsTheGivenUrl() {
        Intent intent = new Intent(app, WebviewActivity.class).putExtra("web_url", "https://service.example/How-To-Use.html");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.activity_webview_webview);
        assertEquals("https://service.example/How-To-Use.html", shadowOf(webView).getLastLoadedUrl());
        activity.findViewById(R.id.activity_webview_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The service receives a message; returns the intent of the notification it posts. */
    private Intent push(String title, String content, String link) {
        // The payload map becomes the message data; link is left out when null, which is what
        // hides the Open button.
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("content", content);
        if (link != null) data.put("link", link);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier pushes in the same test stay in the list, so the last notification is the one
        // this call posted.
        Notification n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
        assertEquals(title, shadowOf(n).getContentTitle().toString());
        assertEquals(content, shadowOf(n).getContentText().toString());
        // The intent wrapped by the notification's PendingIntent, which the caller launches the
        // main screen with.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessageOpensMainScreenWithMessageDialog() {
        Intent intent = push("Hello", "A new node is up", "https://service.example/news.html");
        assertEquals(MainSSActivity.class.getName(), intent.getComponent().getClassName());
        saveAccount("a@b.example");
        ActivityController<MainSSActivity> controller = Robolectric.buildActivity(MainSSActivity.class, intent).setup();
        MainSSActivity activity = controller.get();
        // The main screen starts the messaging service when it comes up; destroying it stops the
        // service again.
        assertEquals(MyFirebaseMessagingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Hello", dialogText(R.id.view_alert_dialog_title));
        assertEquals("A new node is up", dialogText(R.id.view_alert_dialog_msg));
        assertEquals(activity.getString(R.string.open), dialogText(R.id.view_alert_dialog_pos));
        ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_pos).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://service.example/news.html", web.getStringExtra("web_url"));
        controller.pause().stop().destroy();
        assertEquals(MyFirebaseMessagingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pushMessageShownOnceAndWithoutOpenWhenNoLink() {
        saveAccount("a@b.example");
        ActivityController<MainSSActivity> controller = Robolectric.buildActivity(MainSSActivity.class, push("Hi", "No link", null)).setup();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("No link", dialogText(R.id.view_alert_dialog_msg));
        // A message without a link hides the Open button.
        assertEquals(View.GONE, first.findViewById(R.id.view_alert_dialog_pos).getVisibility());
        first.findViewById(R.id.view_alert_dialog_neg).performClick();
        // After the dialog is dismissed, a pause and resume does not show the same message again:
        // the latest dialog is still the dismissed one.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() == first && !first.isShowing());
        // A second push delivered through onNewIntent, followed by a resume, shows its own dialog.
        controller.newIntent(push("Second", "Arrives while open", "https://service.example/2.html")).pause().resume();
        assertEquals("Arrives while open", dialogText(R.id.view_alert_dialog_msg));
    }

    @Test
    public void remoteConfigShowsDefaultsAndFetches() {
        RemoteConfigActivity activity = Robolectric.buildActivity(RemoteConfigActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.activity_remote_config_textview);
        assertEquals("1", text.getText().toString());
        // Idling the main looper runs the queued fetch callback, which posts the toast; the text
        // still reads 1 afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fetch Succeeded", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text.getText().toString());
    }

    /**
     * Fills both PackageInfo and its ApplicationInfo: the label comes from nonLocalizedLabel, and
     * the uid is the key for the TrafficStats lookups. With no permissions, requestedPermissions
     * is an empty array.
     */
    private PackageInfo installApp(String pkg, CharSequence label, int uid, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    @Test
    public void trafficListsInternetAppsWithBytesAndCheck() {
        // Only packages that request INTERNET should be listed: Browser has it among other
        // permissions, Chat has a bold styled label, Clock asks only for VIBRATE and Notes asks
        // for nothing.
        installApp("org.example.browser", "Browser", 10101, "android.permission.CAMERA", "android.permission.INTERNET");
        SpannableString styled = new SpannableString("Chat");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        installApp("org.example.chat", styled, 10102, "android.permission.INTERNET");
        installApp("org.example.clock", "Clock", 10103, "android.permission.VIBRATE");
        installApp("org.example.notes", "Notes", 10104);
        // Package names in set_list come up checked in the list.
        prefs().edit().putStringSet("set_list", new HashSet<>(Arrays.asList("org.example.chat"))).commit();
        TrafficStatsActivity activity = Robolectric.buildActivity(TrafficStatsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_app);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with a null convertView and keyed by its shown name, so the
            // styled label must come out as plain Chat.
            View row = list.getAdapter().getView(i, null, list);
            rows.put(text(row, R.id.item_app_name), row);
        }
        assertTrue(rows.keySet().toString(), rows.containsKey("Browser") && rows.containsKey("Chat"));
        assertFalse(rows.containsKey("Clock") || rows.containsKey("Notes"));
        View chat = rows.get("Chat");
        // The rx and tx lines are the item strings filled with Formatter.formatFileSize of the
        // TrafficStats byte counts for uid 10102.
        assertEquals(activity.getString(R.string.item_app_rx, Formatter.formatFileSize(activity, TrafficStats.getUidRxBytes(10102))),
                text(chat, R.id.item_app_rx));
        assertEquals(activity.getString(R.string.item_app_tx, Formatter.formatFileSize(activity, TrafficStats.getUidTxBytes(10102))),
                text(chat, R.id.item_app_tx));
        assertTrue(((CheckBox) chat.findViewById(R.id.item_app_check)).isChecked());
        assertFalse(((CheckBox) rows.get("Browser").findViewById(R.id.item_app_check)).isChecked());
    }
}
