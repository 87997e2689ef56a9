package welvilio.com.welvilio.agent.android.harvest;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * 网络定位的监听器
 * 
 */
final class NetworkLocationListener implements LocationListener {
	private DeviceStateCollector owner;

	NetworkLocationListener(DeviceStateCollector collector) {
		this.owner = collector;
	}

	/**
	 * 当位置变化时回调方法，重新获取定位信息，得出经度和纬度信息
	 * 
	 * @param loc
	 */
	@Override
	public final void onLocationChanged(Location loc) {
		// Writes straight into the collector's package fields with no locking.
		double latitude = loc.getLatitude();
		double longitude = loc.getLongitude();
		this.owner.gpsLatitude = latitude;
		this.owner.gpsLongitude = longitude;
	}

	public final void onProviderDisabled(String provider) {
		// Only the network provider going off stops updates, which removes whatever listener the
		// collector currently holds (network and passive).
		if ("network".equals(provider)) {
			this.owner.stopLocationUpdates();
		}
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
