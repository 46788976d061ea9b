/*
 * Tests for choosing the delivery place on the map screen, run under Robolectric against the
 * stubbed backend that each test starts first. One route begins at launch with a detected
 * position. The other begins from the home screen's deliver-location control and goes through
 * place search. In both, every screen is built or started by hand from the intent the previous
 * screen sent, and results are handed back with receiveResult. The place finally chosen must end
 * up as the delivery location kept in BuyerPrefs.
 */
package com.belrinia.buyer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.buyer.R;
import com.belrinia.buyer.TestSupport;
import com.belrinia.buyer.activities.HomeActivity;
import com.belrinia.buyer.activities.LaunchActivity;
import com.belrinia.buyer.activities.MapLocationSelectionActivity;
import com.belrinia.buyer.activities.PlaceSearchActivity;
import com.belrinia.buyer.storage.BuyerPrefs;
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
        // Runs before each test, so every test talks to a freshly prepared stub backend.
        TestSupport.backend();
    }

    @Test
    public void detectedPlaceIsChangedOnTheMapThenHome() {
        // The launch screen is started with the device at these coordinates. Its dialog must name
        // the place the backend resolves them to.
        LaunchActivity launch = TestSupport.launchAt(17.4486, 78.381);
        assertTrue(TestSupport.dialogText().contains("Cyber Pearl Towers"));
        // Choosing CHANGE instead of accepting the detected place is what sends the buyer to the
        // map.
        TestSupport.tapInDialog("CHANGE");

        Intent change = TestSupport.next(launch);
        // The map intent carries the detected place as the current_location_details extra, and the
        // map screen shows it.
        assertTrue(change.getStringExtra("current_location_details").contains("Cyber Pearl Towers"));
        MapLocationSelectionActivity map = TestSupport.start(MapLocationSelectionActivity.class, change);
        assertTrue(TestSupport.screenText(map).contains("Cyber Pearl Towers"));
        // Confirming on the map without moving keeps the detected place.
        map.findViewById(R.id.selectLocation).performClick();
        // The map's next intent opens home. The stored delivery location is checked only after
        // home has started.
        TestSupport.start(HomeActivity.class, TestSupport.next(map));
        assertTrue(new BuyerPrefs(map).getDeliverLocation().getFullAddress().contains("Cyber Pearl Towers"));
    }

    @Test
    public void sidebarChangesLocationOnTheMap() {
        // The device position is set and a delivery location is already stored, so the map opened
        // from home starts from that saved place and not a fresh detection.
        TestSupport.deviceAt(17.4126, 78.4392);
        BuyerPrefs prefs = new BuyerPrefs(RuntimeEnvironment.getApplication());
        prefs.setDeliverLocation(new AddressRecord("17.4126,78.4392", "Lumbini Heights", "Road No. 12", "",
                "Banjara Hills", "Telangana", "India", "500034"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // The home screen's deliver-location control sends its own intent to the map. That intent
        // is kept, because the map's result is later delivered against it.
        home.findViewById(R.id.deliver_location).performClick();
        Intent pick = TestSupport.next(home);
        MapLocationSelectionActivity map = TestSupport.start(MapLocationSelectionActivity.class, pick);
        assertTrue(TestSupport.screenText(map).contains("Lumbini Heights"));

        // The map's searchLocation control opens place search. On the search screen the same id is
        // the EditText the query is typed into.
        map.findViewById(R.id.searchLocation).performClick();
        Intent searchIntent = TestSupport.next(map);
        PlaceSearchActivity search = TestSupport.start(PlaceSearchActivity.class, searchIntent);
        ((EditText) search.findViewById(R.id.searchLocation)).setText("Sagar Residency");
        RecyclerView places = search.findViewById(R.id.searchPlacesHolder);
        // Search results arrive asynchronously, so the test waits until the first row is bound
        // before tapping its action button.
        assertTrue(TestSupport.idleUntil(() -> places.findViewHolderForAdapterPosition(0) != null));
        places.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_button).performClick();
        // Picking a result must finish the search screen.
        assertTrue(TestSupport.idleUntil(search::isFinishing));
        // Its result code and intent are handed to the map by hand, since the two screens are
        // built separately and Robolectric does not route the result.
        shadowOf(map).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(TestSupport.screenText(map).contains("Sagar Residency"));

        map.findViewById(R.id.selectLocation).performClick();
        assertTrue(TestSupport.idleUntil(map::isFinishing));
        // The map must finish with result code 7, and home receives that same code against the
        // intent that opened the map.
        assertEquals(7, shadowOf(map).getResultCode());
        shadowOf(home).receiveResult(pick, 7, shadowOf(map).getResultIntent());
        // Home reacts by starting another HomeActivity, which the test starts. The searched place
        // must now be the stored delivery location.
        TestSupport.start(HomeActivity.class, TestSupport.next(home));
        assertTrue(prefs.getDeliverLocation().getFullAddress().contains("Sagar Residency"));
    }
}
