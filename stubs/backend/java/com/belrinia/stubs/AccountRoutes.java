/* Part of the backend replacement in stubs/backend (see BackendServer): it stands in for the app's server here. */
package com.belrinia.stubs;

import com.belrinia.stubs.BackendServer.ApiError;
import com.belrinia.stubs.BackendServer.Req;
import com.belrinia.stubs.Model.*;
import com.belrinia.stubs.State.Code;
import com.belrinia.stubs.State.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.*;
import java.util.*;

import static com.belrinia.stubs.BackendServer.failIf;
import static com.belrinia.stubs.BackendServer.log;
import static com.belrinia.stubs.BackendServer.map;
import static com.belrinia.stubs.State.blank;
import static com.belrinia.stubs.State.bool;
import static com.belrinia.stubs.State.round2;
import static com.belrinia.stubs.State.str;

/** Sign-in (mobile OTP, e-mail PIN), sessions, bootstrap, profile, address book, wallet, loyalty and messages. */
final class AccountRoutes {

    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    static void register(BackendServer s) {
        s.get("/general/validatenumber1/{phone}", AccountRoutes::sendOtp);
        s.get("/buyer/verifynumber1/buyer/{smsid}/{otp}", AccountRoutes::checkOtp);
        s.get("/buyer/verifyemail/{email}", AccountRoutes::sendPin);
        s.get("/buyer/validateemail/{pinid}/{pin}", AccountRoutes::checkPin);
        s.get("/buyer/connect", AccountRoutes::connect);
        s.get("/buyer/disconnect", AccountRoutes::disconnect);
        s.get("/buyer/bootstrap", AccountRoutes::bootstrap);
        s.get("/buyer/profile", AccountRoutes::profile);
        s.post("/buyer/update", AccountRoutes::updateProfile);
        s.post("/buyer/updateinstallsource", AccountRoutes::installSource);
        s.post("/buyer/linktofcm", AccountRoutes::linkToFcm);
        s.get("/buyer/markratedonstore", AccountRoutes::markRated);
        s.get("/buyer/promotioanlalerts/{preference}", AccountRoutes::promotionalAlerts);
        s.get("/buyer/memberships", r -> r.st.memberships);
        s.get("/buyer/referraloffer", r -> r.st.referralOffer);
        s.get("/buyer/alertmessages", AccountRoutes::alertMessages);
        s.get("/buyer/addressbook", r -> r.st.buyer(r).addresses);
        s.get("/buyer/locationhistory", r -> r.st.buyer(r).addresses);  // the places the buyer has delivered to are the address book's
        s.post("/buyer/addaddress", AccountRoutes::addAddress);
        s.post("/buyer/updateaddress", AccountRoutes::updateAddress);
        s.get("/buyer/deleteaddress/{id}", AccountRoutes::deleteAddress);
        s.get("/buyer/wallet", r -> map("_id", r.st.buyer(r)._id, "ba", r.st.buyer(r).wallet));
        s.get("/buyer/wallet/statement/{month}/{year}", AccountRoutes::walletStatement);
        s.get("/buyer/transaction/{id}", AccountRoutes::transaction);
    }

    // ------------------------------------------------------------------ sign-in

    /** Sends (prints) a 4-digit OTP; a number that is not an Indian mobile gets "error". */
    static Object sendOtp(Req r) {
        String mobile = r.p("phone").replaceAll("\\D", "");
        if (mobile.length() == 12 && mobile.startsWith("91")) {
            mobile = mobile.substring(2);
        }
        if (!mobile.matches("[6-9]\\d{9}")) {
            return map("error", "Please enter a valid 10 digit mobile number", "code", "INVALID_NUMBER");
        }
        Code otp = r.st.newCode(mobile);
        r.st.otps.put(otp.id, otp);
        r.st.lastOtp.put(mobile, otp.code);
        log("OTP for " + mobile + " is " + otp.code);
        return map("id", otp.id, "type", "sms", "validation_info", map("is_mobile", true, "country_code", "91",
                "country_iso_code", "IN", "e164_format", "+91" + mobile, "formatting", mobile.substring(0, 5) + " " + mobile.substring(5)));
    }

    /** Checks the OTP of an SMS id; a new number becomes a new buyer. Replies {token}. */
    static Object checkOtp(Req r) {
        Code otp = r.st.otps.get(r.p("smsid"));
        failIf(otp == null || otp.expires.isBefore(r.st.now()), 400, "otp_expired", "This OTP has expired, please ask for a new one");
        if (!otp.code.equals(r.p("otp"))) {
            if (++otp.attempts >= 5) {
                r.st.otps.remove(otp.id);
            }
            throw new ApiError(400, "incorrect_pin", "The OTP you entered is wrong");
        }
        r.st.otps.remove(otp.id);
        return map("token", r.st.signInByMobile(otp.target));
    }

    /** Sends (prints) a sign-in PIN to an e-mail address. Replies {pinid}, or {code: problem_pin_email}. */
    static Object sendPin(Req r) {
        String email = r.p("email").trim().toLowerCase();
        if (!email.matches(EMAIL)) {
            return map("code", "problem_pin_email");
        }
        Code pin = r.st.newCode(email);
        r.st.pins.put(pin.id, pin);
        r.st.lastPin.put(email, pin.code);
        log("sign-in PIN for " + email + " is " + pin.code);
        return map("code", "OK", "pinid", pin.id);
    }

    /** Signs in the buyer whose e-mail got the PIN; failures are 200 with a code the app shows. */
    static Object checkPin(Req r) {
        Code pin = r.st.pins.get(r.p("pinid"));
        if (pin == null || pin.expires.isBefore(r.st.now())) {
            return map("code", "pin_expired", "error", "This PIN has expired, please ask for a new one");
        }
        if (!pin.code.equals(r.p("pin"))) {
            return map("code", "incorrect_pin", "error", "The PIN you entered is wrong");
        }
        Buyer buyer = r.st.buyerByEmail(pin.target);
        if (buyer == null) {
            return map("code", "buyer_not_found", "error", "No account uses " + pin.target);
        }
        r.st.pins.remove(pin.id);
        return map("token", r.st.newSession(buyer._id, false).token, "user", buyer, "signin", true, "signup", false);
    }

    static Object connect(Req r) {
        Session session = r.st.session(r.q("accessToken"));
        Buyer buyer = r.st.buyer(r);
        return map("signin", !session.signup, "signup", session.signup, "user", buyer);
    }

    static Object disconnect(Req r) {
        r.st.sessions.remove(r.q("accessToken"));
        return map("code", "OK", "msg", "Signed out");
    }

    // ------------------------------------------------------------------ bootstrap and profile

    /** Launch data. Without a known token a guest token is minted and user is an empty object. */
    static Object bootstrap(Req r) {
        State st = r.st;
        JsonObject cfg = st.cfg;
        Session session = st.session(r.q("accessToken"));
        if (session == null) {
            session = st.newSession(null, false);
        }
        Buyer buyer = session.buyerId == null ? null : st.buyers.get(session.buyerId);
        List<Order> pending = new ArrayList<>();
        if (buyer != null) {
            st.ordersOf(buyer).stream().filter(o -> o.os.equals("pending") || o.os.equals("delivering")).forEach(pending::add);
        }
        int version = r.qInt("appVersion");
        int latest = cfg.get("latestVersion").getAsInt();
        return map(
                "user", buyer != null ? buyer : new JsonObject(),
                "token", session.token,
                "pendingOrders", pending,
                "addressBook", buyer != null ? buyer.addresses : new ArrayList<>(),
                "cartItems", buyer != null ? buyer.cart.size() : 0,
                "cartAddress", buyer != null && !buyer.cart.isEmpty() ? buyer.cartAddress : null,
                "serverTime", st.iso(st.now()),
                "deliveringHours", cfg.get("deliveringHours"),
                "servingAt", cfg.get("servingAt"),
                "meatItemWeights", cfg.get("meatItemWeights"),
                "meatItemPieces", cfg.get("meatItemPieces"),
                "meatItemSets", cfg.get("meatItemSets"),
                "installSources", cfg.get("installSources"),
                "open", cfg.get("open"),
                "closedMsg", cfg.get("closedMsg"),
                "msg", cfg.get("msg"),
                "latestVersion", latest,
                "upgrade", version > 0 && version < latest,
                "compulsoryUpgrade", version > 0 && version < cfg.get("minVersion").getAsInt(),
                "supportContactNumber", cfg.get("supportContactNumber"));
    }

    /** The buyer with totals over delivered orders. */
    static Object profile(Req r) {
        Buyer buyer = r.st.buyer(r);
        int count = 0;
        double total = 0, coupon = 0, orderDiscount = 0, deliveryDiscount = 0, finalTotal = 0;
        for (Order order : r.st.ordersOf(buyer)) {
            if (order.os.equals("delivered")) {
                count++;
                total += order.ta + order.di + order.mdi - order.delfee;
                coupon += order.di;
                orderDiscount += order.modi;
                deliveryDiscount += order.mdcdi;
                finalTotal += order.ta;
            }
        }
        return map("user", buyer, "stats", map("count", count, "total", round2(total), "discount", round2(coupon + orderDiscount + deliveryDiscount),
                "coupon_discount", round2(coupon), "membership_discount", round2(orderDiscount + deliveryDiscount),
                "membership_order_discount", round2(orderDiscount), "membership_delivery_discount", round2(deliveryDiscount),
                "final_total", round2(finalTotal)));
    }

    /** BuyerProfile {f,l,e,m,d,mr,a}; the mobile number stays the verified one. */
    static Object updateProfile(Req r) {
        Buyer buyer = r.st.buyer(r);
        JsonObject body = r.json();
        String email = str(body, "e");
        if (!blank(email)) {
            failIf(!email.trim().matches(EMAIL), 400, "INVALID_EMAIL", "Please enter a valid e-mail address");
            Buyer other = r.st.buyerByEmail(email.trim());
            failIf(other != null && other != buyer, 409, "EMAIL_IN_USE", "This e-mail address belongs to another account");
            buyer.e = email.trim().toLowerCase();
        }
        buyer.f = str(body, "f", buyer.f);
        buyer.l = str(body, "l", buyer.l);
        buyer.d = str(body, "d", buyer.d);
        buyer.a = str(body, "a", buyer.a);
        buyer.mr = bool(body, "mr", buyer.mr);
        buyer.ud = r.st.iso(r.st.now());
        return map("code", "OK", "msg", "Profile updated");
    }

    /** InstallSourceRequest {is: install source, isd: details}. */
    static Object installSource(Req r) {
        Buyer buyer = r.st.buyer(r);
        JsonObject body = r.json();
        failIf(blank(str(body, "is")), 400, "MISSING_SOURCE", "Please pick where you heard about us");
        buyer.is = str(body, "is");
        buyer.isd = str(body, "isd");
        return map("code", "OK", "msg", "Thanks for telling us");
    }

    /** ReferenceRequest {rid: FCM token}. */
    static Object linkToFcm(Req r) {
        Buyer buyer = r.st.buyer(r);
        String token = str(r.json(), "rid");
        failIf(blank(token), 400, "MISSING_TOKEN", "No push token given");
        buyer.fcm = token;
        return map("code", "OK", "msg", "Device linked");
    }

    static Object markRated(Req r) {
        r.st.buyer(r).ros = true;
        return map("code", "OK", "msg", "Thanks for rating us");
    }

    static Object promotionalAlerts(Req r) {
        Buyer buyer = r.st.buyer(r);
        String preference = r.p("preference");
        failIf(!preference.equals("true") && !preference.equals("false"), 400, "BAD_REQUEST", "Preference must be true or false");
        buyer.palt = Boolean.parseBoolean(preference);
        return map("code", "OK", "msg", buyer.palt ? "Offers and alerts turned on" : "Offers and alerts turned off");
    }

    /** Active messages (status true, inside start_date .. end_date when given). */
    static Object alertMessages(Req r) {
        JsonArray active = new JsonArray();
        Instant now = r.st.now();
        for (JsonElement e : r.st.alertMessages) {
            JsonObject message = e.getAsJsonObject();
            String start = str(message, "start_date");
            String end = str(message, "end_date");
            boolean started = start == null || !Instant.from(State.ISO.parse(start)).isAfter(now);
            boolean ended = end != null && Instant.from(State.ISO.parse(end)).isBefore(now);
            if (bool(message, "status", true) && started && !ended) {
                active.add(message);
            }
        }
        return active;
    }

    // ------------------------------------------------------------------ address book

    static Object addAddress(Req r) {
        Buyer buyer = r.st.buyer(r);
        Address address = r.body(Address.class);
        check(address);
        address._id = r.st.newId();
        address.ty = "f";
        address.loc = State.loc(address.pos);
        buyer.addresses.add(address);
        return address;
    }

    static Object updateAddress(Req r) {
        Buyer buyer = r.st.buyer(r);
        Address update = r.body(Address.class);
        check(update);
        for (int i = 0; i < buyer.addresses.size(); i++) {
            if (buyer.addresses.get(i)._id.equals(update._id)) {
                update.ty = "f";
                update.loc = State.loc(update.pos);
                buyer.addresses.set(i, update);
                return map("code", "OK", "msg", "Address updated");
            }
        }
        throw new ApiError(404, "ADDRESS_NOT_FOUND", "This address is not in your address book");
    }

    static Object deleteAddress(Req r) {
        Buyer buyer = r.st.buyer(r);
        failIf(!buyer.addresses.removeIf(a -> a._id.equals(r.p("id"))), 404, "ADDRESS_NOT_FOUND", "This address is not in your address book");
        return map("code", "OK", "msg", "Address deleted");
    }

    private static void check(Address address) {
        failIf(blank(address.fa) && State.loc(address.pos) == null, 400, "INVALID_ADDRESS", "An address needs its full text or its location");
    }

    // ------------------------------------------------------------------ wallet

    /** Transactions of one month (1-12) of a year, newest first. */
    static Object walletStatement(Req r) {
        Buyer buyer = r.st.buyer(r);
        int month = r.pInt("month");
        int year = r.pInt("year");
        failIf(month < 1 || month > 12, 400, "BAD_REQUEST", "Month must be 1 to 12");
        List<Txn> list = new ArrayList<>();
        for (Txn txn : r.st.txns) {
            LocalDate day = r.st.dayOrNull(txn.cd);
            if (txn.buyerId.equals(buyer._id) && day.getMonthValue() == month && day.getYear() == year) {
                list.add(0, txn);
            }
        }
        return list;
    }

    static Object transaction(Req r) {
        Buyer buyer = r.st.buyer(r);
        for (Txn txn : r.st.txns) {
            if (txn._id.equals(r.p("id")) && txn.buyerId.equals(buyer._id)) {
                return txn;
            }
        }
        throw new ApiError(404, "TRANSACTION_NOT_FOUND", "We could not find this transaction");
    }
}
