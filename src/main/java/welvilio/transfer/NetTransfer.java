/*
 * Collects monitoring data for one network connection. A base NetResult builder is stamped with
 * the current activity when the connection is created. addRequest and addResponse queue
 * independent copies of request and response snapshots. collectTransferData later pairs them first
 * in, first out into merged results and also pulls out failed leftover requests. fillResult hands
 * the current state, start and end results, buffers and URL to ResultFiller. Flags such as
 * stopped, finished and ready only ever move from false to true here.
 */
package welvilio.transfer;

import welvilio.logging.LogManager;
import welvilio.logging.Logger;
import welvilio.netmonitor.NetEventHandler;
import welvilio.net.ResultFiller;
import welvilio.buffer.DataBuffer;

import com.welvilio.agent.android.harvest.ActivityInfo;
import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetTransfer {

	private PBSDKData.NetResult.Builder resultBuilder;

	private int sourceId;

	private int[] ids;

	private String url;

	/**
	 * Starts at -1, and isStateNotIdle treats only 0 as idle, so a fresh transfer already counts
	 * as not idle.
	 */
	private int state = -1;

	private boolean stopped = false;
	private boolean finished = false;

	/**
	 * Both buffers start empty and are passed unchanged to ResultFiller on every fillResult call.
	 */
	private DataBuffer requestBuffer = new DataBuffer(0);

	private DataBuffer responseBuffer = new DataBuffer(0);

	private PBSDKData.NetResult.Builder startResult;

	private PBSDKData.NetResult.Builder endResult;

	/**
	 * Thread-safe FIFO queues of NetResult builders held under the raw type, so readers cast each
	 * element back.
	 */
	private ConcurrentLinkedQueue requestQueue = new ConcurrentLinkedQueue();
	private ConcurrentLinkedQueue responseQueue = new ConcurrentLinkedQueue();

	private int level;

	private static Logger LOG= LogManager.getLogger();
	public long startTime = 0;
	public boolean enabled = false;

	private boolean ready = false;

	/**
	 * A null builder is allowed here; the activity name and id are stamped only when a builder is
	 * given.
	 */
	public NetTransfer(PBSDKData.NetResult.Builder builder, int sourceId, boolean active){
		this.resultBuilder = builder;
		this.sourceId = sourceId;
		if (this.resultBuilder != null) {
			this.resultBuilder.setActivityName(ActivityInfo.getActivityName());
			this.resultBuilder.setActivityId(ActivityInfo.getActivityId());
		}
		this.active = active;
	}

	public NetTransfer(PBSDKData.NetResult.Builder builder, int[] ids, String url) {
		// Delegates with source id -1 and active true. The ids are copied element by element, so
		// later changes to the caller's array have no effect; a null or empty array is stored as
		// null.
		this(builder, -1, true);
		if ((ids == null) || (ids.length <= 0)) {
			this.ids = null;
		} else {
			this.ids = new int[ids.length];
			for (int i = 0; i < ids.length; i++) {
				this.ids[i] = ids[i];
			}

		}

		this.url = url;
	}

	/**
	 * 判断网络请求的目标是否是本地socket
	 */
	public static boolean isLocalTarget(PBSDKData.NetResult.Builder builder) {
		String targetIp = NetEventHandler.toIpString((int) builder.getTargetIp());
		if (targetIp.trim().length() == 0 || targetIp.startsWith("127.") || targetIp.contains("::1")) {
			return true;
		}
		return false;
	}

	public boolean isStateOne() {
		return (this.state == 1);
	}

	public boolean isStateNotIdle() {
		if (this.state == 0) {
			return false;
		}
		return true;
	}

	public PBSDKData.NetResult.Builder getResultBuilder() {
		return this.resultBuilder;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		// Stores a fresh copy of the string; a null url throws NullPointerException here.
		this.url = new String(url);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return this.level;
	}

	public boolean isStopped() {
		return this.stopped;
	}

	public void stop(boolean flag) {
		this.stopped = true;
	}

	public boolean isFinished() {
		return this.finished;
	}

	public void finish(boolean flag) {
		this.finished = true;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStartEndResults(PBSDKData.NetResult.Builder start, PBSDKData.NetResult.Builder end) {
		this.startResult = start;
		this.endResult = end;
	}

	public void addRequest(PBSDKData.NetResult.Builder builder) {
		// Building and re-wrapping the builder queues a snapshot, so later edits to the caller's
		// builder do not change the queued entry.
		this.requestQueue.add(PBSDKData.NetResult.newBuilder(builder.build()));
	}

	public void addResponse(PBSDKData.NetResult.Builder builder) {
		this.responseQueue.add(PBSDKData.NetResult.newBuilder(builder.build()));
	}

	public ConcurrentLinkedQueue getRequestQueue() {
		return this.requestQueue;
	}

	public ConcurrentLinkedQueue getResponseQueue() {
		return this.responseQueue;
	}

	public int[] getIds() {
		return this.ids;
	}

	public int getSourceId() {
		return this.sourceId;
	}

	public int getLocalPort() {
		if (this.resultBuilder != null) {
			return this.resultBuilder.getLocalport();
		}
		return 0;
	}

	public boolean active = false;

	@Override
	public String toString() {
		return this.sourceId + ":" + getLocalPort();
	}

	/**
	 * Returns an empty list when no responses are queued. Pairing needs at least as many requests
	 * as responses, so with 2 requests and 3 responses nothing is taken and both queues stay for a
	 * later call.
	 */
	public ArrayList collectTransferData() {
		ArrayList transferList = new ArrayList();

		// Reads the socket id from the base builder, so this needs a non-null result builder even
		// when the queues are empty.
		if (this.requestQueue.size() <= 0) {
			LOG.debug(this.resultBuilder.getSocketId() + ", no transferData");
		}

		PBSDKData.NetResult.Builder response = null;
		Object request = null;

		int responseCount = this.responseQueue.size();

		int requestCount = this.requestQueue.size();

		if (responseCount == 0) {
			return transferList;
		}
		if (requestCount >= responseCount) {
			response = (PBSDKData.NetResult.Builder) this.responseQueue.poll();

			// 按顺序将请求与响应配对
			int count = 1;
			// Runs exactly responseCount times. Each pass takes the next request, so every counted
			// response and that many requests are consumed.
			while ((response != null) && (responseCount >= count)) {
				request = (PBSDKData.NetResult.Builder) this.requestQueue.poll();

				response.setSocketId(this.resultBuilder.getSocketId());
				int downloadTimeUs ;
				// A pair is kept only if the request started strictly before the response.
				// Otherwise the response is dropped and its request is still used up.
				if (((PBSDKData.NetResult.Builder) request).getStartTimeUs() < response.getStartTimeUs()) {
					downloadTimeUs = (int) (response.getEndTimeUs() - response.getStartTimeUs());
					if ((response.getResponseDataSize() != 0) && (downloadTimeUs == 0)) {
						// A response with data but zero measured time, for example start 1000 and
						// end 1000 with 512 bytes, is given 999 instead of 0.
						downloadTimeUs = 999;
					}
					response.setDownloadTimeUs(downloadTimeUs);
					long requestStartUs = ((PBSDKData.NetResult.Builder) request).getStartTimeUs();
					// The merged result starts at the request's start. Request time is the
					// request's own end minus its start, e.g. 1500 to 2000 gives 500.
					response.setStartTimeUs(requestStartUs);
					response.setSsltimeUs(((PBSDKData.NetResult.Builder) request).getSsltimeUs());
					response.setRequestDataSize(((PBSDKData.NetResult.Builder) request).getRequestDataSize());
					response.setRequestHeader(((PBSDKData.NetResult.Builder) request).getRequestHeader());
					response.setRequestUrl(((PBSDKData.NetResult.Builder) request).getRequestUrl());
					response.setRequestTimeUs((int) (((PBSDKData.NetResult.Builder) request).getEndTimeUs() - requestStartUs));

					response.setActivityName(((PBSDKData.NetResult.Builder) request).getActivityName());
					response.setActivityId(((PBSDKData.NetResult.Builder) request).getActivityId());

					response.setDevState(((PBSDKData.NetResult.Builder) request).getDevState());

					response.setTid(((PBSDKData.NetResult.Builder) request).getTid());

					// Adds a separate copy, so the list entry does not share state with the polled
					// builder.
					transferList.add(PBSDKData.NetResult.newBuilder(response.build()));
				} else {
					LOG.info("过滤元素接收时间小于元素请求时间的数据....");
				}
				count++;
				if (responseCount >= count) {
					response = (PBSDKData.NetResult.Builder) this.responseQueue.poll();
				} else {
					response = null;
				}
			}
			// 剩余请求中错误码不为0且不为642的也加入结果
			if (this.requestQueue.size() > 0) {
				// Walks a snapshot array of the leftover requests, so removing items from the live
				// queue during the loop does not disturb the iteration.
				PBSDKData.NetResult.Builder[] pending = new PBSDKData.NetResult.Builder[this.requestQueue.size()];
				PBSDKData.NetResult.Builder[] remaining = (PBSDKData.NetResult.Builder[]) this.requestQueue.toArray(pending);
				int length = remaining.length;
				for (int index = 0; index < length; index++) {
					PBSDKData.NetResult.Builder item = remaining[index];
					int errorId = item.getErrorId();
					if ((errorId == 0) || (errorId == 642)) {
						continue;
					}
					// The failed item itself is removed and reported; skipped items stay queued.
					this.requestQueue.remove(item);
					Object failed = item;
					int socketId = ((PBSDKData.NetResult.Builder) failed).getSocketId();

					long startTimeUs = ((PBSDKData.NetResult.Builder) failed).getStartTimeUs();
					long endTimeUs = ((PBSDKData.NetResult.Builder) failed).getEndTimeUs();
					int requestTimeUs = ((PBSDKData.NetResult.Builder) failed).getRequestTimeUs();
					String requestUrl = ((PBSDKData.NetResult.Builder) failed).getRequestUrl();
					String requestHeader = ((PBSDKData.NetResult.Builder) failed).getRequestHeader();
					int requestDataSize = ((PBSDKData.NetResult.Builder) failed).getRequestDataSize();
					int responseTimeUs = ((PBSDKData.NetResult.Builder) failed).getResponseTimeUs();
					String responseHeader = ((PBSDKData.NetResult.Builder) failed).getResponseHeader();
					int responseDataSize = ((PBSDKData.NetResult.Builder) failed).getResponseDataSize();
					int failedDownloadTimeUs = ((PBSDKData.NetResult.Builder) failed).getDownloadTimeUs();
					int errorCode = ((PBSDKData.NetResult.Builder) failed).getErrorId();
					// Logs every field of the failed request before it is added to the result as
					// its own copy.
					LOG.info("TransferData { netId='" + socketId + "' start='" + startTimeUs + "' end='" + endTimeUs + "' reqTime='" + requestTimeUs + "' reqURL='" + requestUrl + "' reqHeader='" + requestHeader + "' reqSize='" + requestDataSize + "' respTime='" + responseTimeUs + "' respHeader='" + responseHeader + "' respSize='" + responseDataSize + "' downloadTime='" + failedDownloadTimeUs + "' errCode='" + errorCode + "' }");

					transferList.add(PBSDKData.NetResult.newBuilder(((PBSDKData.NetResult.Builder) failed).build()));
				}
			}
		}
		return transferList;
	}

	public boolean connected = false;

	public boolean isReady() {
		return this.ready;
	}

	public void markReady(boolean flag) {
		this.ready = true;
	}

	/**
	 * Returns a filled copy of originalResult (a NetResult cannot change in place).
	 */
	public PBSDKData.NetResult fillResult(int eventType, PBSDKData.NetResult originalResult, byte[] devData) {
		// Uses state, the start and end results and url as they stand at this call.
		return ResultFiller.fill(this, eventType, originalResult, this.resultBuilder, this.state, this.startResult, this.endResult, this.requestBuffer, this.responseBuffer, this.url, devData);
	}

}
