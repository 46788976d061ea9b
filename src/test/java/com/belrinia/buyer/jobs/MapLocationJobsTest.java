package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.HomeActivity;
import com.belrinia.buyer.activities.LaunchActivity;
import com.belrinia.buyer.activities.MapLocationSelectionActivity;
import com.belrinia.buyer.activities.PlaceSearchActivity;
import com.belrinia.buyer.storage.BuyerPrefs;
import com.karumi.dexter.DexterActivity;
import com.privaza.common.p.AddressRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 11: the delivery place picked on MapLocationSelectionActivity, from the launch and from the sidebar. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationJobsTest {

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** The screen the activity opens next, once the app's calls have answered. */
    private static Intent next(Activity activity) {
        assertTrue(TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Where the platform's GPS provider has put the device. */
    private static void deviceAt(double lat, double lng) {
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(locations).simulateLocation(fix);
    }

    @Test
    public void detectedPlaceIsChangedOnTheMapThenHome() {
        deviceAt(17.4486, 78.381);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        TestSupport.grantPermissions(start(DexterActivity.class, shadowOf(launch).getNextStartedActivity()));
        assertTrue(TestSupport.idleUntil(() -> TestSupport.dialogText().contains("Cyber Pearl Towers")));
        TestSupport.tapInDialog("CHANGE");

        Intent change = next(launch);
        assertTrue(change.getStringExtra("current_location_details").contains("Cyber Pearl Towers"));
        MapLocationSelectionActivity map = start(MapLocationSelectionActivity.class, change);
        assertTrue(TestSupport.screenText(map).contains("Cyber Pearl Towers"));
        map.findViewById(R.id.selectLocation).performClick();
        start(HomeActivity.class, next(map));
        assertTrue(new BuyerPrefs(map).getDeliverLocation().getFullAddress().contains("Cyber Pearl Towers"));
    }

    @Test
    public void sidebarChangesLocationOnTheMap() {
        deviceAt(17.4126, 78.4392);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BuyerPrefs prefs = new BuyerPrefs(RuntimeEnvironment.getApplication());
        prefs.setDeliverLocation(new AddressRecord("17.4126,78.4392", "Lumbini Heights", "Road No. 12", "",
                "Banjara Hills", "Telangana", "India", "500034"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        home.findViewById(R.id.deliver_location).performClick();
        Intent pick = next(home);
        MapLocationSelectionActivity map = start(MapLocationSelectionActivity.class, pick);
        assertTrue(TestSupport.screenText(map).contains("Lumbini Heights"));

        map.findViewById(R.id.searchLocation).performClick();
        Intent searchIntent = next(map);
        PlaceSearchActivity search = start(PlaceSearchActivity.class, searchIntent);
        ((EditText) search.findViewById(R.id.searchLocation)).setText("Sagar Residency");
        RecyclerView places = search.findViewById(R.id.searchPlacesHolder);
        assertTrue(TestSupport.idleUntil(() -> places.findViewHolderForAdapterPosition(0) != null));
        places.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_button).performClick();
        assertTrue(TestSupport.idleUntil(search::isFinishing));
        shadowOf(map).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(TestSupport.screenText(map).contains("Sagar Residency"));

        map.findViewById(R.id.selectLocation).performClick();
        assertTrue(TestSupport.idleUntil(map::isFinishing));
        assertEquals(7, shadowOf(map).getResultCode());
        shadowOf(home).receiveResult(pick, 7, shadowOf(map).getResultIntent());
        start(HomeActivity.class, next(home));
        assertTrue(prefs.getDeliverLocation().getFullAddress().contains("Sagar Residency"));
    }
}
