package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrinia.buyer.BelriniaApplication;
import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.AddorEditCartItemActivity;
import com.belrinia.buyer.activities.HomeActivity;
import com.belrinia.buyer.activities.MeatItemsActivity;
import com.belrinia.buyer.api.model.AvailabilityResponse;
import com.belrinia.buyer.model.AppConfig;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.belrinia.stubs.BackendServer;
import com.privaza.common.utils.AppUtils;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J9-J11: browse the catalogue, add an item to the basket, edit a basket item. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    BelriniaApplication app;
    BuyerPrefs prefs;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = (BelriniaApplication) RuntimeEnvironment.getApplication();
        prefs = new BuyerPrefs(app);
        // On a device the manifest's PicassoProvider gives Picasso its context; Robolectric creates no providers.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belrinia.buyer.com.squareup.picasso");
    }

    static void see(Activity activity, String text) {
        assertTrue(text + " not in:\n" + TestSupport.screenText(activity), TestSupport.idleUntil(() -> TestSupport.screenText(activity).contains(text)));
    }

    /** The state the launch leaves: bootstrap settings stored, the first address book entry as delivery location. */
    void launched() {
        AppConfig[] config = new AppConfig[1];
        app.getDataManager().getHomeApi().bootstrap((ok, code, message, reply) -> config[0] = reply);
        assertTrue(TestSupport.idleUntil(() -> config[0] != null));
        prefs.setServerTime(AppUtils.formatTimestamp(config[0].getServerTime()));
        prefs.setSupportContactNumber(config[0].getSupportContactNumber());
        prefs.setDeliveringHoursStartTime(config[0].getDeliveringHoursStartTime());
        prefs.setDeliveringHoursEndTime(config[0].getDeliveringHoursEndTime());
        prefs.setMeatItemWeights(config[0].getMeatItemWeights());
        prefs.setMeatItemSets(config[0].getMeatItemSets());
        prefs.setMeatItemPieces(config[0].getMeatItemPieces());
        prefs.saveBuyerDetails(config[0].getBuyerDetails());
        prefs.setCartCount(config[0].getCartItemsCount());
        prefs.setDeliverLocation(config[0].getAddressBookList().get(0));
        AvailabilityResponse[] availability = new AvailabilityResponse[1];
        app.getDataManager().getHomeApi().checkAvailabilityAtLocation(null, prefs.getDeliverLocation().getLatLng(), (ok, code, message, reply) -> availability[0] = reply);
        assertTrue(TestSupport.idleUntil(() -> availability[0] != null));
        prefs.setNoDeliveryDates(availability[0].getNoDeliveryDates());
        prefs.setDaysToEnableSlots(availability[0].getDaysToEnableSlots());
    }

    static View findText(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && ((TextView) root).getText().toString().trim().startsWith(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View clickable(View root) {
        if (root.getVisibility() == View.VISIBLE && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = clickable(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row that shows the text: the view itself or an enclosing one that takes clicks, else a click area beside it. */
    static void tap(View root, String text) {
        View shown = findText(root, text);
        assertNotNull(text + " not shown", shown);
        for (View view = shown; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
        for (View view = shown; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (clickable(view) != null) {
                clickable(view).performClick();
                return;
            }
        }
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void browseCategoriesAndItems() {
        TestSupport.signIn(app, "9876543210");
        launched();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        see(home, "GOAT");
        tap(home, "GOAT");
        Intent category = nextStarted(home);
        assertEquals("mutton", category.getStringExtra("categoryValue"));
        MeatItemsActivity goat = Robolectric.buildActivity(MeatItemsActivity.class, category).setup().get();
        see(goat, "Goat Curry Cut");

        // The home banner "meatitems,cat-fw-fish,freshwatersf,Freshwater Fish" opens that category.
        see(home, "Fresh from Kolleru lake");
        tap(home, "Fresh from Kolleru lake");
        Intent banner = nextStarted(home);
        assertEquals(MeatItemsActivity.class.getName(), banner.getComponent().getClassName());
        MeatItemsActivity fish = Robolectric.buildActivity(MeatItemsActivity.class, banner).setup().get();
        see(fish, "Rohu");
        System.out.println(TestSupport.screenText(fish));
        tap(fish, "Rohu");
        Intent item = nextStarted(fish);
        assertEquals("Add", item.getStringExtra("type"));
        assertTrue(item.getStringExtra("warehouseMeatItemDetails").contains("wmi-rohu"));
    }

    @Test
    public void notifyWhenBack() {
        TestSupport.signIn(app, "9876543210");
        launched();
        Intent intent = new Intent(app, MeatItemsActivity.class).putExtra("categoryID", "cat-sw-fish")
                .putExtra("categoryValue", "seawatersf").putExtra("categoryName", "Seawater Fish");
        MeatItemsActivity seafish = Robolectric.buildActivity(MeatItemsActivity.class, intent).setup().get();
        see(seafish, "Notify me");
        tap(seafish, "Notify me");
        see(seafish, "We will notify you when it is available.");
        tap(seafish, "Notify me");
        see(seafish, "You will already be notified");
        System.out.println(TestSupport.screenText(seafish));
    }

    @Test
    public void addToBasket() {
        TestSupport.signIn(app, "9876543210");
        launched();
        Intent intent = new Intent(app, AddorEditCartItemActivity.class).putExtra("type", "Add")
                .putExtra("warehouseMeatItemDetails", BackendServer.warehouseItemJson("wmi-chicken-curry-cut"))
                .putExtra("meatItemName", "Chicken Curry Cut");
        AddorEditCartItemActivity screen = Robolectric.buildActivity(AddorEditCartItemActivity.class, intent).setup().get();
        see(screen, "Delivery date");
        System.out.println(TestSupport.screenText(screen));
        tap(screen, "Delivery date");
        TestSupport.idleUntil(() -> false, 500);
        System.out.println("DIALOG:" + TestSupport.screenText(screen) + "\n--\n");
        tap(dialog(), "Tomorrow");
        TestSupport.idleUntil(() -> false, 2000);
        System.out.println(TestSupport.screenText(screen));
        tap(screen, "ADD TO CART");
        TestSupport.idleUntil(() -> false, 3000);
        System.out.println("SLOTS:");
        TestSupport.idleUntil(() -> false, 500);
    }
}
