package welvilio.com.welvilio.agent.android.harvest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Network monitor of the device-state collector (started by startMobileMonitor/startWifiMonitor):
 * on every network change it refreshes the access mode and the net type.
 */
final class NetworkStateReceiver extends BroadcastReceiver {
	private DeviceStateCollector owner;

	NetworkStateReceiver(DeviceStateCollector owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.owner.init();
	}
}
