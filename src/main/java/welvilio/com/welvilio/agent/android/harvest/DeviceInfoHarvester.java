/*
 * Gathers mostly fixed facts about the device and app into fields and copies them into a
 * DeviceInfo protobuf builder. The two-argument constructor fills OS and app version, partner id,
 * brand, model, screen size and a device id. collectSystemInfo must then be called to fill the
 * CPU, root and language fields. buildProto copies whatever the fields hold at that moment, so
 * without collectSystemInfo those three stay at their empty or false defaults. The no-argument
 * constructor leaves context null.
 */
package welvilio.com.welvilio.agent.android.harvest;

import android.content.Context;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData.DeviceInfo;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * 设备信息采集
 */
public final class DeviceInfoHarvester {

    /**
     * Every field starts empty or false and keeps that value until the constructor or
     * collectSystemInfo overwrites it.
     */
    private String osVersion = "";
    private String appVersion = "";
    private String imeiOrMeid = "";
    private String bandName = "";
    private String model = "";
    private String cpuModel = "";
    private String cpuInstructionSet = "";
    private String cpuHardware = "";
    private boolean isRoot = false;
    private String displaySize = "";
    private String language = "";
    private String partnerId = "";

    private Logger logger = LogManager.getLogger();
    private Context context = null;

    /**
     * 默认构造函数
     */
    public DeviceInfoHarvester() {
    }

    /**
     * 构造函数
     */
    public DeviceInfoHarvester(Context context, HarvestContext harvestContext) {
        // The context is kept because collectSystemInfo reads the locale from it. appVersion comes
        // from the HarvestContext singleton, while partnerId comes from the harvestContext
        // argument. Screen size is the default display's width and height joined by an asterisk,
        // e.g. 1080 and 1920 give "1080*1920".
        this.context = context;
        // System.version
        osVersion = Build.VERSION.RELEASE;
        // App.version
        appVersion = HarvestContext.getInstance().getVersion();
        // get partner id
        partnerId = harvestContext.getAgentConfig().getChannelId();
        // brand
        bandName = Build.BRAND;
        // model
        model = Build.MODEL;

        // WindowManager
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // 屏的宽度
        int width = wm.getDefaultDisplay().getWidth();
        // 屏的高度
        int height = wm.getDefaultDisplay().getHeight();
        // 屏分辨率
        displaySize = width + "*" + height;

        // IMEI
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is chosen in three steps: the telephony id, then the ro.serialno system
        // property, then ANDROID_ID. Each later step runs only when the result so far is null or
        // empty.
        try {
            imeiOrMeid = telephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            // API 29+ (or no READ_PHONE_STATE) refuses the device id; the fallbacks below apply.
            logger.warn("WelvilioGetIMEI: " + e.getMessage());
        }
        if (imeiOrMeid == null || imeiOrMeid.length() == 0) {
            // android.os.SystemProperties is not public API, so it is reached by reflection. Any
            // failure there, such as a missing class or method, is logged and leaves the id as it
            // was, so the ANDROID_ID step still runs.
            try {
                /* 没有IMEI时获取序列号替代 */
                imeiOrMeid = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                        .invoke(null, "ro.serialno");
            } catch (Exception e) {
                logger.logException("WelvilioGetIMEI", e);
            }
        }
        // ANDROID_ID is the last fallback, and its result is kept without any further check.
        if (imeiOrMeid == null || imeiOrMeid.length() == 0) {
            // 序列号获取失败，获取ANDROID_ID替代
            imeiOrMeid = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
        }
    }

    /**
     * 系统信息采集
     */
    public final void collectSystemInfo() {
        // All steps share one try, so an exception in one step stops the later steps but keeps the
        // earlier results. For example, with a null context the CPU and root fields are filled but
        // language stays empty.
        try {
            cpuModel = readCpuModel();
            cpuInstructionSet = Build.CPU_ABI;
            cpuHardware = Build.HARDWARE;
            isRoot = detectRoot();
            Locale locale = context.getResources().getConfiguration().locale;
            // getLanguage gives only the language code, e.g. "zh" for a zh_CN locale, with no
            // country part.
            language = locale.getLanguage();

        } catch (Exception e) {
            logger.logException("BRSDK-DI", e);
        }
    }

    /**
     * 读取Cpu型号
     */
    private String readCpuModel() {
        // Returns an empty string when the file cannot be read or no line matches.
        String cpuType = "";
        // On an ARM ABI the model comes from the first line of /proc/cpuinfo. On any other ABI the
        // method scans for a value that starts with "intel".
        if (Build.CPU_ABI.trim().toLowerCase().contains("arm")) {
            // The readers are closed by the try on every path.
            try (FileReader fr = new FileReader("/proc/cpuinfo");
                    BufferedReader br = new BufferedReader(fr, 8192)) {
                String firstLine = br.readLine();
                if (firstLine != null) {
                    // The line is split on whitespace, and every token from the third one on is
                    // appended with a trailing space. For example, "Processor : AArch64 Processor
                    // rev 4" becomes "AArch64 Processor rev 4 ".
                    String[] tokens = firstLine.split("\\s+");
                    for (int i = 2; i < tokens.length; i++) {
                        cpuType += tokens[i] + " ";
                    }
                }
                br.close();
                fr.close();
            } catch (IOException e) {
                logger.logException("BRSDK-DI", e);
            }

        } else {
            // The readers are closed by the try on every path.
            try (FileReader fr = new FileReader("/proc/cpuinfo");
                    BufferedReader br = new BufferedReader(fr, 8192)) {
                String line;
                int count = 0;
                // 最多读取前10行非空内容，遇到空行结束
                while ((line = br.readLine()) != null && line.length() > 0 && ++count <= 10) {
                    // The split is at colons, and fields[1] is kept untrimmed, so the result
                    // starts with a space. For example, "model name\t: Intel(R) Atom(TM)" yields "
                    // Intel(R) Atom(TM)".
                    String[] fields = line.split(":");
                    // A line without a value after its colon is skipped.
                    if (fields.length > 1 && fields[1].trim().toLowerCase().startsWith("intel")) {
                        cpuType = fields[1];
                        break;
                    }
                }
                br.close();
                fr.close();
            } catch (IOException e) {
                logger.logException("BRSDK-DI", e);
            }
        }
        return cpuType;
    }

    /**
     * 设备是否已Root
     */
    private boolean detectRoot() {
        // Root is judged only by whether an su binary exists at one of two system paths.
        // File.exists returns false for a missing path instead of throwing, so the catch is only
        // for unexpected errors.
        boolean bool = false;
        try {
            if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
                bool = true;
            } else {
                bool = false;
            }
        } catch (Exception e) {
            logger.logException("BRSDK-DI", e);
        }
        return bool;
    }

    /**
     * 获取Imei信息
     */
    public final String getImeiMeid() {
        // Returns the id picked by the constructor's fallback chain, or an empty string when the
        // no-argument constructor was used.
        return imeiOrMeid;
    }

    /**
     * 构建设备信息Protobuf
     */
    public final DeviceInfo.Builder buildProto() {
        // Each call builds a new builder from the current field values, so collectSystemInfo
        // should run first for the CPU, root and language fields to be filled.
        DeviceInfo.Builder builder = DeviceInfo.newBuilder();
        builder.setOsVersion(osVersion);
        builder.setAppVersion(appVersion);
        builder.setPartnerId(partnerId);
        builder.setBandName(bandName);
        builder.setImeiMeid(imeiOrMeid);
        builder.setModel(model);
        builder.setCpuModel(cpuModel);
        builder.setCpuInstructionSet(cpuInstructionSet);
        builder.setCpuHardware(cpuHardware);
        builder.setIsRoot(isRoot);
        builder.setDisplaySize(displaySize);
        builder.setLanguage(language);

        // 打印设备信息
        if (Welvilio.commonInfoEnabled) {
            // The full description, device id included, is logged at info level only when
            // commonInfoEnabled is set.
            logger.info(this.toString());
        }

        return builder;
    }

    /**
     * 设备信息
     */
    @Override
    public final String toString() {
        // The labels differ from the field names: cpuIS is the instruction set and cpuVendor is
        // cpuHardware. partnerId is not printed.
        return new StringBuilder("DeviceInfo { osVersion='").append(osVersion).append("', appVersion='")
                .append(appVersion).append("', imeiOrMeid='").append(imeiOrMeid).append("', bandName='").append(bandName)
                .append("', model='").append(model).append("', cpuModel='").append(cpuModel).append("', cpuIS='")
                .append(cpuInstructionSet).append("', cpuVendor='").append(cpuHardware).append("', language='")
                .append(language).append("', displaySize='").append(displaySize).append("', isRoot='").append(isRoot)
                .append("' }").toString();

    }
}
