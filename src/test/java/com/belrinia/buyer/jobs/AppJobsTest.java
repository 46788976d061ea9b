package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.CrispActivity;
import com.belrinia.buyer.activities.HomeActivity;
import com.belrinia.buyer.activities.LaunchActivity;
import com.belrinia.buyer.activities.LocationSelectionActivity;
import com.belrinia.buyer.activities.NotificationDetailsActivity;
import com.belrinia.buyer.activities.SettingsActivity;
import com.belrinia.buyer.fcm.FirebaseMessageService;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.belrinia.stubs.BackendServer;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.karumi.dexter.DexterActivity;
import com.privaza.common.widgets.vTextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** J34-J40: settings, the sidebar, rating, the install source, push messages, session guards and banner links. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    Application app;
    BuyerPrefs prefs;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        prefs = new BuyerPrefs(app);
    }

    /** J34: the version, the notifications switch, credits, and logging out with items in the basket. */
    @Test
    public void settingsSwitchCreditsAndLogout() {
        String token = TestSupport.signIn(app, "9876543210");
        prefs.setCartCount(2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        assertTrue(TestSupport.screenText(settings).contains("Version 1.0"));
        assertTrue(((CompoundButton) settings.findViewById(R.id.notifications_switch)).isChecked());

        settings.findViewById(R.id.notifications).performClick();
        assertTrue(TestSupport.idleUntil(() -> !prefs.isNotificationsEnabled()));
        assertFalse(buyer(token).get("palt").getAsBoolean());

        settings.findViewById(R.id.credits).performClick();
        assertTrue(TestSupport.screenText(start(shadowOf(settings).getNextStartedActivity())).contains("open source libraries"));

        settings.findViewById(R.id.logout).performClick();
        tap("YES");
        assertTrue(TestSupport.idleUntil(() -> !prefs.isSessionActive()));
        assertEquals(LaunchActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Logged out successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getCartCount());
        assertEquals(403, status("/buyer/connect?accessToken=" + token));
    }

    /** J35 (and J36 from the sidebar): items open their screens, support calls or chats, and the location changes after the basket warning. */
    @Test
    public void sidebarItemsSupportAndChangeLocation() {
        TestSupport.signIn(app, "9876543210");
        prefs.setHasLocationHistory(true);
        prefs.setCartCount(1);
        prefs.setSupportContactNumber("04040000000");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> home.findViewById(R.id.itemsHolder) != null));
        ViewGroup items = home.findViewById(R.id.itemsHolder);
        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE) {
                item.findViewById(R.id.itemSelector).performClick();
                opened.append(((TextView) item.findViewById(R.id.title)).getText()).append(" -> ").append(opened(home)).append('\n');
            }
        }
        assertEquals("You -> .activities.ProfileActivity\nOrder history -> .activities.OrderHistoryActivity\n"
                + "Wallet -> .activities.WalletActivity\nLoyalty program -> .activities.LoyaltyProgramActivity\n"
                + "Refer a friend -> .activities.ReferFriendActivity\nLegal -> .activities.LegalActivity\nSupport -> -\n"
                + "Rate our app -> market://details?id=com.belrinia.buyer\nSettings -> .activities.SettingsActivity\n", opened.toString());

        tap("Call us");
        assertEquals("tel:04040000000", opened(home));
        items.getChildAt(6).findViewById(R.id.itemSelector).performClick();
        tap("Send us a message");
        CrispActivity chat = (CrispActivity) start(shadowOf(home).getNextStartedActivity());
        assertTrue(shadowOf((WebView) chat.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("website_id=" + app.getString(R.string.crisp_app_id)));

        home.findViewById(R.id.deliver_location).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertTrue(pick.getBooleanExtra("isForActivityResult", false));
        ActivityController<LocationSelectionActivity> controller = Robolectric.buildActivity(LocationSelectionActivity.class, pick);
        shadowOf(controller.get()).setCallingActivity(home.getComponentName());
        LocationSelectionActivity selection = controller.setup().get();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(selection).contains("Office")));
        ((ViewGroup) selection.findViewById(R.id.addressBookHolder)).getChildAt(1).findViewById(R.id.itemSelector).performClick();
        assertEquals(7, shadowOf(selection).getResultCode());
        shadowOf(home).receiveResult(pick, 7, shadowOf(selection).getResultIntent());
        tap("YES");
        assertTrue(TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getDeliverLocation().getFullAddress().contains("Cyber Pearl Towers"));
    }

    /** J37 then J36: after the launch, home asks a new buyer how they heard of the app ("Others" needs a comment), then to rate it. */
    @Test
    public void homeAsksInstallSourceThenRating() {
        String token = TestSupport.signIn(app, "9000000001");
        post("/buyer/addaddress", token, "{\"t\":\"Home\",\"fa\":\"Road No. 12, Banjara Hills, Hyderabad\",\"pos\":\"17.4126,78.4392\"}");
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        TestSupport.denyPermissions(Robolectric.buildActivity(DexterActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get());
        assertTrue(TestSupport.idleUntil(() -> shadowOf(launch).peekNextStartedActivity() != null));
        Activity selection = start(shadowOf(launch).getNextStartedActivity());
        ViewGroup addresses = selection.findViewById(R.id.addressBookHolder);
        assertTrue(TestSupport.idleUntil(() -> addresses.getChildCount() == 1));
        addresses.getChildAt(0).findViewById(R.id.itemSelector).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(selection).peekNextStartedActivity() != null));
        HomeActivity home = (HomeActivity) start(shadowOf(selection).getNextStartedActivity());

        // The launch message shows too (LaunchMessageDialog); the prompt's list waits under it.
        assertTrue(TestSupport.idleUntil(() -> inDialogs("Others") != null && inDialogs("Goat meat is back") != null));
        tap("Others");
        vTextInputLayout comments = (vTextInputLayout) inDialogs(R.id.comments);
        for (String[] mistake : new String[][] {{"ab1", "* Input must be at least 4 characters"}, {"1234", "* Invalid input"}}) {
            comments.setText(mistake[0]);
            tap("Done");
            assertEquals(mistake[1], comments.getError().toString());
        }
        comments.setText("A friend's post");
        tap("Done");
        assertTrue(TestSupport.idleUntil(() -> "Thanks for your input".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Others", buyer(token).get("is").getAsString());

        assertTrue(TestSupport.idleUntil(() -> inDialogs("Rate") != null));
        tap("Rate");
        assertTrue(TestSupport.idleUntil(() -> buyer(token).has("ros") && buyer(token).get("ros").getAsBoolean()));
        assertEquals("market://details?id=com.belrinia.buyer", opened(home));
    }

    /** J38: order, transaction and promotion messages become notifications that open their screens; promotions obey the switch. */
    @Test
    public void pushMessagesBecomeNotifications() {
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        service.onMessageReceived(message("order", "order", "BLR100001", "Order on its way", "Your order BLR100001 left the store."));
        Intent order = tapped(notifications, "order");
        assertEquals("BLR100001", order.getStringExtra("ID"));
        assertEquals(".activities.OrderDetailsActivity", order.getComponent().getShortClassName());
        Intent reload = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("ORDER_DETAILS_RECEIVER", reload.getAction());
        assertEquals("RELOAD_DATA", reload.getStringExtra("type"));

        service.onMessageReceived(message("transaction", "transaction", "tx-1", "Cashback", "Rs. 50 added to your wallet."));
        assertEquals(".activities.TransactionDetailsActivity", tapped(notifications, "transaction").getComponent().getShortClassName());

        prefs.setNotificationsEnabled(false);
        service.onMessageReceived(message("promotion", "url", "www.example.com/offers", "Weekend offer", "10% off on fish"));
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        prefs.setNotificationsEnabled(true);
        service.onMessageReceived(message("promotion", "url", "www.example.com/offers", "Weekend offer", "10% off on fish"));
        NotificationDetailsActivity details = (NotificationDetailsActivity) start(tapped(notifications, "promotion"));
        assertTrue(TestSupport.screenText(details).contains("Weekend offer\n10% off on fish\nOPEN"));
        details.findViewById(R.id.action).performClick();
        assertEquals("http://www.example.com/offers", opened(details));
    }

    /** J39 (and J34's failed switch): an expired session, maintenance, a compulsory upgrade and ten idle minutes. */
    @Test
    public void sessionMaintenanceUpgradeAndIdleGuards() {
        String token = TestSupport.signIn(app, "9876543210");
        status("/buyer/disconnect?accessToken=" + token);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        CompoundButton alerts = settings.findViewById(R.id.notifications_switch);
        settings.findViewById(R.id.notifications).performClick();
        assertTrue(TestSupport.idleUntil(() -> "Something went wrong, try again!".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(alerts.isChecked());
        assertTrue(prefs.isNotificationsEnabled());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> !prefs.isSessionActive()));
        assertEquals("Your session has expired, please login to continue.", ShadowToast.getTextOfLatestToast());
        assertEquals(LaunchActivity.class.getName(), restartOf(home));

        BackendServer.setMaintenance(true);
        HomeActivity closed = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(closed).peekNextStartedActivity() != null));
        assertEquals(LaunchActivity.class.getName(), restartOf(closed));
        BackendServer.setMaintenance(false);

        BackendServer.setConfig("minVersion", "2");
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        assertTrue(TestSupport.idleUntil(() -> inDialogs("Update Available!") != null && inDialogs("EXIT") != null && inDialogs("UPDATE") != null));
        BackendServer.setConfig("minVersion", "1");

        ActivityController<HomeActivity> idle = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().pause();
        prefs.setHomePageLastLoadedTime(new SimpleDateFormat("dd/MM/yyyy, hh:mm:ss a").format(new Date(System.currentTimeMillis() - 11 * 60000L)));
        idle.resume();
        assertEquals(LaunchActivity.class.getName(), restartOf(idle.get()));
    }

    /** J40: each home banner's link opens its screen, the Play Store or the web page; the launch message's button opens its category. */
    @Test
    public void bannerLinksOpenTheirScreens() {
        TestSupport.signIn(app, "9876543210");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        RecyclerView banners = home.findViewById(R.id.messagesHolder);
        assertTrue(TestSupport.idleUntil(() -> banners.getAdapter().getItemCount() == 8 && inDialogs("SHOP NOW") != null));
        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            banners.scrollToPosition(i);
            int position = i;
            TestSupport.idleUntil(() -> banners.findViewHolderForAdapterPosition(position) != null);
            banners.findViewHolderForAdapterPosition(i).itemView.performClick();
            opened.append(opened(home)).append('\n');
        }
        assertEquals(".activities.MeatItemsActivity\n.activities.ProfileActivity\n.activities.ReferFriendActivity\n"
                + ".activities.LoyaltyProgramActivity\nmarket://details?id=com.belrinia.buyer\n.activities.SettingsActivity\n"
                + ".activities.LegalActivity\nhttps://www.example.com/recipes\n", opened.toString());

        tap("SHOP NOW");
        Intent goat = shadowOf(home).getNextStartedActivity();
        assertEquals("mutton", goat.getStringExtra("categoryValue"));
        assertEquals("Goat", goat.getStringExtra("categoryName"));
    }

    // ------------------------------------------------------------------ helpers

    /** What the activity opened last: the screen's short class name, else the link; "-" when nothing. */
    static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? "-" : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString();
    }

    /** The screen a restart (a new task with the back stack cleared) opens. */
    static String restartOf(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return next.getComponent().getClassName();
    }

    static RemoteMessage message(String type, String key, String value, String title, String details) {
        return new RemoteMessage.Builder("belrinia@fcm.googleapis.com").addData("type", type).addData(key, value)
                .addData("title", title).addData("details", details).build();
    }

    /** The intent the (one) notification posted on the channel opens. */
    static Intent tapped(NotificationManager notifications, String channel) {
        Notification found = null;
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            if (channel.equals(posted.getChannelId())) {
                assertNull(found);
                found = posted;
            }
        }
        return shadowOf(found.contentIntent).getSavedIntent();
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the shown view with this text in the newest open dialog that has one. */
    static void tap(String text) {
        View view = inDialogs(text);
        assertNotNull("no dialog shows " + text, view);
        view.performClick();
    }

    /** The shown view with this text (a String) or id (an Integer) in the newest open dialog that has one. */
    static View inDialogs(Object textOrId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), textOrId) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View find(View view, Object textOrId) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (textOrId instanceof Integer ? view.getId() == (Integer) textOrId
                : view instanceof TextView && textOrId.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The buyer as the backend holds it now (GET /buyer/profile). */
    static JsonObject buyer(String token) {
        return JsonParser.parseString(call("GET", "/buyer/profile?accessToken=" + token, null)).getAsJsonObject().getAsJsonObject("user");
    }

    static void post(String path, String token, String json) {
        call("POST", path + "?accessToken=" + token, json);
    }

    static int status(String path) {
        try {
            return ((HttpURLConnection) new URL("http://localhost:" + TestSupport.PORT + path).openConnection()).getResponseCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String call(String method, String path, String json) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + TestSupport.PORT + path).openConnection();
            connection.setRequestMethod(method);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes("UTF-8"));
                }
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return JsonParser.parseReader(in).toString();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
