/*
 * Moves upload records through three stages. Each stage has its own list and lock: saved data
 * builders, pending request builders and built requests in a queue. uploadWithMode copies the
 * saved list and wraps the copies into one request builder stamped with the session's stat main id
 * and time. It can instead wrap a freshly built single record. It adds the builder to pending and
 * then removes the copied items from the saved list. sendRequests builds the pending builders into
 * the queue, sends the whole queue through the transport when the network allows, and passes any
 * response to UploadResponseHandler.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.AgentContext;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.sdk.proto.PBSDKData;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.com.welvilio.agent.android.WorkerThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class DataUploader {
    /**
     * The three locks are static, so all DataUploader instances share them even though each
     * instance has its own lists.
     */
    private static Lock pendingLock = new ReentrantLock();
    private static Lock requestLock = new ReentrantLock();
    private static Lock savedLock = new ReentrantLock();
    /**
     * UploadData.Builder items added by addSavedData; they stay here until uploadWithMode copies
     * them and removeSavedDatas takes them out.
     */
    private ArrayList savedDatas;
    /**
     * Request builders, one from each uploadSingleData or uploadDataList call, waiting for
     * sendRequests to build them into requestQueue.
     */
    private ArrayList pendingRequests;
    /**
     * Starts true. When false, uploadDataList strips sessions and action activity results from
     * each item, and every request carries this value as its action trace flag.
     */
    private boolean actionTrace;
    private AgentContext agent;
    private HarvestContext dataManager;
    /**
     * Built requests awaiting a send that gets a response; they stay here across failed sends.
     */
    private ArrayList requestQueue;
    private Logger logger = LogManager.getLogger();
    public DataUploader(AgentContext agentContext, HarvestContext harvestContext) {
        this.agent = agentContext;
        this.savedDatas = new ArrayList();
        this.pendingRequests = new ArrayList();
        this.requestQueue = new ArrayList();
        this.dataManager = harvestContext;
        this.actionTrace = true;
    }

    public final void setActionTrace(boolean newAction) {
        this.actionTrace = newAction;
    }
    public final boolean isActionTrace() {
        return this.actionTrace;
    }

    /**
     * Wraps one record in a request of its own and adds it to pending; does nothing while the
     * agent is disabled. Unlike uploadDataList, it never clears sessions or results.
     */
    private void uploadSingleData(PBSDKTransfer.UploadData.Builder uploadDataBuilder) {
        if (!Welvilio.enabled()) {
            return;
        }
        PBSDKTransfer.UploadDataRequest.Builder requestBuilder = PBSDKTransfer.UploadDataRequest.newBuilder();
        logger.debug("*****************************************uploading single data*****************************************");
        ConfigResponseHandler sessionStatInfo = this.dataManager.getConfigResponseHandler();
        String statmainid = sessionStatInfo.getStatMainId();
        long statmainidTime = sessionStatInfo.getStatMainIdTime();

        uploadDataBuilder.setStatmainid(statmainid);
        // Only shift monitor times whose digit count differs from the session time
        if (String.valueOf(uploadDataBuilder.getMonitorTime()).length() != String.valueOf(statmainidTime).length()) {
            // Example: a monitor time of 250 (3 digits) against a session time of 1000000000000
            // (13 digits) becomes 1000000000250, and conMonitorTime keeps the 1000000000000
            // offset; a value already 13 digits long is left alone, so it is not shifted twice.
            uploadDataBuilder.setMonitorTime(uploadDataBuilder.getMonitorTime() + statmainidTime);
            uploadDataBuilder.setConMonitorTime(statmainidTime);
        }
        requestBuilder.addDatas(uploadDataBuilder);
        requestBuilder.setIsActionTrace(this.actionTrace);
        addPendingRequest(requestBuilder);
    }

    /**
     * Puts every builder of the list, in list order, into a single request. The builders are
     * changed in place, so the objects still held in savedDatas carry the new id and times too.
     */
    public final void uploadDataList(ArrayList dataList, boolean hasFinish) {
        if (!Welvilio.enabled()) {
            return;
        }
        PBSDKTransfer.UploadDataRequest.Builder requestBuilder = PBSDKTransfer.UploadDataRequest.newBuilder();
        ConfigResponseHandler sessionStatInfo = this.dataManager.getConfigResponseHandler();
        String statmainid = sessionStatInfo.getStatMainId();
        long statmainidTime = sessionStatInfo.getStatMainIdTime();

        int listSize = dataList.size();
        logger.debug("datas size = " + listSize);

        for (int listSequence = 0; listSequence < dataList.size(); listSequence++) {
            PBSDKTransfer.UploadData.Builder uploadData = (PBSDKTransfer.UploadData.Builder) dataList.get(listSequence);
            uploadData.setStatmainid(statmainid);

            if (String.valueOf(uploadData.getMonitorTime()).length() != String.valueOf(statmainidTime).length()) {
                uploadData.setMonitorTime(uploadData.getMonitorTime() + statmainidTime);
                uploadData.setConMonitorTime(statmainidTime);
            }
            // With hasFinish, only the last item's first action activity result is marked as quit;
            // with three items only index 2 is touched, and an item with no results is left
            // unchanged.
            if (hasFinish && listSequence == listSize - 1) {
                List actionActivityList = uploadData.getActionActivityResultBuilderList();
                if (actionActivityList != null && actionActivityList.size() > 0) {
                    PBSDKData.ActionActivityResult.Builder activityResult = (PBSDKData.ActionActivityResult.Builder) actionActivityList.get(0);
                    activityResult.setIsQuit(true);
                }
            }
            // Runs after the quit flag is set, so with tracing off that flag is dropped along with
            // the results.
            if (!this.actionTrace) {
                logger.debug("clear sessions and actionActivityResult " + uploadData.getMonitorTime());
                uploadData.clearSessions();
                uploadData.clearActionActivityResult();
            }
            requestBuilder.addDatas(uploadData);
        }
        requestBuilder.setIsActionTrace(this.actionTrace);
        addPendingRequest(requestBuilder);
    }

    /**
     * With saved items, mode 1 adds a fresh single record after them, mode 2 marks the last item
     * as quitting, and mode 3 sends under the network check. With none saved, one freshly built
     * record is queued, built with false only in mode 3. Any other mode queues and sends nothing.
     * Exceptions are logged and not rethrown.
     */
    public final void uploadWithMode(int uploadMode) {
        try {
            ArrayList dataList = new ArrayList();
            // Copies the list under its lock so it can be walked while other threads add to the
            // stored list.
            savedLock.lock();
            try {
                dataList.addAll(this.savedDatas);
            } finally {
                savedLock.unlock();
            }

            if (dataList.size() > 0) {
                logger.debug("****************************uploading saved data****************************");

                switch (uploadMode) {
                    case 1: {
                        uploadDataList(dataList, false);
                        // The fresh record goes in a second, separate request placed after the
                        // list's request.
                        uploadSingleData(new UploadDataBuilder().buildUploadData(true));
                        // Only the copied items leave the list once they are queued as pending;
                        // items added in between stay for the next upload.
                        removeSavedDatas(dataList);
                        sendRequests(false);
                        return;
                    }
                    case 2: {
                        uploadDataList(dataList, true);
                        removeSavedDatas(dataList);
                        sendRequests(false);
                        return;
                    }
                    case 3: {
                        uploadDataList(dataList, false);
                        removeSavedDatas(dataList);
                        sendRequests(true);
                        return;
                    }
                }
            } else {
                logger.debug("****************************uploading single data****************************");
                UploadDataBuilder dataBuilder = new UploadDataBuilder();
                switch (uploadMode) {
                    case 1: {
                        uploadSingleData(dataBuilder.buildUploadData(true));
                        sendRequests(false);
                        return;
                    }
                    case 2: {
                        uploadSingleData(dataBuilder.buildUploadData(true));
                        sendRequests(false);
                        return;
                    }
                    case 3: {
                        uploadSingleData(dataBuilder.buildUploadData(false));
                        sendRequests(true);
                        return;
                    }
                }
            }

        } catch (Exception e) {
            logger.logException("BRSDK-UDReq", e);
        }
    }

    /**
     * Pending builders are built into the queue even when offline, so they move forward
     * regardless. The whole queue, including requests left from earlier failed sends, then goes
     * out in one transport call. With sendSingle, a poor network ends the call, posting message 8
     * only when no network check is running. A good network posts message 9 when a check is
     * running.
     */
    public final void sendRequests(boolean sendSingle) {
        ArrayList pending = new ArrayList();
        // A snapshot taken under the lock.
        pending.addAll(getPendingRequests());
        if (pending.size() > 0) {
            Iterator pendingListIterator = pending.iterator();

            while (pendingListIterator.hasNext()) {
                PBSDKTransfer.UploadDataRequest.Builder requestBuilder = (PBSDKTransfer.UploadDataRequest.Builder) pendingListIterator.next();
                // Each builder is built here, but it stays in pendingRequests until the removeAll
                // below.
                PBSDKTransfer.UploadDataRequest request = requestBuilder.build();
                this.requestLock.lock();
                try {
                    this.requestQueue.add(request);
                } finally {
                    this.requestLock.unlock();
                }
            }
            // The snapshot's requests leave the pending list only after all of them are built into
            // the request queue; requests added meanwhile stay pending.
            this.pendingLock.lock();
            try {
                this.pendingRequests.removeAll(pending);
            } finally {
                this.pendingLock.unlock();
            }
        }
        // Returning here after queueing means the queue keeps growing until a later call finds the
        // network available.
        if (!DeviceStateCollector.getInstance().isNetworkAvailable()) {
            logger.warn("No network access or not available, upload next time");
            return;
        }

        // This copy only feeds the log line; the send below takes its own copy.
        ArrayList dataList = getRequestQueue();
        logger.debug("dataNeedToSendList size = " + dataList.size());

        WorkerThread component = this.agent.getWorkerThread();

        if (sendSingle) {
            if (!NativeTcpPing.getInstance().isNetworkGood()) {
                logger.warn("Network poor, start checking network timely");
                if (component != null && !component.isNetworkCheckRunning()) {
                    this.agent.getWorkerHandler().sendEmptyMessage(8);
                }
                return;
            }
            if (component != null && component.isNetworkCheckRunning()) {
                this.agent.getWorkerHandler().sendEmptyMessage(9);
            }
        }

        // Only logs; the send still goes ahead.
        if (Welvilio.commonInfoEnabled && !Welvilio.enabled()) {
            logger.debug("DataSender.class : Welvilio is disable");
        }

        ArrayList<byte[]> serializedList = new ArrayList<>();
        PBSDKTransfer.SDKResponse dataReponse;

        try {
            // A copy, so the removeAll below takes out exactly what was serialized even if other
            // threads queue more meanwhile.
            ArrayList queued = getRequestQueue();
            Iterator dataIterator = queued.iterator();

            PBSDKTransfer.UploadDataRequest uploadDataRequest;

            while (dataIterator.hasNext()) {
                uploadDataRequest = (PBSDKTransfer.UploadDataRequest) dataIterator.next();
                serializedList.add(uploadDataRequest.toByteArray());
            }

            // An exception from serialization or the transport lands in the catch, leaving the
            // queue untouched and skipping the response handler.
            dataReponse = this.dataManager.getTransport().send(serializedList, false);

            this.requestLock.lock();

            try {
                if (dataReponse != null) {
                    // The sent requests leave the queue once the server has answered; a failed send
                    // keeps them for the next call, and requests queued meanwhile stay.
                    this.requestQueue.removeAll(queued);
                }
            } finally {

                this.requestLock.unlock();
            }

        } catch (Exception e) {
            logger.logException("BRSDK-UDReq", e);
            logger.error("Exception , return");
            return;
        }

        serializedList.clear();

        // A null response left the queue intact above, so the same requests go out again on the
        // next call.
        if (dataReponse == null) {
            logger.error("receive dataReponse null!!!!!!!!!!!");
            return;
        }
        UploadResponseHandler.getInstance().handleResponse(dataReponse.getUploadDataResponse());

    }
    /**
     * Copies taken under the lock, so callers can walk them while other threads add.
     */
    private ArrayList getPendingRequests() {
        this.pendingLock.lock();
        try {
            return new ArrayList(this.pendingRequests);
        } finally {
            this.pendingLock.unlock();
        }
    }
    private ArrayList getRequestQueue() {
        this.requestLock.lock();
        try {
            return new ArrayList(this.requestQueue);
        } finally {
            this.requestLock.unlock();
        }
    }
    /**
     * Drops waiting builders without building them; requests already in requestQueue are not
     * affected.
     */
    public final void clearPendingRequests() {
        this.pendingLock.lock();
        try {
            if (this.pendingRequests.size() > 0) {
                this.pendingRequests.clear();
            }
        } finally {
            this.pendingLock.unlock();
        }
    }
    /**
     * Appends with no duplicate check, so the same builder added twice becomes two requests.
     */
    public final void addPendingRequest(PBSDKTransfer.UploadDataRequest.Builder request) {
        this.pendingLock.lock();
        try {
            this.pendingRequests.add(request);
        } finally {
            this.pendingLock.unlock();
        }
    }
    public final ArrayList getSavedDatas() {
        savedLock.lock();
        try {
            return this.savedDatas;
        } finally {
            savedLock.unlock();
        }
    }
    /**
     * Empties the saved list whatever its state; an exception is logged and the lock is still
     * released.
     */
    public final void clearSavedUploadData() {
        savedLock.lock();
        try {
            if (this.savedDatas.size() > 0) {
                this.savedDatas.clear();
            }
        } catch (Exception e) {
            this.logger.logException("BRSDK-UDReq", e);
        } finally {
            savedLock.unlock();
        }
    }
    /**
     * Removes the copied items once they are queued; with the agent disabled nothing was queued,
     * so they stay.
     */
    private void removeSavedDatas(ArrayList copied) {
        if (!Welvilio.enabled()) {
            return;
        }
        savedLock.lock();
        try {
            this.savedDatas.removeAll(copied);
        } finally {
            savedLock.unlock();
        }
    }
    /**
     * Items wait here until the next uploadWithMode; adding the same builder twice keeps both
     * entries.
     */
    public final void addSavedData(PBSDKTransfer.UploadData.Builder data) {
        savedLock.lock();
        try {
            this.savedDatas.add(data);
        } catch (Exception e) {
            this.logger.logException("BRSDK-UDReq", e);
        } finally {
            savedLock.unlock();
        }
    }
    /** A timer upload checks the network before sending (mode 3); any other sends at once (mode 1). */
    public final void upload(boolean timer) { uploadWithMode(timer ? 3 : 1); }

    /** The timer-paused flag of the hub. */
    public final void setPaused(boolean paused) { this.dataManager.setTimerPaused(paused); }

    @Override
    public final String toString() {
        // Shows only the saved data, not pending builders or queued requests.
        return "UploadDataRequest { datas='" + this.savedDatas.toString() + "' }";
    }
}
