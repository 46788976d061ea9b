package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;

import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.HomeActivity;
import com.belrinia.buyer.activities.LaunchActivity;
import com.belrinia.buyer.activities.LocationSelectionActivity;
import com.belrinia.buyer.activities.MapLocationSelectionActivity;
import com.belrinia.buyer.activities.PlaceSearchActivity;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        TestSupport.backend();
    }

    /** Starts the launcher; when it asks for the location permission (Dexter's screen) the user denies it. */
    private static LaunchActivity launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent asked = shadowOf(launch).peekNextStartedActivity();
        if (asked != null && DexterActivity.class.getName().equals(asked.getComponent().getClassName())) {
            shadowOf(launch).getNextStartedActivity();
            TestSupport.denyPermissions(Robolectric.buildActivity(DexterActivity.class, asked).setup().get());
        }
        return launch;
    }

    /** The next screen the activity opens, waiting for the app's calls. */
    private static Intent next(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        TestSupport.idleUntil(() -> next.get() != null || next.getAndSet(shadowOf(activity).getNextStartedActivity()) != null);
        return next.get();
    }

    private static String screen(Intent intent) {
        return intent == null ? "none" : intent.getComponent().getShortClassName();
    }

    @Test
    public void guestWithoutLocationIsAskedForThePlace() {
        LaunchActivity launch = launch();
        Intent search = next(launch);
        assertEquals(PlaceSearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        BuyerPrefs prefs = new BuyerPrefs(launch);
        assertTrue(prefs.getAccessToken().startsWith("guest-"));
        assertEquals("Hyderabad", prefs.getServingAt());
        NotificationManager notifications = launch.getSystemService(NotificationManager.class);
        assertTrue(TestSupport.idleUntil(() -> notifications.getNotificationChannels().size() == 4));
    }

    @Test
    public void buyerWithSavedAddressesPicksOne() {
        TestSupport.signIn(RuntimeEnvironment.getApplication(), "9876543210");
        LaunchActivity launch = launch();
        assertEquals(LocationSelectionActivity.class.getName(), next(launch).getComponent().getClassName());
        assertEquals("9876543210", new BuyerPrefs(launch).getBuyerDetails().getMobile());
    }
}
