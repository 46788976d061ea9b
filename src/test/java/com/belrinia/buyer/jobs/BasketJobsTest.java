/*
 * Exercises the basket, coupons, checkout, order booking and the failed-order retry under
 * Robolectric against the stub backend. setUp signs in the seeded buyer and stores that buyer's
 * first address-book entry as the delivery location. It also adds one 1.5 kg cart line through the
 * backend, so every test starts with a non-empty basket. openCart and openBooking chain the real
 * screens, and the booking activity is built from the very intent the basket's checkout started.
 * Results are checked on screen text, field errors, started intents and the backend's stored cart
 * and orders.
 */
package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.AddorEditCartItemActivity;
import com.belrinia.buyer.activities.CartActivity;
import com.belrinia.buyer.activities.OrderBookingActivity;
import com.belrinia.buyer.activities.OrderErrorActivity;
import com.belrinia.buyer.activities.OrderSuccessActivity;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.belrinia.stubs.BackendServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.widgets.vCollageImageView;
import com.privaza.common.widgets.vTextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J12-J14: the basket with coupons and checkout, booking the order, and retrying a failed order. */
@RunWith(RobolectricTestRunner.class)
public class BasketJobsTest {

    /**
     * Mobile number of the seeded buyer; it is used both to sign in and to read that buyer's cart
     * from the stub backend.
     */
    static final String ASHA = "9876543210";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Session token from the sign-in, used by addToCart and direct backend calls;
     * memberBasketShowsMembershipDiscount replaces it with another buyer's token.
     */
    String token;

    @Before
    public void setUp() {
        TestSupport.backend();
        token = TestSupport.signIn(app, ASHA);
        // Asha's home address as the chosen delivery location (what location selection stores).
        JsonArray book = JsonParser.parseString(TestSupport.http(token, "GET", "/buyer/addressbook", null)).getAsJsonArray();
        // The first entry, converted to AddressRecord with Gson, is stored as the delivery
        // location.
        new BuyerPrefs(app).setDeliverLocation(new Gson().fromJson(book.get(0), AddressRecord.class));
        addToCart("wmi-chicken-boneless", 1.5); // 570 rupees, tomorrow 4-6 PM
    }

    /** J12: the basket shows the item and bill, a listed coupon is applied, checkout opens booking with the bill. */
    @Test
    public void basketAppliesCouponAndChecksOut() {
        CartActivity cart = openCart();
        assertTrue(TestSupport.screenText(cart).contains("1.5 kgs"));
        // The total before any coupon; the same 570 is stored as ta once the order is placed.
        assertEquals("\u20B9 570", text(cart, R.id.total_price));

        // Tapping the line opens the edit screen in Update mode, passing the line as JSON.
        cart.findViewById(R.id.itemSelector).performClick();
        Intent edit = shadowOf(cart).getNextStartedActivity();
        assertEquals(AddorEditCartItemActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Update", edit.getStringExtra("type"));
        // The backend's first cart line id must equal the _id in the passed JSON, so the edit
        // targets that exact line.
        String lineId = JsonParser.parseString(BackendServer.cartJson(ASHA)).getAsJsonArray().get(0).getAsJsonObject().get("_id").getAsString();
        assertEquals(lineId, JsonParser.parseString(edit.getStringExtra("cartItemDetails")).getAsJsonObject().get("_id").getAsString());

        cart.findViewById(R.id.applyCoupon).performClick();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("10% off (max Rs.100) on min order of Rs.500")));
        assertTrue(TestSupport.dialogText().contains("Rs.50 off on min order of Rs.300"));
        // The expired MONSOON20 is not offered in the list, though it can still be typed, as the
        // next test does.
        assertFalse(TestSupport.dialogText().contains("MONSOON20"));
        TestSupport.tapInDialog("FRESH10");
        assertTrue(TestSupport.idleUntil(() -> "Coupon applied: FRESH10".equals(text(cart, R.id.code))));
        // FRESH10 takes 10% off, capped at 100, on orders of at least 500. 570 qualifies, and 10%
        // of it is 57, under the cap, so 570 - 57 = 513.
        assertEquals("- \u20B9 57", text(cart, R.id.discount_amount));
        assertEquals("\u20B9 513", text(cart, R.id.total_price));

        cart.findViewById(R.id.checkout).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null));
        Intent booking = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderBookingActivity.class.getName(), booking.getComponent().getClassName());
        // Checkout passes a TXN transaction id, the bill JSON with the coupon under cc, the
        // longest preparation time 1.0 and a count of 0 pre-order items.
        assertTrue(booking.getStringExtra("transaction_id").startsWith("TXN"));
        assertTrue(booking.getStringExtra("cartTotalDetails").contains("\"cc\":\"FRESH10\""));
        assertEquals(1.0, booking.getDoubleExtra("maxCartPreTime", 0), 0);
        assertEquals(0, booking.getIntExtra("preOrderItemsCount", -1));
    }

    /** J12 errors: an expired code is refused with the server's reason; an item removed from the menu empties the basket. */
    @Test
    public void basketRefusesExpiredCouponAndRemovesItem() {
        CartActivity cart = openCart();
        cart.findViewById(R.id.applyCoupon).performClick();
        ((EditText) TestSupport.latestDialog().findViewById(R.id.code)).setText("MONSOON20");
        // The typed code goes to the server, whose refusal reason appears in the dialog; the
        // basket stays without a coupon.
        TestSupport.latestDialog().findViewById(R.id.apply).performClick();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Coupon MONSOON20 is not valid today")));
        assertEquals("No coupon applied", text(cart, R.id.code));

        cart.findViewById(R.id.menuOptions).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never shown as views, so its listener is invoked directly with the delete
        // item from its menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        TestSupport.tapInDialog("YES");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(cart).contains("Your basket is empty")));
        // Deleting empties both the backend's cart and the local cart count.
        assertEquals("[]", BackendServer.cartJson(ASHA));
        assertEquals(0, new BuyerPrefs(app).getCartCount());
    }

    /** J13: the booking form places the order, paid from the wallet as ticked in the basket; an alternate number equal to the mobile is dropped. */
    @Test
    public void bookingPlacesTheOrder() {
        OrderBookingActivity booking = openBooking(true);
        // The alternate mobile is the same as the main mobile, and the stored order's am comes
        // back empty.
        fill(booking, R.id.alternate_mobile, ASHA);
        booking.findViewById(R.id.placeOrder).performClick();
        Intent success = successOpened();
        JsonObject order = JsonParser.parseString(success.getStringExtra("GROUPED_ORDERS")).getAsJsonObject()
                .getAsJsonArray("ordersList").get(0).getAsJsonObject();
        JsonObject stored = JsonParser.parseString(TestSupport.http(token, "GET", "/buyer/orderdetails/" + order.get("_id").getAsString(), null)).getAsJsonObject();
        // p is the premise typed in by openBooking.
        assertEquals("Plot 12, Lumbini Heights", stored.get("p").getAsString());
        assertEquals(ASHA, stored.get("m").getAsString());
        assertEquals("", stored.get("am").getAsString());
        // The wallet pays 250 and caa holds the remaining 320: 250 + 320 = 570, the total ta.
        assertEquals(570, stored.get("ta").getAsDouble(), 0.001);
        assertEquals(250, stored.get("wa").getAsDouble(), 0.001);
        assertEquals(320, stored.get("caa").getAsDouble(), 0.001);
        // Placing the order empties the backend cart.
        assertEquals("[]", BackendServer.cartJson(ASHA));

        // The confirmation's collage shows the ordered item's picture from the backend, fitted to its grid cell.
        TestSupport.picassoProvider();
        vCollageImageView collage = TestSupport.start(OrderSuccessActivity.class, success).findViewById(R.id.collage_images);
        // Waits until the single collage cell's picture is laid out and its bitmap width equals
        // the view width, meaning the image was resized to the cell.
        assertTrue(TestSupport.picturesUntil(() -> {
            ImageView picture = collage.getChildCount() == 1 ? collage.getChildAt(0).findViewById(R.id.collageImage) : null;
            return picture != null && picture.getWidth() > 0 && picture.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == picture.getWidth();
        }));
    }

    /** J12: a member's basket shows the membership discount as a row of its own, and the bill adds up. */
    @Test
    public void memberBasketShowsMembershipDiscount() {
        // Signs in a second buyer; token now belongs to that buyer, so addToCart fills their cart
        // rather than the one from setUp.
        token = TestSupport.signIn(app, "9123456780");   // Vikram, a gold member: half the delivery charge off from 300
        addToCart("wmi-chicken-boneless", 1);
        CartActivity cart = openCart();
        // Bill for 1 kg: 380 subtotal + 30 delivery - 15 membership discount (half the delivery
        // charge) = 395.
        assertEquals("\u20B9 380", text(cart, R.id.sub_total));
        assertEquals("\u20B9 30", text(cart, R.id.delivery_charges));
        assertEquals("- \u20B9 15", text(cart, R.id.membership_discount));
        // isShown proves the membership row and its parents are visible, not merely filled in.
        assertTrue(cart.findViewById(R.id.membership_discount).isShown());
        assertEquals("\u20B9 395", text(cart, R.id.total_price));
    }

    /** J13 checks: missing fields, a bad mobile, alternate mobile or e-mail, a premise without a number; a cart error goes back to the basket. */
    @Test
    public void bookingChecksFieldsAndReturnsToBasketOnCartError() {
        OrderBookingActivity booking = openBooking(false);
        View place = booking.findViewById(R.id.placeOrder);
        // Each step fixes the previous field and breaks one more, so every click reports exactly
        // one new problem.
        fill(booking, R.id.landmark, "");
        place.performClick();
        // An empty required field is reported by toast; the later problems are set as errors on
        // their own layouts.
        assertEquals("* Enter all necessary fields", ShadowToast.getTextOfLatestToast());
        fill(booking, R.id.landmark, "Near GVK One");
        fill(booking, R.id.mobile, "12345");
        place.performClick();
        assertEquals("*Enter a valid mobile number (10 digits)", error(booking, R.id.mobile));
        fill(booking, R.id.mobile, ASHA);
        fill(booking, R.id.alternate_mobile, "98765");
        place.performClick();
        assertEquals("*Enter a valid mobile number (10 digits)", error(booking, R.id.alternate_mobile));
        fill(booking, R.id.alternate_mobile, "");
        fill(booking, R.id.email, "asha.rao@");
        place.performClick();
        assertEquals("*Enter a valid email address", error(booking, R.id.email));
        fill(booking, R.id.email, "asha.rao@example.in");
        // A premise without a number fails the house-number check.
        fill(booking, R.id.premise, "Lumbini Heights");
        place.performClick();
        assertEquals("*Enter flat no/house no", error(booking, R.id.premise));
        // None of the refused clicks started a screen.
        assertNull(shadowOf(booking).peekNextStartedActivity());

        // The basket was emptied elsewhere: the server's reason, then back to a reloaded basket.
        TestSupport.http(token, "GET", "/buyer/cart/clear", null);
        fill(booking, R.id.premise, "Plot 12");
        place.performClick();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Your basket is empty")));
        TestSupport.tapInDialog("Close");
        // Close returns to CartActivity with RELOAD_DATA set and finishes the booking screen.
        Intent back = shadowOf(booking).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("RELOAD_DATA", false));
        assertTrue(booking.isFinishing());
    }

    /** J14: with no connection the order goes to the error screen, whose retry places the same order; "call us" dials. */
    @Test
    public void failedOrderIsRetriedFromTheErrorScreen() {
        OrderBookingActivity booking = openBooking(false);
        // Going offline makes the placement fail. The 30000 ms wait allows for the failing
        // request, and finally restores the network even if the wait fails, so later steps and
        // tests run online.
        BackendServer.setOffline(true);
        try {
            booking.findViewById(R.id.placeOrder).performClick();
            assertTrue(TestSupport.idleUntil(() -> shadowOf(booking).peekNextStartedActivity() != null, 30000));
        } finally {
            BackendServer.setOffline(false);
        }
        Intent failed = shadowOf(booking).getNextStartedActivity();
        assertEquals(OrderErrorActivity.class.getName(), failed.getComponent().getClassName());
        // The failed order leaves the backend cart untouched.
        assertTrue(BackendServer.cartJson(ASHA).contains("wmi-chicken-boneless"));

        OrderErrorActivity error = Robolectric.buildActivity(OrderErrorActivity.class, failed).setup().get();
        error.findViewById(R.id.callUs).performClick();
        Intent call = shadowOf(error).getNextStartedActivity();
        // Call us is a view intent on a tel URI.
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel", call.getData().getScheme());

        error.findViewById(R.id.reTry).performClick();
        // Retry places the same order, and like booking it starts the confirmation from the
        // application context; the backend cart is then empty.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(OrderSuccessActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[]", BackendServer.cartJson(ASHA));
    }

    // ------------------------------------------------------------------ helpers

    CartActivity openCart() {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, new Intent()).setup().get();
        // Waiting for the item's name proves the cart has loaded from the backend before the
        // screen is used.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(cart).contains("Boneless chicken breast")));
        return cart;
    }

    /** The basket's checkout (with or without the wallet), then the booking screen from the intent it sent, with the premise typed in. */
    OrderBookingActivity openBooking(boolean useWallet) {
        CartActivity cart = openCart();
        if (useWallet) {
            // Ticks the wallet, so the booking pays partly from it.
            cart.findViewById(R.id.useWallet).performClick();
        }
        cart.findViewById(R.id.checkout).performClick();
        assertTrue(TestSupport.idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null));
        // Booking is built from the exact intent checkout started, so it receives the same extras.
        OrderBookingActivity booking = Robolectric.buildActivity(OrderBookingActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        // A premise with a house number, which passes the booking screen's premise check.
        fill(booking, R.id.premise, "Plot 12, Lumbini Heights");
        return booking;
    }

    /** OrderSuccessLauncher starts the confirmation from a background task, with the application's context. */
    Intent successOpened() {
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // afterwards.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent success = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderSuccessActivity.class.getName(), success.getComponent().getClassName());
        return success;
    }

    static void fill(Activity activity, int layoutId, String value) {
        ((vTextInputLayout) activity.findViewById(layoutId)).getEditText().setText(value);
    }

    static String error(Activity activity, int layoutId) {
        CharSequence error = ((vTextInputLayout) activity.findViewById(layoutId)).getError();
        // null when the layout shows no error.
        return error == null ? null : error.toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** One cart line for tomorrow's 4-6 PM slot, added through the backend as the item screen's add does. */
    void addToCart(String warehouseItemId, double quantity) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        JsonObject line = new JsonObject();
        line.addProperty("i", warehouseItemId);
        // Delivery date is tomorrow in dd/MM/yyyy with Locale.US, followed by a fixed 06:00 PM
        // time.
        line.addProperty("dby", new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(tomorrow.getTime()) + ", 06:00 PM");
        line.addProperty("wcs", "slot-1618");
        // n is the quantity, shown in kgs in the basket.
        line.addProperty("n", quantity);
        // Posted straight to the backend, so the basket screen finds the line already on the
        // server when it loads.
        TestSupport.http(token, "POST", "/buyer/cart/add", line);
    }

}
