/* Part of the backend replacement in stubs/backend (see BackendServer): it stands in for the app's server here. */
package com.belrinia.stubs;

import com.belrinia.stubs.BackendServer.ApiError;
import com.belrinia.stubs.BackendServer.Req;
import com.belrinia.stubs.Model.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.*;
import java.util.*;

import static com.belrinia.stubs.BackendServer.failIf;
import static com.belrinia.stubs.BackendServer.GSON;
import static com.belrinia.stubs.BackendServer.map;
import static com.belrinia.stubs.State.blank;
import static com.belrinia.stubs.State.bool;
import static com.belrinia.stubs.State.num;
import static com.belrinia.stubs.State.product;
import static com.belrinia.stubs.State.round2;
import static com.belrinia.stubs.State.str;

/** Service area, stock, delivery slots, an item's previous choices, and the cart. */
final class ShopRoutes {

    static void register(BackendServer s) {
        s.post("/buyer/checkavailability", ShopRoutes::checkAvailability);
        s.post("/buyer/submitavailabilityrequest", ShopRoutes::availabilityRequest);
        s.get("/buyer/stock/whmeatitem/{ids}", ShopRoutes::stock);
        s.post("/buyer/slotsfordate/{date}/{month}/{year}", ShopRoutes::slots);
        s.get("/buyer/meatitemprefs/{id}", ShopRoutes::previousChoices);
        s.get("/buyer/categories", r -> new ArrayList<>(r.st.categories.values()));
        s.post("/buyer/searchitems", ShopRoutes::searchItems);
        s.post("/buyer/meatitemavailabilityrequests", ShopRoutes::itemAvailabilityRequest);
        s.post("/buyer/cart/add", ShopRoutes::addToCart);
        s.post("/buyer/cart/item/{id}/update", ShopRoutes::updateCartItem);
        s.get("/buyer/cart/clear", ShopRoutes::clearCart);
        s.get("/buyer/cart", ShopRoutes::cart);
        s.get("/buyer/cart/checkforplaceorder", ShopRoutes::checkForPlaceOrder);
        s.get("/buyer/cart/item/{id}/remove", ShopRoutes::removeCartItem);
        s.get("/buyer/coupons", ShopRoutes::coupons);
        s.get("/buyer/applycouponcode/{code}", ShopRoutes::applyCoupon);
        s.get("/buyer/clearcouponcode", ShopRoutes::clearCoupon);
    }

    // ------------------------------------------------------------------ service area

    /** AvailabilityRequest {adid, lat, lng} → {available, msg, noDeliveryDates, daysToEnableSlots}. */
    static Object checkAvailability(Req r) {
        JsonObject body = r.json();
        JsonObject area = r.st.serviceAreaAt(num(body, "lat", 0), num(body, "lng", 0));
        if (area == null) {
            return map("available", false, "msg", "Sorry, we do not deliver to this location yet", "noDeliveryDates", new JsonArray(), "daysToEnableSlots", 0);
        }
        return map("available", true, "msg", "We deliver here (" + str(area, "name") + ")", "noDeliveryDates", r.st.noDeliveryDates,
                "daysToEnableSlots", r.st.daysToEnableSlots());
    }

    /** AddressDetails of a place we do not serve yet, with a phone number or e-mail to tell. */
    static Object availabilityRequest(Req r) {
        JsonObject body = r.json();
        failIf(blank(str(body, "m")) && blank(str(body, "e")), 400, "CONTACT_REQUIRED", "Please leave a phone number or an e-mail address");
        body.addProperty("at", r.st.iso(r.st.now()));
        r.st.availabilityRequests.add(body);
        return map("code", "OK", "msg", "Thanks, we will tell you when we deliver at your location");
    }

    // ------------------------------------------------------------------ catalogue

    /**
     * ItemSearchRequest {category: value or id, location: "lat,lng"} → the category's warehouse items; none
     * outside the service area. An item whose stock (the rule without options) is used up goes out as
     * unavailable (a: false).
     */
    static Object searchItems(Req r) {
        State st = r.st;
        JsonObject body = r.json();
        String category = str(body, "category", "");
        String[] location = str(body, "location", "").split(",");
        List<JsonObject> found = new ArrayList<>();
        if (location.length == 2 && st.serviceAreaAt(Double.parseDouble(location[0]), Double.parseDouble(location[1])) == null) {
            return found;
        }
        for (JsonObject item : st.items.values()) {
            for (JsonElement e : product(item).getAsJsonArray("c")) {
                if (category.equals(str(e.getAsJsonObject(), "c")) || category.equals(str(e.getAsJsonObject(), "_id"))) {
                    Stock rule = st.stockFor(str(item, "_id"), new ArrayList<>());
                    JsonObject copy = item.deepCopy();
                    copy.addProperty("a", bool(item, "a", true) && !(State.limited(rule) && rule.qu <= 0));
                    found.add(copy);
                    break;
                }
            }
        }
        return found;
    }

    /** {wmi: warehouse item id}: the buyer is told when the item is back; ALREADY_REGISTERED the second time. */
    static Object itemAvailabilityRequest(Req r) {
        Buyer buyer = r.st.buyer(r);
        String itemId = str(r.json(), "wmi");
        r.st.item(itemId);
        JsonObject request = new JsonObject();
        request.addProperty("buyer", buyer._id);
        request.addProperty("wmi", itemId);
        if (r.st.availabilityRequests.contains(request)) {
            return map("code", "ALREADY_REGISTERED", "msg", "You will already be told when it is back");
        }
        r.st.availabilityRequests.add(request);
        return map("code", "OK", "msg", "We will tell you when it is back");
    }

    /** "whItemId[,optionId...]" → the StockLimit in force for those options. */
    static Object stock(Req r) {
        List<String> ids = new ArrayList<>(Arrays.asList(r.p("ids").split(",")));
        String itemId = ids.remove(0);
        r.st.item(itemId);
        Stock rule = r.st.stockFor(itemId, ids);
        return map("_id", rule._id, "ty", rule.ty, "qu", rule.qu, "ad", rule.ad);
    }

    /** Open slots of a day (month 0-11) for SlotsRequest {c: category, whi: item, i: product}. */
    static Object slots(Req r) {
        State st = r.st;
        LocalDate day;
        try {
            day = LocalDate.of(r.pInt("year"), r.pInt("month") + 1, r.pInt("date"));
        } catch (DateTimeException e) {
            throw new ApiError(400, "INVALID_DATE", "No such date");
        }
        JsonObject body = r.body.trim().isEmpty() ? new JsonObject() : r.json();
        JsonObject item = str(body, "whi") != null ? st.items.get(str(body, "whi")) : null;
        String category = str(body, "c", item != null ? State.categoryOf(product(item)) : "");
        double preparation = item != null ? num(product(item), "pt", 0) : 0;
        List<Slot> open = new ArrayList<>();
        if (st.inSlotWindow(day) && st.holiday(day, category) == null) {
            for (Slot slot : st.slots) {
                Slot view = st.slotOn(day, slot);
                if (st.slotOpen(day, slot, preparation) && view.inum < view.mnum) {
                    open.add(view);
                }
            }
        }
        return open;
    }

    /** ItemDetails for a product: its attributes, and the options the buyer chose last time. */
    static Object previousChoices(Req r) {
        JsonObject product = product(r.st.itemByProduct(r.p("id")));
        Buyer buyer = r.st.optBuyer(r);
        List<Attr> last = null;
        if (buyer != null) {
            for (CartItem line : buyer.cart) {
                if (str(product(line.i), "_id").equals(str(product, "_id"))) {
                    last = line.a;
                }
            }
            for (Order order : r.st.ordersOf(buyer)) {
                for (OrderLine line : order.i) {
                    if (last == null && str(line.i, "_id").equals(str(product, "_id"))) {
                        last = line.a;
                    }
                }
            }
        }
        JsonArray attributes = product.has("ma") ? product.getAsJsonArray("ma") : new JsonArray();
        return map("item", last == null ? null : map("a", last), "meatItem", map("ma", attributes));
    }

    // ------------------------------------------------------------------ cart

    /** OrderRequest {i, dby: "dd/MM/yyyy, h:mm a", wcs: slot id, si, n, a: [{at, opt}], ad}. */
    static Object addToCart(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        JsonObject body = r.json();
        CartItem line = line(st, str(body, "i"), str(body, "dby"), str(body, "wcs"), num(body, "n", 0), attrs(body), str(body, "si"));
        Address address = body.has("ad") && body.get("ad").isJsonObject() ? GSON.fromJson(body.get("ad"), Address.class) : null;
        double[] where = address == null ? null : State.loc(address.pos);
        failIf(where != null && st.serviceAreaAt(where[0], where[1]) == null, 409, "LOCATION_NOT_SERVED", "We do not deliver to this address yet");
        for (CartItem existing : buyer.cart) {
            if (sameChoice(existing, line)) {
                checkStock(st, buyer, line, existing, existing.n + line.n);
                existing.n += line.n;
                existing.ta = round2(st.unitPrice(existing.i, existing.date, existing.a) * existing.n);
                existing.h = st.hex(6);
                return map("code", "OK", "msg", "Quantity updated in your basket", "alreadyPresent", true);
            }
        }
        checkStock(st, buyer, line, null, line.n);
        line._id = st.newId();
        line.h = st.hex(6);
        if (buyer.cart.isEmpty() || buyer.cartAddress == null) {
            buyer.cartAddress = address;
            if (address != null) {
                address._id = blank(address._id) ? "DUMMY_ID" : address._id;
                address.fa = address.fa == null ? "" : address.fa;
            }
        }
        buyer.cart.add(line);
        return map("code", "OK", "msg", "Item added to your basket", "alreadyPresent", false);
    }

    /** CartRequest {i, h, wcs, si, n, a, dby}; h must be the item's current hash. */
    static Object updateCartItem(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        JsonObject body = r.json();
        CartItem current = buyer.cart.stream().filter(c -> c._id.equals(r.p("id"))).findFirst().orElse(null);
        failIf(current == null, 404, "CART_ITEM_NOT_FOUND", "This item is no longer in your basket");
        failIf(str(body, "h") != null && !str(body, "h").equals(current.h), 409,
                "CART_ITEM_CHANGED", "This item was changed elsewhere, please reload your basket");
        CartItem line = line(st, str(current.i, "_id"), str(body, "dby"), str(body, "wcs"), num(body, "n", 0), attrs(body), str(body, "si"));
        checkStock(st, buyer, line, current, line.n);
        current.date = line.date;
        current.wcs = line.wcs;
        current.dsy = line.dsy;
        current.dby = line.dby;
        current.n = line.n;
        current.a = line.a;
        current.si = line.si;
        current.ta = line.ta;
        current.h = st.hex(6);
        return map("msg", "Item updated", "h", current.h, "dby", current.dby, "itemAmount", current.ta, "cartDetails", st.summary(buyer));
    }

    static Object clearCart(Req r) {
        Buyer buyer = r.st.buyer(r);
        buyer.cart.clear();
        buyer.cartAddress = null;
        buyer.coupon = null;
        return map("code", "OK", "msg", "Your basket is empty");
    }

    /** CartDetailsResponse: the lines (as CartItem), the price summary, the wallet and a new transaction id. */
    static Object cart(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        Object tid = ((Map<?, ?>) OrderRoutes.transactionId(r)).get("tid");
        return map("cartItems", buyer.cart, "cartDetails", st.summary(buyer), "wallet", map("_id", buyer._id, "ba", buyer.wallet),
                "tid", tid, "serverTime", st.iso(st.now()), "msg", buyer.cart.isEmpty() ? "Your basket is empty" : "");
    }

    /** Every line is checked again as checkout will (day, slot, options, stock); the first failure is the reply. */
    static Object checkForPlaceOrder(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        failIf(buyer.cart.isEmpty(), 409, "EMPTY_CART", "Your basket is empty");
        for (CartItem item : buyer.cart) {
            line(st, str(item.i, "_id"), item.dby, item.wcs._id, item.n, item.a, item.si);
            checkStock(st, buyer, item, item, item.n);
        }
        return map("code", "OK", "msg", "Your basket can be ordered");
    }

    static Object removeCartItem(Req r) {
        Buyer buyer = r.st.buyer(r);
        failIf(!buyer.cart.removeIf(c -> c._id.equals(r.p("id"))), 404, "CART_ITEM_NOT_FOUND", "This item is no longer in your basket");
        if (buyer.cart.isEmpty()) {
            buyer.cartAddress = null;
        }
        return map("code", "OK", "msg", "Item removed from your basket", "cartDetails", r.st.summary(buyer));
    }

    /** The coupons valid today; a first-order coupon only for a buyer without orders. */
    static Object coupons(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        boolean ordered = st.ordersOf(buyer).stream().anyMatch(o -> !o.os.equals("cancelled"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject coupon : st.coupons.values()) {
            boolean early = str(coupon, "std") != null && Instant.from(State.ISO.parse(str(coupon, "std"))).isAfter(st.now());
            boolean late = str(coupon, "exd") != null && Instant.from(State.ISO.parse(str(coupon, "exd"))).isBefore(st.now());
            if (!early && !late && !(ordered && bool(coupon, "ft", false))) {
                list.add(coupon);
            }
        }
        return list;
    }

    /** Applies a coupon to the cart after checkout's rules; the reply carries the new price summary. */
    static Object applyCoupon(Req r) {
        State st = r.st;
        Buyer buyer = st.buyer(r);
        failIf(buyer.cart.isEmpty(), 409, "EMPTY_CART", "Your basket is empty");
        double itemsTotal = buyer.cart.stream().mapToDouble(c -> c.ta).sum();
        boolean preOrder = buyer.cart.stream().anyMatch(c -> bool(product(c.i), "po", false));
        buyer.coupon = str(OrderRoutes.coupon(st, buyer, r.p("code"), itemsTotal, preOrder), "cc");
        Price price = st.summary(buyer);
        return map("code", "OK", "msg", "Coupon " + price.cc + " applied, you save " + State.rupees(price.ccd), "cartDetails", price);
    }

    static Object clearCoupon(Req r) {
        Buyer buyer = r.st.buyer(r);
        buyer.coupon = null;
        return map("code", "OK", "msg", "Coupon removed", "cartDetails", r.st.summary(buyer));
    }

    private static List<Attr> attrs(JsonObject body) {
        List<Attr> list = new ArrayList<>();
        if (body.has("a") && body.get("a").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("a")) {
                list.add(GSON.fromJson(e, Attr.class));
            }
        }
        return list;
    }

    private static boolean sameChoice(CartItem a, CartItem b) {
        return str(a.i, "_id").equals(str(b.i, "_id")) && a.date.equals(b.date) && a.wcs._id.equals(b.wcs._id)
                && new HashSet<>(State.optionIds(a.a)).equals(new HashSet<>(State.optionIds(b.a)));
    }

    /**
     * A priced cart line after every check a delivery needs: the item is sold and available that
     * day, the day is bookable (window, holidays, pre-order rules), the quantity, the options, and
     * the slot (still open, not full). Used again by checkout.
     */
    static CartItem line(State st, String itemId, String dbyText, String slotId, double quantity, List<Attr> attrs, String instructions) {
        JsonObject item = st.item(itemId);
        JsonObject product = product(item);
        String name = State.name(item);
        failIf(!bool(item, "a", true) || !bool(product, "avl", true), 409, "ITEM_UNAVAILABLE", name + " is not available right now");
        LocalDate day = st.day(dbyText);
        failIf(!st.inSlotWindow(day), 400, "INVALID_DATE", "Please pick a delivery date in the next " + st.daysToEnableSlots() + " days");
        String holiday = st.holiday(day, State.categoryOf(product));
        failIf(holiday != null, 409, "NO_DELIVERY_DATE", holiday);
        if (bool(product, "po", false)) {
            failIf(day.equals(st.today()), 409, "PRE_ORDER_ONLY", name + " is sold on pre-order only, please pick a later date");
            String cutoff = str(product, "pot");
            failIf(day.equals(st.today().plusDays(1)) && cutoff != null && LocalTime.now(st.zone).isAfter(LocalTime.parse(cutoff)), 409,
                    "PRE_ORDER_CUTOFF", name + " must be ordered by " + cutoff + " for next-day delivery");
        }
        JsonObject dated = st.datedEntry(item.getAsJsonArray("avl"), day);
        failIf(st.isOn(dated, day) && !bool(dated, "a", true), 409, "ITEM_UNAVAILABLE", str(dated, "ar", name + " is not available on this day"));
        double minimum = num(product, "mw", 0);
        failIf(quantity <= 0 || quantity < minimum, 400,
                "BELOW_MINIMUM_QUANTITY", "The least you can order of " + name + " is " + State.amount(minimum) + " " + unit(item));
        for (Attr attr : attrs) {
            JsonObject attribute = State.attribute(product, attr.at);
            JsonObject option = State.option(attribute, attr.opt);
            failIf(option == null, 400, "INVALID_ATTRIBUTE", "Unknown choice " + attr.at + "/" + attr.opt + " for " + name);
            JsonObject datedOption = st.datedEntry(option.getAsJsonArray("avl"), day);
            failIf(!bool(option, "en", true) || (st.isOn(datedOption, day) && !bool(datedOption, "a", true)), 409,
                    "OPTION_UNAVAILABLE", str(datedOption, "ar", str(option, "n") + " is not available on this day"));
            attr.opt = str(option, "_id");
            attr.n = str(option, "n");
        }
        Slot template = slotId == null ? null : st.slot(slotId);
        failIf(template == null, 400, "INVALID_SLOT", "Please pick a delivery slot");
        failIf(!st.slotOpen(day, template, num(product, "pt", 0)), 409, "SLOT_CLOSED", "This delivery slot is closed, please pick a later one");
        Slot slot = st.slotOn(day, template);
        failIf(slot.inum >= slot.mnum, 409, "SLOT_FULL", "This delivery slot is full, please pick another one");
        CartItem line = new CartItem();
        line.i = item.deepCopy();
        line.date = day;
        line.wcs = slot;
        line.dsy = st.iso(st.at(day, slot.sh, slot.sm));
        line.dby = st.iso(st.at(day, slot.eh, slot.em));
        line.n = quantity;
        line.a = attrs;
        line.si = instructions;
        line.ta = round2(st.unitPrice(item, day, attrs) * quantity);
        return line;
    }

    /** 409 NO_STOCK_ITEM when the rule for the line's options cannot cover the quantity with the rest of the cart. */
    static void checkStock(State st, Buyer buyer, CartItem line, CartItem replaced, double quantity) {
        Stock rule = st.stockFor(str(line.i, "_id"), State.optionIds(line.a));
        if (!State.limited(rule)) {
            return;
        }
        String name = State.name(line.i);
        failIf(rule.ty.equals("d") && !rule.ad.contains(State.weekday(line.date)), 409,
                "NOT_AVAILABLE_ON_DAY", name + " is delivered only on " + String.join(", ", rule.ad));
        double inCart = 0;
        for (CartItem other : buyer.cart) {
            if (other != replaced && st.stockFor(str(other.i, "_id"), State.optionIds(other.a))._id.equals(rule._id)) {
                inCart += other.n;
            }
        }
        if (rule.qu - inCart < quantity) {
            double left = Math.max(0, rule.qu - inCart);
            throw new ApiError(409, "NO_STOCK_ITEM", left <= 0 ? name + " is out of stock" : "Only " + State.amount(left) + " " + unit(line.i) + " of " + name + " left");
        }
    }

    static String unit(JsonObject item) {
        String type = str(product(item), "qt", "");
        return type.equals("w") ? "kg" : type.equals("n") ? "pieces" : type.equals("s") ? "sets" : "units";
    }
}
