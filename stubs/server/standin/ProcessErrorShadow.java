package standin;

import android.app.ActivityManager;
import android.os.Process;

import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's process error state: Robolectric's ActivityManager answers null. Once
 * the app has been reported as not responding (ActivityManager.appNotResponding(reason), which on
 * a device makes the system write the ANR traces), the app's own process is listed as
 * NOT_RESPONDING with that reason. Tests that need it name it in @Config(shadows = ...).
 */
@Implements(ActivityManager.class)
public class ProcessErrorShadow extends ProcessMemoryShadow {

    @Implementation
    protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
        String reason = getAppNotRespondingReason();
        if (reason == null) {
            return null;
        }
        ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
        info.condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING;
        info.pid = Process.myPid();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.shortMsg = reason;
        info.longMsg = "ANR in " + info.processName + "\nReason: " + reason;
        return Collections.singletonList(info);
    }
}
