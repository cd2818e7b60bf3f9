/*
 * Writes one HAR file per virtual service, recording each HTTP exchange that service answers. The
 * constructor opens a streaming HAR writer in the virt log directory, names the file from the
 * sanitized virt name and a start timestamp, and declares a single page whose id is the virt id.
 * It then subscribes to the event bus. Each response event for the matching virt id becomes an
 * entry referencing that page and is appended. closeHar unsubscribes and finishes the file. If the
 * writer cannot be created, events are still delivered but ignored.
 */
package com.welvitro.servicev.core.model.http.har;

import com.eviware.soapui.impl.rest.panels.mock.MockResultMessageExchange;
import com.eviware.soapui.impl.support.BaseMockResult;
import com.eviware.soapui.impl.wsdl.monitor.JProxyServletWsdlMonitorMessageExchange;
import com.eviware.soapui.model.iface.Attachment;
import com.eviware.soapui.model.mock.MockRequest;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.types.StringToStringsMap;
import com.welvitro.har.builder.HarCacheBuilder;
import com.welvitro.har.builder.HarContentBuilder;
import com.welvitro.har.builder.HarCreatorBuilder;
import com.welvitro.har.builder.HarEntryBuilder;
import com.welvitro.har.builder.HarHeaderBuilder;
import com.welvitro.har.builder.HarPageBuilder;
import com.welvitro.har.builder.HarPageTimingsBuilder;
import com.welvitro.har.builder.HarParamsBuilder;
import com.welvitro.har.builder.HarPostDataBuilder;
import com.welvitro.har.builder.HarRequestBuilder;
import com.welvitro.har.builder.HarResponseBuilder;
import com.welvitro.har.builder.HarTimingsBuilder;
import com.welvitro.har.creator.DefaultHarStreamWriter;
import com.welvitro.har.creator.HarStreamWriter;
import com.welvitro.har.model.HarCache;
import com.welvitro.har.model.HarContent;
import com.welvitro.har.model.HarCreator;
import com.welvitro.har.model.HarEntry;
import com.welvitro.har.model.HarHeader;
import com.welvitro.har.model.HarPage;
import com.welvitro.har.model.HarPostData;
import com.welvitro.har.model.HarRequest;
import com.welvitro.har.model.HarResponse;
import com.welvitro.har.model.HarTimings;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.servicev.event.http.SvpOnHttpResponseMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.engio.mbassy.listener.Handler;

import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HarLogger {
    private static final Logger LOG = LogManager.getLogger(HarLogger.class);

    private final ReadyApiEventBus eventBus;
    /**
     * Serves as the HAR page id, as the pageref of every entry, and as the filter for incoming
     * response events.
     */
    private final String virtID;
    private final String virtName;
    private final String harLogFileName;
    /**
     * Stays null when opening the output file fails; appendToHar and closeHar both check for this
     * before writing.
     */
    private HarStreamWriter harWriter;
    /**
     * Second-level resolution, so two loggers for the same virt name started within the same
     * second resolve to the same file name.
     */
    public static final String HAR_LOG_TIMESTAMP_PATTERN = "yyyyMMdd_HHmmss";

    public HarLogger(String virtID, String virtName, boolean usePrettyPrint, ReadyApiEventBus eventBus) {
        this.virtID = virtID;
        this.eventBus = eventBus;
        this.virtName = virtName;
        // Captured once so that the file-name timestamp and the page start time agree.
        Date startTime = Calendar.getInstance().getTime();
        String timeStamp = new SimpleDateFormat(HAR_LOG_TIMESTAMP_PATTERN).format(startTime);
        String sanitizedVirtName = StringUtils.sanitizeFilename(virtName);
        Path harFilePath = ReadyApiPaths.readyApiVirtLogDir().resolve(sanitizedVirtName + "-" + timeStamp + ".har");
        this.harLogFileName = harFilePath.getFileName().toString();
        HarPage harPage = getHarPage(virtID, virtName, startTime);
        HarCreator harCreator = new HarCreatorBuilder()
                .withName("ReadyAPI")
                .withVersion(ReadyApiCoreModule.READY_API_VERSION)
                .build();
        // An IOException is logged and not rethrown, so construction still completes and the
        // logger still registers, with harWriter left null.
        try {
            this.harWriter = new DefaultHarStreamWriter.Builder()
                    .withOutputFile(harFilePath.toFile())
                    .withComment("Har log for " + virtName)
                    .withCreator(harCreator)
                    .addPage(harPage).withUsePrettyPrint(usePrettyPrint)
                    .build();
        } catch (IOException e) {
            LOG.warn("{} Failed to create the HAR log: ", virtName, e);
        }
        // Registration is the last step, so any event handled afterwards sees harWriter either set
        // or definitively null.
        eventBus.register(this);
    }

    /**
     * The bus delivers every HTTP response message to this handler, not only this virt's messages;
     * the id comparison below filters them.
     */
    @Handler
    public void handleHttpVirtResponse(SvpOnHttpResponseMessage httpVirtResponseMessage) {
        System.err.println(httpVirtResponseMessage.getVirtRunner().getVirt().getVirtID());
        if (virtID.equals(httpVirtResponseMessage.getVirtRunner().getVirt().getVirtID())) {
            // Assumes the exchange is a MockResultMessageExchange; any other type throws
            // ClassCastException out of the handler.
            MockResultMessageExchange message = (MockResultMessageExchange) httpVirtResponseMessage.getMessageExchange();
            appendToHar(message);
        }
    }

    /**
     * Unregisters before closing so that no further entries are appended while the file is being
     * finished.
     */
    public void closeHar() {
        eventBus.unregister(this);
        if (harWriter == null) {
            return;
        }
        try {
            harWriter.closeHar();
        } catch (IOException e) {
            LOG.warn(" Failed to close the HAR log: ", e);
        }
    }

    /**
     * Any exception raised while building or writing an entry is logged and swallowed, so a
     * malformed exchange loses only its own entry.
     */
    private void appendToHar(MockResultMessageExchange mockResultMessageExchange) {
        if (harWriter == null) {
            return;
        }
        try {
            HarEntry harEntry = createHarEntry(mockResultMessageExchange);
            harWriter.addEntry(harEntry);
        } catch (Exception e) {
            LOG.warn(" Failed to add har log entry: ", e);
        }
    }

    /**
     * Send, wait and receive timings are all zero. The total time is the mock result's time taken,
     * and the start time is the exchange timestamp read as epoch milliseconds.
     */
    private HarEntry createHarEntry(MockResultMessageExchange mockResultMessageExchange) throws UnsupportedEncodingException {
        HarRequest harRequest = createHarRequest(mockResultMessageExchange);
        HarResponse harResponse = createHarResponse(mockResultMessageExchange);
        Date startedDateTime = new Date(mockResultMessageExchange.getTimestamp());
        HarCache harCache = new HarCacheBuilder().withComment("").build();
        MockResult mockResult = mockResultMessageExchange.getMockResult();
        return new HarEntryBuilder()
                .withRequest(harRequest)
                .withResponse(harResponse)
                .withTimings(createDefaultTiming())
                .withStartedDateTime(startedDateTime)
                .withTime(mockResult.getTimeTaken())
                .withCache(harCache)
                .withPageref(this.virtID)
                .build();
    }

    /**
     * The page id equals the virt id, which is the value every entry uses as its pageref.
     */
    private HarPage getHarPage(String virtID, String virtName, Date startTime) {
        return new HarPageBuilder()
                .withId(virtID)
                .withStartedDateTime(startTime)
                .withTitle(virtName)
                .withPageTimings(new HarPageTimingsBuilder().build())
                .build();
    }

    private HarTimings createDefaultTiming() {
        return new HarTimingsBuilder()
                .withSend(0L)
                .withWait(0L)
                .withReceive(0L)
                .build();
    }

    /**
     * Post data is attached only when the request body has non-whitespace content. Body size is
     * the Content-Length header, or -1 when the header is absent. A non-numeric value makes
     * Long.valueOf throw NumberFormatException, which is caught in appendToHar.
     */
    private HarRequest createHarRequest(MockResultMessageExchange mockResultMessageExchange) throws UnsupportedEncodingException {
        MockRequest mockRequest = (MockRequest) mockResultMessageExchange.getMockResult().getMockRequest();
        String queryString = mockRequest.getQueryString();
        String url = buildURLString(mockRequest, queryString);
        List<HarHeader> headers = createHarHeaders(mockRequest.getRequestHeaders());

        HarPostData postData = null;
        if (org.apache.commons.lang3.StringUtils.isNotBlank(mockResultMessageExchange.getRequestContent())) {
            postData = createHarPostData(mockResultMessageExchange);
        }

        String contentLength = mockRequest.getRequestHeaders().get("Content-Length", "-1");

        return new HarRequestBuilder()
                .withHttpVersion(mockRequest.getProtocol())
                .withPostData(postData)
                .withMethod(mockRequest.getMethod().name())
                .withUrl(url)
                .withHeaders(headers)
                .withQueryString(queryString)
                .withBodySize(Long.valueOf(contentLength))
                .build();
    }

    private String buildURLString(MockRequest mockRequest, String queryString) {
        String url = mockRequest.getScheme() + "://"
                + mockRequest.getRequestHeaders().get("Host", "localhost") + mockRequest.getPath();
        if (org.apache.commons.lang3.StringUtils.isNotBlank(queryString)) {
            url = url + "?" + queryString;
        }
        return url;
    }

    /**
     * Produces one HAR header per key, keeping all values of a repeated header together; the raw
     * List cast passes the values through unchecked.
     */
    private List<HarHeader> createHarHeaders(StringToStringsMap headers) {
        List<HarHeader> harHeaders = new ArrayList<>();
        for (String key : headers.getKeys()) {
            HarHeader header = new HarHeaderBuilder()
                    .withName(key)
                    .withValues((List) headers.get(key))
                    .build();
            harHeaders.add(header);
        }
        return harHeaders;
    }

    private HarPostData createHarPostData(MockResultMessageExchange messageExchange) {
        MockRequest mockRequest = (MockRequest) messageExchange.getMockResult().getMockRequest();
        // This lookup ignores case, unlike the Host and Content-Length lookups; a missing
        // Content-Type gives an empty mime type.
        String contentType = mockRequest.getRequestHeaders().getCaseInsensitive("Content-Type", "");

        HarPostDataBuilder harPostDataBuilder = new HarPostDataBuilder().withMimeType(contentType);

        Attachment[] requestAttachments = messageExchange.getRequestAttachments();
        if (requestAttachments != null) {
            // Each attachment becomes a param named by its content id, while the text is still set
            // from the whole request content.
            for (Attachment attachment : requestAttachments) {
                harPostDataBuilder.addParam((new HarParamsBuilder())
                        .withName(attachment.getContentID())
                        .withContentType(attachment.getContentType())
                        .withFileName(attachment.getName())
                        .build());
            }
        }
        return harPostDataBuilder.withText(messageExchange.getRequestContent()).build();
    }

    /**
     * The HTTP version is the request's protocol (Jetty 12 responses neither print it nor survive
     * the exchange, and this runs after it). Routed exchanges take their headers from the
     * exchange rather than from the mock result. Headers size is reported as -1.
     */
    private HarResponse createHarResponse(MockResultMessageExchange mockResultMessageExchange) {
        MockResult mockResult = mockResultMessageExchange.getMockResult();
        String httpVersion = ((MockRequest) mockResult.getMockRequest()).getProtocol();
        List<HarHeader> headers = createHarHeaders(mockResult.getResponseHeaders());
        if(mockResultMessageExchange instanceof JProxyServletWsdlMonitorMessageExchange){
            headers = createHarHeaders(mockResultMessageExchange.getResponseHeaders());
        }
        HarContent harContent = createHarContent(mockResultMessageExchange);
        // Location is read from the mock result's headers even for routed exchanges, whose headers
        // above came from the exchange itself; it is empty when absent.
        String redirectURL = mockResult.getResponseHeaders().get("Location", "");
        int statusCode = mockResult.getStatusCode();
        // The status text comes from the HttpCore English reason-phrase catalog. The body size
        // reuses the content size, so it is -1 when no length was known.
        return new HarResponseBuilder()
                .withContent(harContent)
                .withStatus(statusCode)
                .withStatusText(EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, Locale.ENGLISH))
                .withHeaders(headers)
                .withHttpVersion(httpVersion)
                .withHeadersSize(-1L)
                .withBodySize(harContent.getSize())
                .withRedirectURL(redirectURL)
                .build();
    }

    /**
     * Routed exchanges take their body, type and length from the exchange. Other exchanges take
     * them from the mock result, whose length is the Content-Length header or -1. A non-numeric
     * header there throws NumberFormatException.
     */
    private HarContent createHarContent(MockResultMessageExchange mockResultMessageExchange) {
        if(mockResultMessageExchange instanceof JProxyServletWsdlMonitorMessageExchange){
            return createHarContentFromRoutedResponse((JProxyServletWsdlMonitorMessageExchange)mockResultMessageExchange);
        }
        BaseMockResult mockResult = (BaseMockResult) mockResultMessageExchange.getMockResult();
        long contentLength = Long.parseLong(mockResult.getResponseHeaders().get("Content-Length", "-1"));
        String responseContent = mockResult.getResponseContent();
        String contentType = mockResult.getResponseContentType();
        return new HarContentBuilder()
                .withText(responseContent)
                .withMimeType(contentType)
                .withSize(contentLength).build();
    }

    private HarContent createHarContentFromRoutedResponse(JProxyServletWsdlMonitorMessageExchange mockResultMessageExchange) {
        String contentType = mockResultMessageExchange.getResponseContentType();
        // This length is whatever the routed exchange reports, not a parsed header value.
        long contentLength = mockResultMessageExchange.getResponseContentLength();
        String responseContent = mockResultMessageExchange.getResponseContent();
        return new HarContentBuilder()
                .withText(responseContent)
                .withMimeType(contentType)
                .withSize(contentLength).build();
    }

    public String getVirtName() {
        return virtName;
    }

    public String getVirtID() {
        return virtID;
    }

    /**
     * Holds only the file-name part of the path, without the log directory.
     */
    public String getHarLogFileName() {
        return harLogFileName;
    }
}
