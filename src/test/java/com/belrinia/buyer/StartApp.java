/*
 * Drives the launcher as a scripted walk. It first prepares the backend, an optional signed-in
 * buyer and an optional device location from system properties, then starts LaunchActivity. Each
 * loop step idles the looper and handles what the current screen started: it answers permission
 * screens, makes at most one dialog tap, and turns an ordinary screen start into the new current
 * activity. Every decision is printed, and at the end so are the reached screen's texts and any
 * open dialog.
 */
package com.belrinia.buyer;

import android.app.Activity;
import android.content.Intent;

import com.belrinia.buyer.activities.LaunchActivity;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start, as its host runs it: Robolectric creates BelriniaApplication and launches the manifest's
 * launcher activity against the backend replacement, follows the screens that the launch opens, and prints
 * the texts of the screen it reaches. Run by the README's start command, not by the test suite.
 * The location permission that the launch asks for (through Dexter's DexterActivity) is answered as the user
 * denying it; the launch then goes on without a fix, as on a device, to the screen it chooses for that case.
 * With -Dplace=17.4326,78.4071 (lat,lng) the platform's GPS provider has put the device there and the user allows
 * the permission; without Google Play services the launch takes the platform's fix. -Dtap=DONE (or CHANGE, YES...)
 * taps that button of the dialog the launch then shows and goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // This must run before the activity starts; it also resets the replacement and clears any
        // leftover snackbar.
        TestSupport.backend();
        // The provider is registered before any screen loads images.
        TestSupport.picassoProvider();
        String mobile = System.getProperty("mobile");   // -Dmobile=9876543210: start as that signed-in buyer
        if (mobile != null && mobile.length() > 0) {
            // The login is saved in the preferences before LaunchActivity starts.
            TestSupport.signIn(org.robolectric.RuntimeEnvironment.getApplication(), mobile);
        }
        String place = System.getProperty("place");
        if (place != null && place.length() > 0) {
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            // place is split on the comma as lat,lng. For example, 17.4326,78.4071 gives lat
            // 17.4326 and lng 78.4071. A value without a comma throws
            // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
            fix.setLatitude(Double.parseDouble(place.split(",")[0].trim()));
            fix.setLongitude(Double.parseDouble(place.split(",")[1].trim()));
            // This only puts the fix in place; the permission is granted later, when the Dexter
            // request comes.
            Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()
                    .getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
        }
        String tap = System.getProperty("tap");
        // setup takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // At most ten steps, so a loop of screens or dialogs still ends.
        for (int i = 0; i < 10; i++) {
            // The condition is always false, so this simply runs the main looper for 3 s of real
            // time and lets replies and posted work land.
            TestSupport.idleUntil(() -> false, 3000);
            // Taking the intent removes it from the queue, so each start is handled only once.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            // The tap is used only when nothing was started and a dialog shows; clearing tap makes
            // it a one-time action.
            if (next == null && tap != null && tap.length() > 0 && TestSupport.dialogText().length() > 0) {
                System.out.println("== dialog:\n" + TestSupport.dialogText() + "== taps " + tap);
                TestSupport.tapInDialog(tap);
                tap = null;
                continue;
            }
            if (next == null) {
                break;
            }
            // An intent without a component is an implicit request to the system, which is not
            // opened here, so the walk stops.
            if (next.getComponent() == null) {
                System.out.println("== asks the system for " + next.getAction() + " " + next.getData());
                break;
            }
            // This order matters: the broader denied branch below must come after the allowed
            // case.
            if (next.getComponent().getClassName().equals(DexterActivity.class.getName()) && place != null && place.length() > 0) {
                System.out.println("== asks for the location permission: allowed; the device is at " + place);
                // DexterActivity is built and answered but not kept as the current activity, so
                // the next step again reads starts from the launching screen.
                TestSupport.grantPermissions(startFrom(next));
                continue;
            }
            if (next.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                System.out.println("== asks for the location permission: denied");
                TestSupport.denyPermissions(startFrom(next));
                continue;
            }
            System.out.println("== opens " + next.getComponent().getClassName());
            // Later steps read started intents from this activity only; starts still queued on the
            // previous one are ignored.
            activity = startFrom(next);
        }
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        System.out.println(TestSupport.screenText(activity));
        if (TestSupport.dialogText().length() > 0) {
            System.out.println("== dialog:\n" + TestSupport.dialogText());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity startFrom(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
