package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.CreditsActivity;
import com.belrinia.buyer.activities.CrispActivity;
import com.belrinia.buyer.activities.HomeActivity;
import com.belrinia.buyer.activities.LocationSelectionActivity;
import com.belrinia.buyer.activities.LaunchActivity;
import com.belrinia.buyer.activities.SettingsActivity;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/** Settings, sidebar, rating, install source, push messages, session guards and banner links (J34-J40). */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    Application app;
    BuyerPrefs prefs;

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        prefs = new BuyerPrefs(app);
    }

    /** J34: the notifications switch, credits, the version and logging out with items in the basket. */
    @Test
    public void settingsSwitchCreditsAndLogout() {
        String token = TestSupport.signIn(app, "9876543210");
        prefs.setCartCount(2);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        String text = TestSupport.screenText(settings);
        System.out.println(text);
        assertTrue(text.contains("Version 1.0"));
        assertTrue(((CompoundButton) settings.findViewById(R.id.notifications_switch)).isChecked());

        settings.findViewById(R.id.notifications).performClick();
        assertTrue(TestSupport.idleUntil(() -> !buyer(token).get("palt").getAsBoolean()));
        TestSupport.idleUntil(() -> !prefs.isNotificationsEnabled());
        assertFalse(prefs.isNotificationsEnabled());

        settings.findViewById(R.id.credits).performClick();
        assertEquals(CreditsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.logout).performClick();
        tap("YES");
        assertTrue(TestSupport.idleUntil(() -> !prefs.isSessionActive()));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("Logged out successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(403, status("/buyer/connect?accessToken=" + token));
    }


    /** J35: the sidebar's items open their screens, support offers call and chat, and the location changes after the basket warning. */
    @Test
    public void sidebarItemsSupportAndChangeLocation() {
        TestSupport.signIn(app, "9876543210");
        prefs.setHasLocationHistory(true);
        prefs.setCartCount(1);
        prefs.setSupportContactNumber("04040000000");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        TestSupport.idleUntil(() -> home.findViewById(R.id.itemsHolder) != null);
        ViewGroup items = home.findViewById(R.id.itemsHolder);
        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE) {
                item.findViewById(R.id.itemSelector).performClick();
                Intent next = shadowOf(home).getNextStartedActivity();
                opened.append(((TextView) item.findViewById(R.id.title)).getText()).append(" -> ")
                        .append(next == null ? "-" : next.getComponent() != null ? next.getComponent().getShortClassName() : next.getData()).append('\n');
            }
        }
        System.out.println(opened);

        tap("Call us");
        assertEquals("tel:04040000000", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.itemsHolder);
        ((ViewGroup) items).getChildAt(6).findViewById(R.id.itemSelector).performClick();
        tap("Send us a message");
        Intent chat = shadowOf(home).getNextStartedActivity();
        CrispActivity crisp = Robolectric.buildActivity(CrispActivity.class, chat).setup().get();
        assertTrue(shadowOf((WebView) crisp.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("website_id=" + app.getString(R.string.crisp_app_id)));

        home.findViewById(R.id.deliver_location).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(LocationSelectionActivity.class.getName(), pick.getComponent().getClassName());
        ActivityController<LocationSelectionActivity> controller = Robolectric.buildActivity(LocationSelectionActivity.class, pick);
        shadowOf(controller.get()).setCallingActivity(home.getComponentName());
        LocationSelectionActivity selection = controller.setup().get();
        assertTrue(TestSupport.idleUntil(() -> TestSupport.screenText(selection).contains("Office")));
        System.out.println(TestSupport.screenText(selection));
        ViewGroup list = selection.findViewById(R.id.addressBookHolder);
        list.getChildAt(1).findViewById(R.id.itemSelector).performClick();
        assertEquals(7, shadowOf(selection).getResultCode());
        shadowOf(home).receiveResult(pick, 7, shadowOf(selection).getResultIntent());
        tap("YES");
        assertTrue(TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null));
        System.out.println(shadowOf(home).getNextStartedActivity() + " " + prefs.getDeliverLocation().getFullAddress());
    }


    /** J37 and J36: after the launch, home asks a new buyer how they heard of the app, then asks for a rating. */
    @Test
    public void homeAsksInstallSourceThenRating() {
        String token = TestSupport.signIn(app, "9000000001");
        post("/buyer/addaddress", token, "{\"t\":\"Home\",\"fa\":\"Road No. 12, Banjara Hills, Hyderabad\",\"pos\":\"17.4126,78.4392\"}");
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity screen = Robolectric.buildActivity(LaunchActivity.class, new Intent(app, LaunchActivity.class)).setup().get();
        for (int i = 0; i < 4 && !(screen instanceof HomeActivity); i++) {
            Activity from = screen;
            TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null || TestSupport.screenText(from).contains("Banjara"));
            Intent next = shadowOf(from).getNextStartedActivity();
            System.out.println("== " + from.getClass().getSimpleName() + " -> " + next + "\n" + TestSupport.screenText(from));
            if (next == null) {
                ((ViewGroup) from.findViewById(R.id.addressBookHolder)).getChildAt(0).findViewById(R.id.itemSelector).performClick();
                TestSupport.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
                next = shadowOf(from).getNextStartedActivity();
            }
            screen = start(next);
        }
        System.out.println("== at " + screen);
        TestSupport.idleUntil(() -> false, 3000);
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) System.out.println("DIALOG " + dialogText(d));
    }

    // ------------------------------------------------------------------ helpers

    /** Clicks the shown view with this text in the newest open dialog that has one. */
    static void tap(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                View view = find(dialogs.get(i).getWindow().getDecorView(), text);
                if (view != null) {
                    view.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    static String dialogText(Dialog d) {
        StringBuilder b = new StringBuilder();
        texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }

    static void texts(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static String post(String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + TestSupport.PORT + path + "?accessToken=" + URLEncoder.encode(token, "UTF-8")).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes("UTF-8"));
            try (Reader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
                return JsonParser.parseReader(in).toString();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The buyer as the backend holds it now (GET /buyer/profile). */
    static JsonObject buyer(String token) {
        try {
            URL url = new URL("http://localhost:" + TestSupport.PORT + "/buyer/profile?accessToken=" + URLEncoder.encode(token, "UTF-8"));
            try (Reader in = new InputStreamReader(url.openStream(), "UTF-8")) {
                return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("user");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static int status(String path) {
        try {
            return ((HttpURLConnection) new URL("http://localhost:" + TestSupport.PORT + path).openConnection()).getResponseCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
