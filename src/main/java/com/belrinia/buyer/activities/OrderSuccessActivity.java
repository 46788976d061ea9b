/*
 * Shows the confirmation screen for orders that were just placed, and lets the buyer pay online
 * for any cash-on-delivery balance. onCreate reads the GROUPED_ORDERS JSON from the intent and
 * parses and sorts it on a background thread. Back on the main thread, saveOrdersLocally resets
 * the cart count and stores the orders as pending, and displayOrders sums every amount into the
 * double fields, fills the list and, if cash is still due, opens payment. A Razorpay or Paytm
 * success goes to processGroupPayment or processOrderPayment, which move the paid amount from
 * codAmount to onlinePaymentAmount and call refreshPaymentSummary again. The amount fields are the
 * shared state that refreshPaymentSummary renders, and every payment path reads its orders from
 * ordersAdapter, so displayOrders has to run first.
 */
package com.belrinia.buyer.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;

import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.callback.StatusCallback;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vCollageImageView;
import com.privaza.common.widgets.vRecyclerView;
import com.privaza.common.widgets.vWrappingLinearLayoutManager;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.OrdersAdapter;
import com.belrinia.buyer.api.model.PaymentRecord;
import com.belrinia.buyer.broadcast.BroadcastSender;
import com.belrinia.buyer.dialogs.PaymentTypeDialog;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.model.OrderDay;
import com.belrinia.buyer.payment.paytm.PaytmPayment;
import com.belrinia.buyer.payment.razorpay.RazorpayPayment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderSuccessActivity extends BuyerBaseActivity {

    /**
     * The adapter set on this list in displayOrders is the only source of orders for every payment
     * call. Payment needs that adapter to exist, so it cannot start before displayOrders has run.
     */
    vRecyclerView ordersHolder;
    OrdersAdapter ordersAdapter;

    vCollageImageView collageImages;
    View orderIdView;
    TextView orderIdText, buyerNameText, buyerContactText;
    TextView deliveryAddressText, deliverySlotText;
    View paymentModeView;
    TextView paymentModeText;
    View makeOnlinePaymentButton;

    TextView finalAmountText, subTotalText;
    /**
     * Each pair is a row container whose visibility refreshPaymentSummary switches, plus the text
     * view inside it that shows the amount.
     */
    View membershipOrderDiscountDetails;    TextView membershipOrderDiscountView;
    View membershipDeliveryDiscountDetails; TextView membershipDeliveryDiscountView;
    View discountDetails;   TextView discountNameText, discountAmountText;
    View cashbackDetails;   TextView cashbackNameView, cashbackAmountView;
    TextView deliveryChargesText;
    View serviceChargesDetails; TextView serviceChargesView;
    View surchargesDetails; TextView surchargesView;
    View governmentTaxesDetails;    TextView governmentTaxesView;

    /**
     * Holds the first order's coupon, which is shown in the discount and cashback labels. It can
     * be null, and refreshPaymentSummary checks for that before use.
     */
    String couponCode = "";

    /**
     * These are sums over all displayed orders, added up in displayOrders from their initial zero.
     * refreshPaymentSummary only reads them, and a successful payment moves its amount from
     * codAmount to onlinePaymentAmount.
     */
    double totalAmount = 0;
    /**
     * These split totalAmount by how it is paid. A codAmount above zero is what makes the screen
     * ask the buyer for a payment method.
     */
    double onlinePaymentAmount = 0, walletAmount = 0, codAmount = 0;
    double couponDiscount = 0, couponCashback = 0;
    double deliveryCharges = 0;
    double serviceCharges = 0;
    double surcharges = 0, governmentTaxes = 0;
    double membershipOrderDiscount = 0;
    double membershipDeliveryDiscount = 0;

    /**
     * When the app_type string resource equals internal, back finishes this activity and every
     * activity below it in the task. Otherwise the screen finishes, a cart status check is
     * broadcast, and HomeActivity is started.
     */
    @Override
    public void onBackPressed() {

        if (getResources().getString(R.string.app_type).equalsIgnoreCase("internal")) {
            finishAffinity();
        }
        else {
            super.onBackPressed();

            new BroadcastSender(context).checkCartStatus();

            Intent intent = new Intent(context, HomeActivity.class);
            // SINGLE_TOP together with CLEAR_TOP reuse a HomeActivity already in the task and drop
            // the activities above it, instead of stacking a new home screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Binds the views and starts the image collage, then parses and sorts the orders off the main
     * thread. The totals and the list are filled only in onPostExecute, back on the main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_success);
        initViews();

        // The saved coupon is cleared as soon as this screen opens, before the orders finish
        // loading.
        preferences.setCouponCode("");

        collageImages = (vCollageImageView) findViewById(R.id.collage_images);

        orderIdView = findViewById(R.id.orderIDView);
        orderIdText = (TextView)findViewById(R.id.order_id);
        buyerNameText = (TextView)findViewById(R.id.buyer_name);
        buyerContactText = (TextView)findViewById(R.id.buyer_contact);
        deliveryAddressText = (TextView)findViewById(R.id.delivery_address);
        deliverySlotText = (TextView)findViewById(R.id.deliverySlot);
        paymentModeView = findViewById(R.id.paymentModeView);
        paymentModeText = (TextView)findViewById(R.id.payment_mode);
        finalAmountText = (TextView)findViewById(R.id.final_amount);
        subTotalText = (TextView)findViewById(R.id.sub_total);
        discountDetails = findViewById(R.id.discountDetails);
        discountNameText = (TextView)findViewById(R.id.discount_name);
        discountAmountText = (TextView)findViewById(R.id.discount_amount);
        deliveryChargesText = (TextView)findViewById(R.id.delivery_charges);
        serviceChargesDetails = findViewById(R.id.serviceChargesDetails);
        serviceChargesView = (TextView) findViewById(R.id.service_charges);
        surchargesDetails = findViewById(R.id.surChargesDetails);
        surchargesView = (TextView) findViewById(R.id.surcharges);
        governmentTaxesDetails = findViewById(R.id.governmentTaxesDetails);
        governmentTaxesView = (TextView) findViewById(R.id.government_taxes);
        membershipOrderDiscountDetails = findViewById(R.id.membershipOrderDiscountDetails);
        membershipOrderDiscountView = (TextView)findViewById(R.id.membership_order_discount);
        membershipDeliveryDiscountDetails = findViewById(R.id.membershipDeliveryDiscountDetails);
        membershipDeliveryDiscountView = (TextView)findViewById(R.id.membership_delivery_discount);
        cashbackDetails = findViewById(R.id.cashbackDetails);
        cashbackNameView = (TextView)findViewById(R.id.cashback_name);
        cashbackAmountView = (TextView)findViewById(R.id.cashback_amount);
        makeOnlinePaymentButton = findViewById(R.id.makeOnlinePayment);
        // Passing false for cash on delivery makes showPaymentOptions skip the chooser dialog and
        // go straight to online payment. The dialog title, message and dismissable arguments then
        // have no effect.
        makeOnlinePaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentOptions(true, null, null, false);
            }
        });

        ordersHolder = (vRecyclerView)findViewById(R.id.ordersHolder);
        LinearLayoutManager layoutManager = new vWrappingLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        ordersHolder.setLayoutManager(layoutManager);
        // The list size is not fixed because addOrders fills it after it is attached. Nested
        // scrolling is off, so the list lets its parent handle scrolling.
        ordersHolder.setHasFixedSize(false);
        ordersHolder.setNestedScrollingEnabled(false);
        ordersHolder.setItemAnimator(new DefaultItemAnimator());

        // A missing extra gives null, which is handed to the collage unchanged. The default
        // drawable is set before the URLs.
        ArrayList<String> imageURLs = getIntent().getStringArrayListExtra("imageURLs");
        collageImages.setDefaultImage(R.drawable.image_default_belrinia);
        collageImages.setImageURLs(imageURLs);

        // The loading message stays up until onPostExecute calls showContent.
        showProgressMessage("Loading order details...");
        new AsyncTask<Void, Void, Void>() {
            List<Order> orders = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                String groupedOrdersJSON = getIntent().getStringExtra("GROUPED_ORDERS");
                // GROUPED_ORDERS holds one OrderDay serialized as JSON, and only its order list is
                // kept.
                orders = new Gson().fromJson(groupedOrdersJSON, OrderDay.class).getOrdersList();

                // Compares the IST delivery date strings without regard to case, so the result is
                // date order only as far as that string format sorts that way. Collections.sort is
                // stable, so orders with equal dates keep their parsed order.
                Collections.sort(orders, new Comparator<Order>() {
                    @Override
                    public int compare(Order obj1, Order obj2) {
                        return obj1.getDeliveryDateInISTFormat().compareToIgnoreCase(obj2.getDeliveryDateInISTFormat());
                    }
                });

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // These steps run on the main thread. saveOrdersLocally starts its own background
                // task, so displayOrders does not wait for the pending orders to be saved.
                showContent();
                saveOrdersLocally(orders);
                displayOrders(orders);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Any menu item, including the toolbar up arrow, acts the same as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    /**
     * Records a finished online payment on the server against the whole group. On success the paid
     * amount moves from cash to online, the summary is rebuilt and the pay button is hidden. On
     * failure the buyer can retry with the same record or cancel, and cancelling shows the pay
     * button again.
     */
    public void processGroupPayment(final String groupOrderID, final PaymentRecord paymentRecord) {
        showLoading("Processing payment...");
        getApiService().getPaymentApi().addOnlinePaymentForGroupedOrder(groupOrderID, paymentRecord, new StatusCallback() {
            @Override
            public void onStatus(boolean success, int errorCode, String message) {
                dismissLoadingDialog();
                if (success) {
                    showToast("Payment successful");

                    paymentModeView.setVisibility(View.VISIBLE);
                    // The record holds the amount the gateway reported as paid. For example,
                    // codAmount 500 and an amount of 200 leave 300 as cash and 200 online, and
                    // both lines then show their rupee amounts.
                    codAmount -= paymentRecord.getAmount();
                    onlinePaymentAmount += paymentRecord.getAmount();
                    refreshPaymentSummary();
                    makeOnlinePaymentButton.setVisibility(View.GONE);
                }
                else {
                    showConfirmDialog(false, "Failure!", "Something went wrong while processing payment.\nPlease try again!", "CANCEL", "RETRY", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int buttonIndex, String buttonName) {
                            if(buttonName.equalsIgnoreCase("RETRY")) {
                                // Retry sends the same group ID and record again and reopens the
                                // loading dialog. The number of retries is not limited.
                                processGroupPayment(groupOrderID, paymentRecord);
                            }
                            else {
                                paymentModeView.setVisibility(View.VISIBLE);
                                makeOnlinePaymentButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same flow as processGroupPayment, but records the payment against one order's
     * ID. It is used when the adapter holds exactly one order.
     */
    public void processOrderPayment(final String orderID, final PaymentRecord paymentRecord) {
        showLoading("Processing payment, wait...");
        getApiService().getPaymentApi().addOnlinePaymentForOrder(orderID, paymentRecord, new StatusCallback() {
            @Override
            public void onStatus(boolean success, int errorCode, String message) {
                dismissLoadingDialog();
                if (success) {
                    showToast("Payment successful");

                    paymentModeView.setVisibility(View.VISIBLE);
                    codAmount -= paymentRecord.getAmount();
                    onlinePaymentAmount += paymentRecord.getAmount();
                    refreshPaymentSummary();
                    makeOnlinePaymentButton.setVisibility(View.GONE);
                }
                else {
                    showConfirmDialog(false, "Failure!", "Something went wrong while processing payment.\nPlease try again!", "CANCEL", "RETRY", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int buttonIndex, String buttonName) {
                            if(buttonName.equalsIgnoreCase("RETRY")) {
                                processOrderPayment(orderID, paymentRecord);
                            }
                            else {
                                paymentModeView.setVisibility(View.VISIBLE);
                                makeOnlinePaymentButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Takes the buyer and address from the first order, fills the list, then decides whether to
     * ask for payment. If the list is empty, get(0) throws, the catch logs it, and the views keep
     * their layout defaults.
     */
    public void displayOrders(List<Order> orders) {

        try {

            // Analytics are sent before any view is filled, so an exception here skips everything
            // after it through the catch.
            getAnalyticsTracker().sendPurchases("Order Success", orders);

            Order firstOrder = orders.get(0);

            // The coupon code comes only from the first order.
            couponCode = firstOrder.getCouponcode();
            // For example, two orders with totals 300 and 200 and cash amounts 300 and 0 give
            // totalAmount 500 and codAmount 300.
            for(int i=0; i<orders.size(); i++) {
                totalAmount += orders.get(i).getTotalAmount();
                onlinePaymentAmount += orders.get(i).getOnlinePaymentAmount();
                walletAmount += orders.get(i).getWalletAmount();
                codAmount += orders.get(i).getCODAmount();
                couponDiscount += orders.get(i).getCouponDiscount();
                couponCashback += orders.get(i).getCouponCashback();
                deliveryCharges += orders.get(i).getDeliveryCharges();
                serviceCharges += orders.get(i).getServiceCharges();
                surcharges += orders.get(i).getSurcharges();
                governmentTaxes += orders.get(i).getGovernmentTaxes();
                membershipOrderDiscount += orders.get(i).getMembershipOrderDiscount();
                membershipDeliveryDiscount += orders.get(i).getMembershipDeliveryDiscount();
            }

            buyerNameText.setText(firstOrder.getCustomerName());
            buyerContactText.setText(firstOrder.getFormattedContactDetails());
            deliveryAddressText.setText(firstOrder.getDeliveryAddress());

            refreshPaymentSummary();

            // One order shows its ID and delivery date in the header and uses the compact item
            // layout. Several orders hide both header rows and use the adapter's default layout.
            if(orders.size() == 1) {
                ordersAdapter = new OrdersAdapter(context, R.layout.view_order_without_details, new ArrayList<Order>(), null);

                orderIdView.setVisibility(View.VISIBLE);
                deliverySlotText.setVisibility(View.VISIBLE);

                orderIdText.setText(firstOrder.getOrderID());
                deliverySlotText.setText("Your order will be delivered by\n"+firstOrder.getFormattedDeliveryDate());
            }
            else {
                ordersAdapter = new OrdersAdapter(context, new ArrayList<Order>(), null);

                orderIdView.setVisibility(View.GONE);
                deliverySlotText.setVisibility(View.GONE);
            }
            // A new adapter starts empty and is filled by addOrders only after it is attached to
            // the list.
            ordersHolder.setAdapter(ordersAdapter);

            ordersAdapter.addOrders(orders);



            // Any cash still due opens the chooser at once, not dismissable and with cash on
            // delivery offered. The payment-mode row stays hidden until a choice or a payment
            // result shows it again.
            if(codAmount > 0) {
                paymentModeView.setVisibility(View.GONE);
                showPaymentOptions(false, "Thank you", "Your order is placed, kindly choose a payment method.", true);
            }
            else {
                // No cash is left to collect, so the payment summary is shown and the pay button
                // is hidden.
                paymentModeView.setVisibility(View.VISIBLE);
                makeOnlinePaymentButton.setVisibility(View.GONE);
            }

        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Rebuilds every summary view from the amount fields alone, without reading any orders. That
     * lets it be called again after a payment changes the split.
     */
    final void refreshPaymentSummary() {
        String paymentMode = "";

        // Each payment mode gets its own line, and a rupee amount is added only when another mode
        // is also in use. Wallet 100 with cash 400 gives two lines with amounts, while cash 400
        // alone gives just Cash on delivery.
        if(walletAmount > 0) {
            paymentMode += "Wallet" + (onlinePaymentAmount>0 || codAmount>0?" (\u20B9 "+AppUtils.formatGroupedNumber(walletAmount)+")":"");
        }
        if(onlinePaymentAmount > 0) {
            if(paymentMode.length() > 0)
                paymentMode += "\n";
            paymentMode += "Online payment" + (walletAmount>0 || codAmount>0?" (\u20B9 "+AppUtils.formatGroupedNumber(onlinePaymentAmount)+")":"");
        }
        if(codAmount > 0) {
            if(paymentMode.length() > 0)
                paymentMode += "\n";
            paymentMode += "Cash on delivery" + (walletAmount>0 || onlinePaymentAmount>0?" (\u20B9 "+AppUtils.formatGroupedNumber(codAmount)+")":"");
        }

        paymentModeText.setText(paymentMode);

        // The 0.00 pattern always prints two decimals, so 499.5 becomes 499.50.
        finalAmountText.setText("\u20B9 " + new DecimalFormat("0.00").format(totalAmount));

        // The item subtotal removes the charges and adds back the discounts. A total of 480 with
        // delivery 30, taxes 10 and a coupon discount of 50 gives 480 - 30 - 10 + 50 = 490.
        // Cashback plays no part in it.
        double originalItemsAmount = totalAmount - deliveryCharges - serviceCharges - surcharges - governmentTaxes
                                        + couponDiscount
                                        + membershipOrderDiscount + membershipDeliveryDiscount;
        subTotalText.setText("\u20B9 " + new DecimalFormat("0.00").format(originalItemsAmount));

        if(couponDiscount > 0) {
            discountDetails.setVisibility(View.VISIBLE);
            // With a null or empty code the label keeps its layout text. Otherwise the code is
            // shown in bold and upper case.
            if(couponCode != null && couponCode.length() > 0)
                discountNameText.setText(Html.fromHtml("Discount<br>(<b>"+couponCode.toUpperCase()+"</b>)"));
            discountAmountText.setText("- \u20B9 " + new DecimalFormat("0.00").format(couponDiscount));
        }
        else {
            discountDetails.setVisibility(View.GONE);
        }

        if(membershipOrderDiscount > 0) {
            membershipOrderDiscountDetails.setVisibility(View.VISIBLE);
            membershipOrderDiscountView.setText("- \u20B9 " + new DecimalFormat("0.00").format(membershipOrderDiscount));
        }
        else {
            membershipOrderDiscountDetails.setVisibility(View.GONE);
        }

        if(membershipDeliveryDiscount > 0) {
            membershipDeliveryDiscountDetails.setVisibility(View.VISIBLE);
            membershipDeliveryDiscountView.setText("- \u20B9 " + new DecimalFormat("0.00").format(membershipDeliveryDiscount));
        }
        else {
            membershipDeliveryDiscountDetails.setVisibility(View.GONE);
        }

        // Delivery charges always show, even at zero, while the optional rows below are hidden
        // when their amount is zero.
        deliveryChargesText.setText("\u20B9 " + new DecimalFormat("0.00").format(deliveryCharges));

        if(serviceCharges > 0) {
            serviceChargesDetails.setVisibility(View.VISIBLE);
            serviceChargesView.setText("\u20B9 " + new DecimalFormat("0.00").format(serviceCharges));
        }
        else {
            serviceChargesDetails.setVisibility(View.GONE);
        }

        if(surcharges > 0) {
            surchargesDetails.setVisibility(View.VISIBLE);
            surchargesView.setText("\u20B9 " + new DecimalFormat("0.00").format(surcharges));
        }
        else {
            surchargesDetails.setVisibility(View.GONE);
        }

        if(governmentTaxes > 0) {
            governmentTaxesDetails.setVisibility(View.VISIBLE);
            governmentTaxesView.setText("\u20B9 " + new DecimalFormat("0.00").format(governmentTaxes));
        }
        else {
            governmentTaxesDetails.setVisibility(View.GONE);
        }

        if(couponCashback > 0) {
            cashbackDetails.setVisibility(View.VISIBLE);
            if(couponCode != null && couponCode.length() > 0)
                cashbackNameView.setText(Html.fromHtml("Cashback<br>(<b>"+couponCode.toUpperCase()+"</b>)"));
            // Cashback is shown without a minus sign and is not taken off the final amount.
            cashbackAmountView.setText("\u20B9 " + new DecimalFormat("0.00").format(couponCashback));
        }
        else {
            cashbackDetails.setVisibility(View.GONE);
        }
    }


    /**
     * With cashOnDeliveryVisible the buyer picks a method in PaymentTypeDialog. Without it the
     * listener is called directly with online payment, and the other arguments are only passed on
     * to retries. Online payment goes through Razorpay, which can hand off to Paytm, and every
     * success ends in processGroupPayment or processOrderPayment.
     */
    public void showPaymentOptions(final boolean dismissable, String title, String message, final boolean cashOnDeliveryVisible) {

        PaymentTypeDialog.PaymentListener paymentListener = new PaymentTypeDialog.PaymentListener() {
            @Override
            public void onPaymentSelected(String type) {

                if(type == "Online payment") {

                    RazorpayPayment.Callback razorpayCallback = new RazorpayPayment.Callback() {
                        @Override
                        public void onExternalWalletSelected(String type, double amount) {

                            // Paytm is the only external wallet handled here. Any other wallet
                            // name shows a toast and leaves the pay button as it was.
                            if(type.equalsIgnoreCase("paytm")) {
                                // Paytm is charged the amount that Razorpay passed along with the
                                // wallet choice.
                                new PaytmPayment(activity).payOrder(ordersAdapter.getOrder(0), amount, new PaytmPayment.Callback() {
                                    @Override
                                    public void onPaymentCancel() {
                                        // Cancelling shows the payment-mode row and the pay button
                                        // again, so the buyer can pay later.
                                        paymentModeView.setVisibility(View.VISIBLE);
                                        makeOnlinePaymentButton.setVisibility(View.VISIBLE);

                                        showToast("Payment cancelled");
                                    }

                                    @Override
                                    public void onPaymentFailure(String responseCode, double orderAmount, String responseMessage) {
                                        showConfirmDialog(false, "Failure!", "Your payment is failed. If the money is debited from your account, it will be refunded.\n\nDo you want to retry payment?", "CANCEL", "RETRY", new ButtonCallback() {
                                            @Override
                                            public void onButtonClick(int buttonIndex, String buttonName) {
                                                if(buttonName.equalsIgnoreCase("RETRY")) {
                                                    // A retry reopens payment with the same dismissable
                                                    // and cash-on-delivery flags, under the title Retry
                                                    // payment.
                                                    showPaymentOptions(dismissable, "Retry payment", null, cashOnDeliveryVisible);
                                                }
                                                else {
                                                    paymentModeView.setVisibility(View.VISIBLE);
                                                    makeOnlinePaymentButton.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onPaymentSuccess(String paymentID, int method, double paidAmount, String paymentMethod, String paymentSignature) {

                                        // More than one order in the adapter records the payment
                                        // under the first order's group ID. A single order is
                                        // recorded under its own ID.
                                        if(ordersAdapter.getItemCount() > 1) {
                                            processGroupPayment(ordersAdapter.getOrder(0).getGroupOrderID(), new PaymentRecord(method, paidAmount, paymentMethod, paymentSignature));
                                        }
                                        else {
                                            processOrderPayment(ordersAdapter.getOrder(0).getID(), new PaymentRecord(method, paidAmount, paymentMethod, paymentSignature));
                                        }
                                    }
                                });
                            }
                            else {
                                showToast("Something went wrong, try again!");
                            }
                        }

                        @Override
                        public void onPaymentCancel() {
                            paymentModeView.setVisibility(View.VISIBLE);
                            makeOnlinePaymentButton.setVisibility(View.VISIBLE);

                            showToast("Payment cancelled");
                        }

                        @Override
                        public void onPaymentFailure(String responseCode, double orderAmount, String responseMessage) {

                            showConfirmDialog(false, "Failure!", "Your payment is failed. If the money is debited from your account, it will be refunded.\n\nDo you want to retry payment?", "CANCEL", "RETRY", new ButtonCallback() {
                                @Override
                                public void onButtonClick(int buttonIndex, String buttonName) {
                                    if(buttonName.equalsIgnoreCase("RETRY")) {
                                        showPaymentOptions(dismissable, "Retry payment", null, cashOnDeliveryVisible);
                                    }
                                    else {
                                        paymentModeView.setVisibility(View.VISIBLE);
                                        makeOnlinePaymentButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onPaymentSuccess(String paymentID, int method, double paidAmount, String paymentMethod, String paymentSignature) {

                            if(ordersAdapter.getItemCount() > 1) {
                                processGroupPayment(ordersAdapter.getOrder(0).getGroupOrderID(), new PaymentRecord(method, paidAmount, paymentMethod, paymentSignature));
                            }
                            else {
                                processOrderPayment(ordersAdapter.getOrder(0).getID(), new PaymentRecord(method, paidAmount, paymentMethod, paymentSignature));
                            }
                        }
                    };

                    // A group is charged through payGroupOrder with all its orders. A single order
                    // passes its own cash-on-delivery amount as the sum to charge.
                    if(ordersAdapter.getItemCount() > 1) {
                        getRazorpayPayment().payGroupOrder(ordersAdapter.getOrders(), razorpayCallback);
                    }
                    else {
                        getRazorpayPayment().payOrder(ordersAdapter.getOrder(0), ordersAdapter.getOrder(0).getCODAmount(), razorpayCallback);
                    }
                }
                else {
                    // Choosing cash on delivery makes no server call. It only shows the views
                    // again, leaving the pay button available for a later switch to online, and
                    // then shows the exact-change note.
                    paymentModeView.setVisibility(View.VISIBLE);
                    makeOnlinePaymentButton.setVisibility(View.VISIBLE);

                    showInfo("Request", "Kindly tender the exact amount at the time of delivery, we are on a cashless mission and our delivery boys do not carry change. You can always pay for your order online.\n\nThank you.");
                }
            }
        };

        // The chooser dialog is built only when cash on delivery may be offered.
        if(cashOnDeliveryVisible) {
            PaymentTypeDialog paymentTypeDialog = new PaymentTypeDialog(activity);
            paymentTypeDialog.setDismissable(dismissable);
            paymentTypeDialog.setCashOnDeliveryVisible(cashOnDeliveryVisible);
            paymentTypeDialog.setListener(paymentListener);
            paymentTypeDialog.setTitle(title);
            paymentTypeDialog.setMessage(message);
            paymentTypeDialog.show();
        }
        else {
            // Without the cash on delivery choice, go straight to online payment
            paymentListener.onPaymentSelected("Online payment");
        }
    }

    /**
     * Resets the cart count, then in the background adds the orders to the stored pending list.
     * Each order is announced as a new pending order only when the cart count was above zero, so a
     * count of 3 announces all orders and 0 announces none.
     */
    public void saveOrdersLocally(final List<Order> orders) {

        // Read before the reset below, so the orders just placed are announced.
        final int cartCount = preferences.getCartCount();
        preferences.setCartCount(0);
        // A broadcast is sent now, after the cart count is reset, and again below once the pending
        // list is saved.
        new BroadcastSender(context).displayUserSessionInfo();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                // Null entries are left out of the stored list. Orders already pending are not
                // checked for, so the list grows by every non-null order passed in.
                List<Order> pendingOrders = preferences.getPendingOrders();
                for(int i=0; i<orders.size(); i++) {
                    if(orders.get(i) != null)
                        pendingOrders.add(orders.get(i));
                }
                preferences.setPendingOrders(pendingOrders);

                new BroadcastSender(context).displayUserSessionInfo();

                if(cartCount > 0) {
                    for (int i = 0; i < orders.size(); i++)
                        new BroadcastSender(context).addNewPendingOrder(orders.get(i));
                }
                    return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
