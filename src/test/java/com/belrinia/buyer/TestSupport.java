/*
 * Shared helpers for Robolectric runs of the buyer app. They start and reset the backend
 * replacement, sign a buyer in, drive the paused main looper until a condition holds, read the
 * visible texts of screens and dialogs, tap dialog views by their text, answer permission requests
 * and call the replacement over HTTP. Waits poll against a real-time deadline and idle the looper
 * between checks. Text reads and lookups walk only visible views, depth first, so hidden text
 * never counts or matches.
 */
package com.belrinia.buyer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrinia.buyer.activities.LaunchActivity;
import com.belrinia.stubs.BackendServer;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import java.util.function.BooleanSupplier;

/** Starts the backend replacement and lets Retrofit's replies reach the paused main looper. */
public final class TestSupport {

    /**
     * This must equal the port in the app's base URL; changing one without the other makes every
     * app call fail to connect.
     */
    public static final int PORT = 8089; // the port in res/values/strings.xml (belrinia_base_url)

    /**
     * Fine and coarse location together: deviceAt grants both, and launchAt revokes both until the
     * user's answer.
     */
    static final String[] LOCATION = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};

    private TestSupport() {
    }

    public static BackendServer backend() {
        // reset follows start, so each run begins from the replacement's reset state whatever
        // earlier runs left behind.
        BackendServer server = BackendServer.start(PORT);
        BackendServer.reset();
        forgetEarlierSnackbar();
        return server;
    }

    /**
     * A new app shows no snackbar, but Robolectric keeps material's SnackbarManager from the tests before, and a
     * snackbar queued behind one of theirs is held only weakly (a garbage collection drops it): forget theirs.
     */
    private static void forgetEarlierSnackbar() {
        try {
            Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            java.lang.reflect.Method instance = manager.getDeclaredMethod("getInstance");
            java.lang.reflect.Field current = manager.getDeclaredField("currentSnackbar");
            // setAccessible lets the non-public getInstance and currentSnackbar be used; if either
            // member is missing, the run fails as an IllegalStateException.
            instance.setAccessible(true);
            current.setAccessible(true);
            // invoke(null) calls the static getInstance, and clearing currentSnackbar makes the
            // manager treat nothing as shown, so the next show is not queued behind it.
            current.set(instance.invoke(null), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Leaves the buyer signed in as RegisterWithMobileActivity does: the backend's token for the mobile,
     * the buyer from GET /buyer/connect, then BuyerPrefs.saveLogin(token, buyer) (sessionFlag, access_token,
     * buyer_id, mobile, email, name, buyer_details). Returns the token.
     */
    public static String signIn(android.content.Context context, String mobile) {
        // The token is URL-encoded in the query below, so characters such as + or / arrive intact.
        String token = BackendServer.signIn(mobile);
        try {
            java.net.URL url = new java.net.URL("http://localhost:" + PORT + "/buyer/connect?accessToken="
                    + java.net.URLEncoder.encode(token, "UTF-8"));
            try (java.io.Reader in = new java.io.InputStreamReader(url.openStream(), "UTF-8")) {
                com.belrinia.buyer.api.model.SignInResponse reply = new com.google.gson.Gson()
                        .fromJson(in, com.belrinia.buyer.api.model.SignInResponse.class);
                new com.belrinia.buyer.storage.BuyerPrefs(context).saveLogin(token, reply.getBuyerDetails());
            }
        } catch (java.io.IOException e) {
            // Any I/O failure, such as no server or a broken reply stream, aborts the caller's
            // run.
            throw new IllegalStateException(e);
        }
        return token;
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        return idleUntil(condition, 10000);
    }

    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        // The deadline is real time, not the paused looper's clock, so a 3000 ms wait lasts about
        // 3 s however little app time passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idle runs only tasks already due and does not move the clock forward, so delayed
            // posts keep waiting.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so even one already true costs one idle;
            // the method returns as soon as it holds.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms pause gives background threads time to post their replies before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait gives up with false.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** As idleUntil, moving the paused clock on 200 ms a step: Picasso hands its loaded images on in batches every 200 ms. */
    public static boolean picturesUntil(BooleanSupplier condition) {
        return idleUntil(() -> {
            // Each poll moves the looper's clock 200 ms forward and runs what becomes due, so
            // delayed posts do fire.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** On a device the manifest's PicassoProvider gives Picasso its context; Robolectric creates no providers. */
    public static void picassoProvider() {
        // The authority is the app id followed by .com.squareup.picasso, as Picasso's manifest
        // entry forms it.
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.belrinia.buyer.com.squareup.picasso");
    }

    /** The texts of the shown views of an activity, one a line. */
    public static String screenText(Activity activity) {
        // Starting from the decor view includes the toolbar texts as well as the content.
        return textOf(activity.getWindow().getDecorView());
    }

    /** The texts of the shown views under a view, one a line. */
    public static String textOf(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** Runs the main looper until the activity shows the text; false after 10 s. */
    public static boolean shows(Activity activity, String text) {
        // This is a substring match, so "Pay" also matches "Payment".
        return idleUntil(() -> screenText(activity).contains(text));
    }

    /** Starts, as Robolectric does, the activity that from started last; asserts it is one of type. */
    public static <T extends Activity> T startFrom(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so calling again for the same start finds
        // nothing.
        org.junit.Assert.assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        return start(type, next);
    }

    /** Starts, as Robolectric does, the activity that the intent opens; asserts it is one of type. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The class name is checked first, so a wrong screen fails the assertion before any
        // activity is built from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen the activity opens, waiting for the app's calls; asserts it opens one within 10 s. */
    public static Intent next(Activity activity) {
        org.junit.Assert.assertTrue("nothing started from " + activity.getClass().getSimpleName(),
                idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Where the platform's GPS provider has put the device (read by the app's LocationFetcher and LocationService),
     * with the location permission allowed.
     */
    public static void deviceAt(double lat, double lng) {
        // Both permissions are granted directly, with no request screen shown.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // simulateLocation sets the GPS provider's last known location and notifies any registered
        // listeners.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
    }

    /**
     * Starts the launcher with the device at lat,lng; on Dexter's screen the user allows the location permission.
     * Without Google Play services the launch takes the platform's fix, looks up its address (the backend's Google
     * geocode) and the bootstrap, and asks the user to confirm the address.
     */
    public static LaunchActivity launchAt(double lat, double lng) {
        deviceAt(lat, lng);
        // Revoked right after deviceAt granted them, so the app starts without the permission and
        // must ask; the fix stays in place.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).denyPermissions(LOCATION);   // not allowed until the user does below
        LaunchActivity launch = org.robolectric.Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Dexter's request screen is taken from the launch's started intents and answered with a
        // grant.
        grantPermissions(startFrom(launch, com.karumi.dexter.DexterActivity.class));
        // The dialog's text is the failure message, so a failed wait shows what the dialog
        // actually said.
        org.junit.Assert.assertTrue(dialogText(), idleUntil(() -> dialogText().contains("Confirm your location")));
        return launch;
    }

    private static void collect(View view, StringBuilder out) {
        // Only VISIBLE counts; INVISIBLE and GONE views are skipped together with their whole
        // subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Text is trimmed and blank texts are dropped: "  Total \n" adds the line "Total", and
            // "   " adds nothing.
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text.toString().trim()).append('\n');
            }
        }
        // Buttons are TextViews too, so their labels are collected, and children are visited in
        // index order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The newest dialog that still shows, else null. */
    public static android.app.Dialog latestDialog() {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        // Walks from the end, newest first; dismissed dialogs stay in the list, hence the
        // isShowing check.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The texts of the newest dialog that still shows, else "". */
    public static String dialogText() {
        android.app.Dialog dialog = latestDialog();
        return dialog == null ? "" : textOf(dialog.getWindow().getDecorView());
    }

    /** Taps the view of the newest showing dialog that shows label as a text (a button, a dialog's list row). */
    public static void tapInDialog(String label) {
        View view = inDialog(label);
        if (view == null) {
            throw new AssertionError("no \"" + label + "\" in the dialog:\n" + dialogText());
        }
        // performClick runs the listener at once; any work it posts waits for the next idle.
        view.performClick();
    }

    /**
     * The shown view whose text is label in the newest showing dialog that has one, or its nearest parent that
     * takes clicks (a row around its text); null when no showing dialog shows such a text.
     */
    public static View inDialog(String label) {
        return inDialog(label, false);
    }

    /** As inDialog, for the first shown view whose text starts with prefix (a row that shows more under a name). */
    public static View inDialogStartingWith(String prefix) {
        return inDialog(prefix, true);
    }

    private static View inDialog(String text, boolean prefix) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        View view = null;
        // Searches the newest dialog first and stops at the first one containing the text, so an
        // older dialog is searched only when the newer ones lack it.
        for (int i = shown.size() - 1; i >= 0 && view == null; i--) {
            view = shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), text, prefix) : null;
        }
        if (view == null) {
            return null;
        }
        View target = view;
        // Climbs to the first ancestor with a click listener and stops at the root, whose parent
        // is not a View.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        // When no ancestor takes clicks, the text view itself is returned.
        return target.hasOnClickListeners() ? target : view;
    }

    /** The first shown view under root (depth first) whose text starts with prefix, else null. */
    public static View viewStartingWith(View root, String prefix) {
        return find(root, prefix, true);
    }

    private static View find(View view, String text, boolean prefix) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            // The text is trimmed before comparing, so "  OK " matches "OK".
            String shown = ((TextView) view).getText().toString().trim();
            // Exact mode needs the whole trimmed text to match, while prefix mode takes the first
            // match; for example, prefix "Home" matches "Home (2 addresses)".
            if (prefix ? shown.startsWith(text) : shown.equals(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Answers the activity's last permission request as a user who denies it (the system may ask again), and
     * takes the system's permission screen off the started-activity queue.
     */
    public static void denyPermissions(Activity activity) {
        Intent asked = shadowOf(activity).peekNextStartedActivity();
        // A permission request shows up as a started system screen; removing it keeps later
        // getNextStartedActivity calls from returning it as a screen to open.
        if (asked != null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Marking the rationale as showable tells the app the user declined without choosing
            // never ask again.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(request.requestedPermissions[i], true);
            results[i] = android.content.pm.PackageManager.PERMISSION_DENIED;
        }
        // The activity's callback is called directly, as the system would after the user answers.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Answers the activity's last permission request as a user who allows it: the system then holds them. */
    public static void grantPermissions(Activity activity) {
        Intent asked = shadowOf(activity).peekNextStartedActivity();
        if (asked != null && android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            shadowOf(activity).getNextStartedActivity();
        }
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting on the application first means a later checkSelfPermission agrees with the
        // callback.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];   // all PERMISSION_GRANTED (0)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** A call to the backend replacement as the buyer with that access token; the reply's body (asserts 200). */
    public static String http(String token, String method, String path, JsonObject body) {
        return http(token, method, path, body, 200);
    }

    /** As http, for a reply of that status; the body of a 200 reply, else "". */
    public static String http(String token, String method, String path, JsonObject body, int status) {
        try {
            // path must not already contain a query, since ?accessToken= is appended, and the
            // token goes in without encoding.
            HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + PORT + path + "?accessToken=" + token).openConnection();
            http.setRequestMethod(method);
            // A null body sends no content and no Content-Type, as for a GET.
            if (body != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not gone yet; the path serves as the
            // assertion message.
            assertEquals(path, status, http.getResponseCode());
            // Bodies of other statuses are never read, since getInputStream throws for error
            // statuses.
            if (status != 200) {
                return "";
            }
            // The \A delimiter makes next return the whole stream as one token; an empty body
            // makes next throw NoSuchElementException.
            try (InputStream in = http.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return scanner.next();
            }
        } catch (java.io.IOException e) {
            // I/O failures surface as AssertionError and fail the run.
            throw new AssertionError(e);
        }
    }

}
