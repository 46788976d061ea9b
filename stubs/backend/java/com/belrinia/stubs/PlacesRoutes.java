/* Part of the backend replacement in stubs/backend (see BackendServer): it stands in for the app's server here. */
package com.belrinia.stubs;

import com.belrinia.stubs.BackendServer.ApiError;
import com.belrinia.stubs.BackendServer.Req;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;
import java.util.stream.Collectors;

import static com.belrinia.stubs.BackendServer.map;
import static com.belrinia.stubs.State.blank;
import static com.belrinia.stubs.State.num;
import static com.belrinia.stubs.State.str;

/**
 * The outside place services over the gazetteer (data/gazetteer.json), in the JSON shapes of the
 * real APIs as far as the app reads them: Google geocoding (latlng= reverse, address= forward),
 * HERE geocoder 6.2 (searchtext=) and HERE places autosuggest (q=, at=, addressFilter=).
 * Text matches when every word of the query is found in the place's address; latlng/at sort by
 * distance.
 */
final class PlacesRoutes {

    /** Reverse geocoding finds nothing farther than this. */
    private static final double REVERSE_RADIUS_KM = 30;

    static void register(BackendServer s) {
        s.get("/maps/api/geocode/json", PlacesRoutes::googleGeocode);
        s.get("/here/geocoder/6.2/geocode.json", PlacesRoutes::hereGeocode);
        s.get("/here/places/places/v1/autosuggest", PlacesRoutes::hereAutosuggest);
    }

    // ------------------------------------------------------------------ Google

    static Object googleGeocode(Req r) {
        // Any non-blank key is accepted here, unlike Google, which also answers REQUEST_DENIED for
        // a key it does not recognise.
        if (blank(r.q("key"))) {
            return map("status", "REQUEST_DENIED", "error_message", "You must use an API key", "results", new ArrayList<>());
        }
        List<JsonObject> found;
        if (r.q("latlng") != null) {
            double[] at = State.loc(r.q("latlng"));
            if (at == null) {
                return map("status", "INVALID_REQUEST", "error_message", "Invalid latlng", "results", new ArrayList<>());
            }
            // Reverse lookup gives at most the three nearest gazetteer places within
            // REVERSE_RADIUS_KM, whereas Google returns results of several granularities (street,
            // locality, country and so on) for the same point.
            found = nearest(r.st, at[0], at[1]).stream().limit(3).collect(Collectors.toList());
        } else if (r.q("address") != null) {
            found = matching(r.st, r.q("address"));
        } else {
            return map("status", "INVALID_REQUEST", "error_message", "latlng or address is required", "results", new ArrayList<>());
        }
        List<Object> results = new ArrayList<>();
        for (JsonObject place : found) {
            // Each result has only formatted_address, geometry.location and address_components,
            // without the place_id, types and viewport that Google's results carry.
            results.add(map("formatted_address", googleAddress(r.st, place),
                    "geometry", map("location", map("lat", num(place, "lat", 0), "lng", num(place, "lng", 0))),
                    "address_components", components(r.st, place)));
        }
        return map("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static List<Object> components(State st, JsonObject place) {
        List<Object> list = new ArrayList<>();
        if (!"sublocality".equals(str(place, "kind"))) {
            list.add(component(str(place, "name"), str(place, "kind")));
        }
        list.add(component(str(place, "street"), "route"));
        if (!str(place, "area", "").equals(str(place, "suburb"))) {
            list.add(component(str(place, "area"), "sublocality_level_2", "sublocality", "political"));
        }
        list.add(component(str(place, "suburb"), "sublocality_level_1", "sublocality", "political"));
        list.add(component(str(st.gazetteer, "city"), "locality", "political"));
        list.add(component(str(st.gazetteer, "state"), "administrative_area_level_1", "political"));
        list.add(component(str(st.gazetteer, "country"), "country", "political"));
        list.add(component(str(place, "pin"), "postal_code"));
        list.removeIf(c -> c == null);
        return list;
    }

    private static Object component(String name, String... types) {
        return blank(name) ? null : map("long_name", name, "types", types);
    }

    private static String googleAddress(State st, JsonObject place) {
        return join(local(place), str(st.gazetteer, "city"), str(st.gazetteer, "state") + " " + str(place, "pin"), str(st.gazetteer, "country"));
    }

    // ------------------------------------------------------------------ HERE

    /** Response.View[0].Result[] with Location.DisplayPosition and Location.Address.Label. */
    static Object hereGeocode(Req r) {
        // No app credentials are checked, unlike HERE's geocoder, which refuses a request without
        // them.
        if (blank(r.q("searchtext"))) {
            throw new ApiError(400, map("error", "Bad Request", "message", "searchtext is required"));
        }
        List<Object> results = new ArrayList<>();
        for (JsonObject place : matching(r.st, r.q("searchtext"))) {
            results.add(map("Location", map("DisplayPosition", map("Latitude", num(place, "lat", 0), "Longitude", num(place, "lng", 0)),
                    "Address", map("Label", hereLabel(r.st, place)))));
        }
        List<Object> view = new ArrayList<>();
        if (!results.isEmpty()) {
            view.add(map("Result", results));
        }
        return map("Response", map("View", view));
    }

    /** results[] {title, vicinity, id} in the city of the address filter, nearest to "at" first. */
    static Object hereAutosuggest(Req r) {
        if (blank(r.q("q"))) {
            throw new ApiError(400, map("error", "Bad Request", "message", "q is required"));
        }
        double[] at = r.q("at") == null ? null : State.loc(r.q("at"));
        String cityFilter = r.q("addressFilter") != null && r.q("addressFilter").startsWith("city=") ? r.q("addressFilter").substring(5) : null;
        List<JsonObject> found = matching(r.st, r.q("q"));
        if (at != null) {
            found.sort(Comparator.comparingDouble(p -> km(p, at)));
        }
        if (cityFilter != null && !cityFilter.equalsIgnoreCase(str(r.st.gazetteer, "city"))) {
            found.clear();
        }
        List<Object> results = new ArrayList<>();
        // Each suggestion carries only title, vicinity and id, without the position, href and type
        // fields that HERE's autosuggest results have.
        for (JsonObject place : found.subList(0, Math.min(10, found.size()))) {
            String title = str(place, "name");
            String vicinity = hereLabel(r.st, place).substring(title.length()).replaceFirst("^, ", "").replaceFirst(", " + str(r.st.gazetteer, "country") + "$", "");
            results.add(map("title", title, "vicinity", vicinity, "id", "here:" + str(place, "id")));
        }
        return map("results", results);
    }

    private static String hereLabel(State st, JsonObject place) {
        return join(local(place), str(st.gazetteer, "city") + " " + str(place, "pin"), str(st.gazetteer, "country"));
    }

    // ------------------------------------------------------------------ gazetteer search

    /** Name, street, area and suburb, without repeats. */
    private static String local(JsonObject place) {
        Set<String> parts = new LinkedHashSet<>();
        for (String key : new String[]{"name", "street", "area", "suburb"}) {
            if (!blank(str(place, key))) {
                parts.add(str(place, key));
            }
        }
        return String.join(", ", parts);
    }

    private static String join(String... parts) { return String.join(", ", parts); }

    private static List<JsonObject> places(State st) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.gazetteer.getAsJsonArray("places")) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static List<JsonObject> nearest(State st, double lat, double lng) {
        double[] at = {lat, lng};
        List<JsonObject> list = places(st);
        list.removeIf(p -> km(p, at) > REVERSE_RADIUS_KM);
        list.sort(Comparator.comparingDouble(p -> km(p, at)));
        return list;
    }

    /** Places whose full address holds every word of the text; the ones with the fewest other words first. */
    private static List<JsonObject> matching(State st, String text) {
        List<String> wanted = words(text);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject place : places(st)) {
            List<String> have = words(googleAddress(st, place) + " " + str(st.gazetteer, "countryCode"));
            if (!wanted.isEmpty() && wanted.stream().allMatch(w -> have.stream().anyMatch(h -> h.contains(w)))) {
                list.add(place);
            }
        }
        Map<JsonObject, Integer> size = list.stream().collect(Collectors.toMap(p -> p, p -> words(googleAddress(st, p)).size()));
        list.sort(Comparator.comparingInt(size::get));
        return list;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase().split("[^a-z0-9]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }


    private static double km(JsonObject place, double[] at) { return State.km(num(place, "lat", 0), num(place, "lng", 0), at[0], at[1]); }
}
