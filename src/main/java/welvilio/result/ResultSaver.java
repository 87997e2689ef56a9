package welvilio.result;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.com.welvilio.agent.android.harvest.HarvestContext;
import welvilio.net.NetResultCollector;

import com.google.protobuf.CodedOutputStream;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Backup of the not-yet-uploaded network results (SDKConfig.properties "save_netResult"). Each save
 * appends length-delimited (varint) PBSDKTransfer.UploadData messages to the backup file.
 */
public final class ResultSaver {
    private static final Logger logger = LogManager.getLogger();

    private ResultSaver() {
    }

    /**
     * Appends the pending upload data (the pause snapshots, which took the net results of their
     * time) and the results still waiting in the NetResultCollector; all of them stay for the upload.
     */
    public static void save(String path) {
        PBSDKTransfer.UploadData.Builder data = PBSDKTransfer.UploadData.newBuilder();
        for (PBSDKData.NetResult.Builder result : NetResultCollector.getInstance().peekNetResults()) {
            data.addNetResults(result);
        }
        List pending = new ArrayList(HarvestContext.getInstance().getDataUploader().getSavedDatas());
        pending.add(data);
        write(path, pending);
    }

    /** Appends the pending upload data (PBSDKTransfer.UploadData.Builder items) to Welvilio.netResultPath. */
    public static void save(List pending) {
        write(Welvilio.netResultPath, pending);
    }

    private static synchronized void write(String path, List pending) {
        byte[][] messages = new byte[pending.size()][];
        for (int i = 0; i < messages.length; i++) {
            messages[i] = ((PBSDKTransfer.UploadData.Builder) pending.get(i)).build().toByteArray();
        }
        OutputStream file = null;
        try {
            file = new FileOutputStream(path, true);
            CodedOutputStream out = CodedOutputStream.newInstance(file);
            for (byte[] message : messages) {
                out.writeRawVarint32(message.length);
                out.writeRawBytes(message);
            }
            out.flush();
            logger.info("Saved " + messages.length + " net result record(s) to " + path);
        } catch (IOException e) {
            logger.logException("BRSDK-RS", e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    logger.logException("BRSDK-RS", e);
                }
            }
        }
    }
}
