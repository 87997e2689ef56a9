/*
 * Keeps a GPS-enabled flag current by re-reading the GPS provider state each time the observed
 * setting changes. It writes the flag into the DeviceStateCollector or DeviceStateHarvester it was
 * built for.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Handler;

/**
 * GPS设置观察者
 */
final class GpsSettingObserver extends ContentObserver {
    private DeviceStateHarvester harvester;
    private DeviceStateCollector collector;

    GpsSettingObserver(DeviceStateHarvester harvester, Handler handler) {
        // super(null) gives the observer no handler, so onChange is delivered on a binder thread.
        super(null);
        this.harvester = harvester;
    }

    /**
     * The same observer for the device-state collector.
     */
    GpsSettingObserver(DeviceStateCollector collector, Handler handler) {
        super(null);
        this.collector = collector;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The collector is checked first. The harvester path relies on locationManager being set,
        // which registerGpsObserver does before it creates this observer.
        if (collector != null) {
            collector.isGpsOpen = collector.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            collector.logger.info("ContentObserver GPS enabled : " + collector.isGpsOpen);
            return;
        }

        harvester.gpsEnabled = harvester.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        harvester.logger.info(new StringBuilder("ContentObserver GPS enabled : ").append(harvester.gpsEnabled).toString());

    }
}
