/* Part of the backend replacement in stubs/backend (see BackendServer): it stands in for the app's server here. */
package com.belrinia.stubs;

import com.belrinia.stubs.BackendServer.ApiError;
import com.belrinia.stubs.BackendServer.Req;
import com.belrinia.stubs.Model.*;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.belrinia.stubs.BackendServer.failIf;
import static com.belrinia.stubs.BackendServer.GSON;

/**
 * Everything the backend replacement knows: the data files (settings, catalogue, gazetteer) and the
 * in-memory state built on them (buyers, sessions, codes, carts, orders, wallet, payments). Dates
 * and slot times are in the server's time zone; timestamps go out in UTC as the app reads them.
 */
final class State {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final Pattern DAY = Pattern.compile("(\\d{1,2})[/-](\\d{1,2})[/-](\\d{4})");

    final ZoneId zone = ZoneId.systemDefault();
    final SecureRandom random = new SecureRandom();

    // data files
    JsonObject cfg;
    JsonObject gazetteer;
    JsonObject referralOffer;
    JsonArray serviceArea;
    JsonArray noDeliveryDates = new JsonArray();
    JsonArray memberships;
    JsonArray alertMessages;
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    final Map<String, JsonObject> coupons = new LinkedHashMap<>();
    final List<Stock> stock = new ArrayList<>();
    final List<Slot> slots = new ArrayList<>();
    boolean maintenance;
    boolean offline;            // test hook: calls outside /admin get the connection closed, no reply

    // live state
    final Map<String, Buyer> buyers = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Code> otps = new HashMap<>();
    final Map<String, Code> pins = new HashMap<>();
    final Map<String, String> lastOtp = new HashMap<>();
    final Map<String, String> lastPin = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Txn> txns = new ArrayList<>();
    final Map<String, Review> reviews = new HashMap<>();
    final Map<String, String> transactionIds = new HashMap<>();
    final Map<String, Object> gatewayOrders = new HashMap<>();
    final Map<String, Double> captured = new HashMap<>();
    final Set<String> recordedPayments = new HashSet<>();
    final List<Object> availabilityRequests = new ArrayList<>();
    final List<Object> supportRequests = new ArrayList<>();
    private long counter;
    private int orderNumber = 100000;

    /** An access token: a signed-in buyer, or a guest (buyerId null) minted by bootstrap. */
    static final class Session {
        String token, buyerId;
        boolean signup;
    }

    /** A one-time code sent to a mobile number (OTP) or an e-mail address (PIN). */
    static final class Code {
        String id, target, code;
        Instant expires;
        int attempts;
    }

    // ------------------------------------------------------------------ loading

    static State load(Path dir) {
        State s = new State();
        JsonObject store = read(dir.resolve("store.json"));
        JsonObject catalogue = read(dir.resolve("catalogue.json"));
        s.gazetteer = read(dir.resolve("gazetteer.json"));
        s.cfg = store.getAsJsonObject("config");
        s.maintenance = bool(s.cfg, "maintenance", false);
        for (JsonElement e : catalogue.getAsJsonArray("categories")) {
            s.categories.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        }
        for (JsonElement e : catalogue.getAsJsonArray("items")) {
            JsonObject item = s.resolveDates(e);
            if (!item.has("avl")) {
                item.add("avl", new JsonArray());   // the app lists no dates at all without it
            }
            product(item).add("c", s.expandCategories(product(item).getAsJsonArray("c")));
            s.items.put(str(item, "_id"), item);
        }
        for (JsonElement e : catalogue.getAsJsonArray("stock")) {
            s.stock.add(GSON.fromJson(e, Stock.class));
        }
        for (JsonElement e : store.getAsJsonArray("slots")) {
            s.slots.add(GSON.fromJson(e, Slot.class));
        }
        for (JsonElement e : store.getAsJsonArray("noDeliveryDates")) {
            JsonObject day = s.resolveDates(e);
            day.add("c", s.expandCategories(day.getAsJsonArray("c")));
            s.noDeliveryDates.add(day);
        }
        s.serviceArea = store.getAsJsonArray("serviceArea");
        s.memberships = store.getAsJsonArray("memberships");
        s.referralOffer = store.getAsJsonObject("referralOffer");
        s.alertMessages = store.getAsJsonArray("alertMessages");
        for (JsonElement e : store.getAsJsonArray("coupons")) {
            s.coupons.put(str(e.getAsJsonObject(), "cc").toUpperCase(), e.getAsJsonObject());
        }
        for (JsonElement e : store.getAsJsonArray("buyers")) {
            s.addSeedBuyer(e.getAsJsonObject());
        }
        return s;
    }

    private static JsonObject read(Path file) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file, e);
        }
    }

    /** A copy of the element with every "dstr"/"date" written as "+N" turned into today + N days. */
    private JsonObject resolveDates(JsonElement element) {
        JsonElement copy = element.deepCopy();
        resolveIn(copy);
        return copy.getAsJsonObject();
    }

    private void resolveIn(JsonElement element) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(this::resolveIn);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                boolean dateKey = entry.getKey().equals("dstr") || entry.getKey().equals("date");
                if (dateKey && value.isJsonPrimitive() && value.getAsString().matches("\\+\\d+")) {
                    entry.setValue(new JsonPrimitive(dmy(today().plusDays(Long.parseLong(value.getAsString().substring(1))))));
                } else {
                    resolveIn(value);
                }
            }
        }
    }

    /** Category ids (as written in the data files) replaced by the category objects the app reads. */
    private JsonArray expandCategories(JsonArray ids) {
        JsonArray expanded = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject category = id.isJsonObject() ? id.getAsJsonObject() : categories.get(id.getAsString());
                if (category == null) {
                    throw new IllegalStateException("unknown category " + id);
                }
                expanded.add(category.deepCopy());
            }
        }
        return expanded;
    }

    private void addSeedBuyer(JsonObject seed) {
        Buyer buyer = GSON.fromJson(seed, Buyer.class);
        buyer.pastOrdersTotal = num(seed, "pastOrdersTotal", 0);
        if (seed.has("addresses")) {
            for (JsonElement e : seed.getAsJsonArray("addresses")) {
                Address address = GSON.fromJson(e, Address.class);
                address._id = newId();
                address.ty = "f";
                address.loc = loc(address.pos);
                buyer.addresses.add(address);
            }
        }
        if (num(seed, "wallet", 0) > 0) {
            walletEntry(buyer, "cb", num(seed, "wallet", 0), str(seed, "walletNote", "Wallet credit"), null);
        }
        updateTier(buyer);
        buyers.put(buyer._id, buyer);
    }

    // ------------------------------------------------------------------ ids, time

    /** A 24-hex-digit id in the style of the original backend's ids. */
    String newId() { return String.format("%08x%016x", Instant.now().getEpochSecond(), ++counter); }

    /** Random hex digits, two per byte. */
    String hex(int bytes) { return String.format("%0" + 2 * bytes + "x", new java.math.BigInteger(8 * bytes, random)); }

    String nextOrderNumber() { return "BLR" + (++orderNumber); }

    Instant now() { return Instant.now(); }

    LocalDate today() { return LocalDate.now(zone); }

    String iso(Instant time) { return ISO.format(time); }

    String dmy(LocalDate day) { return DMY.format(day); }

    Instant at(LocalDate day, int hour, int minute) { return day.atTime(hour, minute).atZone(zone).toInstant(); }

    /** A day from "dd/MM/yyyy[, time]", "dd-MM-yyyy" or a UTC timestamp; null when unreadable. */
    LocalDate dayOrNull(String text) {
        if (text == null) {
            return null;
        }
        try {
            if (text.matches("\\d{4}-\\d{2}-\\d{2}T.*")) {
                return Instant.from(ISO.parse(text)).atZone(zone).toLocalDate();
            }
            Matcher m = DAY.matcher(text);
            return m.find() ? LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1))) : null;
        } catch (DateTimeException e) {
            return null;
        }
    }

    LocalDate day(String text) {
        LocalDate day = dayOrNull(text);
        failIf(day == null, 400, "INVALID_DATE", "Please pick a delivery date");
        return day;
    }

    // ------------------------------------------------------------------ sessions and buyers

    Session session(String token) { return token == null ? null : sessions.get(token); }

    Session newSession(String buyerId, boolean signup) {
        Session session = new Session();
        session.token = (buyerId == null ? "guest-" : "tok-") + hex(16);
        session.buyerId = buyerId;
        session.signup = signup;
        sessions.put(session.token, session);
        return session;
    }

    Buyer optBuyer(Req request) {
        Session session = session(request.q("accessToken"));
        return session == null || session.buyerId == null ? null : buyers.get(session.buyerId);
    }

    /** The signed-in buyer of the request; 403 (the app then signs out) without a valid token. */
    Buyer buyer(Req request) {
        Buyer buyer = optBuyer(request);
        failIf(buyer == null, 403, "SESSION_EXPIRED", "Your session has expired, please sign in again");
        return buyer;
    }

    Buyer buyerByMobile(String mobile) { return buyers.values().stream().filter(b -> mobile.equals(b.m)).findFirst().orElse(null); }

    Buyer buyerByEmail(String email) { return buyers.values().stream().filter(b -> email.equalsIgnoreCase(b.e)).findFirst().orElse(null); }

    Buyer newBuyer(String mobile) {
        Buyer buyer = new Buyer();
        buyer._id = newId();
        buyer.cd = iso(now());
        buyer.m = mobile;
        buyer.r = "REF" + mobile.substring(mobile.length() - 4) + hex(1).toUpperCase();
        buyers.put(buyer._id, buyer);
        return buyer;
    }

    /** Signs in (or signs up) the buyer with this mobile number and returns the new token. */
    String signInByMobile(String mobile) {
        Buyer buyer = buyerByMobile(mobile);
        boolean signup = buyer == null;
        if (signup) {
            buyer = newBuyer(mobile);
        }
        return newSession(buyer._id, signup).token;
    }

    Code newCode(String target) {
        Code code = new Code();
        code.id = newId();
        code.target = target;
        code.code = String.format("%04d", random.nextInt(10000));
        code.expires = now().plus(Duration.ofMinutes(cfg.get("otpMinutes").getAsLong()));
        return code;
    }

    // ------------------------------------------------------------------ catalogue

    JsonObject item(String warehouseItemId) {
        JsonObject item = items.get(warehouseItemId);
        failIf(item == null, 404, "ITEM_NOT_FOUND", "This item is no longer sold");
        return item;
    }

    JsonObject itemByProduct(String productId) {
        for (JsonObject item : items.values()) {
            if (productId.equals(str(product(item), "_id"))) {
                return item;
            }
        }
        throw new ApiError(404, "ITEM_NOT_FOUND", "This item is no longer sold");
    }

    static JsonObject product(JsonObject item) { return item.getAsJsonObject("i"); }

    /** The item's (first) product name. */
    static String name(JsonObject item) {
        JsonArray names = product(item).getAsJsonArray("n");
        return names == null || names.size() == 0 ? "This item" : names.get(0).getAsString();
    }

    static String categoryOf(JsonObject product) {
        JsonArray list = product.getAsJsonArray("c");
        return list == null || list.size() == 0 ? "" : str(list.get(0).getAsJsonObject(), "_id");
    }

    static JsonObject attribute(JsonObject product, String attributeId) { return find(product.getAsJsonArray("ma"), attributeId, "_id"); }

    /** An option of the attribute by id (or by value, as the app also matches). */
    static JsonObject option(JsonObject attribute, String optionId) {
        JsonObject byId = attribute == null ? null : find(attribute.getAsJsonArray("op"), optionId, "_id");
        return byId != null || attribute == null ? byId : find(attribute.getAsJsonArray("op"), optionId, "v");
    }

    private static JsonObject find(JsonArray list, String value, String key) {
        if (list != null && value != null) {
            for (JsonElement e : list) {
                if (value.equals(str(e.getAsJsonObject(), key))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The entry of a dated list (DateAvailability, OptionAvailability) in force on the day, or null. */
    JsonObject datedEntry(JsonArray list, LocalDate day) {
        JsonObject best = null;
        LocalDate bestDay = null;
        if (list != null) {
            for (JsonElement e : list) {
                LocalDate entryDay = dayOrNull(str(e.getAsJsonObject(), "dstr"));
                if (entryDay != null && !entryDay.isAfter(day) && (bestDay == null || entryDay.isAfter(bestDay))) {
                    best = e.getAsJsonObject();
                    bestDay = entryDay;
                }
            }
        }
        return best;
    }

    boolean isOn(JsonObject entry, LocalDate day) { return entry != null && day.equals(dayOrNull(str(entry, "dstr"))); }

    /** Price of one unit on the day with the chosen options (attributes already checked). */
    double unitPrice(JsonObject item, LocalDate day, List<Attr> attrs) {
        JsonObject dated = datedEntry(item.getAsJsonArray("avl"), day);
        double price = num(dated != null ? dated : item, "opr", num(item, "opr", 0));
        for (Attr attr : attrs) {
            JsonObject option = option(attribute(product(item), attr.at), attr.opt);
            JsonObject datedOption = datedEntry(option.getAsJsonArray("avl"), day);
            price += num(datedOption != null ? datedOption : option, "pd", 0);
        }
        return price;
    }

    /** The no-delivery message for the day and category, or null when deliveries run. */
    String holiday(LocalDate day, String categoryId) {
        for (JsonElement e : noDeliveryDates) {
            JsonObject entry = e.getAsJsonObject();
            if (!dmy(day).equals(str(entry, "date"))) {
                continue;
            }
            JsonArray categoryList = entry.getAsJsonArray("c");
            if (categoryList.size() == 0 || find(categoryList, categoryId, "_id") != null) {
                return str(entry, "msg", "No deliveries on this day");
            }
        }
        return null;
    }

    int daysToEnableSlots() { return cfg.get("daysToEnableSlots").getAsInt(); }

    boolean inSlotWindow(LocalDate day) { return !day.isBefore(today()) && day.isBefore(today().plusDays(daysToEnableSlots())); }

    Slot slot(String slotId) { return slots.stream().filter(s -> s._id.equals(slotId)).findFirst().orElse(null); }

    /** A slot can still be booked when it starts after the lead time (and the item's preparation time). */
    boolean slotOpen(LocalDate day, Slot slot, double preparationHours) {
        long lead = Math.max(cfg.get("slotLeadMinutes").getAsLong(), Math.round(preparationHours * 60));
        return at(day, slot.sh, slot.sm).isAfter(now().plus(Duration.ofMinutes(lead)));
    }

    long booked(LocalDate day, String slotId) {
        return orders.values().stream().filter(o -> !"cancelled".equals(o.os) && day.equals(o.date) && slotId.equals(o.slotId)).count();
    }

    Slot slotOn(LocalDate day, Slot template) {
        Slot slot = GSON.fromJson(GSON.toJson(template), Slot.class);
        slot.inum = booked(day, template._id);
        return slot;
    }

    /** The most specific stock rule for the item and chosen options; unlimited ("u") when none. */
    Stock stockFor(String warehouseItemId, Collection<String> optionIds) {
        Stock best = null;
        for (Stock rule : stock) {
            if (rule.wh.equals(warehouseItemId) && optionIds.containsAll(rule.opts) && (best == null || rule.opts.size() > best.opts.size())) {
                best = rule;
            }
        }
        if (best == null) {
            best = new Stock();
            best._id = "stk-" + warehouseItemId;
            best.wh = warehouseItemId;
            best.ty = "u";
        }
        return best;
    }

    static List<String> optionIds(List<Attr> attrs) {
        List<String> ids = new ArrayList<>();
        attrs.forEach(a -> ids.add(a.opt));
        return ids;
    }

    static boolean limited(Stock rule) { return rule.ty.equals("l") || rule.ty.equals("d"); }

    static String weekday(LocalDate day) { return day.getDayOfWeek().name().substring(0, 3).toLowerCase(); }

    // ------------------------------------------------------------------ service area

    JsonObject serviceAreaAt(double lat, double lng) {
        for (JsonElement e : serviceArea) {
            JsonObject area = e.getAsJsonObject();
            if (km(lat, lng, num(area, "lat", 0), num(area, "lng", 0)) <= num(area, "radiusKm", 0)) {
                return area;
            }
        }
        return null;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** "lat,lng" as {lat, lng}, or null. */
    static double[] loc(String pos) {
        try {
            String[] parts = pos.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ money: prices, tiers, wallet

    JsonObject tier(Buyer buyer) {
        JsonObject tier = find(memberships, buyer.mt, "ty");
        return tier != null ? tier : memberships.size() > 0 ? memberships.get(0).getAsJsonObject() : new JsonObject();
    }

    /** Membership from the total of delivered orders (plus history from the data file), and savings. */
    void updateTier(Buyer buyer) {
        double total = buyer.pastOrdersTotal;
        buyer.modi = 0;
        buyer.mdcdi = 0;
        for (Order order : ordersOf(buyer)) {
            if ("delivered".equals(order.os)) {
                total += order.ta;
                buyer.modi += order.modi;
                buyer.mdcdi += order.mdcdi;
            }
        }
        buyer.mdi = round2(buyer.modi + buyer.mdcdi);
        for (JsonElement e : memberships) {
            JsonObject tier = e.getAsJsonObject();
            double max = num(tier, "bo_max", 0);
            if (total >= num(tier, "bo_min", 0) && (max <= 0 || total < max)) {
                buyer.mt = str(tier, "ty");
            }
        }
    }

    /** Delivery charge, membership order discount and membership delivery discount of one delivery. */
    double[] charges(double itemsTotal, JsonObject tier) {
        double fee = itemsTotal >= num(cfg, "freeDeliveryFrom", 0) ? 0 : num(cfg, "deliveryCharge", 0);
        double orderDiscount = 0;
        double deliveryDiscount = 0;
        if (num(tier, "o_di", 0) > 0 && itemsTotal >= num(tier, "o_min", 0)) {
            orderDiscount = itemsTotal * num(tier, "o_di", 0) / 100;
            if (num(tier, "o_max_di", 0) > 0) {
                orderDiscount = Math.min(orderDiscount, num(tier, "o_max_di", 0));
            }
        }
        if (num(tier, "dc_di", 0) > 0 && itemsTotal >= num(tier, "dc_o_min", 0)) {
            deliveryDiscount = fee * num(tier, "dc_di", 0) / 100;
        }
        return new double[]{fee, round2(orderDiscount), round2(deliveryDiscount)};
    }

    /** Cart lines grouped by delivery (day and slot), in cart order. */
    static Map<String, List<CartItem>> deliveries(List<CartItem> cart) {
        Map<String, List<CartItem>> groups = new LinkedHashMap<>();
        for (CartItem line : cart) {
            groups.computeIfAbsent(line.date + "|" + line.wcs._id, k -> new ArrayList<>()).add(line);
        }
        return groups;
    }

    Price summary(Buyer buyer) {
        Price price = new Price();
        double itemsTotal = 0;
        Map<String, List<CartItem>> groups = deliveries(buyer.cart);
        for (List<CartItem> group : groups.values()) {
            double subtotal = group.stream().mapToDouble(c -> c.ta).sum();
            double[] charges = charges(subtotal, tier(buyer));
            itemsTotal += subtotal;
            price.deliveryCharges += charges[0];
            price.modi += charges[1];
            price.mdcdi += charges[2];
        }
        price.mdi = round2(price.modi + price.mdcdi);
        // The applied coupon is checked again on every change; one that no longer qualifies is dropped.
        boolean preOrder = buyer.cart.stream().anyMatch(c -> bool(product(c.i), "po", false));
        JsonObject coupon = null;
        try {
            coupon = buyer.cart.isEmpty() ? null : OrderRoutes.coupon(this, buyer, buyer.coupon, itemsTotal, preOrder);
        } catch (ApiError e) {
            coupon = null;
        }
        buyer.coupon = coupon == null ? null : str(coupon, "cc");
        price.cc = buyer.coupon;
        price.ccd = OrderRoutes.couponDiscount(coupon, itemsTotal);
        price.ta = round2(itemsTotal - price.mdi - price.ccd + price.deliveryCharges);
        price.msg = buyer.cart.isEmpty() ? "Your basket is empty" : buyer.cart.size() + " item(s) in " + groups.size() + " deliver" + (groups.size() == 1 ? "y" : "ies");
        price.totalMessage = "Items " + rupees(itemsTotal) + ", delivery " + rupees(price.deliveryCharges) + (price.mdi > 0 ? ", membership savings " + rupees(price.mdi) : "");
        price.deliveryChargesMessage = "Delivery is free on orders of " + rupees(num(cfg, "freeDeliveryFrom", 0)) + " or more per delivery";
        return price;
    }

    /** Credits (amount > 0) or debits the wallet and records the transaction. */
    Txn walletEntry(Buyer buyer, String type, double amount, String comment, Order order) {
        buyer.wallet = round2(buyer.wallet + amount);
        Txn txn = new Txn();
        txn._id = newId();
        txn.ty = type;
        txn.amt = round2(amount);
        txn.eb = buyer.wallet;
        txn.cmt = comment;
        txn.cd = iso(now());
        txn.buyerId = buyer._id;
        if (order != null) {
            txn.o = new OrderRef();
            txn.o._id = order._id;
            txn.o.oid = order.oid;
        }
        txns.add(txn);
        return txn;
    }

    // ------------------------------------------------------------------ orders

    List<Order> ordersOf(Buyer buyer) {
        List<Order> list = new ArrayList<>();
        orders.values().stream().filter(o -> buyer._id.equals(o.buyerId)).forEach(list::add);
        list.sort(Comparator.comparing((Order o) -> o.cd).thenComparing(o -> o.oid).reversed());
        return list;
    }

    /** The buyer's order by _id or readable id; 404 otherwise. */
    Order order(Buyer buyer, String id) {
        for (Order order : orders.values()) {
            if ((id.equals(order._id) || id.equalsIgnoreCase(order.oid)) && (buyer == null || buyer._id.equals(order.buyerId))) {
                return order;
            }
        }
        throw new ApiError(404, "ORDER_NOT_FOUND", "We could not find this order");
    }

    /** The order holding the buyer's order item; 404 otherwise. */
    Order orderOfLine(Buyer buyer, String lineId) {
        for (Order order : ordersOf(buyer)) {
            if (line(order, lineId) != null) {
                return order;
            }
        }
        throw new ApiError(404, "ORDER_ITEM_NOT_FOUND", "We could not find this order item");
    }

    static OrderLine line(Order order, String lineId) {
        return order.i.stream().filter(l -> l._id.equals(lineId)).findFirst().orElse(null);
    }

    static boolean active(OrderLine line) { return line.status != 5 && line.status != 6; }

    /** Test hook: moves an order on; items follow (delivering 3, delivered 4, failed 6). */
    Order setOrderStatus(String id, String status) {
        List<String> known = Arrays.asList("pending", "delivering", "delivered", "failed", "cancelled");
        failIf(!known.contains(status), 400, "BAD_STATUS", "Status must be one of " + known);
        Order order = order(null, id);
        order.os = status;
        for (OrderLine line : order.i) {
            if (active(line)) {
                line.status = status.equals("delivering") ? 3 : status.equals("delivered") ? 4 : status.equals("failed") ? 6 : status.equals("cancelled") ? 5 : 0;
            }
        }
        updateTier(buyers.get(order.buyerId));
        return order;
    }

    // ------------------------------------------------------------------ JSON helpers

    static String str(JsonObject object, String key) { return str(object, key, null); }

    /** The member, or null when the object or the member is missing or null. */
    static JsonElement get(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value;
    }

    static String str(JsonObject object, String key, String fallback) { return get(object, key) == null ? fallback : get(object, key).getAsString(); }

    static double num(JsonObject object, String key, double fallback) { return get(object, key) == null ? fallback : get(object, key).getAsDouble(); }

    static boolean bool(JsonObject object, String key, boolean fallback) { return get(object, key) == null ? fallback : get(object, key).getAsBoolean(); }

    static boolean blank(String text) { return text == null || text.trim().isEmpty(); }

    static double round2(double value) { return Math.round(value * 100) / 100.0; }

    /** 3 for 3.0, 2.5 for 2.5. */
    static String amount(double value) { return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(round2(value)); }

    static String rupees(double amount) {
        return "\u20b9" + (amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format("%.2f", amount));
    }
}
