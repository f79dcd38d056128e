package com.velritor.vpnz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.velritor.vpnz.data.GifInfo;
import com.velritor.vpnz.data.GifManager;
import com.velritor.vpnz.data.Param;
import com.velritor.vpnz.network.NetworkManager;
import com.velritor.vpnz.ui.LoginActivity;
import com.velritor.vpnz.ui.MainSSActivity;
import com.velritor.vpnz.ui.ShopActivity;
import com.velritor.vpnz.ui.WebviewActivity;
import com.velritor.vpnz.utils.StorageUtils;
import com.vm.shadowsocks.core.LocalVpnService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;
import standin.StandInServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTestBase {
    private static final String EMAIL = "main@mail.example";
    private static final List<Integer> BUILT_IN = Arrays.asList(0xFF2B6CD4, 0xFF3CB371, 0xFFF09A2E, 0xFF8E4FC9);
    private static final int GREEN = 0xFF28AA46, BLUE = 0xFF285ADC;
    private final List<ActivityController<MainSSActivity>> activities = new ArrayList<>();
    private final List<ServiceController<LocalVpnService>> services = new ArrayList<>();

    @After
    public void destroyAll() {
        for (ActivityController<MainSSActivity> c : activities) c.destroy();
        for (ServiceController<LocalVpnService> c : services) c.destroy();
    }

    private MainSSActivity launch() {
        ActivityController<MainSSActivity> c = Robolectric.buildActivity(MainSSActivity.class).setup();
        activities.add(c);
        return c.get();
    }

    /** Launches the main screen and waits until the usage is shown, the config file is there and requests are done. */
    private MainSSActivity launchLoaded() {
        MainSSActivity a = launch();
        assertTrue(waitFor(() -> "GB".equals(text(a, R.id.activity_main_textView_dataPlan_GB))
                && new File(StorageUtils.getPath(a), "config").isFile() && !NetworkManager.hasRequest()));
        return a;
    }

    private static Intent startedVpnService(Activity a) {
        for (Intent i; (i = shadowOf(a).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(LocalVpnService.class.getName())) return i;
        }
        return null;
    }

    /** The VPN consent screen the app started (request code 1985), or null. */
    private static ShadowActivity.IntentForResult consentAsked(Activity a) {
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (i.requestCode == 1985) return i;
        }
        return null;
    }

    /** Does Android's part for a startService of the VPN service: creates and starts it. */
    private LocalVpnService runStartedService(Activity a) {
        Intent started = startedVpnService(a);
        assertNotNull(started);
        ServiceController<LocalVpnService> c = Robolectric.buildService(LocalVpnService.class, started).create().startCommand(0, 1);
        services.add(c);
        return c.get();
    }

    private static boolean dialogShows(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && title.equals(dialogText(R.id.view_alert_dialog_title));
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static View switchOf(Activity a) {
        return a.findViewById(R.id.activity_main_swtch);
    }

    private static boolean isOn(Activity a) {
        return ReflectionHelpers.getField(switchOf(a), "isOpened");
    }

    private static GifDrawable gif(Activity a) {
        return (GifDrawable) ((android.widget.ImageView) a.findViewById(R.id.activity_main_gifImageView)).getDrawable();
    }

    private static void advance(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void loadTakesServerStateAndShowsMessagesInTurn() throws Exception {
        StandInServer.Account account = saveAccount(EMAIL);
        account.nextMonth = "2G Monthly Plan";
        account.subState = 2200;
        server.vpnNode = "node7.service.example";
        server.latestVersion = "2.1";
        server.prices.get("V1011").subject = "Two monthly";
        server.addMessage("Welcome", "Hello there", null);
        server.addMessage("News", "Read more", "http://www.service.example/news");
        MainSSActivity activity = launch();
        SharedPreferences p = prefs();
        String dir = StorageUtils.getPath(activity);

        assertTrue(waitFor(() -> p.getInt("config_version", 0) == 1 && p.getInt("disallow_version", 0) == 1
                && p.contains("device_num") && p.getBoolean("subject", false) && p.getBoolean("stripe sub", false)
                && p.contains("indent_info") && "GB".equals(text(activity, R.id.activity_main_textView_dataPlan_GB))
                && dialogShows("New version")));
        assertEquals("node7.service.example", p.getString("node", ""));
        assertEquals(new JSONObject(p.getString("api_list", "")).getString("checkFlow"), Param.URL_GET_FLOW);
        assertEquals("1", text(activity, R.id.activity_main_textView_dataPlan));
        assertEquals(str(R.string.free), text(activity, R.id.activity_main_textView_dataPlan_time));
        assertEquals("5e1f0c2a9b7d4e31", p.getString("device_num", ""));
        assertTrue(account.devices.containsKey("5e1f0c2a9b7d4e31"));
        assertEquals("Two monthly", Param.INDENT_T_LIMIT_2G.subject);
        Param.INDENT_T_LIMIT_2G.subject = "2G Monthly Plan";
        assertEquals(new String(Files.readAllBytes(new File(server.dataDir(), "proxy_config.txt").toPath())),
                new String(Files.readAllBytes(new File(dir, "config").toPath())));
        assertEquals(new String(Files.readAllBytes(new File(server.dataDir(), "disallow_apps.txt").toPath())),
                new String(Files.readAllBytes(new File(dir, "disallowapp").toPath())));

        click(R.id.view_alert_dialog_neg);
        assertTrue(waitFor(() -> dialogShows("Welcome")));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.view_alert_dialog_pos).getVisibility());
        click(R.id.view_alert_dialog_neg);
        assertTrue(waitFor(() -> dialogShows("News")));
        click(R.id.view_alert_dialog_pos);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.service.example/news", web.getStringExtra("web_url"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadWithoutUpdateShowsMessageAndWarnsOfFailedSubscriptionOnce() {
        saveAccount(EMAIL).subState = 2201;
        server.addMessage("Welcome", "Hello there", null);
        launch();
        assertTrue(waitFor(() -> dialogShows("Welcome") && str(R.string.sub_cancel_tip).equals(toast())));
        assertTrue(prefs().getBoolean("stripe sub fail tip", false));
        ShadowToast.reset();
        launch();
        assertTrue(waitFor(() -> server.count("test_6.php") == 2 && !NetworkManager.hasRequest()));
        idleFor(200);
        assertNull(toast());
    }

    @Test
    public void unknownCookieGoesBackToLogin() {
        saveAccount(EMAIL);
        prefs().edit().putString("cookie", "0000").commit();
        MainSSActivity activity = launch();
        assertTrue(waitFor(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void switchAsksConsentStartsServiceAndFollowsItsStatus() {
        StandInServer.Account account = saveAccount(EMAIL);
        MainSSActivity a = launchLoaded();
        switchOf(a).performClick();
        assertTrue(isOn(a));
        shadowOf(a).receiveResult(consentAsked(a).intent, Activity.RESULT_CANCELED, null);
        assertFalse(isOn(a));
        assertNull(startedVpnService(a));

        switchOf(a).performClick();
        shadowOf(a).receiveResult(consentAsked(a).intent, Activity.RESULT_OK, null);
        assertEquals("ss://aes-256-cfb:" + account.cookie + "@node1.service.example:8388", LocalVpnService.ProxyUrl);
        LocalVpnService service = runStartedService(a);
        assertTrue(waitFor(() -> gif(a).isRunning()));
        assertTrue(isOn(a) && LocalVpnService.IsRunning);
        assertEquals(6001, shadowOf(a).getLastRequestedPermission().requestCode);

        Drawable before = gif(a);
        int flows = server.count("checkFlow.php");
        advance(10);
        assertNotEquals(before, gif(a));
        assertTrue(gif(a).isRunning());
        advance(50);
        assertTrue(waitFor(() -> server.count("checkFlow.php") == flows + 1));

        switchOf(a).performClick();
        assertFalse(isOn(a) || LocalVpnService.IsRunning || gif(a).isRunning());
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
        before = gif(a);
        advance(70);
        idleFor(200);
        assertEquals(before, gif(a));
        assertEquals(flows + 1, server.count("checkFlow.php"));
        assertEquals(0, server.count("get_gif.php"));
    }

    @Test
    public void noDataLeftOffersTheShop() {
        StandInServer.Account account = saveAccount(EMAIL);
        account.plan = "V2011";
        account.planLeft = 0;
        account.yearly = "2020-01-31";
        account.limitPlan = "V1011";
        account.limitLeft = 0;
        account.limitTime = LocalDate.now().plusDays(9).toString();
        MainSSActivity a = launchLoaded();
        switchOf(a).performClick();
        assertTrue(dialogShows(str(R.string.no_more_data)));
        assertFalse(isOn(a));
        click(R.id.view_alert_dialog_pos);
        assertEquals(ShopActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        account.limitTime = "2020-02-29";
        MainSSActivity b = launchLoaded();
        switchOf(b).performClick();
        assertTrue(dialogShows(str(R.string.the_data_has_expired)));
        assertFalse(isOn(b));
        assertNull(consentAsked(b));
    }

    @Test
    public void missingConfigOffersDownloadAgain() {
        saveAccount(EMAIL);
        MainSSActivity a = launchLoaded();
        File config = new File(StorageUtils.getPath(a), "config");
        assertTrue(config.delete());
        server.configFile = "gone.txt";
        switchOf(a).performClick();
        assertTrue(dialogShows(str(R.string.re_download_tip)));
        assertFalse(isOn(a));
        click(R.id.view_alert_dialog_pos);
        assertEquals(str(R.string.download_ing), text(a, R.id.loading_progressBar_text));
        assertTrue(waitFor(() -> str(R.string.download_fail_tip).equals(toast())));
        assertFalse(config.exists());
        assertEquals(View.GONE, a.findViewById(R.id.progress_layout).getVisibility());

        server.configFile = "proxy_config.txt";
        switchOf(a).performClick();
        assertTrue(dialogShows(str(R.string.re_download_tip)));
        click(R.id.view_alert_dialog_pos);
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_layout).getVisibility());
        assertTrue(waitFor(() -> str(R.string.download_success_tip).equals(toast())));
        assertTrue(config.isFile());
        assertEquals(View.GONE, a.findViewById(R.id.progress_layout).getVisibility());
        switchOf(a).performClick();
        assertNotNull(consentAsked(a));
    }

    @Test
    public void unreachableServerShowsTheDialogOfTheRegion() {
        String serverApi = Param.URL_GET_SERVER_API;
        Param.URL_GET_SERVER_API = "http://127.0.0.1:1/vpnz/userLogin.php";
        try {
            saveAccount(EMAIL);
            MainSSActivity a = launch();
            assertTrue(waitFor(() -> dialogShows(str(R.string.cant_connect_server_tip))));
            click(R.id.view_alert_dialog_pos);
            switchOf(a).performClick();
            assertTrue(dialogShows(str(R.string.cant_connect_server_tip)));
            assertFalse(isOn(a));
            assertNull(consentAsked(a));

            server.regionName = "Beijing";
            launch();
            assertTrue(waitFor(() -> dialogShows(str(R.string.cant_use_tip))));

            ShadowDialog.reset();
            server.regionName = "北京市";
            launch();
            assertTrue(waitFor(() -> dialogShows(str(R.string.cant_use_tip))));
        } finally {
            Param.URL_GET_SERVER_API = serverApi;
        }
    }

    @Test
    public void connectedScreenKeepsDownloadedGifsAndShowsThemInTurn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowVpnService.setPrepareResult(null);
        saveAccount(EMAIL);
        MainSSActivity a = launchLoaded();
        switchOf(a).performClick();
        runStartedService(a);
        GifManager gifs = new GifManager(a);
        assertTrue(waitFor(() -> gifs.buildGifInfo().size() == 3));
        String dir = StorageUtils.getPath(a);
        Set<String> codes = new HashSet<>();
        for (GifInfo info : gifs.buildGifInfo()) {
            codes.add(info.code);
            assertEquals(new File(dir, info.code + ".gif").getPath(), info.path);
        }
        assertEquals(new HashSet<>(Arrays.asList("P101", "P102", "P103")), codes);
        assertTrue(Arrays.equals(Files.readAllBytes(new File(server.dataDir(), "gif_green.gif").toPath()),
                Files.readAllBytes(new File(dir, "P102.gif").toPath())));

        activities.get(0).destroy();
        activities.clear();
        MainSSActivity b = launchLoaded();
        switchOf(b).performClick();
        runStartedService(b);
        assertTrue(waitFor(() -> server.count("get_gif.php") == 2 && !NetworkManager.hasRequest()));
        assertEquals(3, gifs.buildGifInfo().size());
        gifs.deleteGifInfo(new GifInfo("gone", "P999", "", "", ""));
        assertEquals(3, gifs.buildGifInfo().size());

        assertTrue(new File(dir, "P101.gif").delete());
        // Each tick picks at random: every pick shows a built-in or a kept GIF; the ticks go on until
        // the gone one was picked (and dropped) and built-in and downloaded ones were shown.
        Set<Integer> seen = new HashSet<>();
        for (int tick = 0; tick < 300 && !(gifs.buildGifInfo().size() == 2 && seen.size() == 3); tick++) {
            Drawable before = gif(b);
            advance(10);
            assertNotEquals(before, gif(b));
            assertTrue(gif(b).isRunning());
            int color = gif(b).getBitmap().getPixel(0, 0);
            assertTrue(Integer.toHexString(color), color == GREEN || color == BLUE || BUILT_IN.contains(color));
            seen.add(BUILT_IN.contains(color) ? 0 : color);
        }
        assertEquals(2, gifs.buildGifInfo().size());
        for (GifInfo info : gifs.buildGifInfo()) assertNotEquals("P101", info.code);
        assertEquals(new HashSet<>(Arrays.asList(0, GREEN, BLUE)), seen);
    }
}
