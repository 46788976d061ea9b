/*
 * Shows one placed order fetched by id and lets the buyer pay an outstanding cash-on-delivery
 * amount online, cancel the order or single items, ask for support and give feedback. onCreate
 * reads the id, binds the views and calls loadOrderDetails; fetchOrderDetails stores the reply in
 * order, and showOrderDetails redraws every view from it, deciding which buttons and rows are
 * visible. The click handlers and the package-level callback classes all read the shared orderId
 * and order fields and call the public methods here. Each of those methods shows a loading dialog,
 * sends one request and passes a callback that reloads the order on success or offers a retry.
 * Broadcasts and new intents go through the same reload path.
 */
package com.belrinia.buyer.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.privaza.common.callback.ActionCallback;
import com.privaza.common.callback.CodeCallback;
import com.privaza.common.callback.CompletionListener;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.privaza.common.widgets.vRecyclerView;
import com.privaza.common.widgets.vTextInputLayout;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.OrderItemsAdapter;
import com.belrinia.buyer.adapters.OrderItemStatusAdapter;
import com.belrinia.buyer.api.OrderApi.OrderDetailsCallback;
import com.belrinia.buyer.api.model.AssignToCsRequest;
import com.belrinia.buyer.api.model.PaymentRecord;
import com.belrinia.buyer.broadcast.BroadcastSender;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.model.PlacedOrderItem;
import com.belrinia.buyer.payment.paytm.PaytmPayment;
import com.belrinia.buyer.payment.razorpay.RazorpayPayment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, so every button registered in onCreate is handled in onClick,
 * which tells the buttons apart by object identity.
 */
public class OrderDetailsActivity extends BuyerBaseActivity implements View.OnClickListener {

    /**
     * Id of the order on screen. It is read from the launching intent's ID extra, replaced by
     * onNewIntent, sent with every order, support and cancel request, and compared with the ID
     * extra of RELOAD_DATA broadcasts.
     */
    String orderId;

    /**
     * The last order returned by a successful fetch, and null before that. The click handlers and
     * result callbacks read it without checking, so those paths rely on a fetch having already
     * succeeded.
     */
    Order order;

    View callUsButton;
    View cancelOrderButton;
    View requestSupportButton;
    View feedbackButton;

    TextView orderIdText;
    View orderStatusHolderView;
    TextView orderStatusText;
    TextView orderDateText;
    TextView buyerNameText;
    TextView buyerContactText;
    TextView deliverySlotText;
    TextView paymentModeText;
    /**
     * Shown only while a positive cash-on-delivery amount remains and the status is pending or
     * delivering.
     */
    View makeOnlinePaymentButton;
    TextView deliveryAddressText;
    View initialAmountDetailsView;
    TextView initialAmountText;
    TextView finalAmountText;
    TextView subTotalText;
    View discountDetailsView;
    TextView discountNameText;
    TextView discountAmountText;
    TextView deliveryChargesText;
    View serviceChargesDetailsView;
    TextView serviceChargesText;
    View surChargesDetailsView;
    TextView surchargesText;
    View governmentTaxesDetailsView;
    TextView governmentTaxesText;
    View membershipOrderDiscountDetailsView;
    TextView membershipOrderDiscountText;
    View membershipDeliveryDiscountDetailsView;
    TextView membershipDeliveryDiscountText;
    View cashbackDetailsView;
    TextView cashbackNameText;
    TextView cashbackAmountText;
    View refundAmountDetailsView;
    TextView refundAmountTitleText;
    TextView refundAmountText;
    View instructionsView;
    TextView instructionsText;
    /**
     * Only one of the two item lists is visible at a time. The vertical list with per-item status
     * is used for orders still in progress, and the horizontal list is used for Delivered or
     * Failed orders.
     */
    vRecyclerView orderItemsWithStatusList;
    OrderItemStatusAdapter orderItemsWithStatusAdapter;
    vRecyclerView orderItemsList;
    OrderItemsAdapter orderItemsAdapter;


    /**
     * Chooses an action by the intent's type extra. RELOAD_DATA reloads with the progress message,
     * but only when its ID extra equals orderId, so broadcasts for other orders are ignored.
     * DISPLAY_ORDER_STATUS refetches silently for whichever order is on screen.
     */
    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        super.onBroadcastReceived(action, intent);

        // If the type extra is missing, equalsIgnoreCase throws and the empty catch drops the
        // broadcast.
        try{

            if(intent.getStringExtra("type").equalsIgnoreCase("RELOAD_DATA")) {
                if(intent.getStringExtra("ID") != null && intent.getStringExtra("ID").equals(orderId))
                    reloadData();
            }
            else if (intent.getStringExtra("type").equalsIgnoreCase("DISPLAY_ORDER_STATUS")) {
                fetchOrderDetails(true);
            }

        }catch (Exception e){}
    }

    /**
     * Runs the base class reload and then fetches this order again with the progress message;
     * onNewIntent and RELOAD_DATA broadcasts also end up here.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        loadOrderDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 30 is the request code onClick uses to start OrderFeedbackActivity. On RESULT_OK the
        // feedback button is hidden at once, without waiting for a refetch, and a pending-feedback
        // broadcast is sent; any other result leaves the screen unchanged.
        if(requestCode == 30 && resultCode == Activity.RESULT_OK) {
            try {
                feedbackButton.setVisibility(View.GONE);
                new BroadcastSender(context).displayPendingFeedbacks();
            }
            catch (Exception e) {}
        }
    }

    @Override
    public void onClick(View v) {
        if (v == callUsButton) {
            // Opens the dialer through an ACTION_VIEW intent on a tel: URI built from the stored
            // support number.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+preferences.getSupportContactNumber())));
        }
        else if (v == requestSupportButton) {

            // optionCallback compares these labels by text, and calls it directly with index 0
            // when there is one item, so With order must stay first.
            String[] options = new String[]{"With order", "With item"};

            // Shared handler for the support choice, used both by the list dialog and by the
            // single-item shortcut.
            CodeCallback optionCallback = new CodeCallback() {
                @Override
                public void onCode(int index) {

                    if(options[index].equalsIgnoreCase("With order")) {

                        // Whole-order support: the typed query is sent together with all of the
                        // order's items.
                        showInputBasic("How can we help you?", Html.fromHtml("Kindly add your query below and our customer support executive will call you at the earliest. Order cancellations cannot be accepted through this support, kindly call us at <b>"+preferences.getSupportContactNumber()+"</b>."), "Query", "", new CompletionListener() {
                            @Override
                            public void onComplete(String inputString) {
                                AssignToCsRequest assignToCsRequest = new AssignToCsRequest(order.getOrderItems(), inputString);
                                assignToCustomerSupport(assignToCsRequest);
                            }
                        });

                    }
                    else if(options[index].equalsIgnoreCase("With item")) {

                        // Per-item support: a custom dialog shows one checkbox row per non-null
                        // item, and orderItemIds collects the ids of the checked rows.
                        List<PlacedOrderItem> orderItemsList = order.getOrderItems();
                        List<String> orderItemIds = new ArrayList<>();


                        View inflatedDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_order_items_picker, null);
                        LinearLayout itemsHolderView = inflatedDialogView.findViewById(R.id.itemsHolder);

                        for (int i=0; i<orderItemsList.size(); i++) {

                            PlacedOrderItem orderItem = orderItemsList.get(i);
                            // Null entries get no row; the picker works only with ids, so skipped
                            // positions do no harm.
                            if(orderItem != null) {
                                View inflatedItemView = LayoutInflater.from(context).inflate(R.layout.view_checkbox_order_item, null);
                                CheckBox checkBox = inflatedItemView.findViewById(R.id.check_box);

                                itemsHolderView.addView(inflatedItemView);

                                checkBox.setText(
                                        orderItem.getMeatItemDetails().getName()
                                                + "\n" + appName + AppUtils.formatDouble(orderItem.getTotal())
                                                + ", " + AppUtils.formatFloat(orderItem.getQuantity()) + " " + orderItem.getMeatItemDetails().getQuantityUnit() + (orderItem.getQuantity() == 1 ? "" : "s")
                                );

                                // A tap on the row flips the checkbox and keeps orderItemIds in
                                // step with it: checking adds the item's id and unchecking removes
                                // it.
                                inflatedItemView.findViewById(R.id.itemSelector).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if(checkBox.isChecked()) {
                                            checkBox.setChecked(false);
                                            orderItemIds.remove(orderItem.getID());
                                        }
                                        else {
                                            checkBox.setChecked(true);
                                            orderItemIds.add(orderItem.getID());
                                        }
                                    }
                                });
                            }
                        }

                        // Cancel closes the picker without sending anything, and the collected ids
                        // are discarded with the dialog.
                        inflatedDialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissOverlay();
                            }
                        });

                        inflatedDialogView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Done needs at least one checked item; with none, the picker
                                // stays open and only a toast appears.
                                if(orderItemIds != null && orderItemIds.size() > 0) {
                                    dismissOverlay();
                                    showInputBasic("How can we help you?", Html.fromHtml("Kindly add your query below and our customer support executive will call you at the earliest.<br>Item cancellations cannot be accepted through this support, kindly call us at <b>" + preferences.getSupportContactNumber() + "</b>."), "Query", "", new CompletionListener() {
                                        @Override
                                        public void onComplete(String inputString) {
                                            // This constructor takes the query first and then the
                                            // list of ids, while the whole-order form takes the
                                            // items first.
                                            AssignToCsRequest assignToCsRequest = new AssignToCsRequest(inputString, orderItemIds);
                                            assignToCustomerSupport(assignToCsRequest);
                                        }
                                    });
                                }
                                else
                                    showToast("* Please select atleast one item");
                            }
                        });

                        showCustomDialog(inflatedDialogView);
                    }
                }
            };

            // With a single item there is nothing to choose between, so the menu is skipped and
            // index 0, With order, runs directly.
            if(order.getOrderItems().size() == 1)
                optionCallback.onCode(0);
            else
                showStringArrayList("Support", options, optionCallback);
        }
        else if (v == cancelOrderButton) {
            // The same one-item shortcut applies here: Cancel order runs at once.
            // CancelOptionsListener matches these labels by text.
            String[] cancel_options = new String[]{"Cancel order", "Cancel item"};
            CodeCallback optionCallback = new CancelOptionsListener(this, cancel_options);
            if(order.getOrderItems().size() == 1)
                optionCallback.onCode(0);
            else
                showUntitledList(cancel_options, optionCallback);
        }
        else if(v == makeOnlinePaymentButton) {

            // The payment dialog is built again on every click, so nothing typed survives between
            // openings.
            View inflatedDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_make_online_payment, null);

            vTextInputLayout amountInput = inflatedDialogView.findViewById(R.id.amount);
            // The field starts with the cash-on-delivery amount still due, and the buyer may
            // change it before paying.
            amountInput.setText(""+AppUtils.formatDouble(order.getCODAmount()));

            inflatedDialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissOverlay();
                }
            });

            inflatedDialogView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An empty field stops here and the dialog stays open. Any non-empty text is
                    // parsed as a double and passed to payOrder as the amount.
                    String amount = amountInput.getText();
                    amountInput.updateError("* Enter amount");

                    if(amount.length() > 0) {
                        // The keyboard is hidden while the input still has a window token, that
                        // is, before the overlay holding it is dismissed.
                        inputMethodManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);

                        dismissOverlay();
                        // Gateway results arrive through this callback. Success posts a
                        // PaymentRecord through processPayment; failure and cancel post nothing
                        // and end with a refetch of the order.
                        getRazorpayPayment().payOrder(order, Double.parseDouble(amount)
                                , new RazorpayPayment.Callback() {
                            @Override
                            public void onPaymentSuccess(String rPaymentId, int paymentStatus, double amount, String orderId, String paymentReference) {
                                processPayment(new PaymentRecord(paymentStatus, amount, orderId, paymentReference));
                            }

                            @Override
                            public void onPaymentFailure(String rPaymentId, double amount, String errorMessage) {
                                // Failure shows a snackbar and an info dialog, and closing the
                                // dialog refetches the order.
                                showSnackbarMessage("Payment failed");
                                showInfoDialog(false, "Failure!", "Your payment is failed. If the money is debited from your account, it will be refunded.", new ActionCallback() {
                                    @Override
                                    public void onAction() {
                                        loadOrderDetails();
                                    }
                                });
                            }

                            @Override
                            public void onPaymentCancel() {
                                showSnackbarMessage("Payment Cancelled");
                                loadOrderDetails();
                            }

                            @Override
                            public void onExternalWalletSelected(String rPaymentId, double amount) {

                                // An external wallet is handled only when its id equals paytm, in
                                // any case. PaytmPayment then runs its own flow, whose results
                                // feed processPayment or a refetch as above; any other wallet id
                                // only shows a toast.
                                if(rPaymentId.equalsIgnoreCase("paytm")) {
                                    new PaytmPayment(activity).payOrder(order, amount, new PaytmPayment.Callback() {
                                        @Override
                                        public void onPaymentSuccess(String txnToken, int paymentStatus, double amount, String orderId, String paymentReference) {
                                            processPayment(new PaymentRecord(paymentStatus, amount, orderId, paymentReference));
                                        }
                                        @Override
                                        public void onPaymentFailure(String txnToken, double amount, String errorMessage) {
                                            showInfoDialog(false, "Failure!", "Your payment is failed. If the money is debited from your account, it will be refunded.", new ActionCallback() {
                                                @Override
                                                public void onAction() {
                                                    loadOrderDetails();
                                                }
                                            });
                                        }
                                        @Override
                                        public void onPaymentCancel() {
                                            showSnackbarMessage("Payment Cancelled");
                                            loadOrderDetails();
                                        }
                                    });
                                }
                                else {
                                    showToast("Something went wrong, try again!");
                                }
                            }
                        });

                    }

                }
            });

            showCustomDialog(inflatedDialogView);
        }
        else if(v == feedbackButton) {
            Intent intent = new Intent(context, OrderFeedbackActivity.class);
            // The whole order is serialised to JSON with Gson under ORDER_DETAILS, and request
            // code 30 is the one onActivityResult checks for.
            intent.putExtra("ORDER_DETAILS", new Gson().toJson(order));
            startActivityForResult(intent, 30);
        }
    }


    /**
     * The order of steps matters: the views and adapters must be bound and orderId read before
     * loadOrderDetails, because its reply runs showOrderDetails against those fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        getAnalyticsTracker().sendScreen("Order Details");

        initViews();
        initRefresh();

        // With no ID extra, orderId stays null and is passed to getOrderDetails as it is.
        orderId = getIntent().getStringExtra("ID");

        // Registered after orderId is set, so RELOAD_DATA broadcasts are compared against the real
        // id.
        registerStatusReceiver("ORDER_DETAILS_RECEIVER");


        callUsButton = findViewById(R.id.callUs);
        callUsButton.setOnClickListener(this);

        requestSupportButton = findViewById(R.id.requestSupport);
        requestSupportButton.setOnClickListener(this);
        cancelOrderButton = findViewById(R.id.cancelOrder);
        cancelOrderButton.setOnClickListener(this);

        orderIdText = findViewById(R.id.order_id);
        orderStatusHolderView = findViewById(R.id.orderStatusHolder);
        orderStatusText = findViewById(R.id.order_status);
        orderDateText = findViewById(R.id.order_date);
        buyerNameText = findViewById(R.id.buyer_name);
        buyerContactText = findViewById(R.id.buyer_contact);
        deliverySlotText = findViewById(R.id.delivery_slot);
        paymentModeText = findViewById(R.id.payment_mode);
        makeOnlinePaymentButton = findViewById(R.id.makeOnlinePayment);
        makeOnlinePaymentButton.setOnClickListener(this);

        deliveryAddressText = findViewById(R.id.delivery_address);
        initialAmountDetailsView = findViewById(R.id.initialAmountDetails);
        initialAmountText = findViewById(R.id.initial_amount);
        finalAmountText = findViewById(R.id.final_amount);
        subTotalText = findViewById(R.id.sub_total);
        discountDetailsView = findViewById(R.id.discountDetails);
        discountNameText = findViewById(R.id.discount_name);
        discountAmountText = findViewById(R.id.discount_amount);
        deliveryChargesText = findViewById(R.id.delivery_charges);

        serviceChargesDetailsView = findViewById(R.id.serviceChargesDetails);
        serviceChargesText = findViewById(R.id.service_charges);

        surChargesDetailsView = findViewById(R.id.surChargesDetails);
        surchargesText = findViewById(R.id.surcharges);

        governmentTaxesDetailsView = findViewById(R.id.governmentTaxesDetails);
        governmentTaxesText = findViewById(R.id.government_taxes);

        membershipOrderDiscountDetailsView = findViewById(R.id.membershipOrderDiscountDetails);
        membershipOrderDiscountText = findViewById(R.id.membership_order_discount);

        membershipDeliveryDiscountDetailsView = findViewById(R.id.membershipDeliveryDiscountDetails);
        membershipDeliveryDiscountText = findViewById(R.id.membership_delivery_discount);

        cashbackDetailsView = findViewById(R.id.cashbackDetails);
        cashbackNameText = findViewById(R.id.cashback_name);
        cashbackAmountText = findViewById(R.id.cashback_amount);

        refundAmountDetailsView = findViewById(R.id.refundAmountDetails);
        refundAmountTitleText = findViewById(R.id.refund_amount_title);
        refundAmountText = findViewById(R.id.refund_amount);

        instructionsView = findViewById(R.id.instructionsView);
        instructionsText = findViewById(R.id.instructions);

        orderItemsWithStatusList = findViewById(R.id.orderItemsWithStatusHolder);
        orderItemsList = findViewById(R.id.orderItemsHolder);

        feedbackButton = findViewById(R.id.giveFeedback);
        feedbackButton.setOnClickListener(this);

        orderItemsWithStatusList.setupVerticalListOrientation();
        // Both adapters start empty and are filled by showOrderDetails. A tapped item is
        // serialised with Gson into the ORDER_ITEM_DETAILS extra for OrderItemDetailsActivity.
        orderItemsWithStatusAdapter = new OrderItemStatusAdapter(context, new ArrayList<PlacedOrderItem>(), new OrderItemStatusAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int itemIndex) {
                Intent intent = new Intent(context, OrderItemDetailsActivity.class);
                intent.putExtra("ORDER_ITEM_DETAILS", new Gson().toJson(orderItemsWithStatusAdapter.getItem(itemIndex)));
                startActivity(intent);
            }
        });
        orderItemsWithStatusList.setAdapter(orderItemsWithStatusAdapter);


        orderItemsList.setupHorizontalListOrientation();
        orderItemsAdapter = new OrderItemsAdapter(context, new ArrayList<PlacedOrderItem>(), new OrderItemsAdapter.OrderItemClickListener() {
            @Override
            public void onItemClick(int itemIndex) {
                Intent intent = new Intent(context, OrderItemDetailsActivity.class);
                intent.putExtra("ORDER_ITEM_DETAILS", new Gson().toJson(orderItemsAdapter.getItem(itemIndex)));
                startActivity(intent);
            }
        });
        orderItemsList.setAdapter(orderItemsAdapter);

        loadOrderDetails();
    }


    /**
     * Only a new intent that carries an ID extra switches the screen to that order and reloads; an
     * intent without one is ignored and the current order stays.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.getStringExtra("ID") != null) {
            orderId = intent.getStringExtra("ID");
            reloadData();
        }
    }


    /**
     * Every menu item is handled as the back arrow, so any menu entry added later would also close
     * the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to touch on back arrow
        onBackPressed();
        return true;
    }


    /**
     * Posts a finished gateway payment for the current order. PaymentCallback closes the loading
     * dialog and then either reloads the order or offers a retry with the same record.
     */
    public void processPayment(PaymentRecord paymentRecord) {
        showLoading("Processing payment, wait...");
        getApiService().getPaymentApi().addOnlinePaymentForOrder(order.getID(), paymentRecord, new PaymentCallback(this, paymentRecord));
    }
    /**
     * Sends a support request for orderId. AssignSupportCallback keeps the request object, so a
     * retry resends it unchanged.
     */
    public void assignToCustomerSupport(AssignToCsRequest assignToCsRequest) {
        showLoading("Assigning to customer support, wait...");
        getApiService().getCustomerSupportApi().assignToCustomerSupport(orderId, assignToCsRequest, new AssignSupportCallback(this, assignToCsRequest));
    }
    /**
     * Cancels the whole order with the typed reason; CancelOrderCallback keeps the reason for
     * retries.
     */
    public void cancelOrder(String reason) {
        showLoading("Cancelling order, wait...");
        getApiService().getOrderApi().cancelOrder(orderId, reason, new CancelOrderCallback(this, reason));
    }
    /**
     * Second step of an item cancellation. With skipCheck false, the call comes straight after a
     * successful check whose loading dialog is still open, so no new dialog is shown. With
     * skipCheck true, the buyer has answered YES after that dialog was closed, so a new one is
     * shown. CancelItemResultCallback closes it in both cases.
     */
    public void cancelOrderItem(boolean skipCheck, PlacedOrderItem orderItem, String reason) {
        if(skipCheck)
            showLoading("Cancelling order item, wait...");
        getApiService().getOrderApi().cancelOrderItem(orderItem.getID(), reason, new CancelItemResultCallback(this, orderItem, skipCheck, reason));
    }
    /**
     * First step of an item cancellation: it asks the server whether the item may be cancelled.
     * CancelItemCallback then goes on to cancelOrderItem, asks the buyer to confirm, or offers a
     * retry.
     */
    public void checkAndCancelOrderItem(PlacedOrderItem orderItem, String reason) {
        showLoading("Cancelling order, wait...");
        getApiService().getOrderApi().checkCancelOrderItem(orderItem.getID(), new CancelItemCallback(this, orderItem, reason));
    }

    /**
     * Redraws all views from order, so order must be set first. Any exception is printed and the
     * remaining steps are skipped, so views after the failing step keep their earlier state.
     */
    public void showOrderDetails() {

        try {
            showContent();

            orderIdText.setText(order.getOrderID());

            buyerNameText.setText(AppUtils.capitalize(order.getCustomerName()));
            buyerContactText.setText(order.getFormattedContactDetails());

            deliverySlotText.setText(order.getFormattedDeliveryDate());

            paymentModeText.setText(order.getPaymentString());

            // For example, 250 still due on a Delivered order hides the button, because only
            // pending and delivering qualify.
            if(order.getCODAmount() > 0 && (order.getStatus().equalsIgnoreCase("pending") || order.getStatus().equalsIgnoreCase("delivering")))
                makeOnlinePaymentButton.setVisibility(View.VISIBLE);
            else
                makeOnlinePaymentButton.setVisibility(View.GONE);

            deliveryAddressText.setText(order.getDeliveryAddress());

            orderDateText.setText(DateUtils.reformatDate(order.getCreatedDate(), "MMM dd yyyy, hh:mm a"));

            // The initial total row appears only when a positive initial total differs from the
            // final one: 500 then 450 shows both rows, while equal totals show only the final
            // amount.
            if(order.getInitialTotalAmount() > 0 && order.getTotalAmount() != order.getInitialTotalAmount()) {
                initialAmountDetailsView.setVisibility(View.VISIBLE);
                // Amounts get the rupee sign and a DecimalFormat of 0.00, so 45.5 is shown as ₹
                // 45.50.
                initialAmountText.setText("\u20b9 "+new DecimalFormat("0.00").format(order.getInitialTotalAmount()));
            }
            else {
                initialAmountDetailsView.setVisibility(View.GONE);
            }
            finalAmountText.setText("\u20b9 "+new DecimalFormat("0.00").format(order.getTotalAmount()));
            subTotalText.setText("\u20b9 "+new DecimalFormat("0.00").format(order.getSubTotal()));

            if(order.getCouponDiscount() > 0) {
                discountDetailsView.setVisibility(View.VISIBLE);
                // The coupon code is added to the label only when it is non-empty; otherwise the
                // label keeps the text it already had.
                if(order.getCouponcode() != null && order.getCouponcode().length() > 0)
                    discountNameText.setText(Html.fromHtml("Discount<br>(<b>"+order.getCouponcode().toUpperCase()+"</b>)"));
                discountAmountText.setText("- \u20b9 "+new DecimalFormat("0.00").format(order.getCouponDiscount()));
            }
            else {
                discountDetailsView.setVisibility(View.GONE);
            }

            if(order.getMembershipDiscount() > 0) {
                membershipOrderDiscountDetailsView.setVisibility(View.VISIBLE);
                membershipOrderDiscountText.setText("- \u20b9 "+new DecimalFormat("0.00").format(order.getMembershipOrderDiscount()));
            }
            else {
                membershipOrderDiscountDetailsView.setVisibility(View.GONE);
            }

            if(order.getMembershipDeliveryDiscount() > 0) {
                membershipDeliveryDiscountDetailsView.setVisibility(View.VISIBLE);
                membershipDeliveryDiscountText.setText("- \u20b9 "+new DecimalFormat("0.00").format(order.getMembershipDeliveryDiscount()));
            }
            else {
                membershipDeliveryDiscountDetailsView.setVisibility(View.GONE);
            }

            // Delivery charges are always shown, even as 0.00, while the neighbouring rows hide
            // when their amount is not positive.
            deliveryChargesText.setText("\u20b9 "+new DecimalFormat("0.00").format(order.getDeliveryCharges()));

            if(order.getServiceCharges() > 0) {
                serviceChargesDetailsView.setVisibility(View.VISIBLE);
                serviceChargesText.setText("\u20b9 "+new DecimalFormat("0.00").format(order.getServiceCharges()));
            }
            else {
                serviceChargesDetailsView.setVisibility(View.GONE);
            }

            if(order.getSurcharges()>0) {
                surChargesDetailsView.setVisibility(View.VISIBLE);
                surchargesText.setText("\u20b9 "+new DecimalFormat("0.00").format(order.getSurcharges()));
            }
            else {
                surChargesDetailsView.setVisibility(View.GONE);
            }

            if(order.getGovernmentTaxes() > 0) {
                governmentTaxesDetailsView.setVisibility(View.VISIBLE);
                governmentTaxesText.setText("\u20b9 "+new DecimalFormat("0.00").format(order.getGovernmentTaxes()));
            }
            else {
                governmentTaxesDetailsView.setVisibility(View.GONE);
            }

            // Cashback is printed without the leading minus used by the discount rows, and its
            // label takes the coupon code under the same non-empty rule.
            if(order.getCouponCashback() > 0) {
                cashbackDetailsView.setVisibility(View.VISIBLE);
                if(order.getCouponcode() != null && order.getCouponcode().length() > 0)
                    cashbackNameText.setText(Html.fromHtml("Cashback<br>(<b>"+order.getCouponcode().toUpperCase()+"</b>)"));
                cashbackAmountText.setText("\u20b9 "+new DecimalFormat("0.00").format(order.getCouponCashback()));
            }
            else {
                cashbackDetailsView.setVisibility(View.GONE);
            }

            // With 100 refunded and a COD amount of -40, the row reads Refunded amount ₹ 100.00
            // followed by (Remain: ₹ 40.00). With nothing refunded and a COD amount of -40, it
            // reads Refund amount ₹ 40.00. Math.abs turns the negative amounts positive for
            // display.
            if(order.getCODAmount() < 0 || order.getRefundedAmount() > 0) {
                refundAmountDetailsView.setVisibility(View.VISIBLE);
                if(order.getRefundedAmount() > 0) {
                    refundAmountTitleText.setText("Refunded amount");
                    refundAmountText.setText("\u20b9 " + new DecimalFormat("0.00").format(Math.abs(order.getRefundedAmount()))
                            + (order.getCODAmount() < 0 ? "\n(Remain: \u20b9 " + new DecimalFormat("0.00").format(Math.abs(order.getCODAmount())) + ")" : ""));
                }
                else {
                    refundAmountTitleText.setText("Refund amount");
                    refundAmountText.setText("\u20b9 " + new DecimalFormat("0.00").format(Math.abs(order.getCODAmount())));
                }
            }
            else {
                refundAmountDetailsView.setVisibility(View.GONE);
            }


            // Both dates are turned into strings before comparing: the delivery date is converted
            // from UTC to dd/MM/yyyy, and the server time from preferences goes through
            // formatDate.
            String orderDate = DateUtils.convertUtcToFormat(order.getDeliveryDate(), "dd/MM/yyyy");
            String currentDate = DateUtils.formatDate(preferences.getServerTime());

            // Support is offered only when compareDateStrings returns 0 for the delivery date
            // against the current date. Cancel is offered only for Pending orders where it returns
            // a positive value.
            requestSupportButton.setVisibility(DateUtils.compareDateStrings(orderDate, currentDate) == 0 ? View.VISIBLE : View.GONE);
            cancelOrderButton.setVisibility(order.getStatus().equalsIgnoreCase("Pending") && DateUtils.compareDateStrings(orderDate, currentDate) > 0 ? View.VISIBLE:View.GONE);

            // Instructions that hold only whitespace count as none and hide the row.
            if(order.getSpecialInstructions() != null && order.getSpecialInstructions().trim().length() > 0) {
                instructionsView.setVisibility(View.VISIBLE);
                instructionsText.setText(order.getSpecialInstructions());
            }
            else {
                instructionsView.setVisibility(View.GONE);
            }


            orderStatusText.setText(AppUtils.capitalize(order.getStatus()));

            // Delivered and Failed orders use the horizontal list and show the status holder; any
            // other status uses the per-item status list and hides the holder.
            if(order.getStatus().equalsIgnoreCase("Delivered") || order.getStatus().equalsIgnoreCase("Failed")) {
                orderItemsList.setVisibility(View.VISIBLE);
                orderItemsAdapter.setItems(order.getOrderItems());
                orderItemsWithStatusList.setVisibility(View.GONE);
                orderStatusHolderView.setVisibility(View.VISIBLE);
            }
            else {
                orderItemsWithStatusList.setVisibility(View.VISIBLE);
                orderItemsWithStatusAdapter.setItems(order.getOrderItems());
                orderStatusHolderView.setVisibility(View.GONE);
                orderItemsList.setVisibility(View.GONE);
            }

            // Feedback stays on offer until the fetched order reports it as given;
            // onActivityResult also hides the button locally right after a successful submission.
            feedbackButton.setVisibility(order.getStatus().equalsIgnoreCase("Delivered") && !order.isGivenFeedback() ? View.VISIBLE : View.GONE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetch with the progress message and the error screen; the result callbacks and dialogs in
     * this package call this after each action.
     */
    public void loadOrderDetails() {
        fetchOrderDetails(false);
    }
    /**
     * Passing silent as true skips both the progress message and the error screen, as the
     * DISPLAY_ORDER_STATUS broadcast does for a background refresh.
     */
    public void fetchOrderDetails(boolean silent) {

        if(!silent)
            showProgressMessage("Loading order details, wait..");

        getApiService().getOrderApi().getOrderDetails(orderId, new OrderDetailsCallback() {
            @Override
            public void onResult(boolean status, int code, String message, Order orderDetails) {
                if(status) {
                    // order is replaced only on success, so a failed fetch leaves the previous
                    // order and its views in place.
                    order = orderDetails;
                    showOrderDetails();
                }
                else {
                    // handleHttpError runs for every failed fetch, silent or not; only the error
                    // screen depends on silent.
                    handleHttpError(code);
                    if(!silent)
                        showNetworkError(code, "Unable to load order details, try again!");
                }
            }
        });
    }
}
