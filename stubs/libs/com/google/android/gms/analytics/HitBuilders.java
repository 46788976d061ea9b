/*
 * STAND-IN for Google Analytics v4's HitBuilders (com.google.android.gms.analytics.HitBuilders),
 * whose library no registry here serves. Not the vendor's code: the builders put what they are
 * given into a map of Measurement Protocol parameters, which Tracker.send keeps and logs.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builders collect Measurement Protocol parameters in a map, and build() copies that map, adds
 * each product under a 1-based prefix ("&pr1", "&pr2") and adds the product action's fields, so
 * later setter calls leave a built hit unchanged.
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {

        final Map<String, String> params = new HashMap<>();
        final List<Product> products = new ArrayList<>();
        ProductAction productAction;

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            if (product != null) {
                products.add(product);
            }
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            this.productAction = action;
            return (T) this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(params);
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).toParams("&pr" + (i + 1)));
            }
            if (productAction != null) {
                hit.putAll(productAction.toParams());
            }
            return hit;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            params.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("&el", label);
            return this;
        }

        public EventBuilder setNonInteraction(boolean nonInteraction) {
            params.put("&ni", nonInteraction ? "1" : "0");
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }
    }
}
