/*
 * Drives the buyer's profile, address book, wallet, loyalty, referral, sharing and legal screens
 * under Robolectric, against the stubbed backend that TestSupport.backend() prepares. Each test
 * signs in through TestSupport when it needs a session, starts an activity and acts on its views.
 * Some screens are launched for a result: the test starts the child from the intent the parent
 * recorded, then feeds the child's result back through returnResult. Assertions check what the
 * screen shows and also what the backend or BuyerPrefs holds afterwards, so a broken save path
 * fails on one side or the other.
 */
package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.FavouriteActivity;
import com.belrinia.buyer.activities.LegalActivity;
import com.belrinia.buyer.activities.LoyaltyProgramActivity;
import com.belrinia.buyer.activities.MapLocationSelectionActivity;
import com.belrinia.buyer.activities.ProfileActivity;
import com.belrinia.buyer.activities.ProfileEditActivity;
import com.belrinia.buyer.activities.ReferFriendActivity;
import com.belrinia.buyer.activities.ShareAppsActivity;
import com.belrinia.buyer.activities.TransactionDetailsActivity;
import com.belrinia.buyer.activities.WalletActivity;
import com.belrinia.buyer.activities.WalletStatementActivity;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.belrinia.stubs.BackendServer;
import com.google.android.material.tabs.TabLayout;
import com.privaza.common.ViewIds;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.widgets.vTextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs J24, J26-J33: profile, address book, wallet, loyalty, referral, sharing and legal pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Application context, taken again before every test; BuyerPrefs built on it lets assertions
     * read what the screens stored.
     */
    private Context context;
    /**
     * Token from the last TestSupport.signIn call. TestSupport.http sends it with direct backend
     * queries, so it has to be set before any such query in a test.
     */
    private String token;

    /**
     * Runs before each test: the backend is prepared first, then the application context is
     * captured for BuyerPrefs and the intents.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in the seeded buyer with that number and keeps the token. Calling it again rewrites
     * the stored session, and the first profile test relies on that after changing fields on the
     * backend.
     */
    private void signInAsha() {
        token = TestSupport.signIn(context, "9876543210");
    }

    /**
     * Finishes a start-for-result round trip: it takes the intent the parent last started for a
     * result and delivers the child's result code and data to the parent.
     * getNextStartedActivityForResult removes that entry, so callers that built the child from the
     * same entry must have used peekNextStartedActivityForResult.
     */
    private static void returnResult(Activity from, Activity to) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    // ------------------------------------------------------------------ J24 profile

    @Test
    public void profileShowsBuyerAndEditSavesNameAndEmail() {
        signInAsha();
        // Birth date, marital flag and anniversary go straight to the backend first, so the later
        // checks show that the edit screen's save leaves those fields as they were.
        TestSupport.http(token, "POST", "/buyer/update", com.google.gson.JsonParser.parseString(
                "{\"d\":\"1990-05-01\",\"mr\":true,\"a\":\"2015-02-14\"}").getAsJsonObject());
        signInAsha();   // her session holds the birth date, marital status and anniversary too
        ProfileActivity profile = TestSupport.start(ProfileActivity.class, new Intent(context, ProfileActivity.class));
        assertTrue(TestSupport.shows(profile, "asha.rao@example.in"));
        assertTrue(TestSupport.screenText(profile).contains("9876543210"));

        profile.activityFab.performClick();
        // peek leaves the for-result entry in place so that returnResult can consume it once the
        // edit screen finishes.
        ProfileEditActivity edit = TestSupport.start(ProfileEditActivity.class, shadowOf(profile).peekNextStartedActivityForResult().intent);
        ((vTextInputLayout) edit.findViewById(R.id.user_name)).setText("Asha R");
        ((vTextInputLayout) edit.findViewById(R.id.user_email)).setText("asha.r@example.in");
        edit.findViewById(R.id.doneEdit).performClick();
        // The save completes asynchronously, so the test idles until the screen finishes before it
        // reads the result code that will be handed back to the profile screen.
        assertTrue(TestSupport.idleUntil(edit::isFinishing));
        assertEquals(18, shadowOf(edit).getResultCode());

        returnResult(profile, edit);
        // Once the result is delivered, the new values must appear on the profile screen, in
        // BuyerPrefs and in the backend's profile reply.
        assertTrue(TestSupport.shows(profile, "asha.r@example.in"));
        assertTrue(TestSupport.screenText(profile).contains("Asha R"));
        assertEquals("asha.r@example.in", new BuyerPrefs(context).getEmail());
        String saved = TestSupport.http(token, "GET", "/buyer/profile", null);
        assertTrue(saved.contains("\"e\":\"asha.r@example.in\""));
        // The message argument prints the whole profile reply if any of the earlier pushed fields
        // is lost.
        assertTrue(saved, saved.contains("\"d\":\"1990-05-01\"") && saved.contains("\"mr\":true") && saved.contains("\"a\":\"2015-02-14\""));
        // The locally stored buyer details keep the birth date too, not only the edited name and
        // email.
        assertEquals("1990-05-01", new BuyerPrefs(context).getBuyerDetails().getDOB());
    }

    @Test
    public void profileEditRefusesBadOrTakenEmail() {
        signInAsha();
        ProfileActivity profile = TestSupport.start(ProfileActivity.class, new Intent(context, ProfileActivity.class));
        assertTrue(TestSupport.shows(profile, "asha.rao@example.in"));
        profile.activityFab.performClick();
        // No result is delivered back in this test, so the plain started-activity accessor is
        // enough to get the edit intent.
        ProfileEditActivity edit = TestSupport.start(ProfileEditActivity.class, shadowOf(profile).getNextStartedActivity());
        vTextInputLayout email = edit.findViewById(R.id.user_email);

        email.setText("asha.rao@example");
        edit.findViewById(R.id.doneEdit).performClick();
        // A missing top-level domain fails the screen's own format check; the error is readable
        // straight after the click, with no idling.
        assertEquals("*Enter a valid email address", String.valueOf(email.getError()));

        email.setText("vikram.reddy@example.in");                 // another buyer's: 409 from the backend
        edit.findViewById(R.id.doneEdit).performClick();
        // The backend's refusal appears as a message, and the screen stays open so the address can
        // be corrected.
        assertTrue(TestSupport.shows(edit, "Unable to update profile"));
        assertFalse(edit.isFinishing());
    }

    // ------------------------------------------------------------------ J26 address book

    private ProfileActivity addressBookTab() {
        // A delivery location is stored before the profile opens. Tab index 1 is the address book,
        // and the callers expect its seeded Office row to be listed.
        new BuyerPrefs(context).setDeliverLocation(new AddressRecord("17.4239,78.4483", "Plot 12, Nagarjuna Hills",
                "Punjagutta", "", "Hyderabad", "Telangana", "India", "500082"));
        ProfileActivity profile = TestSupport.start(ProfileActivity.class, new Intent(context, ProfileActivity.class));
        ((TabLayout) profile.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertTrue(TestSupport.shows(profile, "Office"));
        return profile;
    }

    /** The FavouriteActivity that the host opened saves the place under the title and hands it back. */
    private static void saveFavourite(Activity host, String title) {
        FavouriteActivity favourite = TestSupport.start(FavouriteActivity.class, shadowOf(host).peekNextStartedActivityForResult().intent);
        ((vTextInputLayout) favourite.findViewById(R.id.title)).setText(title);
        // Saving goes through the toolbar menu item; the activity finishes asynchronously, so the
        // test idles before the result is handed back.
        shadowOf(favourite).clickMenuItem(R.id.action_save);
        assertTrue(TestSupport.idleUntil(favourite::isFinishing));
        returnResult(host, favourite);
    }

    /**
     * Finds the row whose title matches exactly, opens its overflow popup, and calls the popup's
     * click listener directly with the requested item. Only rows that are laid out as children of
     * the RecyclerView are searched, so a row outside the laid-out area raises the same
     * AssertionError as a missing one.
     */
    private static void rowMenu(Activity activity, String title, int action) {
        RecyclerView list = activity.findViewById(R.id.addressBookHolder);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.place_title)).getText().toString().equals(title)) {
                row.findViewById(R.id.menuOptions).performClick();
                PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(action));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void addressBookAddsFavouriteFromMapThenDeletesIt() {
        signInAsha();
        ProfileActivity profile = addressBookTab();
        profile.activityFab.performClick();
        MapLocationSelectionActivity map = TestSupport.start(MapLocationSelectionActivity.class,
                shadowOf(profile).peekNextStartedActivityForResult().intent);
        // When opened from the address book, the map screen labels its button for choosing a
        // favourite.
        assertTrue(TestSupport.screenText(map).contains("SELECT FAVOURITE"));
        map.findViewById(R.id.selectLocation).performClick();
        // The map reports its choice without idling. Delivering that result makes the profile
        // screen start the favourite form, which is picked up below with peek.
        assertEquals(7, shadowOf(map).getResultCode());
        returnResult(profile, map);

        FavouriteActivity favourite = TestSupport.start(FavouriteActivity.class, shadowOf(profile).peekNextStartedActivityForResult().intent);
        // Saving with an empty title sets an inline error and keeps the form open.
        shadowOf(favourite).clickMenuItem(R.id.action_save);         // no title yet
        assertEquals("*Enter your Favourite name", String.valueOf(((vTextInputLayout) favourite.findViewById(R.id.title)).getError()));
        assertFalse(favourite.isFinishing());
        ((vTextInputLayout) favourite.findViewById(R.id.title)).setText("Gym");
        shadowOf(favourite).clickMenuItem(R.id.action_save);
        assertTrue(TestSupport.idleUntil(favourite::isFinishing));
        returnResult(profile, favourite);
        assertTrue(TestSupport.shows(profile, "Gym"));
        assertTrue(TestSupport.http(token, "GET", "/buyer/addressbook", null).contains("\"t\":\"Gym\""));

        rowMenu(profile, "Gym", R.id.action_delete);               // the new row carries the server's id
        assertTrue(TestSupport.shows(profile, "Favourite Deleted!"));
        // The delete is checked in the backend's reply, not only in the list on screen.
        assertFalse(TestSupport.http(token, "GET", "/buyer/addressbook", null).contains("Gym"));
    }

    @Test
    public void addressBookEditsFavourite() {
        signInAsha();
        ProfileActivity profile = addressBookTab();
        rowMenu(profile, "Office", R.id.action_edit);
        saveFavourite(profile, "Work");
        // Editing the Office row through the same form updates it in place, and the confirmation
        // names the new title.
        assertTrue(TestSupport.shows(profile, "Favourite Location (Work) Updated."));
        assertTrue(TestSupport.http(token, "GET", "/buyer/addressbook", null).contains("\"t\":\"Work\""));
    }

    @Test
    public void addressBookKeepsTheOfferedPlaceWhileAFavouriteIsAddedFromTheMap() {
        signInAsha();
        new BuyerPrefs(context).setDeliverLocation(new AddressRecord("17.4486,78.3810", "Floor 7, Cyber Pearl Towers",
                "Madhapur", "", "Hyderabad", "Telangana", "India", "500081"));   // where the map starts
        // The place passed as JSON in the intent extra differs from the map's starting point, so
        // the banner's place can be told apart from the new favourite.
        com.privaza.common.p.PostalAddress offered = new com.privaza.common.p.PostalAddress(new AddressRecord("17.4239,78.4483",
                "Plot 12, Nagarjuna Hills", "Punjagutta", "", "Hyderabad", "Telangana", "India", "500082"));
        Activity book = TestSupport.start(com.belrinia.buyer.activities.AddressBookActivity.class, new Intent(context, com.belrinia.buyer.activities.AddressBookActivity.class)
                .putExtra("favourite_location_json", new com.google.gson.Gson().toJson(offered)));
        // The fragment in content_view is refreshed before the map flow. The banner checks below
        // must still hold after this reload and after the new favourite is added.
        assertTrue(TestSupport.shows(book, "Office"));
        ((com.belrinia.buyer.fragments.AddressBookFragment) ((androidx.fragment.app.FragmentActivity) book).getSupportFragmentManager()
                .findFragmentById(R.id.content_view)).onRefresh();
        MapLocationSelectionActivity map = TestSupport.start(MapLocationSelectionActivity.class, shadowOf(book).peekNextStartedActivityForResult().intent);
        map.findViewById(R.id.selectLocation).performClick();
        returnResult(book, map);
        saveFavourite(book, "Gym");
        assertTrue(TestSupport.shows(book, "Gym"));

        // the banner still offers the place it came with, and adds that one
        assertEquals(View.VISIBLE, book.findViewById(R.id.addFavourite).getVisibility());
        assertTrue(TestSupport.screenText(book).contains("Plot 12, Nagarjuna Hills"));
        book.findViewById(R.id.addFavourite).performClick();
        // The banner passes the offered place, not the new favourite, to the next screen under
        // address_book_item_json.
        assertTrue(shadowOf(book).peekNextStartedActivityForResult().intent.getStringExtra("address_book_item_json").contains("Nagarjuna Hills"));
    }

    // ------------------------------------------------------------------ J27-J29 wallet

    @Test
    public void walletShowsBalanceStatementAndTransaction() {
        signInAsha();
        WalletActivity wallet = TestSupport.start(WalletActivity.class, new Intent(context, WalletActivity.class));
        assertTrue(TestSupport.shows(wallet, "\u20b9 250"));

        wallet.findViewById(R.id.showStatement).performClick();
        WalletStatementActivity statement = TestSupport.startFrom(wallet, WalletStatementActivity.class);
        assertTrue(TestSupport.shows(statement, "Welcome cashback"));
        assertTrue(TestSupport.screenText(statement).contains("Cashback"));

        ((RecyclerView) statement.findViewById(R.id.transactionsHolder)).getChildAt(0).findViewById(R.id.itemSelector).performClick();
        // The details screen is built through an ActivityController instead of TestSupport.start,
        // so that the same instance can receive a new intent below.
        org.robolectric.android.controller.ActivityController<TransactionDetailsActivity> opened =
                org.robolectric.Robolectric.buildActivity(TransactionDetailsActivity.class, shadowOf(statement).getNextStartedActivity()).setup();
        TransactionDetailsActivity details = opened.get();
        assertTrue(TestSupport.shows(details, "Credit: \u20b9 250"));
        assertTrue(TestSupport.screenText(details).contains("Welcome cashback"));

        // another transaction's notification, tapped while this one shows, loads that one (not found here)
        opened.newIntent(new Intent(context, TransactionDetailsActivity.class).putExtra("ID", "txn-of-another-buyer"));
        // An ID the backend does not find for this buyer produces the load error inside the screen
        // that is already open.
        assertTrue(TestSupport.shows(details, "Unable to load order details, try again!"));
    }

    @Test
    public void walletFailureOffersRetry() {
        signInAsha();
        BackendServer.setOffline(true);
        WalletActivity wallet = TestSupport.start(WalletActivity.class, new Intent(context, WalletActivity.class));
        assertTrue(TestSupport.shows(wallet, "Something went wrong, try again!"));
        // The backend is switched back online before the shared reload view is tapped, so the
        // retry reaches it and the balance appears in the same activity.
        BackendServer.setOffline(false);
        wallet.findViewById(ViewIds.reload_view).performClick();
        assertTrue(TestSupport.shows(wallet, "\u20b9 250"));
    }

    @Test
    public void statementLocksMonthWhileLoadingAndShowsAnEmptyMonth() {
        signInAsha();
        WalletStatementActivity statement = TestSupport.start(WalletStatementActivity.class, new Intent(context, WalletStatementActivity.class));
        View changeMonth = statement.findViewById(R.id.changeMonth);
        assertTrue(TestSupport.shows(statement, "Welcome cashback"));

        changeMonth.performClick();
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(ViewIds.date_picker);
        // The dialog is set to the first day of the previous month, which the test expects to be
        // empty. Calendar.MONTH is zero-based and add rolls across years: run in January, it
        // yields the previous year, month index 11 and day 1.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        picker.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.ok_button).performClick();
        assertFalse(changeMonth.isClickable());                      // locked until the reply
        assertTrue(TestSupport.shows(statement, "No transactions to show"));
        // The month button is unlocked again once the empty reply has been shown.
        assertTrue(changeMonth.isClickable());
    }

    // ------------------------------------------------------------------ J30 loyalty

    @Test
    public void loyaltyListsTiersHighestFirstWithTheBuyersSavings() {
        token = TestSupport.signIn(context, "9123456780");          // Vikram, Gold
        LoyaltyProgramActivity loyalty = TestSupport.start(LoyaltyProgramActivity.class, new Intent(context, LoyaltyProgramActivity.class));
        assertTrue(TestSupport.shows(loyalty, "Gold Member"));
        String text = TestSupport.screenText(loyalty);
        // Order is checked by position in the screen text, Platinum before Diamond and Silver
        // before Bronze; the message prints the full text on failure.
        assertTrue(text, text.indexOf("Platinum") < text.indexOf("Diamond") && text.indexOf("Silver") < text.indexOf("Bronze"));
    }

    @Test
    public void loyaltyWithoutTiersSaysSoAndCloses() {
        signInAsha();
        // With no program on the backend, the screen finishes by itself and explains why in a
        // toast.
        BackendServer.setLoyaltyProgram(false);
        LoyaltyProgramActivity loyalty = TestSupport.start(LoyaltyProgramActivity.class, new Intent(context, LoyaltyProgramActivity.class));
        assertTrue(TestSupport.idleUntil(loyalty::isFinishing));
        assertEquals("Currently, we do not have any active Loyalty Program", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ J31, J32 referral and sharing

    @Test
    public void referFriendSharesTheBuyersCouponThroughAChosenApp() {
        signInAsha();
        ReferFriendActivity refer = TestSupport.start(ReferFriendActivity.class, new Intent(context, ReferFriendActivity.class));
        assertTrue(TestSupport.shows(refer, "Valid till Dec 31, 2030"));

        // Registers one fake sharing app with the shadow package manager for a plain-text
        // ACTION_SEND intent, so the share list has a row to tap.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.activityInfo.applicationInfo.packageName = "com.example.chat";
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "com.example.chat.ShareActivity";
        // The share list shows this label, and the test looks for it.
        app.nonLocalizedLabel = "Chat";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, app);

        refer.findViewById(R.id.referAndEarn).performClick();
        ShareAppsActivity share = TestSupport.startFrom(refer, ShareAppsActivity.class);
        assertTrue(TestSupport.shows(share, "Chat"));
        ((RecyclerView) share.findViewById(R.id.shareAppsHolder)).getChildAt(0).findViewById(ViewIds.app_container).performClick();
        // The intent that is sent targets the registered component and carries the subject plus a
        // message containing the buyer's coupon code.
        Intent shared = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.chat.ShareActivity", shared.getComponent().getClassName());
        assertEquals("Butchero", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("use coupon ASHA100"));
    }

    @Test
    public void referFriendSignedOutSharesTheAppWithoutOffer() {
        ReferFriendActivity refer = TestSupport.start(ReferFriendActivity.class, new Intent(context, ReferFriendActivity.class));
        // Without a session, the refer screen finishes at once and starts the share screen itself
        // with a generic message and no offer.
        assertTrue(refer.isFinishing());
        ShareAppsActivity share = TestSupport.startFrom(refer, ShareAppsActivity.class);
        assertTrue(share.getIntent().getStringExtra("MESSAGE").startsWith("Check out Butchero"));
        // No sharing app is registered in this test, so the share screen shows its empty state.
        assertTrue(TestSupport.shows(share, "No sharing apps found"));
    }

    // ------------------------------------------------------------------ J33 legal

    @Test
    public void legalShowsTermsAndPrivacyTabs() {
        LegalActivity legal = TestSupport.start(LegalActivity.class, new Intent(context, LegalActivity.class));
        TabLayout tabs = legal.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        WebView terms = legal.findViewById(R.id.webview_terms_and_conditions);
        // The terms tab loads its page as soon as the screen is set up.
        assertEquals("https://www.shop.example/t-and-c-no-header.html", shadowOf(terms).getLastLoadedUrl());

        tabs.getTabAt(1).select();
        // A condition that is never true makes idleUntil simply run the looper up to the bound
        // 100, so the pager can settle on the selected tab. Its return value is ignored.
        TestSupport.idleUntil(() -> false, 100);
        assertEquals(1, ((ViewPager) legal.findViewById(R.id.pager)).getCurrentItem());
        WebView privacy = legal.findViewById(R.id.webview_privacy_policy);
        assertEquals("https://www.store.example/policy-no-header.html", shadowOf(privacy).getLastLoadedUrl());
    }
}
