/*
 * Drives the buyer app's catalogue, item editor and basket screens under Robolectric against the
 * BackendServer stub, and checks both what the user sees and what the stub's cart holds. Each test
 * signs in or stays a guest, calls launched() to walk LaunchActivity through to HomeActivity, and
 * then builds each next activity from the intent the previous one recorded. Screens opened for a
 * result are answered by hand with receiveResult, because Robolectric only records started
 * activities. The editor helpers must run in the screen's order: pickTomorrow first, then choose
 * for weight and attributes, then "More options" before the price or the add and update buttons
 * are read.
 */
package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.belrinia.buyer.BelriniaApplication;
import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.AddorEditCartItemActivity;
import com.belrinia.buyer.activities.CartActivity;
import com.belrinia.buyer.activities.HomeActivity;
import com.belrinia.buyer.activities.IconGridAttributeOptionsActivity;
import com.belrinia.buyer.activities.LaunchActivity;
import com.belrinia.buyer.activities.LocationSelectionActivity;
import com.belrinia.buyer.activities.MeatItemsActivity;
import com.belrinia.buyer.activities.NutritionsActivity;
import com.belrinia.buyer.activities.RegisterWithMobileActivity;
import com.belrinia.buyer.api.model.OrderRequest;
import com.belrinia.buyer.model.ItemAttribute;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.belrinia.stubs.BackendServer;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9-J11: browse the catalogue, add an item to the basket, edit a basket item. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    /**
     * Set again by setUp before every test, so no test sees another test's application or prefs.
     */
    BelriniaApplication app;
    BuyerPrefs prefs;

    @Before
    public void setUp() {
        // Prepares the stub backend that the tests later switch offline or online and whose cart
        // JSON they read.
        TestSupport.backend();
        app = (BelriniaApplication) RuntimeEnvironment.getApplication();
        // Reads the same store the app writes, so launched() can see whether a signIn call made a
        // session; signIn must therefore come before launched().
        prefs = new BuyerPrefs(app);
        TestSupport.picassoProvider();
    }

    /**
     * On failure the message carries the whole screen text, which shows what was on screen in
     * place of the expected text.
     */
    static void see(Activity activity, String text) {
        assertTrue(text + " not in:\n" + TestSupport.screenText(activity), TestSupport.shows(activity, text));
    }

    /** The state the launch leaves, reached through LaunchActivity with the device at Banjara Hills: a buyer takes the first saved address, a guest the detected place. */
    void launched() {
        // Read before the launch, so the branch follows the test's own signIn and not whatever the
        // launch stores.
        boolean buyer = prefs.isSessionActive();
        // Set before LaunchActivity is built, so location detection during the launch finds
        // Banjara Hills.
        TestSupport.deviceAt(17.4126, 78.4392);
        Activity screen = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        if (buyer) {
            screen = TestSupport.start(LocationSelectionActivity.class, TestSupport.next(screen));
            ViewGroup addresses = screen.findViewById(R.id.addressBookHolder);
            // The saved addresses arrive asynchronously, so the wait must see at least one row
            // before the first row's selector is tapped.
            assertTrue(TestSupport.idleUntil(() -> addresses.getChildCount() > 0));
            addresses.getChildAt(0).findViewById(R.id.itemSelector).performClick();
        } else {
            // A guest is asked to confirm the detected place in a dialog, and DONE accepts it.
            assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Confirm your location")));
            TestSupport.tapInDialog("DONE");
        }
        // Both branches must end on HomeActivity; anything else means the launch stopped earlier,
        // for example at a service-area check.
        assertEquals(HomeActivity.class.getName(), TestSupport.next(screen).getComponent().getClassName());
    }

    /**
     * Depth-first search for the first visible view that has a click listener; it returns null
     * when there is none. A parent that is not visible is still searched, so a visible child
     * inside it can be returned.
     */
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
        // Finds the view whose text begins with the given text; the assertion stops the test if no
        // such view is shown.
        View shown = TestSupport.viewStartingWith(root, text);
        assertNotNull(text + " not shown", shown);
        // First pass: walk up from the text's view to the nearest ancestor with a click listener.
        // The root's parent is not a View, which ends the loop.
        for (View view = shown; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
        // Second pass, for labels with no clickable ancestor: at each level going up, take the
        // first clickable descendant, such as a sibling arrow or spinner. If both passes find
        // nothing, the tap silently does nothing.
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

    static Intent nextStarted(Activity activity) {
        // Takes the recorded start off Robolectric's queue, so a second call returns the start
        // after it.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void browseCategoriesAndItems() {
        // Signed in before launched(), so the launch goes through the saved-address branch.
        TestSupport.signIn(app, "9876543210");
        launched();
        // A fresh HomeActivity is built because launched() only checks the intent the launcher
        // started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        see(home, "GOAT");
        tap(home, "GOAT");
        Intent category = nextStarted(home);
        // The tile labelled GOAT passes "mutton" as its category value, so the shown label and the
        // value sent differ.
        assertEquals("mutton", category.getStringExtra("categoryValue"));
        MeatItemsActivity goat = Robolectric.buildActivity(MeatItemsActivity.class, category).setup().get();
        see(goat, "Goat curry cut");

        // The home banner "meatitems,cat-fw-fish,freshwatersf,Freshwater Fish" opens that category.
        see(home, "Fresh from Kolleru lake");
        // The same home screen is tapped again; the banner's start is the next one recorded after
        // the category start taken above.
        tap(home, "Fresh from Kolleru lake");
        Intent banner = nextStarted(home);
        assertEquals(MeatItemsActivity.class.getName(), banner.getComponent().getClassName());
        MeatItemsActivity fish = Robolectric.buildActivity(MeatItemsActivity.class, banner).setup().get();
        see(fish, "Rohu");
    }

    @Test
    public void categoriesRetryAfterNoReply() {
        launched();
        // Switched off only after launched(), so the launch itself succeeds and only the home
        // screen's category fetch fails.
        BackendServer.setOffline(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        see(home, "Not able to connect to Server.");
        BackendServer.setOffline(false);
        // Online again before Retry, so the refetch succeeds and the CHICKEN tile replaces the
        // error text.
        tap(home, "Retry");
        see(home, "CHICKEN");
    }

    static Intent category(String id, String value, String name) {
        // Carries the three extras MeatItemsActivity reads, so a category screen can be opened
        // without going through home.
        return new Intent(RuntimeEnvironment.getApplication(), MeatItemsActivity.class).putExtra("categoryID", id)
                .putExtra("categoryValue", value).putExtra("categoryName", name);
    }

    @Test
    public void notifyWhenBack() {
        TestSupport.signIn(app, "9876543210");
        launched();
        MeatItemsActivity seafish = Robolectric.buildActivity(MeatItemsActivity.class, category("cat-sw-fish", "seawatersf", "Seawater Fish")).setup().get();
        see(seafish, "Notify me");
        tap(seafish, "Notify me");
        see(seafish, "We will notify you when it is available.");
        // A second tap on the same screen gets a different message, so the first registration is
        // remembered.
        tap(seafish, "Notify me");
        see(seafish, "You will already be notified");
    }

    AddorEditCartItemActivity openItem(String warehouseItemId) {
        // Opens the editor in Add mode with the stub's JSON for the warehouse item, skipping the
        // category list.
        Intent intent = new Intent(app, AddorEditCartItemActivity.class).putExtra("type", "Add")
                .putExtra("warehouseMeatItemDetails", BackendServer.warehouseItemJson(warehouseItemId));
        AddorEditCartItemActivity screen = Robolectric.buildActivity(AddorEditCartItemActivity.class, intent).setup().get();
        // Waiting for "Delivery date" makes sure the item details are bound before any row is
        // looked up.
        see(screen, "Delivery date");
        return screen;
    }

    /** Picks tomorrow in the date dialog of the "Delivery date" row. */
    static void pickTomorrow(AddorEditCartItemActivity screen) {
        tap(screen, "Delivery date");
        // The wait's result is not checked; the following tap asserts that "Tomorrow" is shown.
        TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Tomorrow"));
        tap(TestSupport.latestDialog().getWindow().getDecorView(), "Tomorrow");
        // The "More options" row is what shows that the screen took the date; the weight and
        // attribute rows are used only after this.
        see(screen, "More options");
    }

    /** The spinner of a row (date, quantity or attribute) found by its label. */
    static Spinner options(AddorEditCartItemActivity screen, String row) {
        // Climbs from the label to the first ancestor that holds an R.id.options spinner. With no
        // such ancestor the cast or lookup at the top throws, so a wrong label fails loudly.
        View rowView = TestSupport.viewStartingWith(screen.getWindow().getDecorView(), row);
        while (rowView.findViewById(R.id.options) == null) {
            rowView = (View) rowView.getParent();
        }
        return rowView.findViewById(R.id.options);
    }

    /** Chooses an option of a row, as the drop-down does. */
    static void choose(AddorEditCartItemActivity screen, String row, int option) {
        options(screen, row).setSelection(option);
        // The condition is never true, so this only runs the looper for the given span and lets
        // the selection's listener update prices.
        TestSupport.idleUntil(() -> false, 300);
    }

    @Test
    public void addToBasket() {
        TestSupport.signIn(app, "9876543210");
        launched();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        MeatItemsActivity chicken = Robolectric.buildActivity(MeatItemsActivity.class, category("cat-chicken", "chicken", "Chicken")).setup().get();
        see(chicken, "Chicken curry cut");
        tap(chicken, "Chicken curry cut");
        Intent open = nextStarted(chicken);
        AddorEditCartItemActivity screen = Robolectric.buildActivity(AddorEditCartItemActivity.class, open).setup().get();
        see(screen, "Delivery date");
        // The date comes first because the price depends on the day chosen, here tomorrow's 225 a
        // kilogram.
        pickTomorrow(screen);
        choose(screen, "Weight", 1);      // 1 kg
        choose(screen, "Skin", 1);        // skinless, +20 on tomorrow's 225
        tap(screen, "More options");
        see(screen, "(\u20B9 245)");
        // The add asks for a delivery slot in a dialog before anything is sent.
        tap(screen, "ADD TO CART");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("09:00 AM to 11:00 AM")));
        TestSupport.tapInDialog("09:00 AM to 11:00 AM");
        assertTrue(TestSupport.idleUntil(screen::isFinishing));
        // 12 is the result code this screen finishes with after an add; it is passed back to the
        // list screen, which then shows the confirmation and the basket bar.
        assertEquals(12, shadowOf(screen).getResultCode());
        shadowOf(chicken).receiveResult(open, 12, shadowOf(screen).getResultIntent());
        see(chicken, "Chicken Curry Cut added to your basket.");
        see(chicken, "VIEW BASKET (1 item)");
        see(home, "VIEW BASKET (1 item)");       // through HOME_RECEIVER
        String cart = BackendServer.cartJson("9876543210");
        // The stub cart must hold the chosen slot, the skinless option and the total of 245.0
        // under the key "ta".
        assertTrue(cart, cart.contains("\"slot-0911\"") && cart.contains("\"opt-skinless\"") && cart.contains("\"ta\":245.0"));
    }

    @Test
    public void nutritionAndOptionsPicker() {
        TestSupport.signIn(app, "9876543210");
        launched();
        AddorEditCartItemActivity screen = openItem("wmi-chicken-boneless");
        screen.reloadData();              // bound again: still one date picker and one weight picker
        assertTrue(TestSupport.idleUntil(() -> !TestSupport.screenText(screen).contains("details, wait..")));
        // Binding a second time must not add a second date row or weight row to their holders.
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.dateHolder)).getChildCount());
        assertEquals(1, ((ViewGroup) screen.findViewById(R.id.weightHolder)).getChildCount());
        tap(screen, "Nutrition");
        Intent nutrition = nextStarted(screen);
        assertEquals(NutritionsActivity.class.getName(), nutrition.getComponent().getClassName());
        // The nutrition screen is given the item's image URL from the stub.
        assertEquals("http://localhost:8089/images/chicken-boneless-nutrition.jpg", nutrition.getStringExtra("URL"));

        // Five icon options open the full-screen picker (request 25); its choice comes back to the row.
        pickTomorrow(screen);
        // Needs a date picked first, like the other attribute rows; Marinade opens a full-screen
        // grid instead of a drop-down.
        tap(screen, "Marinade");
        Intent picker = nextStarted(screen);
        IconGridAttributeOptionsActivity grid = Robolectric.buildActivity(IconGridAttributeOptionsActivity.class, picker).setup().get();
        see(grid, "Hariyali");
        tap(grid, "Tandoori");
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        // The grid's OK result is passed back by hand under the picker intent, so the editor can
        // match it to its request.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        TestSupport.idleUntil(() -> false, 300);
        tap(screen, "More options");
        see(screen, "205)");              // (380 + 30) x 0.5 kg

        // Opened with the intent the editor recorded, so it loads the same URL; the image view is
        // shown only once the picture has loaded.
        NutritionsActivity facts = TestSupport.start(NutritionsActivity.class, nutrition);
        assertTrue(TestSupport.picturesUntil(() -> facts.findViewById(R.id.image).isShown()));
    }

    @Test
    public void addToBasketChecks() {
        // Left as a guest, so ADD TO CART sends the user to registration instead of adding.
        launched();
        AddorEditCartItemActivity seer = openItem("wmi-seer-steaks");
        pickTomorrow(seer);
        tap(seer, "More options");
        tap(seer, "ADD TO CART");
        assertEquals(RegisterWithMobileActivity.class.getName(), nextStarted(seer).getComponent().getClassName());
        // After signIn on the same open screen, the next ADD TO CART reaches the stub's stock
        // check.
        TestSupport.signIn(app, "9876543210");
        tap(seer, "ADD TO CART");
        see(seer, "We are very sorry. Unfortunately we just ran out of stock.");

        // An item sold in a size variant asks first; YES goes on to the slots.
        AddorEditCartItemActivity eggs = openItem("wmi-country-eggs");
        pickTomorrow(eggs);
        tap(eggs, "More options");
        tap(eggs, "ADD TO CART");
        // For this item the add first asks about the size variant before showing slots.
        assertTrue(TestSupport.dialogText(), TestSupport.dialogText().contains("is available in 6 pcs size variant"));
        TestSupport.tapInDialog("YES");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Select slot on")));

        // Cleaning is off tomorrow: the option is shown unavailable and tells why when tapped.
        AddorEditCartItemActivity rohu = openItem("wmi-rohu");
        pickTomorrow(rohu);
        Spinner cleaning = options(rohu, "Cleaning");
        // The drop-down row at position 1 has a disabled indicator; tapping it explains why the
        // option cannot be chosen.
        cleaning.getAdapter().getDropDownView(1, null, cleaning).findViewById(R.id.disabledIndicator).performClick();
        assertTrue(TestSupport.dialogText(), TestSupport.dialogText().contains("Cleaning is not available on this day"));
    }

    /** Adds half a kilo of curry cut (with skin) for tomorrow 9-11 AM through the app's cart API, as another device would. */
    void addHalfKiloElsewhere() {
        // Same day format the app sends; the delivery-by text becomes "dd/MM/yyyy, 11:00 AM".
        String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        OrderRequest request = new OrderRequest("wmi-chicken-curry-cut", "slot-0911", tomorrow + ", 11:00 AM", 0.5,
                Collections.singletonList(new ItemAttribute("attr-skin", "opt-skin-on")), prefs.getDeliverLocation(), null);
        // A one-element array lets the callback set a flag the lambda can capture.
        boolean[] added = new boolean[1];
        app.getApiFactory().getCartApi().addToCart(request, (ok, code, message, present) -> added[0] = ok);
        // A failed add leaves the flag false, so the wait times out and the assertion fails.
        assertTrue(TestSupport.idleUntil(() -> added[0]));
    }

    /** The basket row's tap opens the editor with the line (CartActivity.editCartItem). */
    AddorEditCartItemActivity editFromBasket() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
        see(cart, "Chicken curry cut");
        tap(cart, "Chicken curry cut");
        Intent edit = nextStarted(cart);
        // Opened from the basket, the editor runs in Update mode with the existing line.
        assertEquals("Update", edit.getStringExtra("type"));
        AddorEditCartItemActivity screen = Robolectric.buildActivity(AddorEditCartItemActivity.class, edit).setup().get();
        see(screen, "Weight");
        return screen;
    }

    static void updateTo(AddorEditCartItemActivity screen, int weight) {
        // Weight index 2 is 1.5 kg here, and index 1 is 1 kg as used in addToBasket.
        choose(screen, "Weight", weight);
        tap(screen, "More options");
        tap(screen, "UPDATE ITEM");
        // Updating, like adding, asks for the slot again before sending.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("09:00 AM to 11:00 AM")));
        TestSupport.tapInDialog("09:00 AM to 11:00 AM");
    }

    @Test
    public void editBasketItem() {
        TestSupport.signIn(app, "9876543210");
        launched();
        addHalfKiloElsewhere();
        AddorEditCartItemActivity stale = editFromBasket();
        addHalfKiloElsewhere();           // the line changes (1 kg, new hash) while it is open here
        // The update is sent against the line as it was when the editor opened; the stub refuses
        // it because the line changed in between.
        updateTo(stale, 2);
        see(stale, "Unable to update item, try again!");
        // The refused update leaves the two half kilograms merged as 1.0.
        assertTrue(BackendServer.cartJson("9876543210").contains("\"n\":1.0"));

        // A fresh editor reads the current line, so this update goes through.
        AddorEditCartItemActivity screen = editFromBasket();
        updateTo(screen, 2);              // 1.5 kg
        assertTrue(TestSupport.idleUntil(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String cart = BackendServer.cartJson("9876543210");
        // 1.5 kg at tomorrow's 225 with skin gives 337.5.
        assertTrue(cart, cart.contains("\"n\":1.5") && cart.contains("\"ta\":337.5"));
    }
}
