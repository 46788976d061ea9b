/*
 * Exercises the start of the app: LaunchActivity's checks for network, server state, app versions
 * and opening hours, the detected-place dialogs, place search, saved addresses and the
 * application's cached loads. Every launch goes through launch(), which denies the location
 * permission if Dexter's screen was started, so a test reaches the no-fix path unless
 * TestSupport.launchAt or deviceAt give the device a place. The next screen is checked by the
 * class named in the intent TestSupport.next returns, and is then started by hand when the test
 * goes on. BackendServer's offline, maintenance and config switches are flipped between launches
 * to choose the branch the launch takes.
 */
package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.FavouriteActivity;
import com.belrinia.buyer.activities.HomeActivity;
import com.belrinia.buyer.activities.LaunchActivity;
import com.belrinia.buyer.activities.LocationSelectionActivity;
import com.belrinia.buyer.activities.MapLocationSelectionActivity;
import com.belrinia.buyer.activities.PlaceSearchActivity;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.belrinia.stubs.BackendServer;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** J0-J5: the app's start, the detected place, interest in an unserved area, place search, saved addresses. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    @Before
    public void setUp() {
        // Prepares the stub backend that each test switches offline, into maintenance or to other
        // config values.
        TestSupport.backend();
    }

    /** Starts the launcher; when it asks for the location permission (Dexter's screen) the user denies it. */
    private static LaunchActivity launch() {
        // Permission denial runs right after setup, before a test reads the launcher's next
        // screen.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        denyLocation(launch);
        return launch;
    }

    private static void denyLocation(Activity launch) {
        // A peek leaves the recorded start in place, so when the launcher opened something other
        // than Dexter's screen, the caller's next() still finds it.
        Intent asked = shadowOf(launch).peekNextStartedActivity();
        if (asked != null && DexterActivity.class.getName().equals(asked.getComponent().getClassName())) {
            // Removes Dexter's start from the queue so that it is not taken as the launcher's next
            // screen.
            shadowOf(launch).getNextStartedActivity();
            TestSupport.denyPermissions(Robolectric.buildActivity(DexterActivity.class, asked).setup().get());
        }
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // A missing start is compared as null, so the failure names the expected class instead of
        // throwing a NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    private static void waitForDialog(String text) {
        assertTrue(text + " in " + TestSupport.dialogText(), TestSupport.idleUntil(() -> TestSupport.dialogText().contains(text)));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a view of the row at position of a list, once the list shows it. */
    private static void tapRow(Activity activity, int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        // Waits until the RecyclerView has laid out a holder at that adapter position; the tap
        // would throw on a row not yet bound.
        assertTrue(TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    @Test
    public void guestWithoutLocationIsAskedForThePlace() {
        LaunchActivity launch = launch();
        assertOpens(PlaceSearchActivity.class, TestSupport.next(launch));
        // The launcher finishes itself once it hands over to place search.
        assertTrue(launch.isFinishing());
        BuyerPrefs prefs = new BuyerPrefs(launch);
        // A guest gets a token starting with "guest-" even without signing in.
        assertTrue(prefs.getAccessToken().startsWith("guest-"));
        assertEquals("Hyderabad", prefs.getServingAt());
        NotificationManager notifications = launch.getSystemService(NotificationManager.class);
        // The four notification channels are created asynchronously, hence the wait.
        assertTrue(TestSupport.idleUntil(() -> notifications.getNotificationChannels().size() == 4));

        // launch data without buyer details (a guest's may come so) is stored and the launch goes on
        com.google.gson.JsonObject config = com.google.gson.JsonParser.parseString(
                TestSupport.http(prefs.getAccessToken(), "GET", "/buyer/bootstrap", null)).getAsJsonObject();
        // The "user" member is removed from the stub's bootstrap reply and the result is put into
        // LaunchActivity's private appStatus by reflection, so that storeServerData runs on data
        // without buyer details.
        config.remove("user");
        try {
            java.lang.reflect.Field appStatus = LaunchActivity.class.getDeclaredField("appStatus");
            appStatus.setAccessible(true);
            appStatus.set(launch, new com.google.gson.Gson().fromJson(config, com.belrinia.buyer.model.AppConfig.class));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        launch.storeServerData();
        // Storing data without buyer details still leads on to place search.
        assertOpens(PlaceSearchActivity.class, TestSupport.next(launch));

        // the application keeps the banners of a type, the tiers and the referral offer once fetched;
        // a failed fetch is reported as failed and kept for no one
        com.belrinia.buyer.BelriniaApplication app = (com.belrinia.buyer.BelriniaApplication) launch.getApplication();
        BackendServer.setOffline(true);
        AtomicReference<Boolean> fetched = new AtomicReference<>();
        app.loadMessagesOfType("payments", (ok, code, message, list) -> fetched.set(ok));
        assertTrue(TestSupport.idleUntil(() -> fetched.get() != null));
        // While the server is offline the callback reports ok as false.
        assertFalse(fetched.get());
        BackendServer.setOffline(false);
        AtomicReference<java.util.List<?>> banners = new AtomicReference<>();
        AtomicReference<java.util.List<?>> tiers = new AtomicReference<>();
        AtomicReference<Object> offer = new AtomicReference<>();
        app.loadMessagesOfType("payments", (ok, code, message, list) -> banners.set(list));
        app.loadMemberships((ok, code, message, list) -> tiers.set(list));
        app.loadReferralOffer((ok, code, message, referral) -> offer.set(referral));
        assertTrue(TestSupport.idleUntil(() -> banners.get() != null && tiers.get() != null && offer.get() != null));
        // Only the one banner of the asked type comes back.
        assertEquals(1, banners.get().size());
        assertEquals("payments", ((com.belrinia.buyer.model.Banner) banners.get().get(0)).getType());
        BackendServer.setMaintenance(true);
        // Cleared first so the wait below sees only this call's answer; the lambda stores null on
        // failure, so a failed call would time the wait out.
        tiers.set(null);
        app.loadMemberships((ok, code, message, list) -> tiers.set(ok ? list : null));
        // With the server in maintenance, a non-empty list still comes back.
        assertTrue(TestSupport.idleUntil(() -> tiers.get() != null && !tiers.get().isEmpty()));
    }

    @Test
    public void buyerGoesToSavedAddressesOrToTheBasketsAddress() {
        // The token is kept for the raw HTTP calls to the stub made below.
        String token = TestSupport.signIn(RuntimeEnvironment.getApplication(), "9876543210");
        LaunchActivity launch = launch();
        assertOpens(LocationSelectionActivity.class, TestSupport.next(launch));
        assertEquals("9876543210", new BuyerPrefs(launch).getBuyerDetails().getMobile());

        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DATE, 1);
        // A cart line built by hand for tomorrow at 06:00 PM; the US locale keeps the date's
        // digits and format the same whatever the default locale is.
        String line = "{\"i\":\"wmi-country-eggs\",\"n\":1,\"wcs\":\"slot-1618\",\"dby\":\""
                + new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(tomorrow.getTime()) + ", 06:00 PM\","
                + "\"ad\":{\"t\":\"Home\",\"fa\":\"Lumbini Heights, Banjara Hills\",\"pos\":\"17.4126,78.4392\"}}";
        // Posted straight to the stub, so the app finds a basket it did not create on the next
        // launch.
        TestSupport.http(token, "POST", "/buyer/cart/add", com.google.gson.JsonParser.parseString(line).getAsJsonObject());
        LaunchActivity withBasket = launch();
        // With a basket, the launcher skips the address book, goes to HomeActivity and adopts the
        // basket's address titled "Home".
        HomeActivity home = TestSupport.start(HomeActivity.class, TestSupport.next(withBasket));
        assertEquals("Home", new BuyerPrefs(withBasket).getDeliverLocation().getTitle());
        assertEquals("64f0a1b2c3d4e5f601000001", new BuyerPrefs(withBasket).getBuyerId());   // kept through the launch's new session

        // A change of the delivery place that the buyer confirms in the sidebar clears the basket, as its warning says.
        home.findViewById(R.id.deliver_location).performClick();
        Intent pick = TestSupport.next(home);
        LocationSelectionActivity book = TestSupport.start(LocationSelectionActivity.class, pick);
        tapRow(book, R.id.addressBookHolder, 1, R.id.itemSelector);   // the office
        assertTrue(TestSupport.idleUntil(book::isFinishing));
        // 7 is the result code handed back for the address pick; the home screen then warns before
        // changing the place.
        shadowOf(home).receiveResult(pick, 7, shadowOf(book).getResultIntent());
        waitForDialog("changing the delivery location will clear your meat basket");
        TestSupport.tapInDialog("YES");
        // A home screen started after YES shows no basket bar.
        assertFalse(TestSupport.screenText(TestSupport.start(HomeActivity.class, TestSupport.next(home))).contains("VIEW BASKET"));
        // The server's cart is emptied asynchronously, so the test waits for it.
        assertTrue(TestSupport.idleUntil(() -> "[]".equals(BackendServer.cartJson("9876543210"))));
    }

    @Test
    public void guestFindsThePlaceByTextWithoutALocationFix() {
        // Place search is opened from the intent the launcher recorded when there was no location.
        PlaceSearchActivity search = TestSupport.start(PlaceSearchActivity.class, TestSupport.next(launch()));
        type(search, R.id.searchLocation, "Greenlands");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(search).contains("Greenlands Court")));
        tapRow(search, R.id.searchPlacesHolder, 0, R.id.action_button);
        TestSupport.denyPermissions(search);   // asked for the location again, the user still denies it
        assertOpens(HomeActivity.class, TestSupport.next(search));
    }

    @Test
    public void launchWaitsForNetworkServerAndUser() {
        android.net.ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the launcher stops at the internet dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LaunchActivity launch = launch();
        waitForDialog("Application needs internet to proceed.");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network comes back but the server goes offline before RETRY, so the retry fails at
        // the connection stage.
        BackendServer.setOffline(true);
        TestSupport.tapInDialog("RETRY");
        // The retry may start Dexter's screen again, so it is denied again.
        denyLocation(launch);
        View reload = launch.findViewById(R.id.reload_indicator);
        TextView message = launch.findViewById(R.id.loading_message);
        assertTrue(TestSupport.idleUntil(() -> message.getText().toString().startsWith("NOT ABLE TO CONNECT")));
        // After a failed connection the reload control is shown.
        assertEquals(View.VISIBLE, reload.getVisibility());

        BackendServer.setOffline(false);
        BackendServer.setMaintenance(true);
        // Reload with the server in maintenance shows the upgrade message instead of proceeding.
        reload.performClick();
        assertTrue(TestSupport.idleUntil(() -> message.getText().toString().startsWith("We are upgrading our systems")));

        BackendServer.setMaintenance(false);
        BackendServer.setConfig("latestVersion", "2");
        // A newer latestVersion gives an optional update dialog; the message alert follows it,
        // shown with its markup rendered as plain text.
        BackendServer.setConfig("msg", "\"Goat meat is <b>back</b>\"");
        reload.performClick();
        waitForDialog("New version of app is available.");
        TestSupport.tapInDialog("NOT NOW");
        waitForDialog("Goat meat is back");
        TestSupport.tapInDialog("Close");
        // Only after both dialogs are closed does the launcher go on to place search.
        assertOpens(PlaceSearchActivity.class, TestSupport.next(launch));

        LaunchActivity again = launch();   // the skipped version and the alert are not shown twice
        assertOpens(PlaceSearchActivity.class, TestSupport.next(again));
        assertEquals("", TestSupport.dialogText());

        BackendServer.setConfig("open", "false");
        LaunchActivity closed = launch();
        TextView closedMessage = closed.findViewById(R.id.loading_message);
        assertTrue(TestSupport.idleUntil(() -> closedMessage.getText().toString().contains("We are closed right now")));
        // When the server says it is closed, the launcher shows the message and starts no screen.
        assertEquals(null, shadowOf(closed).getNextStartedActivity());

        BackendServer.setConfig("open", "true");
        // A minVersion above the app's blocks the launch with the incompatibility dialog.
        BackendServer.setConfig("minVersion", "2");
        launch();
        waitForDialog("This version is no longer compatible.");
    }

    @Test
    public void detectedAddressIsConfirmedOrChanged() {
        // Dilsukhnagar lies outside the served area, so confirming it leads to the No Service
        // dialog.
        LaunchActivity unserved = TestSupport.launchAt(17.3688, 78.5247);
        assertTrue(TestSupport.dialogText().contains("Dilsukhnagar"));
        TestSupport.tapInDialog("DONE");
        waitForDialog("No Service!");
        assertTrue(TestSupport.dialogText().contains("We are currently serving at Hyderabad"));
        TestSupport.tapInDialog("CHANGE LOCATION");
        Intent map = TestSupport.next(unserved);
        assertOpens(MapLocationSelectionActivity.class, map);
        // The map screen is given the detected place, so it opens there.
        assertTrue(map.getStringExtra("current_location_details").contains("Dilsukhnagar"));

        // Banjara Hills is served, so DONE goes straight to home and stores it as the delivery
        // place.
        LaunchActivity served = TestSupport.launchAt(17.4126, 78.4392);
        assertTrue(TestSupport.dialogText().contains("Banjara Hills"));
        TestSupport.tapInDialog("DONE");
        assertOpens(HomeActivity.class, TestSupport.next(served));
        assertTrue(new BuyerPrefs(served).getDeliverLocation().getFullAddress().contains("Banjara Hills"));
    }

    @Test
    public void interestIsRegisteredForAnUnservedPlace() {
        // The device is placed in an unserved area before the search screen is built.
        TestSupport.deviceAt(17.3688, 78.5247);
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
        type(search, R.id.searchLocation, "Chaitanyapuri");
        tapRow(search, R.id.searchPlacesHolder, 0, R.id.action_button);
        waitForDialog("No Service!");
        TestSupport.tapInDialog("Close");
        // Closing No Service offers registration of interest.
        waitForDialog("REGISTER");
        TestSupport.tapInDialog("REGISTER");
        EditText entry = (EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.mobile_or_email);
        assertEquals("* Enter mobile or email", entry.getHint().toString());
        entry.setText("someone at home");
        TestSupport.tapInDialog("REGISTER");
        // Text that is neither a mobile number nor an email is refused with an error on the field,
        // and the dialog stays.
        assertEquals("* Enter valid mobile or email", entry.getError().toString());
        entry.setText("ravi.k@example.in");
        TestSupport.tapInDialog("REGISTER");
        waitForDialog("Thanks for your interest.");
    }

    @Test
    public void deliveryPlaceIsFoundByText() {
        TestSupport.deviceAt(17.4156, 78.4347);
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
        type(search, R.id.searchLocation, "Atlantis");
        // A query with no match shows "Nothing found".
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(search).contains("Nothing found")));
        type(search, R.id.searchLocation, "Lumbini");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(search).contains("Lumbini Heights")));
        // each search reads the device's location once and keeps no listener registered
        assertTrue(shadowOf(search.getSystemService(android.location.LocationManager.class)).getLocationUpdateListeners().isEmpty());

        BackendServer.setOffline(true);   // the place's details cannot be fetched: the user is told and may retry
        tapRow(search, R.id.searchPlacesHolder, 0, R.id.action_button);
        assertTrue(TestSupport.shows(search, "Unable to Fetch Place Details!"));
        BackendServer.setOffline(false);
        // RETRY is found by its text and tapped once the server is back online.
        TestSupport.viewStartingWith(search.getWindow().getDecorView(), "RETRY").performClick();
        assertOpens(HomeActivity.class, TestSupport.next(search));
        assertTrue(new BuyerPrefs(search).getDeliverLocation().getFullAddress().contains("Banjara Hills"));

        TestSupport.signIn(RuntimeEnvironment.getApplication(), "9876543210");   // a buyer may take a saved address
        PlaceSearchActivity buyers = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
        // Only a signed-in buyer's search screen offers the address book.
        buyers.findViewById(R.id.addressBook).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));   // its tap feedback timer
        Intent book = TestSupport.next(buyers);
        assertOpens(com.belrinia.buyer.activities.AddressBookActivity.class, book);
        Activity picked = Robolectric.buildActivity(com.belrinia.buyer.activities.AddressBookActivity.class, book).setup().get();
        tapRow(picked, R.id.addressBookHolder, 1, R.id.itemSelector);
        // The address book's own result code and data are passed back unchanged.
        shadowOf(buyers).receiveResult(book, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
        assertOpens(HomeActivity.class, TestSupport.next(buyers));
        // Row 1 of the book is the office, which becomes the delivery place.
        assertEquals("Office", new BuyerPrefs(buyers).getDeliverLocation().getTitle());
    }

    @Test
    public void savedAddressIsSearchedEditedDeletedAndPicked() {
        String token = TestSupport.signIn(RuntimeEnvironment.getApplication(), "9876543210");
        LocationSelectionActivity book = Robolectric.buildActivity(LocationSelectionActivity.class).setup().get();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(book).contains("Office")));
        View sidebar = book.findViewById(R.id.left_drawer);
        book.openLeftDrawer();            // as an internal build does at its start: the sidebar slides open
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(TestSupport.picturesUntil(() -> {    // the slide moves on as frames are drawn
            book.getWindow().getDecorView().draw(frame);
            return book.drawerLayout.isDrawerOpen(sidebar);
        }));
        // Closed without animation so the drawer does not cover the toolbar's search item.
        book.drawerLayout.closeDrawer(sidebar, false);
        androidx.appcompat.widget.Toolbar toolbar = book.findViewById(R.id.toolbar);
        android.view.MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchItem.expandActionView();
        androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) searchItem.getActionView();
        searchView.setQuery("Madhapur", true);
        // The wait's result is ignored; the assertion after it gives the failure.
        TestSupport.idleUntil(() -> !TestSupport.screenText(book).contains("Banjara"), 2000);
        assertFalse(TestSupport.screenText(book).contains("Banjara"));
        searchView.setQuery("Secunderabad", true);
        // The empty-result message shows the query in lower case.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(book).contains("Nothing found for (secunderabad)")));
        searchItem.collapseActionView();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(book).contains("Banjara")));

        // Row 1 is the Madhapur address, as the edit intent's JSON shows.
        tapRow(book, R.id.addressBookHolder, 1, R.id.menuOptions);
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_edit));
        Intent edit = TestSupport.next(book);
        assertOpens(FavouriteActivity.class, edit);
        assertEquals("Edit", edit.getStringExtra("mode"));
        assertTrue(edit.getStringExtra("address_book_item_json").contains("Madhapur"));

        tapRow(book, R.id.addressBookHolder, 1, R.id.menuOptions);
        menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        // Deletion removes the row on screen, and the stub's address book no longer has it either.
        assertTrue(TestSupport.idleUntil(() -> !TestSupport.screenText(book).contains("Madhapur")));
        String held = TestSupport.http(token, "GET", "/buyer/addressbook", null);
        assertTrue(held.contains("Banjara") && !held.contains("Madhapur"));

        // After the deletion row 0 is Home; picking it goes on to home and stores it.
        tapRow(book, R.id.addressBookHolder, 0, R.id.itemSelector);
        assertOpens(HomeActivity.class, TestSupport.next(book));
        assertEquals("Home", new BuyerPrefs(book).getDeliverLocation().getTitle());
    }
}
