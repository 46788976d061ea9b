/*
 * Drives the buyer app's screens under Robolectric against a stub backend, then checks what each
 * screen starts, shows, posts or stores. Every test starts from setUp, which prepares the backend
 * through TestSupport and builds fresh preferences over the test application. Most tests then sign
 * a buyer in and build an activity with setup(). Asynchronous work is awaited with
 * TestSupport.idleUntil or picturesUntil, which poll a condition. Outcomes are read back from the
 * shadow activity's started intents, the latest toast, open dialogs, the notification manager, the
 * preferences and the backend's own profile, and the static helpers at the end turn those shadows
 * into short strings or intents.
 */
package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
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
import com.belrinia.buyer.activities.CreditsActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J34-J40: settings, the sidebar, rating, the install source, push messages, session guards and banner links. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * The test application and a BuyerPrefs over it; tests seed preference values here before
     * building a screen and read the screen's changes back through the same object.
     */
    Application app;
    BuyerPrefs prefs;

    @Before
    public void setUp() {
        // Prepared first, because the sign-ins and every TestSupport.http call in the tests talk
        // to it.
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        prefs = new BuyerPrefs(app);
    }

    /** J34: the version, the notifications switch, credits, and logging out with items in the basket. */
    @Test
    public void settingsSwitchCreditsAndLogout() {
        // The returned token lets the test query the backend directly, without going through the
        // app's screens.
        String token = TestSupport.signIn(app, "9876543210");
        // A non-zero basket count, so the end of the test can show that logout resets it to 0.
        prefs.setCartCount(2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        assertTrue(TestSupport.screenText(settings).contains("Version 1.0"));
        assertTrue(((CompoundButton) settings.findViewById(R.id.notifications_switch)).isChecked());

        // The row is tapped, not the switch itself. The preference flips only once the toggle has
        // gone through, hence the polling; the failing case in
        // sessionMaintenanceUpgradeAndIdleGuards shows it stays on when the call fails.
        settings.findViewById(R.id.notifications).performClick();
        assertTrue(TestSupport.idleUntil(() -> !prefs.isNotificationsEnabled()));
        // The backend's copy of the buyer, read through buyer(token), records the change in its
        // palt field.
        assertFalse(buyer(token).get("palt").getAsBoolean());

        settings.findViewById(R.id.credits).performClick();
        assertTrue(TestSupport.screenText(TestSupport.startFrom(settings, CreditsActivity.class)).contains("open source libraries"));

        settings.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation; YES proceeds with it.
        TestSupport.tapInDialog("YES");
        assertTrue(TestSupport.idleUntil(() -> !prefs.isSessionActive()));
        // Logout restarts at LaunchActivity; getNextStartedActivity also removes that intent from
        // the shadow's queue.
        assertEquals(LaunchActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Logged out successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getCartCount());
        // The old token is now refused with 403, so logout also ended the session on the backend.
        TestSupport.http(token, "GET", "/buyer/connect", null, 403);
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
        // the sidebar's view made again for the same fragment (as on a return from the back stack) lists each item once
        androidx.fragment.app.Fragment sidebar = home.getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        // Detaching and reattaching with commitNow tears down and recreates the fragment's view
        // synchronously on the same fragment instance.
        home.getSupportFragmentManager().beginTransaction().detach(sidebar).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(sidebar).commitNow();
        ViewGroup items = home.findViewById(R.id.itemsHolder);
        // Ten rows are built, but the expected list below has nine, so one row is hidden. A second
        // fill of the list on reattach would double this count.
        assertEquals(10, items.getChildCount());
        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Only visible rows are clicked. Each click is followed by opened(home), which
            // consumes the started intent, so one row's result never carries over to the next.
            if (item.getVisibility() == View.VISIBLE) {
                item.findViewById(R.id.itemSelector).performClick();
                opened.append(((TextView) item.findViewById(R.id.title)).getText()).append(" -> ").append(opened(home)).append('\n');
            }
        }
        // Support starts nothing and yields the dash because it opens a dialog instead of a
        // screen. Rating starts an intent with a data URI rather than a component, so its link is
        // what opened() reports.
        assertEquals("You -> .activities.ProfileActivity\nOrder history -> .activities.OrderHistoryActivity\n"
                + "Wallet -> .activities.WalletActivity\nLoyalty program -> .activities.LoyaltyProgramActivity\n"
                + "Refer a friend -> .activities.ReferFriendActivity\nLegal -> .activities.LegalActivity\nSupport -> -\n"
                + "Rate our app -> market://details?id=com.belrinia.buyer\nSettings -> .activities.SettingsActivity\n", opened.toString());

        // The support dialog from the loop's Support click is still showing; its call option dials
        // the number seeded in the preferences.
        TestSupport.tapInDialog("Call us");
        assertEquals("tel:04040000000", opened(home));
        // Child 6 is the Support row, the seventh line of the expected list; it is clicked again
        // to reopen the dialog for the message option.
        items.getChildAt(6).findViewById(R.id.itemSelector).performClick();
        TestSupport.tapInDialog("Send us a message");
        CrispActivity chat = TestSupport.startFrom(home, CrispActivity.class);
        // The chat screen's web view must have loaded a URL ending with the website_id taken from
        // the string resource.
        assertTrue(shadowOf((WebView) chat.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("website_id=" + app.getString(R.string.crisp_app_id)));

        home.findViewById(R.id.deliver_location).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The location picker is started for a result, and this extra marks it so.
        assertTrue(pick.getBooleanExtra("isForActivityResult", false));
        ActivityController<LocationSelectionActivity> controller = Robolectric.buildActivity(LocationSelectionActivity.class, pick);
        // Robolectric does not link the two activities, so the calling activity is set by hand
        // before setup; this lets the picker return a result.
        shadowOf(controller.get()).setCallingActivity(home.getComponentName());
        LocationSelectionActivity selection = controller.setup().get();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(selection).contains("Office")));
        ((ViewGroup) selection.findViewById(R.id.addressBookHolder)).getChildAt(1).findViewById(R.id.itemSelector).performClick();
        // Picking the second address-book entry (index 1) finishes the picker with result code 7,
        // which is then delivered to home by hand.
        assertEquals(7, shadowOf(selection).getResultCode());
        shadowOf(home).receiveResult(pick, 7, shadowOf(selection).getResultIntent());
        // The basket warning appears because the cart count was seeded as 1; YES accepts it.
        TestSupport.tapInDialog("YES");
        assertTrue(TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        // Accepting restarts HomeActivity, and the preferences now hold the picked address as the
        // delivery location.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(prefs.getDeliverLocation().getFullAddress().contains("Cyber Pearl Towers"));
    }

    /** J37 then J36: after the launch, home asks a new buyer how they heard of the app ("Others" needs a comment), then to rate it. */
    @Test
    public void homeAsksInstallSourceThenRating() {
        String token = TestSupport.signIn(app, "9000000001");
        TestSupport.http(token, "POST", "/buyer/addaddress", JsonParser.parseString("{\"t\":\"Home\",\"fa\":\"Road No. 12, Banjara Hills, Hyderabad\",\"pos\":\"17.4126,78.4392\"}").getAsJsonObject());
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The launch screen first starts the permission activity; denying the permissions there
        // still lets the launch go on to location selection.
        TestSupport.denyPermissions(Robolectric.buildActivity(DexterActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get());
        assertTrue(TestSupport.idleUntil(() -> shadowOf(launch).peekNextStartedActivity() != null));
        Activity selection = TestSupport.startFrom(launch, LocationSelectionActivity.class);
        ViewGroup addresses = selection.findViewById(R.id.addressBookHolder);
        assertTrue(TestSupport.idleUntil(() -> addresses.getChildCount() == 1));
        // Choosing the only address leads on to HomeActivity.
        addresses.getChildAt(0).findViewById(R.id.itemSelector).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(selection).peekNextStartedActivity() != null));
        HomeActivity home = TestSupport.startFrom(selection, HomeActivity.class);

        // The launch message shows too (LaunchMessageDialog); the prompt's list waits under it.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.inDialog("Others") != null && TestSupport.inDialog("Goat meat is back") != null));
        // Choosing Others opens a comment field, and Done is refused until the comment is valid.
        TestSupport.tapInDialog("Others");
        vTextInputLayout comments = TestSupport.latestDialog().findViewById(R.id.comments);
        // Each pair is an input and the error it must give. Three characters fail the length rule;
        // four characters pass that rule and fail the second check.
        for (String[] mistake : new String[][] {{"ab1", "* Input must be at least 4 characters"}, {"1234", "* Invalid input"}}) {
            comments.setText(mistake[0]);
            TestSupport.tapInDialog("Done");
            assertEquals(mistake[1], comments.getError().toString());
        }
        // A valid comment is accepted, and the backend's is field then holds the chosen source.
        comments.setText("A friend's post");
        TestSupport.tapInDialog("Done");
        assertTrue(TestSupport.idleUntil(() -> "Thanks for your input".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Others", buyer(token).get("is").getAsString());

        // The rating prompt comes after the install-source prompt has been answered.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.inDialog("Rate") != null));
        TestSupport.tapInDialog("Rate");
        // ros may be absent before the buyer rates, so has() is checked before the value is read.
        assertTrue(TestSupport.idleUntil(() -> buyer(token).has("ros") && buyer(token).get("ros").getAsBoolean()));
        // Rate starts a link intent, seen as the data string of the started intent.
        assertEquals("market://details?id=com.belrinia.buyer", opened(home));
    }

    /** J38: order, transaction and promotion messages become notifications that open their screens; promotions obey the switch. */
    @Test
    public void pushMessagesBecomeNotifications() {
        // The messaging service is created directly and fed RemoteMessage objects, so nothing goes
        // through real message delivery.
        FirebaseMessageService service = Robolectric.buildService(FirebaseMessageService.class).create().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // message() stores the value under the caller's key; for orders both the type and that key
        // are order, and the value comes back as the ID extra.
        service.onMessageReceived(message("order", "order", "BLR100001", "Order on its way", "Your order BLR100001 left the store."));
        // tapped finds the single notification on the order channel and returns the intent its
        // content PendingIntent would start.
        Intent order = tapped(notifications, "order");
        assertEquals("BLR100001", order.getStringExtra("ID"));
        assertEquals(".activities.OrderDetailsActivity", order.getComponent().getShortClassName());
        // Index 0, because the order message is the first broadcast in this test: it asks the
        // order details receiver to reload its data.
        Intent reload = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("ORDER_DETAILS_RECEIVER", reload.getAction());
        assertEquals("RELOAD_DATA", reload.getStringExtra("type"));

        service.onMessageReceived(message("transaction", "transaction", "tx-1", "Cashback", "Rs. 50 added to your wallet."));
        assertEquals(".activities.TransactionDetailsActivity", tapped(notifications, "transaction").getComponent().getShortClassName());

        prefs.setNotificationsEnabled(false);
        service.onMessageReceived(message("promotion", "url", "www.example.com/offers", "Weekend offer", "10% off on fish"));
        // With the switch off the promotion is dropped, so only the order and transaction
        // notifications are posted.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        prefs.setNotificationsEnabled(true);
        // The same promotion, with the switch back on, is posted this time.
        service.onMessageReceived(message("promotion", "url", "www.example.com/offers", "Weekend offer", "10% off on fish"));
        NotificationDetailsActivity details = TestSupport.start(NotificationDetailsActivity.class, tapped(notifications, "promotion"));
        // Title, details and the action button's label, one per line in screen order.
        assertTrue(TestSupport.screenText(details).contains("Weekend offer\n10% off on fish\nOPEN"));
        details.findViewById(R.id.action).performClick();
        // The url carries no scheme, so an http scheme is prepended before it is opened.
        assertEquals("http://www.example.com/offers", opened(details));

        // a promotion with a picture is posted once the picture has loaded, though memory is collected meanwhile
        TestSupport.picassoProvider();
        // The count before this message, so the picture promotion must add exactly one.
        int posted = shadowOf(notifications).getAllNotifications().size();
        service.onMessageReceived(new RemoteMessage.Builder("belrinia@fcm.googleapis.com").addData("type", "promotion")
                .addData("url", "www.example.com/fish").addData("title", "Seer fish is in").addData("details", "Steaks, cleaned")
                .addData("image", "http://localhost:" + TestSupport.PORT + "/images/seer-steaks.jpg").build());
        // Running the main looper starts the picture request. The collection below then runs while
        // the load is in flight, and the notification must still be posted once the load ends.
        shadowOf(android.os.Looper.getMainLooper()).idle();   // the picture's load starts
        System.gc();
        assertTrue(TestSupport.picturesUntil(() -> shadowOf(notifications).getAllNotifications().size() == posted + 1));
    }

    /** J39 (and J34's failed switch): an expired session, maintenance, a compulsory upgrade and ten idle minutes. */
    @Test
    public void sessionMaintenanceUpgradeAndIdleGuards() {
        String token = TestSupport.signIn(app, "9876543210");
        // Disconnect ends this token's session on the backend, while the app's preferences still
        // say it is signed in.
        TestSupport.http(token, "GET", "/buyer/disconnect", null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        CompoundButton alerts = settings.findViewById(R.id.notifications_switch);
        settings.findViewById(R.id.notifications).performClick();
        // The toggle's backend call fails, so the app shows its generic error toast.
        assertTrue(TestSupport.idleUntil(() -> "Something went wrong, try again!".equals(ShadowToast.getTextOfLatestToast())));
        // After the failure, neither the switch nor the preference has changed.
        assertTrue(alerts.isChecked());
        assertTrue(prefs.isNotificationsEnabled());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Home finds the session expired, clears it locally and restarts at launch.
        assertTrue(TestSupport.idleUntil(() -> !prefs.isSessionActive()));
        assertEquals("Your session has expired, please login to continue.", ShadowToast.getTextOfLatestToast());
        assertEquals(LaunchActivity.class.getName(), restartOf(home));

        // With maintenance on, a fresh home screen also restarts at launch; maintenance is
        // switched off right after, so the next steps run normally.
        BackendServer.setMaintenance(true);
        HomeActivity closed = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(closed).peekNextStartedActivity() != null));
        assertEquals(LaunchActivity.class.getName(), restartOf(closed));
        BackendServer.setMaintenance(false);

        // A minimum version of 2 is above the app's 1.0, so home shows the compulsory upgrade
        // dialog with EXIT and UPDATE.
        BackendServer.setConfig("minVersion", "2");
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.inDialog("Update Available!") != null && TestSupport.inDialog("EXIT") != null && TestSupport.inDialog("UPDATE") != null));
        // Reset, so the idle step below runs without the upgrade dialog.
        BackendServer.setConfig("minVersion", "1");

        // Built, set up and paused, so the last-load time can be backdated before the screen
        // resumes.
        ActivityController<HomeActivity> idle = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().pause();
        // 11 * 60000 ms is eleven minutes ago, past the ten-minute limit. It is written in the
        // dd/MM/yyyy, hh:mm:ss a pattern, using the default locale.
        prefs.setHomePageLastLoadedTime(new SimpleDateFormat("dd/MM/yyyy, hh:mm:ss a").format(new Date(System.currentTimeMillis() - 11 * 60000L)));
        idle.resume();
        // On resume, home sees the stale load time and restarts at launch.
        assertEquals(LaunchActivity.class.getName(), restartOf(idle.get()));
    }

    /** J40: each home banner's link opens its screen, the Play Store or the web page; the launch message's button opens its category. */
    @Test
    public void bannerLinksOpenTheirScreens() {
        TestSupport.signIn(app, "9876543210");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        RecyclerView banners = home.findViewById(R.id.messagesHolder);
        // Waits for all 8 banners and for the launch message's SHOP NOW button together.
        assertTrue(TestSupport.idleUntil(() -> banners.getAdapter().getItemCount() == 8 && TestSupport.inDialog("SHOP NOW") != null));
        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // RecyclerView only creates holders for positions on screen, so each banner is
            // scrolled to and its holder awaited before the click.
            banners.scrollToPosition(i);
            int position = i;
            TestSupport.idleUntil(() -> banners.findViewHolderForAdapterPosition(position) != null);
            banners.findViewHolderForAdapterPosition(i).itemView.performClick();
            // Each click's started intent is consumed here, giving one line per banner.
            opened.append(opened(home)).append('\n');
        }
        assertEquals(".activities.MeatItemsActivity\n.activities.ProfileActivity\n.activities.ReferFriendActivity\n"
                + ".activities.LoyaltyProgramActivity\nmarket://details?id=com.belrinia.buyer\n.activities.SettingsActivity\n"
                + ".activities.LegalActivity\nhttps://www.example.com/recipes\n", opened.toString());

        // The launch message's button opens the category screen, passing the category's value and
        // display name as extras.
        TestSupport.tapInDialog("SHOP NOW");
        Intent goat = shadowOf(home).getNextStartedActivity();
        assertEquals("mutton", goat.getStringExtra("categoryValue"));
        assertEquals("Goat", goat.getStringExtra("categoryName"));
    }

    // ------------------------------------------------------------------ helpers

    /** What the activity opened last: the screen's short class name, else the link; "-" when nothing. */
    static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through the
        // starts in order. An explicit intent gives its class name relative to the package; an
        // implicit one gives its data URI.
        return next == null ? "-" : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getDataString();
    }

    /** The screen a restart (a new task with the back stack cleared) opens. */
    static String restartOf(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Fails unless the intent clears the task, which tells a restart apart from an ordinary
        // start.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return next.getComponent().getClassName();
    }

    /**
     * Builds a data message with its type, one caller-chosen key with its value, a title and
     * details.
     */
    static RemoteMessage message(String type, String key, String value, String title, String details) {
        return new RemoteMessage.Builder("belrinia@fcm.googleapis.com").addData("type", type).addData(key, value)
                .addData("title", title).addData("details", details).build();
    }

    /** The intent the (one) notification posted on the channel opens. */
    static Intent tapped(NotificationManager notifications, String channel) {
        Notification found = null;
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            if (channel.equals(posted.getChannelId())) {
                // A second notification on the same channel fails the test, so each call expects
                // exactly one.
                assertNull(found);
                found = posted;
            }
        }
        // The shadow PendingIntent exposes the intent saved when the notification was built.
        return shadowOf(found.contentIntent).getSavedIntent();
    }

    /** The buyer as the backend holds it now (GET /buyer/profile). */
    static JsonObject buyer(String token) {
        // Only the user object of the profile response is returned.
        return JsonParser.parseString(TestSupport.http(token, "GET", "/buyer/profile", null)).getAsJsonObject().getAsJsonObject("user");
    }
}
