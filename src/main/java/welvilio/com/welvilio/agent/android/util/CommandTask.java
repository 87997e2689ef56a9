package welvilio.com.welvilio.agent.android.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

/**
 * Runs one shell command and returns the first line it prints, or null when it prints nothing.
 */
public final class CommandTask implements Callable<String> {
    private final String cmd;

    public CommandTask(String cmd) {
        this.cmd = cmd;
    }

    @Override
    public String call() throws Exception {
        Process process = Runtime.getRuntime().exec(cmd);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                return reader.readLine();
            } finally {
                reader.close();
            }
        } finally {
            process.destroy();
        }
    }
}
