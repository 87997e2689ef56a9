package welvilio.com.welvilio.agent.android.harvest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Battery broadcast receiver of the device-state classes: stores the battery level in percent
 * into the owner's package-visible battery field.
 */
final class BatteryChangedReceiver extends BroadcastReceiver {
	private DeviceStateCollector collector;
	private DeviceStateHarvester harvester;

	BatteryChangedReceiver(DeviceStateCollector collector) {
		this.collector = collector;
	}

	BatteryChangedReceiver(DeviceStateHarvester harvester) {
		this.harvester = harvester;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
			return;
		}
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (scale <= 0) {
			return;
		}
		// level 45 of scale 50 gives 90
		int percent = level * 100 / scale;
		if (this.collector != null) {
			this.collector.systemAvailableBattery = percent;
		} else {
			this.harvester.availableBattery = percent;
		}
	}
}
