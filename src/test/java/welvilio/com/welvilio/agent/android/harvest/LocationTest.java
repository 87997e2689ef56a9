/*
 * Checks that location collection follows the fine-location permission and the agent's lifetime,
 * using Robolectric's LocationManager and content-resolver shadows plus a geocoder shadow that
 * counts lookups. Without the permission, no network or passive listener and no GPS-setting
 * observer are registered; with it, one of each. A simulated network fix then shows up as latitude
 * and longitude in the device state of the next config request, with the GPS flag set after the
 * setting change. Passive fixes reach the geocoder at 500 m accuracy but not at 1000 m, and exit
 * unregisters everything again.
 */
package welvilio.com.welvilio.agent.android.harvest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.protobuf.UnknownFieldSet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import standin.StandInServer;
import welvilio.com.welvilio.agent.android.AgentRig;

/** Job 6: location, when the config enables it and fine location is granted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.CountingGeocoder.class)
public class LocationTest {
    /** The device's geocoder: counts lookups, finds nothing. */
    @Implements(Geocoder.class)
    public static class CountingGeocoder {
        /**
         * Static and never reset, so the test compares against the count taken just before each
         * delivery rather than against zero.
         */
        static int lookups;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            lookups++;
            return new ArrayList<Address>();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
    /**
     * The agent's observer is registered on this URI, and the test notifies the same URI after
     * switching GPS on.
     */
    private final Uri gpsSetting = Settings.Secure.getUriFor("location_providers_allowed");
    private AgentRig rig;

    @After
    public void tearDown() {
        rig.down();
    }

    @Test
    public void locationRunsOnlyWithThePermissionFeedsTheDeviceStateAndStopsOnExit() throws Exception {
        // GPS starts off and is switched on later, before the device state is read.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // Fine location not granted: no listener, no observer.
        install();
        assertListening(0);
        // The first rig is taken down here; tearDown releases the second.
        rig.down();

        // The package manager shadow reads requested permissions and their flags from this package
        // info, so the next install sees fine location as granted.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        install();
        assertListening(1);

        // GPS switched on in the settings; a network fix gives latitude and longitude.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The change is announced on the watched URI so the registered observer runs and rereads
        // the provider state.
        app.getContentResolver().notifyChange(gpsSetting, null);
        deliver(LocationManager.NETWORK_PROVIDER, 1000);
        // Counted so that get(configs) below is the first config request sent after message 2.
        final int configs = rig.server.requests("config").size();
        rig.agent.getWorkerHandler().sendEmptyMessage(2);
        AgentRig.await(20000, new Callable<Boolean>() {
            public Boolean call() {
                return rig.server.requests("config").size() > configs;
            }
        });
        // Field 2 of the request, then field 2 inside it, holds the device state; its fields 4 and
        // 5 are fixed64 doubles, decoded with longBitsToDouble.
        UnknownFieldSet state = StandInServer.message(StandInServer.message(rig.server.requests("config").get(configs), 2), 2);
        assertEquals(48.137, Double.longBitsToDouble(state.getField(4).getFixed64List().get(0)), 1e-9);
        assertEquals(11.575, Double.longBitsToDouble(state.getField(5).getFixed64List().get(0)), 1e-9);
        assertEquals(Long.valueOf(1), StandInServer.varint(state, 9)); // isGpsOpen

        // Passive fixes are looked up only when accurate to 500 m.
        int lookups = CountingGeocoder.lookups;
        // An accuracy of 1000 m is coarser than 500 m, so the lookup count must not move.
        deliver(LocationManager.PASSIVE_PROVIDER, 1000);
        assertEquals(lookups, CountingGeocoder.lookups);
        deliver(LocationManager.PASSIVE_PROVIDER, 500);
        assertEquals(lookups + 1, CountingGeocoder.lookups);

        rig.agent.exitAgent();
        // After exit, both listener lists and the observer list are back to zero.
        assertListening(0);
    }

    private void install() throws Exception {
        // A new rig each time, since the test installs twice.
        rig = new AgentRig();
        rig.locationEnabled = true;
        rig.server.start();
        rig.install();
        rig.awaitConfig();
        // awaitConfig can return after the first request, so this waits for both, and counts taken
        // later start after them.
        AgentRig.await(20000, new Callable<Boolean>() { // both start-up config requests (config thread, first launch)
            public Boolean call() {
                return rig.server.requests("config").size() >= 2;
            }
        });
    }

    private void assertListening(int count) {
        assertEquals(count, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertEquals(count, locations.getLocationUpdateListeners(LocationManager.PASSIVE_PROVIDER).size());
        // GPS-setting observers are counted through the content-resolver shadow for the same URI.
        assertEquals(count, shadowOf(app.getContentResolver()).getContentObservers(gpsSetting).size());
    }

    /** A fix, a little later than the one before (the passive listener takes one a second). */
    private void deliver(String provider, float accuracy) {
        // Advancing the main looper two seconds keeps each fix more than a second after the last
        // one for the passive listener. The idle() call afterwards runs the queued callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(provider);
        location.setLatitude(48.137);
        location.setLongitude(11.575);
        location.setAccuracy(accuracy);
        // Both wall-clock and elapsed-realtime stamps are set, so the fix carries current values
        // on both clocks.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
