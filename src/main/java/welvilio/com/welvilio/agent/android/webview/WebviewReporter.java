/*
 * Converts one WebviewTiming into a WebviewResult builder and queues it in a static list for later
 * reporting. It copies the page timings, then shifts each collected element's offsets into
 * absolute times by adding the page start. After that it empties ElementCollector.elements and
 * attaches device state. Callers read the queue through getPendingResults.
 */
package welvilio.com.welvilio.agent.android.webview;

import welvilio.com.welvilio.agent.android.harvest.DeviceStateCollector;

import com.welvilio.sdk.proto.PBSDKData;

import java.util.ArrayList;

public final class WebviewReporter {

	/**
	 * Grows by one builder per submitted page and is never trimmed here.
	 */
	public static ArrayList<PBSDKData.WebviewResult.Builder> pendingResults = new ArrayList<PBSDKData.WebviewResult.Builder>();

	public static void submitWebviewResult(WebviewTiming timing) {
		PBSDKData.WebviewResult.Builder webviewResultBuilder = PBSDKData.WebviewResult.newBuilder();
		webviewResultBuilder.setStartTimeUs(timing.startTimeUs);
		webviewResultBuilder.setEndTimeUs(timing.endTimeUs);
		webviewResultBuilder.setWebviewName(timing.webviewName);
		webviewResultBuilder.setFirstPaintTimeUs(timing.firstPaintTimeUs);
		webviewResultBuilder.setUnloadTimeUs(timing.unloadTimeUs);
		webviewResultBuilder.setRedirectTimeUs(timing.redirectTimeUs);
		webviewResultBuilder.setCacheTimeUs(timing.cacheTimeUs);
		webviewResultBuilder.setDnsTimeUs(timing.dnsTimeUs);
		webviewResultBuilder.setConnectTimeUs(timing.connectTimeUs);
		webviewResultBuilder.setRequestTimeUs(timing.requestTimeUs);
		webviewResultBuilder.setResponseTimeUs(timing.responseTimeUs);
		webviewResultBuilder.setDomLoadTimeUs(timing.domLoadTimeUs);
		webviewResultBuilder.setBrowserRenderTimeUs(timing.browserRenderTimeUs);
		webviewResultBuilder.setRequestUrl(timing.requestUrl);
		ArrayList<PBSDKData.WebviewElements.Builder> elementsList = ElementCollector.getElements();
		if (elementsList == null && elementsList.size() == 0) {
			webviewResultBuilder.addWebviewElements((PBSDKData.WebviewElements.Builder) null);
		}
		// Element times are offsets from the page start. Example: page start 1,000,000 with an
		// element at 200..500 becomes 1,000,200..1,000,500.
		if (elementsList != null && elementsList.size() > 0) {
			for (PBSDKData.WebviewElements.Builder elementBuilder : elementsList) {
				long elementStartTimeUs = elementBuilder.getStartTimeUs();
				long elementEndTimeUs = elementBuilder.getEndTimeUs();
				// If start is after end, the end is set to the shifted start, giving zero
				// duration. Example: 700..300 becomes 1,000,700..1,000,700.
				if (elementStartTimeUs > elementEndTimeUs) {
					// 结束时间早于开始时间时，结束时间取偏移后的开始时间
					elementBuilder.setStartTimeUs(elementBuilder.getStartTimeUs() + timing.startTimeUs);
					elementBuilder.setEndTimeUs(elementBuilder.getStartTimeUs());
				} else {
					elementStartTimeUs = timing.startTimeUs;
					elementStartTimeUs += elementBuilder.getStartTimeUs();
					elementBuilder.setStartTimeUs(elementStartTimeUs);
					elementEndTimeUs = timing.startTimeUs;
					elementEndTimeUs += elementBuilder.getEndTimeUs();
					elementBuilder.setEndTimeUs(elementEndTimeUs);
				}
				webviewResultBuilder.addWebviewElements(elementBuilder);
			}
		}
		// Emptied after attaching, so elements from this page are not carried into the next
		// result.
		ElementCollector.elements.clear();
		webviewResultBuilder.setResponseDataSize(timing.responseDataSize);
		webviewResultBuilder.setDeviceStateInfo(DeviceStateCollector.getInstance().toProtoBuilder());
		pendingResults.add(webviewResultBuilder);
	}

	/**
	 * Returns the live static list rather than a copy, so anything the caller removes is removed
	 * from the queue itself.
	 */
	public static ArrayList<PBSDKData.WebviewResult.Builder> getPendingResults() {
		return pendingResults;
	}
}
