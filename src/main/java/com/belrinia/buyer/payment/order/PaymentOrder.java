/*
 * Holds the customer details, the amount and two order ids that a payment flow needs. The id and
 * amount setters return this, so calls can be chained. The gateway order id stays null unless a
 * constructor is given one, and the payment classes fill it in once the server issues it.
 */
package com.belrinia.buyer.payment.order;

import com.belrinia.buyer.model.Order;

public class PaymentOrder {

    String name;
    String mobile;
    String email;

    String groupOrderId;

    /**
     * Amount in rupees. The Razorpay flow multiplies it by 100 and rounds to get paise, while the
     * Paytm flow sends it unchanged.
     */
    double amount;

    String gatewayOrderId;


    public PaymentOrder(String name, String mobile, String email, double amount) {
        // Delegates with both ids null, so a payment flow must get a gateway order id before it
        // launches.
        this(name, mobile, email, amount, null, null);
    }

    public double getAmount() {
        return amount;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getGroupOrderId() {
        return groupOrderId;
    }

    public String getGatewayOrderId() {
        return gatewayOrderId;
    }


    public PaymentOrder setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PaymentOrder setGroupOrderId(String groupOrderId) {
        this.groupOrderId = groupOrderId;
        return this;
    }

    public PaymentOrder setGatewayOrderId(String gatewayOrderId) {
        this.gatewayOrderId = gatewayOrderId;
        return this;
    }


    /*     Constructors     */

    public PaymentOrder(String name, String mobile, String email, double amount, String gatewayOrderId, String groupOrderId) {
        this.name = name;
        this.mobile = mobile;
        this.email = email;
        this.amount = amount;
        this.gatewayOrderId = gatewayOrderId;
        this.groupOrderId = groupOrderId;
    }

    /**
     * Copies the customer fields and uses the order's id as groupOrderId. By Java defaults, amount
     * stays 0.0 and gatewayOrderId stays null, so callers set the amount afterwards, as both
     * payOrder methods do.
     */
    public PaymentOrder(Order order) {
        this.name = order.getCustomerName();
        this.mobile = order.getCustomerMobile();
        this.email = order.getCustomerEmail();
        this.groupOrderId = order.getID();
    }

}
