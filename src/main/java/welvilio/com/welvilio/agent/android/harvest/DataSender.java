/*
 * Collects upload data into protobuf requests and sends them to the server, keeping three lists:
 * saved UploadData builders, pending request builders, and built requests awaiting a send. upload
 * either turns all saved data into one request or builds a fresh UploadData, queues it with
 * addPendingRequest, then calls sendRequests. sendRequests builds every pending builder into the
 * requests list. It returns early when the network is down or, with checkNetwork, unreachable, and
 * otherwise serializes all requests into one send. Requests leave the list only after a non-null
 * response, which is then passed to UploadResponseHandler.
 */
package welvilio.com.welvilio.agent.android.harvest;

import com.welvilio.agent.android.AgentHook;
import com.welvilio.agent.android.Welvilio;
import com.welvilio.agent.android.util.NativeTcpPing;
import com.welvilio.sdk.proto.PBSDKTransfer;

import welvilio.com.welvilio.agent.android.WorkerThread;
import welvilio.logging.LogManager;
import welvilio.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class DataSender
{
  /**
   * The locks are static, so every DataSender instance shares them; each one guards just its own
   * list, and no method holds two at once.
   */
  private static Lock pendingLock = new ReentrantLock();
  private static Lock requestLock = new ReentrantLock();
  private static Lock savedLock = new ReentrantLock();
  private AgentHook agent;
  private HarvestContext harvestPrefs;
  private Logger logger = LogManager.getLogger();
  /**
   * pendingRequests holds UploadDataRequest builders not yet built, requests holds built messages
   * until a send gets a non-null response, and savedUploadData holds UploadData builders waiting
   * for the next upload.
   */
  private ArrayList pendingRequests;
  private ArrayList requests;
  private ArrayList savedUploadData;
  
  public DataSender(AgentHook agent, HarvestContext harvestContext)
  {
    this.agent = agent;
    this.savedUploadData = new ArrayList();
    this.pendingRequests = new ArrayList();
    this.requests = new ArrayList();
    this.harvestPrefs = harvestContext;
  }
  
  /**
   * Wraps every given UploadData builder into a single request and queues it as pending; when the
   * agent is disabled nothing is queued. The builders are changed in place, so callers holding
   * them see the new statmainid and monitor time.
   */
  public final void buildRequests(ArrayList uploadDatas)
  {
    if (!Welvilio.enabled()) {
      return;
    }
    PBSDKTransfer.UploadDataRequest.Builder request = PBSDKTransfer.UploadDataRequest.newBuilder();
    ConfigResponseHandler configHandler = this.harvestPrefs.getConfigResponseHandler();
    // The statmainid and base monitor time are read once and applied to every item in the batch.
    String str = configHandler.getStatMainId();
    long l1 = configHandler.getMonitorTime();
    Logger log = this.logger;
    StringBuilder message = new StringBuilder("--------------update uploadPB, use monitorTime : ");
    message.append(l1);
    log.info(message.toString());
    this.logger.info("datas size = " + uploadDatas.size());
    int i = 0;
    while (i < uploadDatas.size())
    {
      PBSDKTransfer.UploadData.Builder uploadData = (PBSDKTransfer.UploadData.Builder)uploadDatas.get(i);
      uploadData.setStatmainid(str);
      long l2 = uploadData.getMonitorTime();
      message = new StringBuilder("--------------update uploadPB, use appStartTime : ");
      message.append(l2);
      log.info(message.toString());
      // A monitor time of a different length than the base is relative and gets the base added
      if (String.valueOf(uploadData.getMonitorTime()).length() != String.valueOf(l1).length()) {
        // For example, with base 1234500000000 (13 digits) a monitor time of 42000 (5 digits)
        // becomes 1234500042000, while a 13-digit value is kept as is.
        uploadData.setMonitorTime(uploadData.getMonitorTime() + l1);
      }
      request.addDatas(uploadData);
      i += 1;
    }
    addPendingRequest(request);
  }
  
  public final void clearPendingRequests()
  {
    pendingLock.lock();
    try
    {
      if (this.pendingRequests.size() > 0) {
        this.pendingRequests.clear();
      }
      return;
    }
    finally
    {
      pendingLock.unlock();
    }
  }
  
  public final void clearSavedUploadData()
  {
    savedLock.lock();
    try
    {
      if (this.savedUploadData.size() > 0) {
        this.savedUploadData.clear();
      }
      return;
    }
    catch (Exception e)
    {
      this.logger.logException("BRSDK-UDReq", e);
      return;
    }
    finally
    {
      savedLock.unlock();
    }
  }
  
  /**
   * The builder is kept unbuilt until sendRequests, so changes made to it before then are included
   * in what is sent.
   */
  public final void addPendingRequest(PBSDKTransfer.UploadDataRequest.Builder request)
  {
    pendingLock.lock();
    try
    {
      this.pendingRequests.add(request);
      return;
    }
    finally
    {
      pendingLock.unlock();
    }
  }
  
  public final void addSavedUploadData(PBSDKTransfer.UploadData.Builder uploadData)
  {
    savedLock.lock();
    try
    {
      this.savedUploadData.add(uploadData);
      return;
    }
    catch (Exception e)
    {
      this.logger.logException("BRSDK-UDReq", e);
      return;
    }
    finally
    {
      savedLock.unlock();
    }
  }
  
  /**
   * Removes the items copied out of a list, under its lock; items added since the copy stay.
   */
  private static void removeCopied(Lock lock, ArrayList list, ArrayList copied)
  {
    lock.lock();
    try
    {
      list.removeAll(copied);
    }
    finally
    {
      lock.unlock();
    }
  }
  
  /**
   * These getters return copies taken under the lock, so callers can walk them while other threads
   * add.
   */
  private ArrayList getPendingRequests()
  {
    pendingLock.lock();
    try
    {
      ArrayList localArrayList = new ArrayList(this.pendingRequests);
      return localArrayList;
    }
    finally
    {
      pendingLock.unlock();
    }
  }
  
  private ArrayList getRequests()
  {
    requestLock.lock();
    try
    {
      ArrayList localArrayList = new ArrayList(this.requests);
      return localArrayList;
    }
    finally
    {
      requestLock.unlock();
    }
  }
  
  public final ArrayList getSavedUploadData()
  {
    savedLock.lock();
    try
    {
      ArrayList localArrayList = new ArrayList(this.savedUploadData);
      return localArrayList;
    }
    finally
    {
      savedLock.unlock();
    }
  }
  
  public final void sendRequests(boolean checkNetwork)
  {
    ArrayList pending = new ArrayList();
    // Working on a copy means pendingLock is released before requestLock is taken for each built
    // request.
    pending.addAll(getPendingRequests());
    if (pending.size() > 0)
    {
      Iterator pendingIterator = pending.iterator();
      while (pendingIterator.hasNext())
      {
        // build() turns each builder into an immutable message; the requests lock is taken once
        // per item.
        PBSDKTransfer.UploadDataRequest request = ((PBSDKTransfer.UploadDataRequest.Builder)pendingIterator.next()).build();
        requestLock.lock();
        try
        {
          this.requests.add(request);
        }
        finally
        {
          requestLock.unlock();
        }
      }
      // The copied builders leave the pending list only after all of them are in requests;
      // builders added meanwhile stay pending.
      removeCopied(pendingLock, this.pendingRequests, pending);
    }
    // Without network the requests just moved stay queued in requests for the next call.
    if (!this.harvestPrefs.getNetworkMonitor().isNetworkAvailable())
    {
      this.logger.warn("No network access or not available, upload next time");
      return;
    }
    ArrayList requestList = getRequests();
    Logger log = this.logger;
    StringBuilder message = new StringBuilder("dataNeedToSendList size = ");
    message.append(requestList.size());
    log.info(message.toString());
    WorkerThread localWorkerThread = this.agent.getWorkerThread();
    if (checkNetwork)
    {
      // With checkNetwork, an unreachable ping posts message 8 when the worker thread exists and
      // its network check is not running, then returns with requests kept; a reachable ping posts
      // message 9 if that check is running, and sending goes on.
      if (!NativeTcpPing.getInstance().isNetworkReachable())
      {
        this.logger.warn("Network poor, start checking network timely");
        if ((localWorkerThread != null) && (!localWorkerThread.isNetworkCheckRunning())) {
          this.agent.getWorkerHandler().sendEmptyMessage(8);
        }
        return;
      }
      if ((localWorkerThread != null) && (localWorkerThread.isNetworkCheckRunning())) {
        this.agent.getWorkerHandler().sendEmptyMessage(9);
      }
    }
    // This only logs; sending goes on even with the agent disabled.
    if ((Welvilio.commonInfoEnabled) && (!Welvilio.enabled()))
    {
      this.logger.info("DataSender.class : Welvilio is disable");
    }
    ArrayList payloads = new ArrayList();
    PBSDKTransfer.SDKResponse response;
    try
    {
      // A second snapshot is taken here, so it may hold requests added after the count above was
      // logged; each is serialized to bytes in list order and all go out in one send call.
      ArrayList sentList = getRequests();
      Iterator requestIterator = sentList.iterator();
      while (requestIterator.hasNext())
      {
        PBSDKTransfer.UploadDataRequest request = (PBSDKTransfer.UploadDataRequest)requestIterator.next();
        payloads.add(request.toByteArray());
      }
      response = this.harvestPrefs.getServerHandler().send(payloads, false);
      // The sent requests leave the list once the server has answered; if the send fails or
      // returns null they stay and are retried, and requests added meanwhile stay too.
      if (response != null) {
        removeCopied(requestLock, this.requests, sentList);
      }
    }
    catch (Exception e)
    {
      this.logger.logException("BRSDK-UDReq", e);
      this.logger.error("Exception , return");
      return;
    }
    payloads.clear();
    if (response == null)
    {
      this.logger.error("receive dataReponse null!!!!!!!!!!!");
      return;
    }
    // Only the upload part of the response is passed on; the handler records needTrace and the
    // response code from it.
    UploadResponseHandler.getInstance().handleResponse(response.getUploadDataResponse());
  }
  
  /**
   * Sends either all saved data or one freshly built UploadData; any exception from the steps
   * inside is logged and swallowed.
   */
  public final void upload(boolean checkNetwork)
  {
    try
    {
      Logger log = this.logger;
      StringBuilder message = new StringBuilder("NeedTrace = ");
      // The non-short-circuit | evaluates both handlers' isNeedTrace even when the first is true;
      // the result is only logged.
      message.append(this.harvestPrefs.getConfigResponseHandler().isNeedTrace() | this.harvestPrefs.getUploadResponseHandler().isNeedTrace());
      log.info(message.toString());
      ArrayList savedData = new ArrayList();
      savedData.addAll(getSavedUploadData());
      // When saved data exists this branch returns after sending, so no new UploadData is built on
      // that call.
      if (savedData.size() > 0)
      {
        this.logger.info("****************************uploading saved data****************************");
        buildRequests(savedData);
        // The copied data leaves the saved list once queued, before the network result is known;
        // with the agent disabled nothing was queued and it stays.
        if (Welvilio.enabled()) {
          removeCopied(savedLock, this.savedUploadData, savedData);
        }
        sendRequests(checkNetwork);
        return;
      }
      this.logger.info("****************************uploading single data****************************");
      // A new UploadData is built on every call; statmainid and the absolute monitor time are set
      // only when the agent is enabled, but sendRequests runs either way, so requests already
      // queued still get a send attempt.
      PBSDKTransfer.UploadData.Builder uploadData = new UploadDataFactory().buildUploadData(true);
      if (Welvilio.enabled())
      {
        PBSDKTransfer.UploadDataRequest.Builder request = PBSDKTransfer.UploadDataRequest.newBuilder();
        this.logger.info("*****************************************uploading single data*****************************************");
        ConfigResponseHandler configHandler = this.harvestPrefs.getConfigResponseHandler();
        String str = configHandler.getStatMainId();
        uploadData.setStatmainid(str);
        long l1 = configHandler.getMonitorTime();
        // Same relative-to-absolute rule as in buildRequests.
        if (String.valueOf(uploadData.getMonitorTime()).length() != String.valueOf(l1).length()) {
          uploadData.setMonitorTime(uploadData.getMonitorTime() + l1);
        }
        request.addDatas(uploadData);
        addPendingRequest(request);
      }
      sendRequests(checkNetwork);
      return;
    }
    catch (Exception e)
    {
      this.logger.logException("BRSDK-UDReq", e);
    }
  }
  
  @Override
  public final String toString()
  {
    // Shows only savedUploadData, read without savedLock.
    return "UploadDataRequest { datas='" + this.savedUploadData.toString() + "' }";
  }
}
