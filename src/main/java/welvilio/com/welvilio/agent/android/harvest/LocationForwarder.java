package welvilio.com.welvilio.agent.android.harvest;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Forwards location callbacks to the owning collector; only fixes that the collector accepts as
 * valid are reverse-geocoded.
 */
final class LocationForwarder
  implements LocationListener
{
  private DeviceStateCollector owner;
  
  LocationForwarder(DeviceStateCollector paramDeviceStateCollector)
  {
    this.owner = paramDeviceStateCollector;
  }
  
  public final void onLocationChanged(Location paramLocation)
  {
    if (DeviceStateCollector.isLocationValid(this.owner, paramLocation)) {
      this.owner.reverseGeocode(paramLocation);
    }
  }
  
  public final void onProviderDisabled(String paramString)
  {
    // Only the "passive" provider going away stops updates; other providers being disabled are
    // ignored.
    if ("passive".equals(paramString)) {
      this.owner.stopLocationUpdates();
    }
  }
  
  public final void onProviderEnabled(String paramString) {}
  
  public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle) {}
}
