/*
 * Samples changing device state into fields and packs them into a DeviceStateInfo protobuf
 * builder. The state covers network type and access mode, memory, CPU load, ping-based signal,
 * orientation, free storage, GPS switch and location. getInstance makes one shared instance from
 * the app context, and refresh re-reads most values on demand. The GPS switch and coordinates are
 * written directly into package-private fields by GpsSettingObserver and LocationUpdateListener.
 * Battery changes go to a BatteryChangedReceiver that is handed this instance. registerGpsObserver
 * must run before startLocationUpdates, because only registerGpsObserver sets locationManager.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.StatFs;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.sdk.proto.PBSDKData.AccessMode;
import com.welvilio.sdk.proto.PBSDKData.DeviceStateInfo;
import com.welvilio.sdk.proto.PBSDKData.DeviceStateInfo.Builder;
import com.welvilio.sdk.proto.PBSDKData.OrientationType;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 设备状态采集
 */
public final class DeviceStateHarvester {

    // 经度
    double gpsLongitude = 0;

    // 纬度
    double gpsLatitude = 0;

    // 网络类型
    private int netType = -1;

    // 连接方式
    private AccessMode accessMode = AccessMode.Wifi;

    // 信号强度
    private int signal = 0;

    // 进程占用内存 单位MB
    private float appMemory = 0;

    // 进程Cpu占用率
    private float appCpu = 0;

    // 系统可用内存 单位MB
    private float systemAvailableMemory = 0;

    // 系统Cpu占用率
    private float systemCpu = 0;

    // 系统可用存储空间，单位：MB
    private float availableStorage = 0;

    // 系统可用电量
    int availableBattery = 0;

    // 手机方向，两种：横向、纵向
    private OrientationType orientation = OrientationType.Portrait;

    // gps是否开启
    boolean gpsEnabled = false;

    // 蓝牙是否打开
    private boolean bluetoothEnabled = false;

    // 屏幕方向是否锁定
    private boolean orientationLocked = false;

    /**
     * The logger, context and location fields are package-private so the observer and listener
     * classes in this package can read and write them.
     */
    Logger logger = LogManager.getLogger();
    Context context = null;

    LocationManager locationManager;
    LocationListener locationListener = null;
    /**
     * The CPU baselines are static, so all instances share them. Zero in both the total and the
     * process baseline means no baseline has been taken yet.
     */
    private static long lastTotalCpuTime = 0;
    private static long lastProcessCpuTime = 0;
    private static long lastIdleCpuTime = 0;
    /**
     * The registration flags are static, while the receiver and observer they describe belong to
     * each instance. unregisterReceivers acts only when both the flag is set and the instance
     * holds its own object.
     */
    private static boolean batteryReceiverRegistered = false;
    private static boolean gpsObserverRegistered = false;
    private BroadcastReceiver batteryReceiver;

    private ContentResolver contentResolver;
    private ContentObserver gpsObserver;

    private String memberId = "";

    private static DeviceStateHarvester instance = null;

    /**
     * Needs a non-null context, which the getInstance instance has. ACTION_BATTERY_CHANGED is a
     * sticky broadcast, so the receiver gets the current battery state as soon as it is
     * registered.
     */
    public final void registerBatteryReceiver() {

        batteryReceiver = new BatteryChangedReceiver(this);

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.registerReceiver(batteryReceiver, batteryFilter);
        batteryReceiverRegistered = true;
    }

    /**
     * 获取DeviceStateHarvaster单例
     *
     * @return DeviceStateHarvaster单例
     */
    public static DeviceStateHarvester getInstance() {
        if (null == instance) {
            // Welvilio.getContext() must already return a context at this point, because the
            // constructor dereferences it.
            instance = new DeviceStateHarvester(Welvilio.getContext());
        }
        return instance;
    }

    /**
     * 默认构造函数
     */
    public DeviceStateHarvester() {
    }

    /**
     * The network type is read once here, so getNetType has a value before the first refresh.
     */
    private DeviceStateHarvester(Context context) {
        this.context = context;
        contentResolver = this.context.getContentResolver();
        updateNetworkType();
    }

    /**
     * Each part acts only when its object exists and its flag says it is registered, so a repeated
     * call does nothing more. The location listener is cleared after removal, so
     * startLocationUpdates must be called again to resume location updates.
     */
    public final void unregisterReceivers() {
        // unregister battery
        if (context != null) {
            if (batteryReceiver != null) {
                if (batteryReceiverRegistered) {
                    context.unregisterReceiver(batteryReceiver);
                    batteryReceiverRegistered = false;
                }
            }
        }

        // unregister gps
        if (context != null) {
            if (gpsObserver != null) {
                if (gpsObserverRegistered) {
                    contentResolver.unregisterContentObserver(gpsObserver);
                    gpsObserverRegistered = false;
                }
            }
        }

        // remove location updates
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * 刷新状态
     */
    public final void refresh() {
        // 网络类型变更
        updateAccessMode();
        updateNetworkType();

        // 蓝牙适配器不可用时不再检查方向锁定
        switchStates:
        {
            // 蓝牙状态
            if (bluetoothEnabled) {
                // getDefaultAdapter returns null on a device without Bluetooth.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    logger.warn("BluetoothAdapter is null while getting Bluetooth switch");
                    break switchStates;

                } else {
                    // 判断蓝牙是否打开
                    if (bluetoothAdapter.isEnabled()) {
                        bluetoothEnabled = true;
                    } else {
                        bluetoothEnabled = false;
                    }
                }
            }

            // 方向锁定
            try {
                if (contentResolver == null) {
                    logger.warn("ContentResolver is null while getting orientation lock");

                } else {
                    // getInt without a default throws SettingNotFoundException when the key is
                    // absent. The catch logs it and keeps the previous lock value.
                    int lock = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION);
                    // The orientation lock is set from ACCELEROMETER_ROTATION: auto-rotate off (0)
                    // sets orientationLocked to true.
                    if (lock == 0) {
                        orientationLocked = true;
                    } else {
                        orientationLocked = false;
                    }
                }
            } catch (SettingNotFoundException e) {
                logger.logException("BRSDK-DSI", e);
            }
        }

        // app占用内存
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[] { pid });
        // getTotalPss is in kilobytes, so dividing by 1024 gives megabytes, e.g. 51200 gives 50.0.
        // A negative value keeps the previous figure.
        int totalPss = memInfo[0].getTotalPss();
        if (totalPss >= 0) {
            appMemory = (float) (totalPss / 1024.0);
        }

        // 系统内存信息
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes and is divided by 1024 twice to give megabytes, e.g. 2147483648
        // gives 2048.0.
        systemAvailableMemory = (float) (mi.availMem / 1024.0 / 1024.0);

        // 系统Cpu占用率,APP占用Cpu使用情况
        updateCpuUsage();

        // 信号强度
        signal = NativeTcpPing.getInstance().getPingAverage();

        // 手机方向
        int ori = context.getResources().getConfiguration().orientation;
        // Values 1 and 2 are mapped. Any other value leaves the previous orientation in place.
        if (ori == 1) {
            // 1 and 2 are the values of Configuration.ORIENTATION_PORTRAIT and
            // ORIENTATION_LANDSCAPE.
            orientation = OrientationType.Portrait;
        } else if (ori == 2) {
            orientation = OrientationType.Landscape;
        }

        // 系统可用信息容量
        String sdPath = Welvilio.getSDPath();
        // With no SD path, no storage figure is taken and the previous value stays.
        if (sdPath != null) {
            StatFs stat = new StatFs(sdPath);
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Megabytes per block times free blocks, all in double. For example, 4096-byte blocks
            // give 0.00390625 MB each, and 262144 free blocks give 1024.0.
            availableStorage = (float) ((double) blockSize / 1024.0 / 1024.0 * (double) availableBlocks);
        }

    }

    /**
     * 设置用户登录相关信息
     */
    public final void setMemberId(String memberId) {
        // The id goes out with every later buildProto until it is replaced.
        this.memberId = memberId;
    }

    /**
     * 构建设备状态信息Protobuf
     */
    public final Builder buildProto() {
        // Fields are copied as the last refresh and the listeners left them, because buildProto
        // does not call refresh itself.
        Builder builder = DeviceStateInfo.newBuilder();
        builder.setAppCpu(appCpu);
        builder.setAppMemory(appMemory);
        builder.setAccessMode(accessMode);
        builder.setGpsLatitude(gpsLatitude);
        builder.setGpsLongitude(gpsLongitude);
        builder.setNetType(netType);
        builder.setSignal(signal);
        builder.setOrientation(orientation);
        builder.setIsGpsOpen(gpsEnabled);
        builder.setMemberId(memberId);
        builder.setIsOrientationLock(orientationLocked);
        builder.setSystemAvailableStorage(availableStorage);
        builder.setSystemAvailableMemory(systemAvailableMemory);
        builder.setSystemAvailableBattery(availableBattery);
        builder.setSystemCpu(systemCpu);

        // A CPU value of zero or less is treated as not yet measured, so one more sample is taken
        // and both CPU values are rewritten. If that sample only sets the first baseline, both
        // values stay zero.
        if (appCpu <= 0 || systemCpu <= 0) {
            updateCpuUsage();
            builder.setAppCpu(appCpu);
            builder.setSystemCpu(systemCpu);
        }

        // 信号值为2000时重新获取
        if (signal == 2000) {
            // When the signal equals 2000, it is read once more and the new value is stored and
            // sent, whatever it is.
            signal = NativeTcpPing.getInstance().getPingAverage();
            builder.setSignal(signal);
        }

        // 打印设备状态信息
        if (Welvilio.commonInfoEnabled) {
            // Logged at debug level only when commonInfoEnabled is set.
            logger.debug(this.toString());
        }

        return builder;
    }

    /**
     * 刷新网络类型
     */
    private void updateNetworkType() {
        // Wi-Fi is stored as -1, the same as the initial value, and a mobile network as its
        // subtype number. Any other type, or no usable network, leaves netType unchanged.
        ConnectivityManager connectivityMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMgr == null) {
            logger.warn("connectivityMgr null");
            return;
        }
        NetworkInfo networkdInfo = connectivityMgr.getActiveNetworkInfo();
        if (networkdInfo == null || !networkdInfo.isAvailable()) {
            logger.warn("networkdInfo null or not available");
            return;

        } else {
            // 获取网络类型
            if (networkdInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = -1;
            } else if (networkdInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = networkdInfo.getSubtype();
            }
        }
    }

    /**
     * 更新CPU使用率
     */
    private void updateCpuUsage() {

        long[] totalCpus = readTotalCpuTimes();
        // totalCpus[0] is -1 when /proc/stat could not be read or had too few fields.
        if (totalCpus[0] == -1) {
            logger.warn("get total cpu time error");
            return;
        }

        // Without a baseline this call only records one and returns, so CPU figures appear from
        // the second call on.
        if (lastTotalCpuTime == 0 && lastProcessCpuTime == 0) {
            long totalCpu = totalCpus[0];
            long processCpu = readProcessCpuTime();
            if (totalCpu >= 0 && processCpu >= 0) {
                lastTotalCpuTime = totalCpus[0];
                lastProcessCpuTime = readProcessCpuTime();
                lastIdleCpuTime = totalCpus[1];
            }
            return;
        }

        long totalCpu = totalCpus[0];
        long processCpu = readProcessCpuTime();
        long idle = totalCpus[1];

        if (totalCpu == -1 || processCpu == -1) {
            logger.warn("get total cpu time error");
            return;
        }

        // The sample is skipped when no total time passed, which keeps the divisor below away from
        // zero; an idle app gives 0%.
        if (totalCpu == lastTotalCpuTime) {
            return;
        }

        // Both values are percentages of total CPU time since the last sample. For example, if
        // total moved 10000→10500, process 300→325 and idle 8000→8400, then appCpu = 100×25/500 =
        // 5.0 and systemCpu = 100×(500−400)/500 = 20.0.
        appCpu = (float) 100.0 * (processCpu - lastProcessCpuTime) / (totalCpu - lastTotalCpuTime);
        systemCpu = (float) 100.0 * (totalCpu - lastTotalCpuTime - (idle - lastIdleCpuTime))
                / (totalCpu - lastTotalCpuTime);

        // Baselines move forward only after a sample is used, so the next call measures from this
        // point.
        lastTotalCpuTime = totalCpu;
        lastProcessCpuTime = processCpu;
        lastIdleCpuTime = idle;

    }

    /**
     * 读取总CPU时间
     */
    private long[] readTotalCpuTimes() {
        // The first line of /proc/stat is "cpu" followed by two spaces and then the counters, so a
        // single-space split leaves an empty token at index 1. That puts user at index 2, then
        // nice, system, idle at 5, iowait, irq and softirq at 8. For example, "cpu  100 0 50 800
        // 10 0 5" gives idle 800 and total 965.
        long[] results = new long[2];
        results[0] = -1;
        String line = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            line = br.readLine();
            br.close();
            if (line != null && line.length() > 0) {
                String[] cpuInfos = line.split(" ");
                if (cpuInfos.length > 8) {
                    long idle = Long.parseLong(cpuInfos[5]);
                    long totalTime = Long.parseLong(cpuInfos[2]) + Long.parseLong(cpuInfos[3])
                            + Long.parseLong(cpuInfos[4]) + idle + Long.parseLong(cpuInfos[6])
                            + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
                    results[0] = totalTime;
                    results[1] = idle;
                }
            }
        } catch (IOException e) {
            logger.logException("BRSDK-DSI", e);
        }
        return results;
    }

    /**
     * 读取进程CPU时间
     */
    private long readProcessCpuTime() {
        // Returns -1 when the file cannot be read or is empty. The space split puts the 1-based
        // fields 14 to 17 at indices 13 to 16.
        long cpuTime = -1;
        String line = null;
        BufferedReader br = null;
        try {
            /* pid -- 进程ID */
            int pid = android.os.Process.myPid();
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            line = br.readLine();
            br.close();

            if (line != null && line.length() > 0) {
                String[] cpuInfos = line.split(" ");
                // utime+stime+cutime+cstime
                cpuTime = Long.parseLong(cpuInfos[13]) + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                        + Long.parseLong(cpuInfos[16]);
            }
        } catch (IOException e) {
            logger.logException("BRSDK-DSI", e);
        }
        return cpuTime;
    }

    /**
     * 刷新连接方式
     */
    public final boolean updateAccessMode() {
        // Returns false and leaves accessMode unchanged when no network is usable or any call
        // throws. Wi-Fi maps to Wifi. A mobile network whose lower-cased extra info contains "wap"
        // or equals "#777" maps to Wap. Every other case maps to Net.
        try {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkdInfo = connectivityMgr.getActiveNetworkInfo();
            if (networkdInfo == null || !networkdInfo.isAvailable()) {
                logger.warn("NetworkInfo null or not available");
                return false;
            }
            int type = networkdInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                accessMode = AccessMode.Wifi;
            } else {
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    String tmpStr = networkdInfo.getExtraInfo();
                    if (tmpStr != null) {
                        tmpStr = tmpStr.toLowerCase();
                        if (tmpStr.contains("wap") || tmpStr.equals("#777")) {
                            accessMode = AccessMode.Wap;
                        } else {
                            if (tmpStr.contains("net") || tmpStr.contains("lte")) {
                                accessMode = AccessMode.Net;
                            } else {
                                accessMode = AccessMode.Net;
                            }
                        }
                    } else {
                        accessMode = AccessMode.Net;
                    }
                } else {
                    accessMode = AccessMode.Net;
                }
            }
            return true;
        } catch (Exception e) {
            logger.logException("BRSDK-DSI", e);
            return false;
        }

    }

    /**
     * 获取网络类型
     */
    public final int getNetType() {
        return netType;
    }

    /**
     * 开启网络定位监听
     */
    public final void startLocationUpdates() {
        // Needs the locationManager set by registerGpsObserver. When the network provider is on,
        // updates are requested with zero minimum time and distance, so every fix is delivered.
        // When it is off, both coordinates become -1.
        if (locationManager == null) {
            logger.warn("LocationManager null");
            return;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationListener = new LocationUpdateListener(this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);

        } else {
            gpsLatitude = -1;
            gpsLongitude = -1;
        }
    }

    /**
     * 注册Gps设置观察者
     */
    public final void registerGpsObserver() {
        // gpsEnabled is read once here and afterwards kept current by GpsSettingObserver whenever
        // LOCATION_PROVIDERS_ALLOWED changes.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            logger.warn("Unable to retrieve reference to LocationManager. Disabling location listener.");
            return;
        }
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        gpsObserver = new GpsSettingObserver(this, null);
        // With no resolver, the observer object exists but is not registered, and its flag stays
        // false, so unregisterReceivers skips it.
        if (contentResolver == null) {
            logger.warn("Unable to retrieve reference to ContentResolver. Disabling GPS monitor.");
            return;
        }
        contentResolver.registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                false, gpsObserver);
        gpsObserverRegistered = true;

    }

    /**
     * 设备信息
     */
    @Override
    public final String toString() {
        // bluetoothEnabled is printed but not sent by buildProto, and memberId is sent but not
        // printed.
        return new StringBuilder("DeviceStateInfo { gpsLongitude='").append(gpsLongitude).append("', gpsLatitude='")
                .append(gpsLatitude).append("', netType='").append(netType).append("', accessMode='")
                .append(accessMode).append("', signal='").append(signal).append("', appMem='").append(appMemory)
                .append("', appCpu='").append(appCpu).append("', sysAvaiMem='").append(systemAvailableMemory)
                .append("', sysCpu='").append(systemCpu).append("', avaiStorage='").append(availableStorage)
                .append("', avaiBattery='").append(availableBattery).append("', orientation='").append(orientation)
                .append("', isGpsOpen='").append(gpsEnabled).append("', isBTOpen='").append(bluetoothEnabled)
                .append("', isOrienLock='").append(orientationLocked).append("' }").toString();
    }

}
