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
 * Google Play services' location is not there under Robolectric, so the location permission that the launch
 * asks for (through Dexter's DexterActivity) is answered as the user denying it; the launch then goes on
 * without a fix, as on a device, to the screen it chooses for that case.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestSupport.backend();
        String mobile = System.getProperty("mobile");   // -Dmobile=9876543210: start as that signed-in buyer
        if (mobile != null && mobile.length() > 0) {
            TestSupport.signIn(org.robolectric.RuntimeEnvironment.getApplication(), mobile);
        }
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        for (int i = 0; i < 10; i++) {
            TestSupport.idleUntil(() -> false, 3000);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                System.out.println("== asks the system for " + next.getAction() + " " + next.getData());
                break;
            }
            if (next.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                System.out.println("== asks for the location permission: denied");
                TestSupport.denyPermissions(startFrom(next));
                continue;
            }
            System.out.println("== opens " + next.getComponent().getClassName());
            activity = startFrom(next);
        }
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        System.out.println(TestSupport.screenText(activity));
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
