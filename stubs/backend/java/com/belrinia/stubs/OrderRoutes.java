/* Part of the backend replacement in stubs/backend (see BackendServer): it stands in for the app's server here. */
package com.belrinia.stubs;

import com.belrinia.stubs.BackendServer.ApiError;
import com.belrinia.stubs.BackendServer.Req;
import com.belrinia.stubs.Model.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import static com.belrinia.stubs.BackendServer.failIf;
import static com.belrinia.stubs.BackendServer.GSON;
import static com.belrinia.stubs.BackendServer.map;
import static com.belrinia.stubs.State.blank;
import static com.belrinia.stubs.State.bool;
import static com.belrinia.stubs.State.num;
import static com.belrinia.stubs.State.product;
import static com.belrinia.stubs.State.round2;
import static com.belrinia.stubs.State.rupees;
import static com.belrinia.stubs.State.str;

/** Checkout, orders (history, details, cancelling), customer support, feedback and payments. */
final class OrderRoutes {

    static void register(BackendServer s) {
        s.post("/buyer/placeorder", OrderRoutes::placeOrder);
        s.get("/buyer/orderhistory", r -> r.st.ordersOf(r.st.buyer(r)));
        s.get("/buyer/orderdetails/{id}", r -> r.st.order(r.st.buyer(r), r.p("id")));
        s.post("/buyer/order/{id}/cancel", OrderRoutes::cancelOrder);
        s.get("/buyer/orderitem/{id}/checkforcancel", OrderRoutes::checkCancelItem);
        s.post("/buyer/orderitem/{id}/cancel", OrderRoutes::cancelItem);
        s.post("/buyer/order/{id}/assigntocustomersupport", OrderRoutes::customerSupport);
        s.get("/buyer/orderitemfeedback/{id}", OrderRoutes::itemFeedback);
        s.post("/buyer/postfeedback/{id}", OrderRoutes::postFeedback);
        s.get("/buyer/pendingfeedbacks", OrderRoutes::pendingFeedbacks);
        s.get("/buyer/gettransactionid", OrderRoutes::transactionId);
        s.post("/buyer/createrazorpayorder/{type}", OrderRoutes::gatewayOrder);
        s.post("/buyer/capturerazorpaypayment", OrderRoutes::capture);
        s.post("/buyer/addonlinepaymentfororder/{id}", r -> record(r, payable(r.st, r.st.buyer(r), "order", r.p("id"))));
        s.post("/buyer/addonlinepaymentforgroupedorder/{id}", r -> record(r, payable(r.st, r.st.buyer(r), "grouped_order", r.p("id"))));
        s.post("/buyer/markonlinepaymentforoutstandingamount", OrderRoutes::payOutstanding);
    }

    // ------------------------------------------------------------------ checkout

    /**
     * CheckoutRequest → one order per delivery (day and slot) of the cart, sharing a gid. Every
     * line is checked again; a coupon (cc) and the wallet (uwb) are applied; stock is taken and the
     * cart emptied. Errors carry a code ("...CART...", "NO_STOCK_ITEM") the app routes on.
     */
    static Object placeOrder(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        JsonObject body = r.json();
        failIf(buyer.cart.isEmpty(), 409, "EMPTY_CART", "Your basket is empty");
        failIf(blank(str(body, "n")) || blank(str(body, "m")) || blank(str(body, "da")), 400,
                "MISSING_DETAILS", "Please give your name, mobile number and address");
        double[] where = State.loc(str(body, "pos"));
        failIf(where != null && st.serviceAreaAt(where[0], where[1]) == null, 409, "LOCATION_NOT_SERVED", "We do not deliver to this address yet");
        boolean preOrder = false;
        double itemsTotal = 0;
        for (CartItem line : buyer.cart) {
            try {
                line.ta = ShopRoutes.line(st, str(line.i, "_id"), line.dby, line.wcs._id, line.n, line.a, line.si).ta;
            } catch (ApiError e) {
                Map<?, ?> error = (Map<?, ?>) e.body;
                throw new ApiError(409, "CART_" + error.get("code"), "Please update your basket: " + error.get("msg"));
            }
            ShopRoutes.checkStock(st, buyer, line, line, line.n);
            preOrder |= bool(product(line.i), "po", false);
            itemsTotal += line.ta;
        }
        JsonObject coupon = coupon(st, buyer, str(body, "cc"), itemsTotal, preOrder);
        double discount = couponDiscount(coupon, itemsTotal);
        double discountLeft = discount;
        String gid = st.newId();
        List<Order> placed = new ArrayList<>();
        List<List<CartItem>> groups = new ArrayList<>(State.deliveries(buyer.cart).values());
        for (List<CartItem> group : groups) {
            Order order = newOrder(st, buyer, body, group, gid);
            double items = group.stream().mapToDouble(c -> c.ta).sum();
            double[] charges = st.charges(items, st.tier(buyer));
            order.delfee = charges[0];
            order.modi = charges[1];
            order.mdcdi = charges[2];
            order.mdi = round2(order.modi + order.mdcdi);
            order.di = placed.size() == groups.size() - 1 ? round2(discountLeft) : round2(discount * items / itemsTotal);
            discountLeft -= order.di;
            order.cc = order.di > 0 ? coupon : null;
            order.ta = round2(items - order.di - order.mdi + order.delfee);
            order.ita = order.ta;
            if (bool(body, "uwb", false) && buyer.wallet > 0) {
                order.wa = round2(Math.min(buyer.wallet, order.ta));
                order.iwa = order.wa;
                st.walletEntry(buyer, "o", -order.wa, "Paid for order " + order.oid, order);
            }
            order.caa = round2(order.ta - order.wa);
            st.orders.put(order._id, order);
            placed.add(order);
        }
        for (CartItem line : buyer.cart) {
            Stock rule = st.stockFor(str(line.i, "_id"), State.optionIds(line.a));
            if (State.limited(rule)) {
                rule.qu = round2(rule.qu - line.n);
            }
        }
        buyer.cart.clear();
        buyer.cartAddress = null;
        buyer.coupon = null;
        return placed;
    }

    /** An order for one delivery; contact and address fields come from the CheckoutRequest under the same names. */
    private static Order newOrder(State st, Buyer buyer, JsonObject body, List<CartItem> group, String gid) {
        JsonObject fields = body.deepCopy();
        fields.remove("cc");
        fields.remove("dby");
        Order order = GSON.fromJson(fields, Order.class);
        order._id = st.newId();
        order.oid = st.nextOrderNumber();
        order.gid = gid;
        order.buyerId = buyer._id;
        order.cd = st.iso(st.now());
        order.os = "pending";
        order.pt = order.pt == 0 ? 1 : order.pt;
        order.date = group.get(0).date;
        order.slotId = group.get(0).wcs._id;
        order.dsy = group.get(0).dsy;
        order.dby = group.get(0).dby;
        for (CartItem item : group) {
            OrderLine line = new OrderLine();
            line._id = st.newId();
            line.h = item.h;
            line.a = item.a;
            line.n = (float) item.n;
            line.ta = item.ta;
            line.ita = item.ta;
            line.i = product(item.i).deepCopy();
            line.si = item.si;
            line.wh = str(item.i, "_id");
            line.opts = State.optionIds(item.a);
            order.i.add(line);
        }
        return order;
    }

    /** The coupon named at checkout after its rules (dates, minimum order, first order, pre-order); null when none. */
    static JsonObject coupon(State st, Buyer buyer, String code, double itemsTotal, boolean preOrder) {
        if (blank(code)) {
            return null;
        }
        JsonObject coupon = st.coupons.get(code.trim().toUpperCase());
        failIf(coupon == null, 400, "INVALID_COUPON", code + " is not a valid coupon code");
        String name = str(coupon, "cc");
        Instant now = st.now();
        boolean early = str(coupon, "std") != null && Instant.from(State.ISO.parse(str(coupon, "std"))).isAfter(now);
        boolean late = str(coupon, "exd") != null && Instant.from(State.ISO.parse(str(coupon, "exd"))).isBefore(now);
        failIf(early || late, 400, "COUPON_EXPIRED", "Coupon " + name + " is not valid today");
        failIf(itemsTotal < num(coupon, "mo", 0), 400,
                "COUPON_MIN_ORDER", "Coupon " + name + " needs an order of at least " + rupees(num(coupon, "mo", 0)));
        failIf(bool(coupon, "ft", false) && st.ordersOf(buyer).stream().anyMatch(o -> !o.os.equals("cancelled")), 400,
                "COUPON_FIRST_ORDER", "Coupon " + name + " is for your first order only");
        failIf(bool(coupon, "pr", false) && !preOrder, 400, "COUPON_PRE_ORDER", "Coupon " + name + " is for pre-order items only");
        return coupon;
    }

    static double couponDiscount(JsonObject coupon, double itemsTotal) {
        if (coupon == null) {
            return 0;
        }
        double discount = "p".equals(str(coupon, "dt")) ? itemsTotal * num(coupon, "di", 0) / 100 : num(coupon, "di", 0);
        if (num(coupon, "mdi", 0) > 0) {
            discount = Math.min(discount, num(coupon, "mdi", 0));
        }
        return round2(Math.min(discount, itemsTotal));
    }

    // ------------------------------------------------------------------ cancelling

    /** ErrorReason {reason}: a pending order whose slot has not started. Paid money goes back to the wallet. */
    static Object cancelOrder(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        Order order = st.order(buyer, r.p("id"));
        requireCancellable(st, order);
        double refund = cancelWhole(st, buyer, order, reason(r));
        return map("code", "OK", "msg", "Order " + order.oid + " is cancelled" + refunded(refund));
    }

    /** Whether an item can go: code OK, or a code and a question the app asks before cancelling. */
    static Object checkCancelItem(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        Order order = st.orderOfLine(buyer, r.p("id"));
        OrderLine line = cancellableLine(st, order, r.p("id"));
        if (order.i.stream().filter(State::active).count() == 1) {
            return map("code", "LAST_ITEM", "msg", "This is the last item of order " + order.oid + ", so the whole order will be cancelled. Do you want to continue?");
        }
        if (order.cc != null && groupItemsTotal(st, order) - line.ta < num(order.cc, "mo", 0)) {
            return map("code", "COUPON_REMOVED", "msg", "Without this item the order no longer qualifies for coupon " + str(order.cc, "cc")
                    + ", and its " + rupees(order.di) + " discount will be removed. Do you want to continue?");
        }
        return map("code", "OK", "msg", "This item can be cancelled");
    }

    /** Cancels one item and prices the order again; an overpaid amount goes back to the wallet. */
    static Object cancelItem(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        Order order = st.orderOfLine(buyer, r.p("id"));
        OrderLine line = cancellableLine(st, order, r.p("id"));
        String reason = reason(r);
        String name = line.i.getAsJsonArray("n").get(0).getAsString();
        if (order.i.stream().filter(State::active).count() == 1) {
            double refund = cancelWhole(st, buyer, order, reason);
            return map("code", "OK", "msg", name + " and with it order " + order.oid + " are cancelled" + refunded(refund));
        }
        boolean couponLost = order.cc != null && groupItemsTotal(st, order) - line.ta < num(order.cc, "mo", 0);
        double oldItems = itemsTotal(order);
        line.status = 5;
        restock(st, line);
        double items = itemsTotal(order);
        double[] charges = st.charges(items, st.tier(buyer));
        order.delfee = charges[0];
        order.modi = charges[1];
        order.mdcdi = charges[2];
        order.mdi = round2(order.modi + order.mdcdi);
        order.di = couponLost ? 0 : round2(order.di * items / oldItems);
        order.cc = couponLost ? null : order.cc;
        order.ta = round2(items - order.di - order.mdi + order.delfee);
        double refund = refund(st, buyer, order, paid(order) - order.ta);
        order.caa = round2(Math.max(0, order.ta - paid(order)));
        return map("code", "OK", "msg", name + " is cancelled" + refunded(refund));
    }

    private static void requireCancellable(State st, Order order) {
        failIf(!order.os.equals("pending"), 409, "CANNOT_CANCEL", "Order " + order.oid + " is " + order.os + " and can no longer be cancelled");
        failIf(!st.now().isBefore(Instant.from(State.ISO.parse(order.dsy))), 409,
                "CANNOT_CANCEL", "Delivery of order " + order.oid + " has started, please call us");
    }

    private static OrderLine cancellableLine(State st, Order order, String lineId) {
        requireCancellable(st, order);
        OrderLine line = State.line(order, lineId);
        failIf(!State.active(line), 409, "CANNOT_CANCEL", "This item is already cancelled");
        return line;
    }

    private static String reason(Req r) {
        String reason = str(r.json(), "reason");
        failIf(blank(reason), 400, "REASON_REQUIRED", "Please tell us why you are cancelling");
        return reason.trim();
    }

    private static double cancelWhole(State st, Buyer buyer, Order order, String reason) {
        order.os = "cancelled";
        order.cancelReason = reason;
        for (OrderLine line : order.i) {
            if (State.active(line)) {
                line.status = 5;
                restock(st, line);
            }
        }
        double refund = refund(st, buyer, order, paid(order));
        order.caa = 0;
        return refund;
    }

    private static void restock(State st, OrderLine line) {
        Stock rule = st.stockFor(line.wh, line.opts);
        if (State.limited(rule)) {
            rule.qu = round2(rule.qu + line.n);
        }
    }

    /** Wallet and online money paid for the order and not yet refunded. */
    private static double paid(Order order) { return round2(order.wa + order.opa - order.ref); }

    private static double refund(State st, Buyer buyer, Order order, double amount) {
        amount = round2(amount);
        if (amount <= 0) {
            return 0;
        }
        st.walletEntry(buyer, "ref", amount, "Refund for order " + order.oid, order);
        order.ref = round2(order.ref + amount);
        return amount;
    }

    private static String refunded(double refund) { return refund > 0 ? "; " + rupees(refund) + " is back in your wallet" : ""; }

    private static double itemsTotal(Order order) { return order.i.stream().filter(State::active).mapToDouble(l -> l.ta).sum(); }

    /** Items still ordered in the whole checkout (the coupon's minimum order applies to it). */
    private static double groupItemsTotal(State st, Order order) {
        return st.orders.values().stream().filter(o -> order.gid.equals(o.gid) && !o.os.equals("cancelled")).mapToDouble(OrderRoutes::itemsTotal).sum();
    }

    // ------------------------------------------------------------------ support and feedback

    /** AssignToCsRequest {q: query, i: order item ids (none = the whole order)}. */
    static Object customerSupport(Req r) {
        State st = r.st;
        Order order = st.order(st.buyer(r), r.p("id"));
        failIf(order.os.equals("cancelled"), 409, "ORDER_CANCELLED", "Order " + order.oid + " was cancelled");
        JsonObject body = r.json();
        String query = str(body, "q");
        List<String> itemIds = new ArrayList<>();
        if (body.has("i") && body.get("i").isJsonArray()) {
            body.getAsJsonArray("i").forEach(e -> itemIds.add(e.getAsString()));
        }
        failIf(blank(query), 400, "QUERY_REQUIRED", "Please tell us how we can help");
        List<OrderLine> lines = new ArrayList<>();
        for (String id : itemIds) {
            OrderLine line = State.line(order, id);
            failIf(line == null, 400, "INVALID_ITEM", "That item is not part of order " + order.oid);
            lines.add(line);
        }
        (lines.isEmpty() ? order.i : lines).forEach(l -> l.csbyr = true);
        String ticket = "CS" + (1001 + st.supportRequests.size());
        st.supportRequests.add(map("ticket", ticket, "order", order.oid, "items", itemIds, "query", query.trim(), "at", st.iso(st.now())));
        BackendServer.log("support ticket " + ticket + " for order " + order.oid + ": " + query.trim());
        return map("code", "OK", "msg", "Our customer support team will call you shortly (ticket " + ticket + ")");
    }

    /** The review of an order item, or an empty object (rating 0) when it has none. */
    static Object itemFeedback(Req r) {
        Order order = r.st.orderOfLine(r.st.buyer(r), r.p("id"));
        OrderLine line = State.line(order, r.p("id"));
        return line.f == null ? new JsonObject() : r.st.reviews.get(line.f);
    }

    /** Delivered orders not yet rated, leaving out those whose reminder (mfd) is still ahead. */
    static Object pendingFeedbacks(Req r) {
        List<Order> pending = new ArrayList<>();
        for (Order order : r.st.ordersOf(r.st.buyer(r))) {
            if (order.os.equals("delivered") && !order.pf && (order.mfd == null || !Instant.parse(order.mfd).isAfter(r.st.now()))) {
                pending.add(order);
            }
        }
        return pending;
    }

    /** FeedbackList {remind, feedbacks: [{o: item id, m, r: 1-5, c}]} for a delivered order. */
    static Object postFeedback(Req r) {
        State st = r.st;
        Order order = st.order(st.buyer(r), r.p("id"));
        JsonObject body = r.json();
        failIf(!order.os.equals("delivered"), 409, "NOT_DELIVERED", "You can rate order " + order.oid + " once it is delivered");
        if (bool(body, "remind", false)) {
            order.mfd = st.iso(st.now().plus(Duration.ofDays(1)));
            return map("code", "OK", "msg", "We will ask you again tomorrow");
        }
        JsonArray feedbacks = body.has("feedbacks") && body.get("feedbacks").isJsonArray() ? body.getAsJsonArray("feedbacks") : new JsonArray();
        failIf(feedbacks.size() == 0, 400, "FEEDBACK_REQUIRED", "Please rate at least one item");
        for (JsonElement e : feedbacks) {
            failIf(State.line(order, str(e.getAsJsonObject(), "o")) == null, 400, "INVALID_ITEM", "That item is not part of order " + order.oid);
            double rating = num(e.getAsJsonObject(), "r", 0);
            failIf(rating < 1 || rating > 5, 400, "INVALID_RATING", "Please rate from 1 to 5 stars");
        }
        for (JsonElement e : feedbacks) {
            Review review = new Review();
            review._id = st.newId();
            review.cd = st.iso(st.now());
            review.c = str(e.getAsJsonObject(), "c");
            review.r = (float) num(e.getAsJsonObject(), "r", 0);
            st.reviews.put(review._id, review);
            State.line(order, str(e.getAsJsonObject(), "o")).f = review._id;
        }
        order.pf = true;
        order.mfd = null;
        return map("code", "OK", "msg", "Thanks for your feedback");
    }

    // ------------------------------------------------------------------ payments (recorded, never charged)

    static Object transactionId(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        String tid = "TXN" + DateTimeFormatter.ofPattern("yyMMddHHmmss").withZone(st.zone).format(st.now()) + st.hex(2).toUpperCase();
        st.transactionIds.put(tid, buyer._id);
        return map("tid", tid);
    }

    /** CreateRazorpayOrderRequest {receipt: order _id ("order") or gid ("grouped_order"), amount in paise, currency, payment_capture}. */
    static Object gatewayOrder(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        JsonObject body = r.json();
        long amount = body.has("amount") ? body.get("amount").getAsLong() : 0;
        String receipt = str(body, "receipt");
        failIf(receipt == null, 400, "BAD_REQUEST", "The order to pay for is missing");
        double due = payable(st, buyer, r.p("type"), receipt).stream().mapToDouble(o -> o.caa).sum();
        failIf(amount <= 0 || amount > Math.round(due * 100), 400, "INVALID_AMOUNT", "The amount due is " + rupees(round2(due)));
        // Builds the gateway order locally in the shape of a Razorpay order entity. Unlike
        // Razorpay, which assigns the order id and stores the order on its side, here the id is
        // random hex, the status is always "created", and the record lives only in
        // st.gatewayOrders.
        Map<String, Object> gatewayOrder = map("id", "order_" + st.hex(7), "entity", "order", "amount", amount, "currency", "INR",
                "receipt", receipt, "payment_capture", true, "status", "created");
        st.gatewayOrders.put((String) gatewayOrder.get("id"), gatewayOrder);
        return gatewayOrder;
    }

    /** PaymentRequest {pid, amt in paise}: marks a gateway payment as captured. */
    static Object capture(Req r) {
        State st = r.st;
        st.buyer(r);
        JsonObject body = r.json();
        String pid = str(body, "pid");
        double paise = num(body, "amt", 0);
        double rupeesPaid = round2(paise / 100);
        failIf(blank(pid) || rupeesPaid <= 0, 400, "BAD_REQUEST", "A payment id and an amount are required");
        failIf(paise != Math.rint(paise), 400, "BAD_REQUEST", "The amount is in whole paise");
        Double before = st.captured.get(pid);
        if (before != null && Math.abs(before - rupeesPaid) > 0.005) {
            throw new ApiError(409, "ALREADY_CAPTURED", "This payment was captured for " + rupees(before));
        }
        // Capture here only remembers the rupee amount under the payment id in st.captured. Unlike
        // a Razorpay capture, nothing is sent to the gateway, and no payment has to exist for that
        // id first.
        st.captured.put(pid, rupeesPaid);
        return map("code", "OK", "msg", "Payment captured");
    }

    /** The orders a payment is for: one order by _id, or the orders of a checkout by gid (cancelled ones left out). */
    private static List<Order> payable(State st, Buyer buyer, String type, String id) {
        List<Order> list = new ArrayList<>();
        if (type.equals("order")) {
            list.add(st.order(buyer, id));
        } else if (type.equals("grouped_order")) {
            st.ordersOf(buyer).stream().filter(o -> id.equals(o.gid)).forEach(list::add);
            Collections.reverse(list);
        } else {
            throw new ApiError(400, "BAD_REQUEST", "Unknown payment type " + type);
        }
        failIf(list.isEmpty(), 404, "ORDER_NOT_FOUND", "We could not find this order");
        list.removeIf(o -> o.os.equals("cancelled"));
        failIf(list.isEmpty(), 409, "ORDER_CANCELLED", "This order was cancelled");
        return list;
    }

    /** PaymentRecord {pt, amt, tid, pid} against the cash still due on the orders (a repeated pid is accepted once). */
    private static Object record(Req r, List<Order> orders) {
        State st = r.st;
        JsonObject body = r.json();
        double amount = checkPayment(st, body);
        if (amount < 0) {
            return map("code", "OK", "msg", "This payment was already recorded");
        }
        double due = orders.stream().mapToDouble(o -> o.caa).sum();
        failIf(amount > due + 0.005, 400, "AMOUNT_EXCEEDS_DUE", "Only " + rupees(round2(due)) + " is due");
        double left = amount;
        for (Order order : orders) {
            double part = round2(Math.min(left, order.caa));
            order.opa = round2(order.opa + part);
            order.caa = round2(order.caa - part);
            left -= part;
            if (order.caa <= 0 && order.wa <= 0) {
                order.pt = (int) num(body, "pt", order.pt);
            }
        }
        st.recordedPayments.add(str(body, "pid"));
        return map("code", "OK", "msg", "Payment of " + rupees(amount) + " received, thank you");
    }

    /** PaymentRecord against the buyer's outstanding amount. */
    static Object payOutstanding(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        JsonObject body = r.json();
        double amount = checkPayment(st, body);
        if (amount < 0) {
            return map("code", "OK", "msg", "This payment was already recorded");
        }
        failIf(amount > buyer.amt + 0.005, 400, "AMOUNT_EXCEEDS_DUE", "Only " + rupees(buyer.amt) + " is outstanding");
        buyer.amt = round2(buyer.amt - amount);
        st.recordedPayments.add(str(body, "pid"));
        return map("code", "OK", "msg", "Payment of " + rupees(amount) + " received, thank you");
    }

    /** The amount of a payment record after its checks; -1 when its payment id was recorded before. */
    private static double checkPayment(State st, JsonObject body) {
        double amount = round2(num(body, "amt", 0));
        String pid = str(body, "pid");
        String tid = str(body, "tid");
        failIf(amount <= 0 || blank(pid), 400, "BAD_REQUEST", "A payment id and an amount are required");
        if (st.recordedPayments.contains(pid)) {
            return -1;
        }
        failIf(!blank(tid) && !st.transactionIds.containsKey(tid), 400, "UNKNOWN_TRANSACTION", "Unknown transaction " + tid);
        Double captured = st.captured.get(pid);
        if (captured != null && captured + 0.005 < amount) {
            throw new ApiError(400, "AMOUNT_MISMATCH", "Only " + rupees(captured) + " was paid");
        }
        return amount;
    }
}
