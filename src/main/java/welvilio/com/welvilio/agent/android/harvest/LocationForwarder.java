/*
 * Passes location updates on to its DeviceStateCollector: a location that isLocationValid accepts
 * is reverse geocoded, disabling the "passive" provider stops location updates, and enabling a
 * provider or a status change is ignored.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationForwarder
  implements LocationListener
{
  private DeviceStateCollector owner;
  
  LocationForwarder(DeviceStateCollector owner)
  {
    this.owner = owner;
  }
  
  public final void onLocationChanged(Location location)
  {
    if (DeviceStateCollector.isLocationValid(this.owner, location)) {
      this.owner.reverseGeocode(location);
    }
  }
  
  public final void onProviderDisabled(String provider)
  {
    if ("passive".equals(provider)) {
      this.owner.stopLocationUpdates();
    }
  }
  
  public final void onProviderEnabled(String provider) {}
  
  public final void onStatusChanged(String provider, int status, Bundle extras) {}
}
