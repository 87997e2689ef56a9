/*
 * Copies network location fixes into a DeviceStateHarvester's coordinate fields and unregisters
 * itself when the network provider is turned off.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {

    private DeviceStateHarvester harvester;

    LocationUpdateListener(DeviceStateHarvester harvester) {
        this.harvester = harvester;
    }

    /**
     * Each fix overwrites both coordinates, and the harvester's next buildProto sends the latest
     * pair.
     */
    public void onLocationChanged(Location location) {
        harvester.gpsLatitude = location.getLatitude();
        harvester.gpsLongitude = location.getLongitude();
    }

    public void onProviderDisabled(String provider) {

        // Only the network provider matters, because updates are requested from it alone. Clearing
        // the harvester's reference stops unregisterReceivers from removing the listener again and
        // lets startLocationUpdates register a new one.
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {

            if (harvester.locationListener != null) {

                // 获取定位服务
                LocationManager locationMgr = (LocationManager) harvester.context
                        .getSystemService(Context.LOCATION_SERVICE);
                if (locationMgr == null) {
                    harvester.logger.warn(
                            "Unable to retrieve reference to LocationManager. Can't unregister location listener.");
                    return;
                }

                // 取消监听
                synchronized (locationMgr) {
                    locationMgr.removeUpdates(harvester.locationListener);
                    harvester.locationListener = null;
                }
            }
        }

    }

    /**
     * Re-enabling the provider does not restart updates; startLocationUpdates has to be called
     * again.
     */
    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
