/*
 * JVM shutdown hook added by the WelvilioAgent constructor. Without inserted code it just exits
 * the agent. With inserted code, a controller that is not flushable only clears saved upload data
 * and does not exit the agent. Otherwise the hook optionally saves net results, uploads, logs the
 * exit time and exits.
 */
package welvilio.com.welvilio.agent.android;

import android.os.SystemClock;

import welvilio.result.ResultSaver;

import com.welvilio.agent.android.EventLogger;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.harvest.ActivityInfo;

/**
 * Jvm关闭时,发送存储的数据;
 */
final class ShutdownHook extends Thread {

    private WelvilioAgent agent;

    ShutdownHook(WelvilioAgent agent) {
        this.agent = agent;
    }

    @Override
    public void run() {
        WelvilioAgent.logger.debug("Bye...");

        if (!ActivityInfo.isCodeInserted()) {
            agent.exitAgent();
        } else {
            if (!WelvilioAgent.harvestController.isFlushable()) {
                WelvilioAgent.logger.debug("Exit, clear saved datas and return");

                WelvilioAgent.harvestController.getDataUploader().clearSavedUploadData();// 清空对象
            } else {

                if (Welvilio.netResultSaveEnabled) {
                    ResultSaver.save(WelvilioAgent.harvestController.getDataUploader().getSavedDatas());
                }

                WelvilioAgent.harvestController.getDataUploader().uploadWithMode(1);// 所有数据进行上传
                // Uptime elapsed since the agent's start uptime, plus the config response
                // handler's time offset.
                EventLogger.log("exitTime", SystemClock.uptimeMillis() - WelvilioAgent.agentConfig.getStartUptime()
                        + WelvilioAgent.harvestController.getConfigResponseHandler().getTimeOffset());

                agent.exitAgent();
            }
        }
    }

}
