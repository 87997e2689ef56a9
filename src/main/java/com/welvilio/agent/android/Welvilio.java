package com.welvilio.agent.android;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import welvilio.com.welvilio.agent.android.WelvilioAgent;
import welvilio.logging.ConsoleLogger;
import welvilio.logging.FileLogger;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.logging.NullLogger;

import com.welvilio.agent.android.instrumentation.ClassRewriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Random;

/**
 * Entry point of the agent: checks the license file and starts monitoring.
 */
public class Welvilio {

    private static boolean debugEnabled = false;

    private static boolean sessionActive = false;

    private static boolean networkMonitoring = false ;

    private static boolean reportingEnabled = false ;


    /**
     *  set from the "common_info" property
     */
    public static boolean commonInfoEnabled = false ;

    private static boolean pekingDebug = false ;

    public static boolean requestResponseEnabled = false;

    /**
     *  whether network results are saved to a backup file
     */
    public static boolean netResultSaveEnabled = false ;


    /**
     * logger in welvilio
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * console logger
     */
    public static final Logger fallbackLogger = new ConsoleLogger();

    /**
     * agent configuration
     */
    private static final AgentConfig config = new AgentConfig();


    /**
     * whether the agent is running, the default is false
     */
    static boolean running = false;

    /**
     * whether starting the agent failed
     */
    private static boolean startFailed = false;

    /**
     * whether debug logging is written to a file
     */
    private boolean fileLoggingEnabled = true ;


    /**
     * log level of the agent logger
     */
    private int logLevel = 3;




    private static Welvilio instance = null;

    /**
     * path of the network result backup file
     */
    public static String netResultPath = "";

    /**
     * The token goes into the shared static config, so every instance writes to the same
     * AgentConfig.
     */
    public Welvilio(String applicationToken) {
        config.setAppId(applicationToken);
    }


    /**
     * Welvilio  stop monitoring
     */
    public static void  exitAgent(){
        // This only clears the running flag, so enabled() reports false and start can run again.
        running = false;
    }


    public static boolean enabled() {
        return running;
    }

    /**
     * Application context of the installed agent (null before install).
     */
    public static Context getContext() {
        return WelvilioAgent.getAppContext();
    }

    /**
     * Uptime in ms at which the agent's time base starts.
     */
    public static long getAppStartTimeMs() {
        return AgentConfig.getInstance().getStartUptime();
    }

    //Welvilio application token
    public static Welvilio withApplicationToken(String applicationToken) {
        // The first token wins; later calls return the same instance without changing the token.
        if (instance == null) {
            instance = new Welvilio(applicationToken);
        }
        return instance;
    }



    //set whether the location service is used
    public Welvilio withLocationServiceEnabled(boolean locationEnabled) {
        config.setLocationEnabled(locationEnabled);
        return this;
    }

    //set Welvilio crash report enabled  default is true
    public Welvilio withCrashReportingEnabled(boolean crashReportingEnabled) {
        config.setCrashReportEnabled(crashReportingEnabled);
        return this;
    }

    //set Welvilio monitoring rate  default with 100%
    public Welvilio withRateOfLaunch(float launchRate) {
        config.setLaunchRate(launchRate);
        return this;
    }

    //set whether asynchronism is used
    public Welvilio withAsynchronismEnabled(boolean asy) {
        config.setAsynchronous(asy);
        return this;
    }

    /**
     *  check that license.dat exists in the assets
     *
     */
    private static boolean hasLicenseFile(Context context) {
        try {
            AssetManager assetManager = context.getAssets();
            InputStream isn = assetManager.open("license.dat");
            isn.close();
            return true;
        } catch (IOException e) {
            fallbackLogger.error("BRSDK license.dat not exist, BRAgent exit!");
            return false;
        }
    }


    public void start(Context android) {

        boolean bRet = true ;

        int isCanLaunch = 1;

        String rootPath = null ;

        String sdkConfigPath = null;

        // A second start call while running returns before any checks, so configuration changes
        // made after the first start do not take effect.
        if (running) {
            logger.info("Welvilio is already running");
            fallbackLogger.info("Welvilio is already running");
            return;
        }

        // The ClassRewriter annotation on Agent carries the version stamped during the build; the
        // value "Null" means the code was not processed, and the agent stops.
        if(Agent.class.isAnnotationPresent(ClassRewriter.class)){
            ClassRewriter classRewriter = Agent.class.getAnnotation(ClassRewriter.class);
            String classRewriter_Version = classRewriter.version();
            if("Null".equals(classRewriter_Version)){
                fallbackLogger.error("Not detect Welvilio code! Welvilio agent exit!");
                return;
            }
            Agent.CLASSREWRITER_VERSION = classRewriter_Version;
        }else{
            // A missing annotation is only logged; startup continues with
            // Agent.CLASSREWRITER_VERSION left unchanged.
            fallbackLogger.error("Annotation is not present in Agent.");
        }

        //check the license file
        if(bRet == false){
            return;
        }else{
            // Without license.dat in the assets the agent never starts and running stays false.
            bRet = hasLicenseFile(android);

            if(false == bRet){
                return ;
            }
        }



        //launch % check ,the default value is  1.0 and launch true with ;else make a randomly check
        float launchRate = config.getLaunchRate();

        // Only an exact 1.0 skips the random draw; any other rate is sampled once per start call.
        if(launchRate == 1.0F){
            isCanLaunch = 1;
        }else{
            Random r = new Random();
            // The rate is scaled to a percentage and truncated, e.g. 0.3 gives 30. nextInt(100)
            // yields 0..99, and values 0..29 pass, so 30 of 100 draws launch. A rate of 0 never
            // launches.
            int destLaunchRate = (int)(launchRate * 100);
            int currentRate= r.nextInt(100);
            Welvilio.fallbackLogger.warn("random value " + currentRate);

            isCanLaunch = currentRate<destLaunchRate?1:0;
        }

        //if  false exit Welvilio
        if(0 == isCanLaunch){
            Welvilio.fallbackLogger.warn("Invalid random value, don't launch BRAgent");
            return ;
        }

        //only ARM instruction sets are supported
        String cpu_abi = Build.CPU_ABI ;
        // CPU_ABI is trimmed and lower-cased so any ABI containing "arm" passes; every other ABI
        // returns without starting.
        String cpu_abi_convert = cpu_abi.trim().toLowerCase();

        if(!cpu_abi_convert.contains("arm")){
            Welvilio.fallbackLogger.info("BRSDK check this cpu : " + cpu_abi);
            return ;
        }

        //log that the agent is enabled
        Welvilio.fallbackLogger.info("BRAgent enable");

        // get SDCard path
        rootPath = getSDPath();

        //set sdkconfig path
        String rootSDKPath = rootPath;

        // With no external storage path, SDKConfig.properties is not read and the debug flags keep
        // their defaults.
        if( rootPath != null ){
            sdkConfigPath = rootSDKPath +"/welvilio/sdk";

            File rootSDKDir = new File(sdkConfigPath);

            // The directory is created here so the log file and the network backup file below have
            // a place to go.
            if(!rootSDKDir.exists()){
                rootSDKDir.mkdirs();
            }

            File sdkConfigFile = new File(sdkConfigPath +File.separator +"SDKConfig.properties");



            // Only keys present in the file change a flag, so a missing key leaves the earlier
            // static value in place.
            if(sdkConfigFile.exists()){

                try {
                    InputStream inputStream = new BufferedInputStream(new FileInputStream(sdkConfigFile));

                    Properties p = new Properties();
                    p.load(inputStream);
                    inputStream.close();

                    if(p.containsKey("peking_debug")){
                        Welvilio.pekingDebug = Boolean.parseBoolean(p.getProperty("peking_debug"));
                    }
                    if(p.containsKey("common_info")){
                        Welvilio.commonInfoEnabled = Boolean.parseBoolean(p.getProperty("common_info"));
                    }

                    if(p.containsKey("save_netResult")){
                        Welvilio.netResultSaveEnabled = Boolean.parseBoolean(p.getProperty("save_netResult"));
                    }

                    if(p.containsKey("request_response")){
                        Welvilio.requestResponseEnabled = Boolean.parseBoolean(p.getProperty("request_response"));
                    }


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }


        try {

            // One timestamp names both the log file and the backup file, so the two files from one
            // start share a suffix.
            long currentTime = System.currentTimeMillis(); //get current time in ms

            if(rootPath!= null){

                rootSDKPath = rootPath + "/welvilio/sdk";

                // The file logger replaces the global logger only when peking_debug is true.
                if(Welvilio.pekingDebug){
                    //Set the current log file path if  neccessary
                    LogManager.setLogger(fileLoggingEnabled ? new FileLogger(rootSDKPath + File.separator
                            +  android.getPackageName()  +"_"
                            + currentTime  +"_log.log")
                            : new NullLogger());
                }

                if(Welvilio.netResultSaveEnabled){
                    Welvilio.netResultPath = (rootSDKPath + File.separator + android.getPackageName() +"_" + currentTime + "_NetResultBackup");
                }


            }

            // The level is applied after any logger swap above.
            logger.setLevel(logLevel);

            // 启动监测
            WelvilioAgent.install(android,config);

            running = true;

        } catch (Throwable e) {

            running = false;
            startFailed = true;

            logger.logException("Error occurred while starting the BRAgent!",e);
            Welvilio.fallbackLogger.error("BRAgent disable");
        }
    }

    /**
     *  whether starting the agent failed
     */
    public static boolean bException(){
        return startFailed;
    }

    /**
     * Returns the external storage directory path, or null if it is unavailable.
     */
    public static String getSDPath() {
        // null is returned only when the platform gives no directory; callers then skip all
        // file-based setup.
        File sdDir= Environment.getExternalStorageDirectory();//获取根目录
        if (sdDir != null) {
            Log.i("StoragePath",sdDir.toString());
            return sdDir.toString();
        }
        Welvilio.fallbackLogger.warn("SDCard not exist");
        return null;
    }


}
