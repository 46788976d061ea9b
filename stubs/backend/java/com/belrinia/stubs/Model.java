/* Part of the backend replacement in stubs/backend (see BackendServer): it stands in for the app's server here. */
package com.belrinia.stubs;

import com.google.gson.JsonObject;

import java.time.*;
import java.util.*;

/**
 * Records the backend replacement keeps and sends. Field names are the JSON names of the app's model
 * classes (Gson maps them verbatim); transient fields stay on the server. Catalogue entries (items,
 * products, categories, coupons) are kept as the JSON objects read from the data files.
 */
final class Model {

    private Model() {
    }

    /** model.BuyerDetails, plus the buyer's wallet, address book and cart. */
    static final class Buyer {
        String _id, cd, m, f, l, r, d, a, e, ud, fcm, is, mt = "bm";
        boolean mr, ros, sb, palt = true;
        double mdi, modi, mdcdi, amt;
        long lp;
        transient String isd;
        transient double wallet, pastOrdersTotal;
        transient List<Address> addresses = new ArrayList<>();
        transient List<CartItem> cart = new ArrayList<>();
        transient Address cartAddress;
        transient String coupon;        // the coupon code applied to the cart
    }

    /** privaza AddressRecord / api.model.AddressInfo (ty: "f" = address book). */
    static final class Address {
        String _id, t, ty, b, fa, pos, p, s2, s1, lm, r, l, s, c, pin;
        double[] loc;
    }

    /** model.ItemAttribute: at = attribute id, opt = option id, n = option name. */
    static final class Attr {
        String _id, n, at, opt;
    }

    /** model.TimeSlot (inum = orders booked in the slot on the day asked for, mnum = capacity). */
    static final class Slot {
        String _id, displayText;
        int sh, sm, eh, em;
        boolean en = true;
        long inum, mnum;
    }

    /** model.CartItem as a cart line: i = the warehouse item, dsy/dby = slot start/end (UTC). */
    static final class CartItem {
        String _id, si, dby, dsy, b, h;
        JsonObject i;
        double n, ta;
        List<Attr> a = new ArrayList<>();
        Slot wcs;
        transient LocalDate date;
    }

    /** model.PlacedOrderItem: i = the product, status 0 ordered .. 4 delivered, 5 rejected/cancelled, 6 failed. */
    static final class OrderLine {
        String _id, h, f, si, sr;
        double ta, ita;
        float n;
        int status;
        boolean csbyr;
        List<Attr> a = new ArrayList<>();
        JsonObject i;
        transient String wh;
        transient List<String> opts = new ArrayList<>();
    }

    /** model.Order: one delivery (day and slot) of a checkout; orders of one checkout share gid. */
    static final class Order {
        String _id, oid, cd, os, gid, mfd, dby, dsy, ad, da, p, r, l, s1, s2, lm, pin, s, c, pos, n, m, am, e, si;
        boolean pf;
        int pt;
        double cba, ita, iwa, ta, wa, caa, ref, opa, di, mdi, mdcdi, modi, delfee, svchg, govtax, suchg, mpt;
        JsonObject cc;
        List<OrderLine> i = new ArrayList<>();
        transient String buyerId, slotId, cancelReason;
        transient LocalDate date;
    }

    /** model.WalletTransaction: ty "o" order payment, "cb" cashback, "ref" refund; amt < 0 is a debit. */
    static final class Txn {
        String _id, ty, cmt, cd;
        double amt, eb;
        OrderRef o;
        transient String buyerId;
    }

    static final class OrderRef {
        String _id, oid;
    }

    /** model.Review (feedback on one order item). */
    static final class Review {
        String _id, cd, c;
        float r;
    }

    /** model.PriceSummary of a cart. */
    static final class Price {
        double deliveryCharges, surCharges, govtTaxes, serviceCharges, mdi, ccd, modi, mdcdi, cccb, ta;
        String cc, msg, totalMessage, deliveryChargesMessage;
    }

    /** A stock rule from catalogue.json; sent as model.StockLimit {_id, ty, qu, ad}. */
    static final class Stock {
        String _id, wh, ty;
        double qu;
        List<String> opts = new ArrayList<>();
        List<String> ad = new ArrayList<>();
    }
}
