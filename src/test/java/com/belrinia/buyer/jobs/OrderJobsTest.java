/*
 * Tests for the buyer's order screens: history, details, cancelling the whole order or single
 * items, support requests, item details and feedback. Each test signs in against the stub backend
 * and places real orders through its HTTP API with the session token. It then opens screens with
 * Robolectric and drives their dialogs through the helpers at the bottom. Order states are forced
 * with BackendServer.setOrderStatus to reach failure and success paths, and outcomes are checked
 * both on screen and by fetching the order back from the server. setUp must store the server time
 * and support number first, because the details screen reads them from BuyerPrefs.
 */
package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.LaunchActivity;
import com.belrinia.buyer.activities.OrderDetailsActivity;
import com.belrinia.buyer.activities.OrderFeedbackActivity;
import com.belrinia.buyer.activities.OrderHistoryActivity;
import com.belrinia.buyer.activities.OrderItemDetailsActivity;
import com.belrinia.buyer.model.AppConfig;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.belrinia.stubs.BackendServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vTextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** J16-J20, J22, J23: order history, an order's details, cancelling, support, item details and feedback. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * The buyer's mobile number. It is used both to sign in and as the contact number at checkout.
     */
    static final String MOBILE = "9876543210";
    /**
     * Session token from signIn. Every direct backend call in these tests carries it.
     */
    String token;

    @Before
    public void setUp() {
        TestSupport.backend();
        // Signing in through the application context stores the session the activities use. The
        // returned token serves the test's own HTTP calls.
        token = TestSupport.signIn(RuntimeEnvironment.getApplication(), MOBILE);
        TestSupport.picassoProvider();
        // What the app's bootstrap stores and these screens read: the server's time and the support number.
        AppConfig config = new Gson().fromJson(TestSupport.http(token, "GET", "/buyer/bootstrap", null), AppConfig.class);
        BuyerPrefs prefs = new BuyerPrefs(RuntimeEnvironment.getApplication());
        // The bootstrap's server time is converted with AppUtils.formatTimestamp before storing.
        // serverDay overwrites this same value later in the format "dd-MM-yyyy, hh:mm a".
        prefs.setServerTime(AppUtils.formatTimestamp(config.getServerTime()));
        prefs.setSupportContactNumber(config.getSupportContactNumber());
    }

    @Test
    public void orderHistoryListsOrdersAndOpensOne() {
        // This history screen is built before any order is placed, so only the empty-list message
        // can show.
        OrderHistoryActivity empty = Robolectric.buildActivity(OrderHistoryActivity.class, new Intent()).setup().get();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(empty).contains("No orders yet!")));

        JsonObject order = placeOrder("wmi-chicken-curry-cut");
        OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class, new Intent()).setup().get();
        // The history row shows the order's oid after "Order ID : ". The test waits because the
        // list loads asynchronously.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(history).contains("Order ID : " + order.get("oid").getAsString())));
        // With a single order, findViewById returns that order's selector. Opening it must pass
        // the order's _id, not its oid, as the ID extra.
        tap(history.findViewById(R.id.orderSelector));
        Intent opened = shadowOf(history).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(order.get("_id").getAsString(), opened.getStringExtra("ID"));
    }

    @Test
    public void orderDetailsShowBillItemsAndCallUs() {
        JsonObject order = placeOrder("wmi-chicken-curry-cut", "wmi-chicken-boneless");
        OrderDetailsActivity details = openDetails(order);
        String screen = TestSupport.screenText(details);
        assertTrue(screen.contains("Chicken Curry Cut") && screen.contains("Boneless Chicken Breast"));
        // The bill total is the server's ta value formatted with two decimals after the rupee sign
        // and a space. For example, a ta of 450 must appear as "₹ 450.00".
        assertTrue(screen.contains("\u20b9 " + new DecimalFormat("0.00").format(order.get("ta").getAsDouble())));

        tap(details.findViewById(R.id.callUs));
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        // Call us opens an ACTION_VIEW intent on a tel: URI built from the support number stored
        // in setUp.
        assertEquals("tel:" + new BuyerPrefs(details).getSupportContactNumber(), call.getData().toString());

        // The first item row opens the item details screen.
        tap(details.findViewById(R.id.itemSelector));
        Intent item = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderItemDetailsActivity.class.getName(), item.getComponent().getClassName());
    }

    @Test
    public void cancelWholeOrderWithReason() {
        JsonObject order = placeOrder("wmi-chicken-curry-cut");
        OrderDetailsActivity details = openDetails(order);
        tap(details.findViewById(R.id.cancelOrder));
        Dialog input = ShadowDialog.getLatestDialog();
        // An empty reason is refused: the input dialog must still be showing.
        answer("");
        assertTrue(input.isShowing());

        // While the order is delivering, the server refuses the cancel. The app must show both the
        // failure title and the reason.
        BackendServer.setOrderStatus(order.get("_id").getAsString(), "delivering");
        answer("Ordered by mistake");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Sorry, cancel failed")));
        assertTrue(TestSupport.dialogText().contains("can no longer be cancelled"));

        BackendServer.setOrderStatus(order.get("_id").getAsString(), "pending");
        // After the failure, the cancel flow is started again from the button. This time the order
        // is pending, so it succeeds.
        tap(details.findViewById(R.id.cancelOrder));
        answer("Ordered by mistake");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Your order has been cancelled.")));
        clickText("Close");
        // Once the success dialog is closed, the cancel button is hidden, and the server records
        // os as cancelled.
        assertTrue(TestSupport.idleUntil(() -> details.findViewById(R.id.cancelOrder).getVisibility() == View.GONE));
        assertEquals("cancelled", orderOnServer(order).get("os").getAsString());
    }

    @Test
    public void cancelOneItemThenTheLastWithConfirmation() {
        JsonObject order = placeOrder("wmi-chicken-curry-cut", "wmi-chicken-boneless");
        OrderDetailsActivity details = openDetails(order);
        tap(details.findViewById(R.id.cancelOrder));
        // Choosing "Cancel item" leads to a list of the order's items, and one is picked by name.
        clickText("Cancel item");
        clickItem("Chicken Curry Cut");
        answer("Too much");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Your order item has been cancelled.")));
        clickText("Close");
        // After one item is cancelled, the details screen must show FAILED for it.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(details).contains("FAILED")));

        tap(details.findViewById(R.id.cancelOrder));
        clickText("Cancel item");
        // On the second round only the remaining item is offered. The item already cancelled must
        // not be listed again.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Boneless Chicken Breast")));
        assertFalse(TestSupport.dialogText().contains("Chicken Curry Cut"));
        clickItem("Boneless Chicken Breast");
        answer("Changed my mind");
        // Cancelling the last remaining item asks for confirmation that the whole order goes.
        // After YES, the server shows the whole order as cancelled.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("the whole order will be cancelled")));
        clickText("YES");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Your order item has been cancelled.")));
        assertEquals("cancelled", orderOnServer(order).get("os").getAsString());
    }

    @Test
    public void askSupportAboutSomeItemsOnTheDeliveryDay() {
        JsonObject order = placeOrder("wmi-chicken-curry-cut", "wmi-chicken-boneless");
        // The stored server day becomes tomorrow, the day placeOrder books delivery for. tap
        // checks visibility, so the support button must be shown on that day.
        serverDay(1);
        OrderDetailsActivity details = openDetails(order);
        tap(details.findViewById(R.id.requestSupport));
        clickText("With item");
        // Pressing Done with no item selected is rejected with a toast and no request is sent.
        clickText("Done");
        assertEquals("* Please select atleast one item", ShadowToast.getTextOfLatestToast());
        clickItem("Boneless Chicken Breast");
        clickText("Done");
        Dialog input = ShadowDialog.getLatestDialog();
        // An empty message is refused and the input dialog stays open.
        answer("");
        assertTrue(input.isShowing());
        // While the order is cancelled, the support request fails. Setting it back to pending lets
        // RETRY succeed with the same selection.
        BackendServer.setOrderStatus(order.get("_id").getAsString(), "cancelled");
        answer("Please cut it smaller");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Something went wrong while assigning to customer support.")));
        BackendServer.setOrderStatus(order.get("_id").getAsString(), "pending");
        clickText("RETRY");
        assertTrue(TestSupport.idleUntil(() -> "Assigned to customer support successfully".equals(ShadowToast.getTextOfLatestToast())));
        // Only the second item, Boneless Chicken Breast, was selected. So csbyr is true for it and
        // false for the first.
        JsonArray items = orderOnServer(order).getAsJsonArray("i");
        assertFalse(items.get(0).getAsJsonObject().get("csbyr").getAsBoolean());
        assertTrue(items.get(1).getAsJsonObject().get("csbyr").getAsBoolean());
    }

    @Test
    public void orderItemDetailsShowItsRating() {
        JsonObject order = placeOrder("wmi-chicken-curry-cut");
        // Feedback is posted straight to the backend for a delivered order. Its "o" field is the
        // first item's _id, "r" is the rating and "c" the comment.
        BackendServer.setOrderStatus(order.get("_id").getAsString(), "delivered");
        JsonObject rating = new JsonObject();
        rating.addProperty("o", order.getAsJsonArray("i").get(0).getAsJsonObject().get("_id").getAsString());
        rating.addProperty("r", 4);
        rating.addProperty("c", "Very fresh");
        JsonObject feedbacks = new JsonObject();
        feedbacks.add("feedbacks", new JsonArray());
        feedbacks.getAsJsonArray("feedbacks").add(rating);
        TestSupport.http(token, "POST", "/buyer/postfeedback/" + order.get("_id").getAsString(), feedbacks);

        OrderDetailsActivity details = openDetails(order);
        tap(details.findViewById(R.id.itemSelector));
        Intent intent = shadowOf(details).getNextStartedActivity();
        OrderItemDetailsActivity item = Robolectric.buildActivity(OrderItemDetailsActivity.class, intent).setup().get();
        // The item screen shows its feedback block only once the rating has loaded. The test waits
        // for it, then checks 4 stars and the comment.
        assertTrue(TestSupport.idleUntil(() -> item.findViewById(R.id.feedbackView).getVisibility() == View.VISIBLE));
        assertEquals(4f, ((RatingBar) item.findViewById(R.id.feedback_rating)).getRating(), 0f);
        assertTrue(TestSupport.screenText(item).contains("Very fresh"));
    }

    @Test
    public void rateDeliveredOrderItemByItem() {
        JsonObject order = placeOrder("wmi-chicken-curry-cut", "wmi-chicken-boneless");
        BackendServer.setOrderStatus(order.get("_id").getAsString(), "delivered");
        OrderDetailsActivity details = openDetails(order);
        tap(details.findViewById(R.id.giveFeedback));
        ShadowActivity.IntentForResult request = shadowOf(details).getNextStartedActivityForResult();
        // The feedback screen must be started for a result with request code 30. This request's
        // intent is reused below to deliver RESULT_OK to the details screen.
        assertEquals(30, request.requestCode);
        OrderFeedbackActivity feedback = Robolectric.buildActivity(OrderFeedbackActivity.class, request.intent).setup().get();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(feedback).contains(order.get("oid").getAsString())));

        // Submitting before any rating is set is rejected with a toast.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("* Please give your rating", ShadowToast.getTextOfLatestToast());
        // One submit per ordered item. The second, with an empty comment, is accepted and ends the
        // screen with RESULT_OK.
        rate(feedback, 4, "Very fresh");
        rate(feedback, 2, "");
        assertTrue(TestSupport.idleUntil(feedback::isFinishing));
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        JsonObject rated = orderOnServer(order);
        // The server marks pf on the order, and the second item gains an "f" entry.
        assertTrue(rated.get("pf").getAsBoolean());
        assertTrue(rated.getAsJsonArray("i").get(1).getAsJsonObject().has("f"));

        // Given RESULT_OK, the details screen hides its feedback button at once, with no further
        // waiting.
        shadowOf(details).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, details.findViewById(R.id.giveFeedback).getVisibility());
    }

    @Test
    public void feedbackWithAnExpiredSessionLogsOut() {
        JsonObject order = placeOrder("wmi-chicken-curry-cut");
        BackendServer.setOrderStatus(order.get("_id").getAsString(), "delivered");
        OrderDetailsActivity details = openDetails(order);
        tap(details.findViewById(R.id.giveFeedback));
        OrderFeedbackActivity feedback = Robolectric.buildActivity(OrderFeedbackActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(feedback).contains(order.get("oid").getAsString())));

        // Disconnecting with the same token ends the server session, so the app's next feedback
        // call is answered as expired.
        TestSupport.http(token, "GET", "/buyer/disconnect", null);
        rate(feedback, 5, "");
        assertTrue(TestSupport.idleUntil(() -> "Your session has expired.".equals(ShadowToast.getTextOfLatestToast())));
        // On expiry the feedback screen starts LaunchActivity and the stored session is no longer
        // active.
        assertEquals(LaunchActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new BuyerPrefs(RuntimeEnvironment.getApplication()).isSessionActive());
    }

    // ------------------------------------------------------------------ helpers

    /** Clicks a view the screen shows. */
    static void tap(View view) {
        // performClick also fires on hidden views, so visibility is asserted first. A control the
        // screen hides then fails the test instead of being clicked.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
    }

    static void rate(OrderFeedbackActivity feedback, float stars, String comments) {
        ((RatingBar) feedback.findViewById(R.id.rating_bar)).setRating(stars);
        ((EditText) feedback.findViewById(R.id.comments)).setText(comments);
        // Each submit goes through the screen's own button, as a user's would.
        feedback.findViewById(R.id.submit).performClick();
        // The condition is always true, so this wait ends at its first check. Its result is
        // ignored.
        TestSupport.idleUntil(() -> true);
    }

    /** Stores the server's day as today + days, where the bootstrap keeps it. */
    static void serverDay(int days) {
        // Only the date moves; the time of day is the current one. For example, days = 1 gives
        // tomorrow at the present hour.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // This pattern, with dashes and a 12-hour clock, differs from the "dd/MM/yyyy" used for
        // delivery days in placeOrder.
        new BuyerPrefs(RuntimeEnvironment.getApplication()).setServerTime(new SimpleDateFormat("dd-MM-yyyy, hh:mm a", Locale.US).format(day.getTime()));
    }

    /** Taps the view of the shown dialog whose text is text, once it shows (10 s at most). */
    static void clickText(String text) {
        // The text is passed as the assertion message, so a timeout names the dialog text that
        // never appeared.
        assertTrue(text, TestSupport.idleUntil(() -> TestSupport.inDialog(text) != null));
        TestSupport.tapInDialog(text);
    }

    /** Taps an item's row in the shown dialog (its name, then price and quantity), once it shows (10 s at most). */
    static void clickItem(String name) {
        assertTrue(name, TestSupport.idleUntil(() -> TestSupport.inDialogStartingWith(name) != null));
        // The row is looked up again after the wait, because the condition only checks that it
        // exists.
        TestSupport.inDialogStartingWith(name).performClick();
    }

    /** Types into the shown input dialog and presses its confirm button. */
    static void answer(String text) {
        // The wait ends at its first check; only then is the latest dialog taken as the input
        // dialog.
        TestSupport.idleUntil(() -> true);
        Dialog dialog = TestSupport.latestDialog();
        ((vTextInputLayout) dialog.findViewById(R.id.input_layout)).setText(text);
        dialog.findViewById(R.id.confirm_button).performClick();
    }

    JsonObject orderOnServer(JsonObject order) {
        // Fetches the order's current state from the server by _id, independent of what any screen
        // shows.
        return JsonParser.parseString(TestSupport.http(token, "GET", "/buyer/orderdetails/" + order.get("_id").getAsString(), null)).getAsJsonObject();
    }

    OrderDetailsActivity openDetails(JsonObject order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("ID", order.get("_id").getAsString());
        // Details are opened by the server _id in the ID extra, as the history screen does.
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // The oid appearing on screen shows the order has loaded, so callers can query its views
        // right away.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(details).contains(order.get("oid").getAsString())));
        return details;
    }

    /** Puts each item (1 unit, tomorrow 11-13) in the buyer's cart and places the order. */
    JsonObject placeOrder(String... warehouseItemIds) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Every line gets the same delivery time: tomorrow's date as dd/MM/yyyy followed by ",
        // 01:00 PM".
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(tomorrow.getTime()) + ", 01:00 PM";
        for (String id : warehouseItemIds) {
            JsonObject line = new JsonObject();
            line.addProperty("i", id);
            line.addProperty("dby", day);
            // All items share slot-1113 and the same time, and the tests expect them in one order.
            line.addProperty("wcs", "slot-1113");
            line.addProperty("n", 1);
            TestSupport.http(token, "POST", "/buyer/cart/add", line);
        }
        JsonObject checkout = new JsonObject();
        checkout.addProperty("n", "Asha Rao");
        checkout.addProperty("m", MOBILE);
        checkout.addProperty("da", "Flat 402, Lumbini Heights, Banjara Hills, Hyderabad");
        checkout.addProperty("pos", "17.4126,78.4392");
        // placeorder answers with an array of orders. The tests treat element 0 as the order that
        // holds every item.
        return JsonParser.parseString(TestSupport.http(token, "POST", "/buyer/placeorder", checkout)).getAsJsonArray().get(0).getAsJsonObject();
    }

}
