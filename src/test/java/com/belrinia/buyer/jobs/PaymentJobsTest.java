/*
 * Tests for paying orders: the confirmation screen after checkout, part of one order's cash
 * balance, and the profile's outstanding balance. Each test places orders for one buyer through
 * the stub backend, or signs in as a buyer who already owes money. It drives the payment dialogs,
 * then fakes the Razorpay checkout by returning a result intent to the screen that opened it.
 * razorpayOpened waits for that checkout intent so its OPTIONS can be inspected. Stored amounts
 * are then read back from the server with get.
 */
package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.OrderDetailsActivity;
import com.belrinia.buyer.activities.OrderSuccessActivity;
import com.belrinia.buyer.activities.ProfileActivity;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.model.OrderDay;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.paytm.pgsdk.PaytmPGService;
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
import java.util.List;
import java.util.Locale;

/** J15, J21, J25: paying for orders after checkout, an order's cash balance and the outstanding balance. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    static final String ASHA = "9876543210";
    /**
     * Application context used to sign in, to read prefs and to build the screens' intents.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Token of the current session. profilePaysTheOutstandingBalance replaces it after signing in
     * as another buyer, so get reads that buyer's data.
     */
    String token;

    @Before
    public void setUp() {
        TestSupport.backend();
        token = TestSupport.signIn(app, ASHA);
    }

    @Test
    public void confirmationTakesCashThenPaysTheGroupOnline() {
        // Two slots on the same day give two orders in one group, so the confirmation screen
        // totals both.
        List<Order> orders = placeOrder("slot-1618", "slot-1820");
        OrderSuccessActivity screen = openConfirmation(orders);
        double total = orders.get(0).getTotalAmount() + orders.get(1).getTotalAmount();
        // The screen shows the sum of both orders' totals with two decimals. For example, 240 +
        // 240 must appear as "₹ 480.00".
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(screen).contains("\u20B9 " + new DecimalFormat("0.00").format(total))));

        // Cash is due, so the payment dialog asks, with the shop's payment messages.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Pay online, skip the change")));
        assertTrue(TestSupport.dialogText().contains("Your order is placed, kindly choose a payment method."));
        TestSupport.tapInDialog("Cash on delivery");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Kindly tender the exact amount")));
        // After choosing cash, the confirmation screen names it as the payment method.
        assertTrue(TestSupport.screenText(screen).contains("Cash on delivery"));

        // Pay online later: one Razorpay order for the group, then the payment is recorded on both orders.
        screen.findViewById(R.id.makeOnlinePayment).performClick();
        Intent checkout = razorpayOpened(screen);
        JsonObject options = JsonParser.parseString(checkout.getStringExtra("OPTIONS")).getAsJsonObject();
        double due = orders.get(0).getCODAmount() + orders.get(1).getCODAmount();
        // Razorpay's amount is the sum of both orders' COD amounts times 100, rounded. For
        // example, 120.25 + 80.5 = 200.75 gives 20075.
        assertEquals(Math.round(due * 100), options.get("amount").getAsLong());
        // Result code 1 with a payment id is returned as the checkout's answer. One payment then
        // covers both orders.
        shadowOf(screen).receiveResult(checkout, 1, new Intent().putExtra("RESULT", "{\"razorpay_payment_id\":\"pay_T1\"}"));
        assertTrue(TestSupport.idleUntil(() -> "Payment successful".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(TestSupport.screenText(screen).contains("Online payment"));
        for (Order order : orders) {
            JsonObject stored = get("/buyer/orderdetails/" + order.getID());
            // Each order's caa must drop to 0, and its opa must equal that order's own COD amount.
            assertEquals(0, stored.get("caa").getAsDouble(), 0.001);
            assertEquals(order.getCODAmount(), stored.get("opa").getAsDouble(), 0.001);
        }
    }

    @Test
    public void paytmAnswersUnpaidThenRetryPaysTheOrder() {
        List<Order> orders = placeOrder("slot-1618");
        OrderSuccessActivity screen = openConfirmation(orders);
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Online payment")));
        TestSupport.tapInDialog("Online payment");

        // Paytm chosen in Razorpay's checkout: Razorpay hands it back as an external wallet. Paytm answers unpaid.
        shadowOf(screen).receiveResult(razorpayOpened(screen), 4, new Intent().putExtra("RESULT", "{\"external_wallet\":\"paytm\"}"));
        // Paytm answers unpaid, so the failure dialog shows. RETRY leads to a retry dialog where
        // online payment is chosen again.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Your payment is failed.")));
        TestSupport.tapInDialog("RETRY");
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Retry payment")));
        TestSupport.tapInDialog("Online payment");

        Bundle paid = new Bundle();
        paid.putString("TXNID", "PTM-T2");
        // Paytm's test response is set before the second wallet handoff, so this time Paytm
        // answers paid with this TXNID.
        PaytmPGService.setTestSuccessResponse(paid);
        shadowOf(screen).receiveResult(razorpayOpened(screen), 4, new Intent().putExtra("RESULT", "{\"external_wallet\":\"paytm\"}"));
        assertTrue(TestSupport.idleUntil(() -> "Payment successful".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject stored = get("/buyer/orderdetails/" + orders.get(0).getID());
        assertEquals(0, stored.get("caa").getAsDouble(), 0.001);
        // The stored pt must be 8 after the Paytm payment.
        assertEquals(8, stored.get("pt").getAsInt());
    }

    @Test
    public void orderDetailsPaysPartOfTheCashBalance() {
        Order order = placeOrder("slot-1618").get(0);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent(app, OrderDetailsActivity.class).putExtra("ID", order.getID())).setup().get();
        // The online-payment button on the details screen appears only after the order has loaded,
        // so the test waits for it.
        assertTrue(TestSupport.idleUntil(() -> details.findViewById(R.id.makeOnlinePayment).getVisibility() == View.VISIBLE));
        details.findViewById(R.id.makeOnlinePayment).performClick();

        // An empty amount is refused and the dialog stays.
        vTextInputLayout amount = TestSupport.latestDialog().findViewById(R.id.amount);
        amount.setText("");
        TestSupport.tapInDialog("Done");
        // An empty amount sets the error on the amount field itself, and the dialog stays open.
        assertEquals("* Enter amount", String.valueOf(amount.getError()));
        assertTrue(TestSupport.latestDialog().isShowing());

        amount.setText("150.7");   // captured as 15070 paise, not 15069.999999999998
        TestSupport.tapInDialog("Done");
        Intent checkout = razorpayOpened(details);
        shadowOf(details).receiveResult(checkout, 1, new Intent().putExtra("RESULT", "{\"razorpay_payment_id\":\"pay_T3\"}"));
        // This screen's success toast is matched exactly as written, which differs in spelling
        // from the confirmation screen's toast.
        assertTrue(TestSupport.idleUntil(() -> "Payment successfull".equals(ShadowToast.getTextOfLatestToast())));
        JsonObject stored = get("/buyer/orderdetails/" + order.getID());
        assertEquals(150.7, stored.get("opa").getAsDouble(), 0.001);
        // The paid part moves into opa and the rest stays in caa. For example, a COD amount of 300
        // leaves 149.3.
        assertEquals(order.getCODAmount() - 150.7, stored.get("caa").getAsDouble(), 0.001);
    }

    @Test
    public void profilePaysTheOutstandingBalance() {
        // This buyer is signed in so the profile shows an outstanding balance of 150 and the pay
        // button.
        token = TestSupport.signIn(app, "9123456780");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(app, ProfileActivity.class)).setup().get();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(profile).contains("Outstanding: \u20b9 150")));
        View pay = profile.findViewById(R.id.payOutstandingOnline);
        assertTrue(pay.isShown());
        pay.performClick();
        vTextInputLayout amount = TestSupport.latestDialog().findViewById(R.id.amount);
        // The amount field opens pre-filled with the outstanding sum.
        assertEquals("150", amount.getText());
        amount.setText("1,50");                      // not a number: the user is asked again
        TestSupport.tapInDialog("Done");
        assertEquals("* Enter a valid amount", String.valueOf(amount.getError()));
        amount.setText("150");
        TestSupport.tapInDialog("Done");

        // Cancelled in Razorpay: the failure is told and no spinner is left over the screen.
        shadowOf(profile).receiveResult(razorpayOpened(profile), 0, new Intent().putExtra("RESULT",
                "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\",\"description\":\"Payment processing cancelled by user\"}}"));
        // A cancelled checkout must show the failure dialog. No dialog still showing may contain
        // the "Initiating payment" progress text.
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Your payment is failed.")));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!dialog.isShowing() || !TestSupport.textOf(dialog.getWindow().getDecorView()).contains("Initiating payment"));
        }
        TestSupport.tapInDialog("OK");
        // After OK, the pay button is shown again so the buyer can retry. The second attempt keeps
        // the pre-filled 150.
        assertTrue(TestSupport.idleUntil(() -> pay.isShown()));
        pay.performClick();
        TestSupport.tapInDialog("Done");

        // Razorpay gets the buyer's own contact details, and the buyer's id in its notes.
        Intent checkout = razorpayOpened(profile);
        JsonObject options = JsonParser.parseString(checkout.getStringExtra("OPTIONS")).getAsJsonObject();
        // prefill and notes come from the signed-in buyer's own profile, not from the order's
        // checkout details.
        assertEquals("9123456780", options.getAsJsonObject("prefill").get("contact").getAsString());
        assertEquals("vikram.reddy@example.in", options.getAsJsonObject("prefill").get("email").getAsString());
        assertEquals("64f0a1b2c3d4e5f601000002", options.getAsJsonObject("notes").get("udf2").getAsString());
        shadowOf(profile).receiveResult(checkout, 1, new Intent().putExtra("RESULT", "{\"razorpay_payment_id\":\"pay_T4\"}"));
        assertTrue(TestSupport.idleUntil(() -> "Payment successfull".equals(ShadowToast.getTextOfLatestToast())));
        // The server's amt reaches 0, and the profile then hides the pay button.
        assertEquals(0, get("/buyer/profile").getAsJsonObject("user").get("amt").getAsDouble(), 0.001);
        assertTrue(TestSupport.idleUntil(() -> !pay.isShown()));
    }

    // ------------------------------------------------------------------ helpers

    OrderSuccessActivity openConfirmation(List<Order> orders) {
        // The intent OrderSuccessLauncher sends after checkout.
        Intent intent = new Intent(app, OrderSuccessActivity.class).putExtra("GROUPED_ORDERS", new Gson().toJson(new OrderDay("", orders)));
        // GROUPED_ORDERS holds the whole group as Gson JSON of an OrderDay, so the screen sees
        // every order of the group at once.
        return Robolectric.buildActivity(OrderSuccessActivity.class, intent).setup().get();
    }

    /** Waits for the app to open Razorpay's checkout screen and returns the intent it sent. */
    Intent razorpayOpened(Activity activity) {
        // The peek only waits. The get then removes the request, so each call consumes one started
        // checkout.
        assertTrue(TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The checkout is recognised by its component class name; nothing else in the intent is
        // checked here.
        assertEquals("com.razorpay.CheckoutActivity", started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** One unit of chicken curry cut tomorrow in each slot given (one order each, sharing a group), placed for Asha. */
    List<Order> placeOrder(String... slots) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Every order gets the same time: tomorrow's date as dd/MM/yyyy followed by ", 08:00 PM".
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(tomorrow.getTime()) + ", 08:00 PM";
        for (String slot : slots) {
            JsonObject line = new JsonObject();
            line.addProperty("i", "wmi-chicken-curry-cut");
            line.addProperty("dby", day);
            // Each slot gets its own cart line, and the response holds one order per slot.
            line.addProperty("wcs", slot);
            line.addProperty("n", 1);
            TestSupport.http(token, "POST", "/buyer/cart/add", line);
        }
        JsonObject checkout = new JsonObject();
        checkout.addProperty("n", "Asha Rao");
        checkout.addProperty("m", ASHA);
        // This checkout includes the "e" field, which the order tests' checkout leaves out.
        checkout.addProperty("e", "asha.rao@example.in");
        checkout.addProperty("da", "Flat 402, Lumbini Heights, Banjara Hills, Hyderabad");
        checkout.addProperty("pos", "17.4126,78.4392");
        // The response array is read directly into Order objects, giving typed access to ID, total
        // and COD amounts.
        return new Gson().fromJson(TestSupport.http(token, "POST", "/buyer/placeorder", checkout), new TypeToken<List<Order>>() { }.getType());
    }

    JsonObject get(String path) {
        // Every read uses the current token, so after a switch of buyer it reads that buyer's
        // data.
        return JsonParser.parseString(TestSupport.http(token, "GET", path, null)).getAsJsonObject();
    }

}
