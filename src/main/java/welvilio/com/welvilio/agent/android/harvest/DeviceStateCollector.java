/*
 * Samples changing device state for upload: network access mode and subtype, memory, CPU load,
 * ping latency, orientation, storage, battery, GPS position and orientation lock. getInstance
 * creates one process-wide collector on the app context. Receivers, observers and location and
 * ping listeners registered here write back into its fields; some fields are package-private so
 * helper classes in this package can set them. refreshDeviceState takes a snapshot and
 * toProtoBuilder copies it into a DeviceStateInfo builder, taking another CPU or ping reading
 * first in some cases. CPU percentages come from the difference between two /proc reads, with the
 * previous read kept in static fields.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.sdk.proto.PBSDKData.AccessMode;
import com.welvilio.sdk.proto.PBSDKData.DeviceStateInfo;
import com.welvilio.sdk.proto.PBSDKData.OrientationType;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public final class DeviceStateCollector {
	/**
	 * Both coordinates are written by the location listeners. startNetworkLocation sets both to -1
	 * when the network provider is off.
	 */
	double gpsLongitude = 0; // 手机经度
	double gpsLatitude = 0; // 手机纬度

	/**
	 * -1 means Wi-Fi, or that no mobile network was ever seen. On mobile it holds the NetworkInfo
	 * subtype, and it keeps its last value while no network is available.
	 */
	private int netType = -1; // 数据网络类型
	private AccessMode accessMode = AccessMode.Wifi; // 手机联网状态
	/**
	 * Average ping time in ms. Both pingListener and refreshDeviceState overwrite it, so the
	 * latest writer wins.
	 */
	private int signal = 0; // 代表Ping操作的延时情况
	private float appMemory = 0; // 代表应用占用的内存大小
	private float appCpu = 0; // 代表应用占用的cpu大小
	private float systemAvailableMemory = 0; // 代表系统的可用内存大小
	private float systemCpu = 0; // 代表系统的cpu使用情况
	private float systemAvailableStorage = 0; // 系统可用存储空间大小单位为MB
	/**
	 * Package-private and not written in this class; registerBatteryReceiver passes this collector
	 * to the receiver.
	 */
	int systemAvailableBattery = 0; // 系统可用电池情况
	private OrientationType orientation = OrientationType.Portrait; // 横屏还是竖屏
	boolean isGpsOpen = false; // gps开关打开状态
	private boolean isBluetoothOpen = false; // 蓝牙开关打开状态
	private boolean isOrientationLocked = false; // 手机朝向锁定开关打开状态
	Logger logger = LogManager.getLogger();
	private Context context = null; // Android Context对象
	private ContentResolver contentResolver; // Android ContentResolver对象
	LocationManager locationManager; // Android GPS定位管理对象
	private LocationListener locationListener = null;
	private LocationListener networkLocationListener = null; // 网络定位监听，与被动定位监听分开保存
	/**
	 * Static, so the CPU baseline is shared by all instances. Both total and process at 0 means no
	 * baseline has been taken yet.
	 */
	private static long lastTotalCpuTime = 0;// 总的CPU时间片
	private static long lastProcessCpuTime = 0;// 应用的CPU时间片
	private static long lastIdleCpuTime = 0;// idle CPU时间片

	private BroadcastReceiver batteryReceiver; // 设备信息收集电池广播
	/**
	 * The registration flags let unregisterListeners undo only what was actually registered, and
	 * skip it on repeated calls.
	 */
	private boolean receiverRegistered = false; // 设备信息收集注册广播
	private ContentObserver contentObserver; // 设备信息内容
	private boolean observerRegistered = false; // 设备信息内容否已经注册
	private BroadcastReceiver networkReceiver; // 移动网络或WIFI变化监听
	private String memberId = ""; // 用户登录相关信息
	/** Keeps signal at the TCP ping average after each ping round (see startListening). */
	private final NativeTcpPing.PingListener pingListener = new NativeTcpPing.PingListener() {
		public void onPingResult(int averageMs) {
			signal = averageMs;
		}
	};
	private static DeviceStateCollector instance = null;

	/**
	 * 注册电池广播
	 */
	public final void registerBatteryReceiver() {
		// Needs the context constructor, since it registers through context. The flag is what lets
		// unregisterListeners remove this receiver later.
		this.batteryReceiver = new BatteryChangedReceiver(this);
		this.context.registerReceiver(this.batteryReceiver, new IntentFilter(
				"android.intent.action.BATTERY_CHANGED"));
		this.receiverRegistered = true;
	}

	public DeviceStateCollector() {
	}

	public DeviceStateCollector(Context context) {
		this.context = context;
		contentResolver = this.context.getContentResolver();
	}

	/**
	 * The process-wide device state on the application context; the network state is seeded here
	 * so it is valid before the first refresh.
	 */
	public static synchronized DeviceStateCollector getInstance() {
		// Created lazily under the class lock. init fills access mode and net type, so both are
		// valid before the first refresh.
		if (null == instance) {
			instance = new DeviceStateCollector(Welvilio.getContext());
			instance.init();
		}
		return instance;
	}

	/**
	 * 注销电池广播或者系统content变化，然后结束相关工作
	 */
	public final void unregisterListeners() {
		// Each registration is undone only when it was recorded, and the flag or reference is then
		// reset, so calling this again does no harm. Nulling networkReceiver lets
		// startNetworkMonitor register a receiver again.
		if ((this.context != null) && (this.batteryReceiver != null)
				&& (this.receiverRegistered)) {
			this.context.unregisterReceiver(this.batteryReceiver);
			this.receiverRegistered = false;
		}
		if ((this.context != null) && (this.contentObserver != null)
				&& (this.observerRegistered)) {
			this.contentResolver.unregisterContentObserver(this.contentObserver);
			this.observerRegistered = false;
		}
		if ((this.context != null) && (this.networkReceiver != null)) {
			this.context.unregisterReceiver(this.networkReceiver);
			this.networkReceiver = null;
		}
		// Location listeners are removed last, through stopLocationUpdates, which returns early
		// when none are held.
		stopLocationUpdates();
	}

	/**
	 * 刷新网络、方向锁定、内存、CPU、信号、屏幕方向和存储等状态信息
	 */
	public final void refreshDeviceState() {
		// 更新接入方式并获取移动网络类型
		updateAccessMode();
		ConnectivityManager connectivityMgr = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityMgr == null) {
			this.logger.error("connectivityMgr null");
		} else {
			NetworkInfo networkinfo = connectivityMgr.getActiveNetworkInfo();

			if ((networkinfo != null) && (networkinfo.isAvailable())) {
				// Types 1 and 0 are ConnectivityManager.TYPE_WIFI and TYPE_MOBILE, the same
				// mapping updateNetworkType makes with the named constants.
				if (networkinfo.getType() == 1) {
					this.netType = -1;
				} else if (networkinfo.getType() == 0) {
					int subtype = networkinfo.getSubtype();
					this.netType = subtype;
				}
			} else {
				this.logger.error("networkdInfo null or not available");
			}
		}

		// 蓝牙适配器为空时跳过方向锁定的获取
		bluetooth_and_orientation: {
			if (this.isBluetoothOpen) { // 获取蓝牙开关的状态
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter(); // 获取蓝牙适配器（蓝牙是否打开）

				if (bluetoothAdapter == null) {
					this.logger.error("BluetoothAdapter is null while getting Bluetooth switch");
					break bluetooth_and_orientation;
				} else if (bluetoothAdapter.isEnabled()) {
					this.isBluetoothOpen = true;
				} else {
					this.isBluetoothOpen = false;
				}
			}
			try {
				if (this.contentResolver == null) {
					this.logger.error("ContentResolver is null while getting orientation lock");
				} else {
					// Auto-rotate off (ACCELEROMETER_ROTATION 0) sets the lock flag.
					int orientationLockInt = Settings.System.getInt(
							this.contentResolver,
							Settings.System.ACCELEROMETER_ROTATION);
					if (orientationLockInt == 0) {
						this.isOrientationLocked = true;
					} else {
						this.isOrientationLocked = false;
					}
				}
			} catch (Settings.SettingNotFoundException ex) {
				this.logger.logException("BRSDK-DSI", ex);
			}
		}

		ActivityManager activityManager = (ActivityManager) this.context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// getTotalPss reports KB, so dividing by 1024 gives MB: 51200 KB becomes 50.0. A negative
		// value keeps the previous figure.
		Debug.MemoryInfo[] memInfo = activityManager
				.getProcessMemoryInfo(new int[] { Process.myPid() });
		int mem = memInfo[0].getTotalPss();
		if (mem >= 0) {
			this.appMemory = ((float) (mem / 1024.0D));
		}
		ActivityManager.MemoryInfo sysMemInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(sysMemInfo);
		// availMem is in bytes, so it is divided by 1024 twice: 2147483648 bytes becomes 2048.0
		// MB.
		this.systemAvailableMemory = ((float) (sysMemInfo.availMem / 1024.0D / 1024.0D));

		updateCpuUsage();

		// This replaces whatever the ping listener last wrote with the current average.
		int signalStrength = NativeTcpPing.getInstance()
				.getPingAverage();
		this.signal = signalStrength;

		// 获取系统设备展示方式信息
		int ori = this.context.getResources().getConfiguration().orientation;
		// 1 and 2 are Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE; any other
		// value keeps the previous orientation.
		if (ori == 1) {
			this.orientation = OrientationType.Portrait;
		} else if (ori == 2) {
			this.orientation = OrientationType.Landscape;
		}

		File sdcardFile = Environment.getExternalStorageDirectory(); // 获取系统存储信息
		if (null != sdcardFile) {
			StatFs statFs = new StatFs(sdcardFile.getPath()); // 外部存储
			// Block size in bytes is converted to MB and multiplied by the free block count:
			// 4096-byte blocks times 262144 free blocks gives 1024.0 MB.
			double availBlock = statFs.getBlockSize() / 1024.0 / 1024.0
					* statFs.getAvailableBlocks(); // 单位转换为MB
			this.systemAvailableStorage = ((float) availBlock);
		} else {
			this.logger.warn("SDCard not exist");
		}
	}

	/**
	 * 设备状态信息转换成Protobuffer的构造对象
	 * 
	 * @return 返回设备状态信息Protobuffer规则的构造对象
	 */
	public final DeviceStateInfo.Builder toProtoBuilder() {
		DeviceStateInfo.Builder builder = DeviceStateInfo.newBuilder();
		builder.setAppCpu(this.appCpu);
		builder.setAppMemory(this.appMemory);
		builder.setAccessMode(this.accessMode);
		builder.setGpsLatitude(this.gpsLatitude);
		builder.setGpsLongitude(this.gpsLongitude);
		builder.setNetType(this.netType);
		builder.setSignal(this.signal);
		builder.setOrientation(this.orientation);
		builder.setIsGpsOpen(this.isGpsOpen);
		builder.setMemberId(this.memberId);
		builder.setIsOrientationLock(this.isOrientationLocked);
		builder.setSystemAvailableStorage(this.systemAvailableStorage);
		builder.setSystemAvailableMemory(this.systemAvailableMemory);
		builder.setSystemAvailableBattery(this.systemAvailableBattery);
		builder.setSystemCpu(this.systemCpu);

		// A value of zero or below means no percentage has been computed yet, for example when
		// only the baseline exists. Another sample is taken so that a reading available now still
		// reaches this builder.
		if ((this.appCpu <= 0.0F) || (this.systemCpu <= 0.0F)) { // APP或系统CPU使用率
			updateCpuUsage();
			builder.setAppCpu(this.appCpu);
			builder.setSystemCpu(this.systemCpu);
		}

		if (this.signal == 2000) { // 信号值为2000时重新获取
			this.signal = NativeTcpPing.getInstance()
					.getPingAverage();
			builder.setSignal(this.signal);
		}
		if ((Welvilio.commonInfoEnabled)) { // 开启时打印设备状态信息
			this.logger.debug(toString());
		}
		return builder;
	}

	/**
	 * 更新应用和系统的CPU使用率
	 */
	private void updateCpuUsage() {
		long[] totalCpuTimes = readTotalCpuTimes();

		// -1 marks a failed or short /proc/stat read. The previous percentages and the baseline
		// are then left untouched.
		if (totalCpuTimes[0] == -1L)
		{
			this.logger.error("get total cpu time error");
			return;
		}

		// The first good read only stores the baseline and returns, so percentages appear from the
		// second call on.
		if ((lastTotalCpuTime == 0L) && (lastProcessCpuTime == 0L))
		{
			long totalCpuTime = totalCpuTimes[0];
			long processCpuTime = readProcessCpuTime();
			if ((totalCpuTime < 0L) || (processCpuTime < 0L)) {
				return;
			}
			lastTotalCpuTime = totalCpuTimes[0];
			lastProcessCpuTime = readProcessCpuTime();
			lastIdleCpuTime = totalCpuTimes[1];
			return;
		}

		long totalCpuTime = totalCpuTimes[0];
		long processCpuTime = readProcessCpuTime();
		long idleCpuTime = totalCpuTimes[1];
		// If the total has not moved since the baseline, nothing is updated. This avoids dividing
		// by zero and keeps the last percentages and the baseline.
		if ((totalCpuTime == -1L) || (processCpuTime == -1L)) {
			this.logger.error("get total cpu time error");
		} else if (totalCpuTime != lastTotalCpuTime) { // an idle app gives 0%
			// Worked example: total 1000 to 1200 (delta 200), process 50 to 70 (20), idle 600 to
			// 700 (100) gives appCpu 100*20/200 = 10 and systemCpu 100*(200-100)/200 = 50. The new
			// values then become the baseline.
			this.appCpu = (100.0F * (float) (processCpuTime - lastProcessCpuTime) / (float) (totalCpuTime - lastTotalCpuTime));
			this.systemCpu = (100.0F * (float) (totalCpuTime
					- lastTotalCpuTime - (idleCpuTime - lastIdleCpuTime)) / (float) (totalCpuTime - lastTotalCpuTime));
			lastTotalCpuTime = totalCpuTime;
			lastProcessCpuTime = processCpuTime;
			lastIdleCpuTime = idleCpuTime;
			return;
		}
	}

	/**
	 * 得到总的CPU时间片和空闲的CPU时间片
	 * 
	 * @return 返回CPU时间片
	 */
	private long[] readTotalCpuTimes() {
		BufferedReader reader = null; // 从字符输入流中读取文本
		long[] arrayOfLong = new long[2];
		arrayOfLong[0] = -1L;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/stat")), 1000);

			String line = reader.readLine();
			reader.close();
			if ((line != null) && (line.length() > 0)) {
				// The first /proc/stat line is "cpu" followed by two spaces, so splitting on a
				// single space leaves an empty token at index 1. Indexes 2 to 8 are therefore
				// user, nice, system, idle, iowait, irq and softirq, which are summed as the
				// total, with idle also returned separately.
				String[] cpuInfos = line.split(" ");
				if (cpuInfos.length > 8) {
					long idleCpuTime = Long.parseLong(cpuInfos[5]);
					long totalCpuTime = Long.parseLong(cpuInfos[2])
							+ Long.parseLong(cpuInfos[3])
							+ Long.parseLong(cpuInfos[4]) + idleCpuTime
							+ Long.parseLong(cpuInfos[6])
							+ Long.parseLong(cpuInfos[7])
							+ Long.parseLong(cpuInfos[8]);

					arrayOfLong[0] = totalCpuTime;
					arrayOfLong[1] = idleCpuTime;
				}
			}
		} catch (IOException ex) {
			this.logger.logException("BRSDK-DSI", ex);
			return arrayOfLong;
		}
		return arrayOfLong;
	}

	/**
	 * 得到应用程序的CPU时间片
	 * 
	 * @return 返回应用程序所占用的时间片大小
	 */
	private long readProcessCpuTime() {
		BufferedReader reader = null;
		long cpuTime = -1L;
		try {
			int pid = Process.myPid();
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream("/proc/" + pid + "/stat")), 1000);
			String line = reader.readLine();
			reader.close();
			if ((line != null) && (line.length() > 0)) {
				String[] cpuInfos = line.split(" ");
				// In /proc/<pid>/stat, zero-based fields 13 to 16 are utime, stime, cutime and
				// cstime. Their sum is the process time in the same tick units as /proc/stat.
				cpuTime = Long.parseLong(cpuInfos[13])
						+ Long.parseLong(cpuInfos[14])
						+ Long.parseLong(cpuInfos[15])
						+ Long.parseLong(cpuInfos[16]);
			}
		} catch (IOException ex) {
			this.logger.logException("BRSDK-DSI", ex);
			return cpuTime;
		}
		return cpuTime;
	}

	/**
	 * 更新当前手机的接入方式（WIFI、WAP、NET）
	 * 
	 * @return 获取成功返回true
	 */
	public final boolean updateAccessMode() {
		// The mode defaults to Net. Wi-Fi maps to Wifi; a mobile network whose extra info contains
		// "wap" or equals "#777" maps to Wap; other network types stay Net. With no usable
		// network, false is returned and the stored mode is left unchanged.
		AccessMode mode = AccessMode.Net;
		
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo localNetworkInfo = connectivityManager
					.getActiveNetworkInfo();

			if ((localNetworkInfo == null)
					|| (!localNetworkInfo.isAvailable())) {
				this.logger.error("NetworkInfo null or not available");
				return false;
			}

			int i = localNetworkInfo.getType();
			if (i == 1) {
				mode = AccessMode.Wifi;
			} else if (i == 0) {
				String extraInfo = localNetworkInfo.getExtraInfo();
				if (extraInfo != null) {
					extraInfo = extraInfo.toLowerCase();
					if ((extraInfo.contains("wap")) || (extraInfo.equals("#777"))) {
						mode = AccessMode.Wap;
					} else if ((extraInfo.contains("net")) || (extraInfo.contains("lte"))) {
						mode = AccessMode.Net;
					}
				}
			}

			this.accessMode = mode;
		} catch (Exception ex) {
			this.logger.logException("BRSDK-DSI", ex);
			return false;
		}
		
		return true;
	}

	/**
	 * 获取移动网络的制式信息（GPRS、EDGE等）
	 * 
	 * @return 返回当前网络的制式信息
	 */
	public final int getNetType() {
		return netType;
	}

	/**
	 * 开始获取网络定位，获取成功则转换成经纬度信息
	 */
	public final void startNetworkLocation() {
		// locationManager is only assigned by startGpsMonitor, so that must run first or this call
		// just logs and returns.
		if (this.locationManager == null) { // 发现LocationManager为空
			this.logger.error("LocationManager null");
			return;
		}

		if (this.locationManager.isProviderEnabled("network")) {
			this.networkLocationListener = new NetworkLocationListener(this);

			// With 0 ms and 0 m, every network fix is delivered, and the listener copies latitude
			// and longitude into this collector.
			this.locationManager.requestLocationUpdates("network", 0L, 0.0F,
					this.networkLocationListener);
		} else {
			// 说明不能定位，设置纬度和经度参数为-1
			this.gpsLongitude = -1.0D;
			this.gpsLatitude = -1.0D;
		}
	}

	/**
	 * 开启GPS监听器
	 * 
	 */
	public final void startGpsMonitor() {
		this.locationManager = ((LocationManager) this.context
				.getSystemService("location"));
		if (this.locationManager == null) { // 发现LocationManager为空
			this.logger
					.error("Unable to retrieve reference to LocationManager. Disabling location listener.");
			return;
		}

		// isGpsOpen takes its first value here; later changes arrive through the observer
		// registered on location_providers_allowed. If the resolver is null the method returns
		// early, and the passive location listener is not registered either.
		this.isGpsOpen = this.locationManager.isProviderEnabled("gps");
		this.contentObserver = new GpsSettingObserver(this, null);
		if (contentResolver == null) {
			this.logger
					.error("Unable to retrieve reference to ContentResolver. Disabling GPS monitor.");
			return;
		}

		this.contentResolver.registerContentObserver(
				Settings.Secure.getUriFor("location_providers_allowed"), false,
				this.contentObserver);
		this.observerRegistered = true;

		this.locationListener = new LocationForwarder(this);
		// The passive provider only delivers fixes requested by other clients, and here at most
		// one every 1000 ms.
		this.locationManager.requestLocationUpdates("passive", 1000L, 0.0F,
				this.locationListener);
	}

	/**
	 * 停止位置监听
	 */
	final void stopLocationUpdates() {
		// Both listener references are cleared after removal, so a repeated call returns here
		// without looking up the LocationManager.
		if (locationListener == null && networkLocationListener == null) {
			return;
		}

		LocationManager lm = (LocationManager) this.context
				.getSystemService("location");

		// 如果位置管理器为空
		if (lm == null) {

			this.logger
					.error("Unable to retrieve reference to LocationManager. Can't unregister location listener.");

			return;
		}

		synchronized (lm) {
			if (this.locationListener != null)
				lm.removeUpdates(this.locationListener);
			if (this.networkLocationListener != null)
				lm.removeUpdates(this.networkLocationListener);
			this.locationListener = null;
			this.networkLocationListener = null;
		}
	}

	/** Reverse geocodes a location as necessary. */
	public final void reverseGeocode(Location l) {
		if (l == null) {

			this.logger.error("Location must not be null");

			return;
		}
		Geocoder geocoder = new Geocoder(this.context);
		List<Address> addresses = null;
		try {
			int j = 1;
			addresses = geocoder.getFromLocation(l.getLatitude(),
					l.getLongitude(), j);
		} catch (IOException e) {
			this.logger.error("Unable to geocode location: " + e.toString());
			return;
		}

		if ((addresses == null) || (addresses.size() == 0))
			return;
		// Only the first address is used. When it has both a country code and an admin area,
		// location updates stop; the values themselves are not stored.
		Address address = addresses.get(0);
		if (address == null)
			return;

		String str2 = address.getCountryCode();
		String str3 = address.getAdminArea();

		if ((str2 != null) && (str3 != null)) {
			if ((str2 == null) || (str3 == null)) {
				this.logger.error("Country code and administrative region are required.");
			}
			stopLocationUpdates();
		}
	}

	/***
	 * 将当前设备状态信息转换成可读性文本字符串
	 * 
	 * @return 返回设备状态信息字符串
	 */
	@Override
	public final String toString() {
		return "DeviceStateInfo { gpsLongitude='" + this.gpsLongitude
				+ "', gpsLatitude='" + this.gpsLatitude + "', netType='"
				+ this.netType + "', accessMode='" + this.accessMode
				+ "', signal='" + this.signal + "', appMem='" + this.appMemory
				+ "', appCpu='" + this.appCpu + "', sysAvaiMem='"
				+ this.systemAvailableMemory + "', sysCpu='"
				+ this.systemCpu + "', avaiStorage='"
				+ this.systemAvailableStorage + "', avaiBattery='"
				+ this.systemAvailableBattery + "', orientation='"
				+ this.orientation + "', isGpsOpen='" + this.isGpsOpen
				+ "', isBTOpen='" + this.isBluetoothOpen + "', isOrienLock='"
				+ this.isOrientationLocked + "' }";
	}

	/**
	 * 定位不为空且精度在500米以内时返回true
	 */
	static boolean isAccurate(DeviceStateCollector collector, Location location) {
		// Accuracy is a radius in metres: 120 passes and 800 fails, and exactly 500 still passes.
		if (location != null && 500.0F >= location.getAccuracy()) {
			return true;
		}
		return false;
	}

	/**
	 * 设置用户登录相关信息
	 */
	public final void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	/**
	 * 刷新网络类型
	 */
	private void updateNetworkType() {
		ConnectivityManager connectivityMgr = (ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityMgr == null) {
			this.logger.warn("connectivityMgr null");
			return;
		}
		NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			this.logger.warn("networkdInfo null or not available");
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			this.netType = -1;
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			this.netType = networkInfo.getSubtype();
		}
	}

	/**
	 * 刷新接入方式和网络类型
	 */
	public final void init() {
		updateAccessMode();
		updateNetworkType();
	}

	public final AccessMode getAccessMode() {
		return this.accessMode;
	}

	/**
	 * 开启移动网络变化监听（未开启Ping时）
	 */
	public final void startMobileMonitor() {
		startNetworkMonitor(ConnectivityManager.CONNECTIVITY_ACTION);
	}

	/**
	 * 开启WIFI变化监听（未开启Ping时）
	 */
	public final void startWifiMonitor() {
		startNetworkMonitor(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	}

	private void startNetworkMonitor(String action) {
		// Only one network receiver is held at a time, so startWifiMonitor after
		// startMobileMonitor registers nothing until unregisterListeners clears the reference.
		if (this.networkReceiver != null) {
			return;
		}
		this.networkReceiver = new NetworkStateReceiver(this);
		this.context.registerReceiver(this.networkReceiver, new IntentFilter(action));
	}

	/**
	 * 刷新设备状态并开始接收Ping结果
	 */
	public final void startListening() {
		// The refresh runs first, so every field has a value before ping results start updating
		// signal.
		refreshDeviceState();
		NativeTcpPing.getInstance().addPingListener(this.pingListener);
	}

	public final void removePingListener() {
		NativeTcpPing.getInstance().removePingListener(this.pingListener);
	}

	public final void releasePing() {
		NativeTcpPing.getInstance().stopPing();
	}

	// Other names of the members above.

	public final void start() { registerBatteryReceiver(); }

	public final DeviceStateInfo.Builder buildProto() { return toProtoBuilder(); }

	public final DeviceStateInfo.Builder getDevState() { return toProtoBuilder(); }

	public final void unregisterReceiver() { unregisterListeners(); }

	public final void startLocationListener() { startGpsMonitor(); }

	public final void requestLocation() { startNetworkLocation(); }

	public final boolean isNetworkAvailable() { return updateAccessMode(); }

	static boolean isLocationValid(DeviceStateCollector collector, Location location) { return isAccurate(collector, location); }
}
