/*
 * Collects static device facts for upload. The context constructor records OS and app version,
 * model and a device identifier; collectDeviceDetails adds brand, CPU details, root status, screen
 * size and language; toProtoBuilder copies every field into a DeviceInfo builder. Fields default
 * to empty strings or false, so anything not collected is sent empty. The no-argument constructor
 * leaves context null, so collectDeviceDetails then fails at the screen step inside its try,
 * leaving display size and language empty.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData.DeviceInfo;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

public final class DeviceInfoCollector {
	private String osVersion = ""; // 操作系统版本号
	private String appVersion = ""; // 宿主应用的程序版本信息
	private String imei = ""; // 手机IMEI号码
	private String brand = ""; // 手机品牌
	private String model = ""; // 手机型号
	private String cpuModel = ""; // CPU型号
	private String cpuInstructionSet = ""; // CPU指令集信息
	private String cpuHardware = ""; // CPU硬件信息
	private boolean isRoot = false; // 手机是否已获取Root权限
	private String displaySize = ""; // 屏幕宽和高，单位为像素，使用*隔开
	private String language = ""; // 手机当前设置的默认语言信息

	private Context context = null; // 设备信息手机对象
	private Logger logger = LogManager.getLogger(); // Log日志管理对象

	/**
	 * 无参构造方法
	 * 
	 */
	public DeviceInfoCollector() {
	}

	/**
	 * 设备信息收集构造方法
	 * 
	 */
	public DeviceInfoCollector(Context context, ApplicationInfoCollector harvestConfig) {
		this.context = context;
        this.osVersion = Build.VERSION.RELEASE;
        this.appVersion = harvestConfig.getAppVersion();
        this.model = Build.MODEL;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            this.imei = tm.getDeviceId();
        } catch (SecurityException e) {
            // Without the phone-state permission (always on API 29+) the id is refused; the
            // fallbacks below apply.
            this.logger.warn("WelvilioGetIMEI: " + e.getMessage());
        }
        // The identifier falls back in order: the telephony device id, then ro.serialno read by
        // reflection through android.os.SystemProperties, then the secure android_id setting. Each
        // step runs only while the value is still null or empty.
        if (this.imei == null || this.imei.length() == 0)
        {
            try {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method method = clazz.getMethod("get", String.class);
                this.imei = (String) method.invoke(null, "ro.serialno");
            } catch (Exception e) {
                this.logger.logException("WelvilioGetIMEI", e);
            }
        }
        if (this.imei == null || this.imei.length() == 0) {
            this.imei = Settings.Secure.getString(context.getContentResolver(),
                    "android_id");
        }
	}

	/**
	 * 设备其他信息收集
	 * 
	 */
	public final void collectDeviceDetails() {
		try {
			this.brand = Build.BRAND;
			this.cpuModel = readCpuModel();
			this.cpuInstructionSet = Build.CPU_ABI;
			this.cpuHardware = Build.HARDWARE;
			this.isRoot = isRooted();
			WindowManager wm = (WindowManager) this.context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Stored as width*height in pixels of the default display, for example "1080*1920".
			int width = display.getWidth();
			int height = display.getHeight();
			this.displaySize = (width + "*" + height);
			Locale locale = this.context.getResources().getConfiguration().locale;
			// Locale.getLanguage gives the language code only, such as "en", without the country
			// part.
			this.language = locale.getLanguage();
		} catch (Exception e) {
			this.logger.logException("BRSDK-DI", e);
		}
	}

	/**
	 * 得到CPU的型号
	 * 
	 * @return 返回CPU的型号
	 */
	private String readCpuModel() {
		String fPath = "/proc/cpuinfo";
		String temp = "";
		String abi = Build.CPU_ABI;

		// ARM ABIs read only the first line of /proc/cpuinfo and join its tokens from the third
		// one onward. For "Processor : ARMv7 Processor rev 10 (v7l)" the split gives ["Processor",
		// ":", "ARMv7", ...], so the result is "ARMv7 Processor rev 10 (v7l) " with a trailing
		// space.
		if (abi.trim().toLowerCase().contains("arm")) {
			// 读取设备配置文件信息；出错时 try 也会关闭读取器
			try (FileReader fr = new FileReader(fPath);
					BufferedReader reader = new BufferedReader(fr, 8192)) {
				String line;
				if ((line = reader.readLine()) != null) {
					String[] array = line.split("\\s+");
					for (int k = 2; k < array.length; k++) {
						temp = temp + array[k] + " ";
					}
				}
				reader.close();
				fr.close();
			} catch (IOException e) {
				this.logger.logException("BRSDK-DI", e);
			}

		} else {
			// 读取设备配置文件信息；出错时 try 也会关闭读取器
			try (FileReader fr = new FileReader(fPath);
					BufferedReader reader = new BufferedReader(fr, 8192)) {
				// Other ABIs scan at most the first 10 lines, stopping early at a blank line, for
				// a value that starts with "intel" once trimmed. The value is kept untrimmed, so
				// "model name : Intel(R) Atom" yields " Intel(R) Atom"; the result is an empty
				// string when nothing matches or the read fails.
				int lines = 0;
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.length() <= 0)
						break;
					lines++;
					if (lines > 10) {
						break;
					}
					String[] array = line.split(":");
					if (array.length > 1 && array[1].trim().toLowerCase().startsWith("intel")) {
						temp = array[1];
						break;
					}
				}
				reader.close();
				fr.close();
				return temp;
			} catch (IOException e) {
				this.logger.logException("BRSDK-DI", e);
			}
		}
		return temp;
	}

	/**
	 * 判断手机是否获取Root权限
	 * 
	 * @return true：已经获取Root权限
	 */
	private boolean isRooted() {
		boolean flag = false;
		try {
			// Root is reported when a su binary exists in /system/bin or in /system/xbin. An
			// exception while checking leaves the result false.
			if (!(new File("/system/bin/su").exists())) {
				if (!(new File("/system/xbin/su").exists())) {
					flag = false;
				} else {
					flag = true;
				}
			} else {
				flag = true;
			}
		} catch (Exception ex) {
			this.logger.logException("BRSDK-DI", ex);
		}
		return flag;
	}

	public final String getImei() {
		return this.imei;
	}

	/**
	 * 设备信息转换成Protobuffer的构造对象
	 * 
	 * @return 返回设备配置信息Protobuffer规则的构造对象
	 */
	public final DeviceInfo.Builder toProtoBuilder() {
		DeviceInfo.Builder builder = DeviceInfo.newBuilder();
		builder.setOsVersion(this.osVersion);
		builder.setAppVersion(this.appVersion);
		builder.setBandName(this.brand);
		builder.setImeiMeid(this.imei);
		builder.setModel(this.model);
		builder.setCpuModel(this.cpuModel);
		builder.setCpuInstructionSet(this.cpuInstructionSet);
		builder.setCpuHardware(this.cpuHardware);
		builder.setIsRoot(this.isRoot);
		builder.setDisplaySize(this.displaySize);
		builder.setLanguage(this.language);

		// The full dump, including the device identifier, goes to the log only when
		// commonInfoEnabled is set.
		if (Welvilio.commonInfoEnabled) {
			this.logger.info(toString());
		}
		return builder;
	}

	/***
	 * 将当前设备信息转换成可读性文本字符串
	 * 
	 * @return 返回设备信息字符串
	 */
	@Override
	public final String toString() {
		return "DeviceInfo { osVersion='" + this.osVersion + "', appVersion='"
				+ this.appVersion + "', imeiOrMeid='" + this.imei
				+ "', bandName='" + this.brand + "', model='" + this.model
				+ "', cpuModel='" + this.cpuModel + "', cpuIS='"
				+ this.cpuInstructionSet + "', cpuVendor='" + this.cpuHardware
				+ "', language='" + this.language + "', displaySize='"
				+ this.displaySize + "', isRoot='" + this.isRoot + "' }";
	}

}
