/*
 * Models a TCP mock operation that holds one request byte pattern and a list of responses chosen
 * by a dispatcher. The request bytes are stored as hex in the "requestData" operation property and
 * mirrored in memory along with a murmur3 hash. The constructor decodes them, builds the responses
 * from config and repairs the default response before initializing dispatch config, route script
 * and dispatcher. dispatchRequest asks the dispatcher and falls back to the default response when
 * nothing is selected. Cloning, resolving the routing script and recording the last mock result
 * run on top of that state.
 */
package com.welvitro.servicev.core.model.impl.tcp;

import com.eviware.soapui.config.CustomOperationConfig;
import com.eviware.soapui.config.CustomResponseConfig;
import com.eviware.soapui.config.MockOperationDispatchStyleConfig;
import com.eviware.soapui.impl.wsdl.mock.DispatchException;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.model.mock.CloneableMockOperation;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockResult;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.ready.virt.HasIcons;
import com.eviware.soapui.ready.virt.mock.CustomMockOperation;
import com.eviware.soapui.support.ModelItemNamer;
import com.google.common.hash.Hashing;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.Logging;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;

import io.netty.util.internal.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class TcpMockOperation extends CustomMockOperation<TcpMockRequest, TcpMockResponse>
        implements HasIcons, CloneableMockOperation<TcpMockRequest, TcpMockResponse>, TcpDataHolder {

    /**
     * Key of the operation property that holds the request bytes as lowercase hex text.
     */
    private static final String REQUEST_DATA_PROPERTY = "requestData";

    public static final String ICON_NAME = "/jms_route.png";
    public static final String ICON_NAME_OK = "/connection_ok.png";
    public static final String ICON_NAME_FAIL = "/connection_nok.png";

    /**
     * Shared by every instance; it stays null until the first call to getDefaultDispatchScript
     * loads the bundled sample.
     */
    private static String defaultTcpDispatchScript;

    /**
     * Null until getRouteScriptContent resolves it; after that the same text is returned on every
     * call.
     */
    private String tcpRequestRoutingScript;

    /**
     * Murmur3 32-bit hash of data, as hex text. It is null whenever data has never been set.
     */
    private String hash;

    /**
     * Null when the property is absent or empty, or when its hex text fails to decode.
     */
    private byte[] data;

    /**
     * Null until setLastMockResult is called; getLastMockResult returns it as stored.
     */
    @Nullable
    private TcpMockResult lastMockResult;

    public TcpMockOperation(CustomOperationConfig config, String name, GenericMockService parent) {
        super(config, parent, ICON_NAME);
        setName(name);

        // The responses have to exist before the default-response check below can look them up by
        // name.
        for (CustomResponseConfig responseConfig : config.getCustomResponseList()) {
            addMockResponse(buildCustomResponse(responseConfig));
        }

        // The first response becomes the default when the config names none or names one that no
        // longer exists. For example, a default of "Response 2" with responses "A" and "B" becomes
        // "A". With no responses, the default is left untouched.
        if ((!config.isSetDefaultResponse() || getMockResponseByName(getDefaultResponse()) == null)
                && getMockResponseCount() > 0) {
            setDefaultResponse(getMockResponseAt(0).getName());
        }

        try {
            // Bad hex text, such as an odd number of digits, is logged and leaves data and hash
            // null instead of failing construction.
            String hexData = getOperationPropertyValue(REQUEST_DATA_PROPERTY);
            if (StringUtils.isNotEmpty(hexData)) {
                this.data = Hex.decodeHex(hexData.toCharArray());
                // The hash is never persisted; it is always recomputed from the decoded bytes.
                hash = Hashing.murmur3_32().hashBytes(data).toString();
            }
        } catch (DecoderException e) {
            Logging.logError(e);
        }

        // The dispatcher is initialized last, after its dispatch config and route script are in
        // place.
        initializeDispatchConfig(config);
        initializeRequestRouteScript();
        initializeDispatcher();
    }

    @Override
    public CloneableMockOperation<TcpMockRequest, TcpMockResponse> createClone() {
        // The cast assumes the owning service is a TcpVirtMockService, the type that can create
        // new TCP operations.
        TcpVirtMockService tcpMockService = (TcpVirtMockService) getMockService();
        // The name gets a number suffix only when it clashes with an existing operation in the
        // service.
        String uniqueName =
                ModelItemNamer.createName(getName(), tcpMockService.getMockOperationList(),
                        ModelItemNamer.NumberSuffixStrategy.SUFFIX_WHEN_CONFLICT_FOUND);
        TcpMockOperation clone = tcpMockService.createNewMockOperation(uniqueName);

        // setBinaryData hashes and hex-encodes its argument, so it is skipped when there are no
        // bytes to copy.
        if (getBinaryData() != null) {
            clone.setBinaryData(getBinaryData());
        }

        // Copies the source config over the clone's config object and keeps it typed as
        // CustomOperationConfig.
        CustomOperationConfig clonedConfig =
                (CustomOperationConfig) ((CustomOperationConfig) clone.getConfig()).set(getConfig()).changeType(
                        CustomOperationConfig.type);

        clone.setConfig(clonedConfig);
        clone.setupConfig(clonedConfig);
        // The clone's config now carries the source's content, so new ids keep the two operations
        // apart.
        ModelSupport.createNewIds(clone);
        // Reloads the clone from a copy of its own config, so its state and its config do not
        // share objects.
        clone.updateFrom((CustomOperationConfig) ((CustomOperationConfig) clone.getConfig()).copy());

        // Listeners are told only after the clone is fully set up; selecting it is posted
        // asynchronously.
        tcpMockService.fireMockOperationAdded(clone);
        EventBus.getEventBus().postAsync(new ModelItemSelectionMessage(clone, this));

        return clone;
    }

    @Override
    protected TcpMockResponse buildCustomResponse(CustomResponseConfig config) {
        return new TcpMockResponse(config, this);
    }

    @Override
    protected boolean isDispatcherSupported(MockOperationDispatchStyleConfig.Enum dispatcher) {
        // Only sequence, random and script dispatch are accepted; any other style is reported as
        // unsupported.
        return getSupportedDispatchers().stream().anyMatch(dispatchStyle -> dispatchStyle.equals(dispatcher));
    }

    private Set<MockOperationDispatchStyleConfig.Enum> getSupportedDispatchers() {
        return Set.of(MockOperationDispatchStyleConfig.SEQUENCE, MockOperationDispatchStyleConfig.RANDOM,
                MockOperationDispatchStyleConfig.SCRIPT);
    }

    @Override
    public void addResponseFromResult(MockResult mockResult) {
    }

    @Override
    public String getAssertableContent() {
        return null;
    }

    @Override
    public String getOkIcon() {
        return ICON_NAME_OK;
    }

    @Override
    public String getFailIcon() {
        return ICON_NAME_FAIL;
    }

    @Override
    public byte[] getBinaryData() {
        return data;
    }

    @Override
    public Operation getOperation() {
        return null;
    }

    @Override
    public void setBinaryData(byte[] binaryData) {
        // The hash is computed before any field changes, so a null argument throws without
        // touching data or the property.
        hash = Hashing.murmur3_32().hashBytes(binaryData).toString();
        data = binaryData;
        // Persisting the hex keeps the property in step with data, which is what the constructor
        // decodes on the next load.
        setOperationPropertyValue(REQUEST_DATA_PROPERTY, Hex.encodeHexString(binaryData));
    }

    public String getHash() {
        return hash;
    }

    public List<TcpMockResponse> dispatchRequest(TcpMockRequest request) throws DispatchException {
        // The dispatcher gets no result object; only the request drives the selection.
        List<TcpMockResponse> responses = getDispatcher().selectMockResponses(request, null);
        // A null or empty selection falls back to the default response as a one-element list, or
        // to an empty list when no response matches the default name.
        if (CollectionUtils.isEmpty(responses)) {
            TcpMockResponse defaultResponse = (TcpMockResponse) getMockResponseByName(getDefaultResponse());
            if (defaultResponse != null) {
                return Arrays.asList(defaultResponse);
            }

            return Collections.emptyList();
        }

        return responses;
    }

    public String getDefaultDispatchScript() {
        // Loaded once from the classpath and then reused by all operations.
        if (defaultTcpDispatchScript == null) {
            defaultTcpDispatchScript =
                    loadDefaultScript(TcpMockOperation.class.getClassLoader(),
                            "com/eviware/soapui/impl/tcp/tcp-dispatching-script-sample.groovy");
        }

        return defaultTcpDispatchScript;
    }

    public String getRouteScriptContent() {
        String requestRoutingScript = getRequestRouteScript();
        String routingScript = getRouteScript();

        // Resolved only on the first call, so later changes to the route scripts do not affect
        // what this method returns.
        if (tcpRequestRoutingScript == null) {
            tcpRequestRoutingScript = getTcpRoutingScript(routingScript, requestRoutingScript);

            // The resolved script is written back only when no request routing script is set yet.
            if (getRequestRouteScript().isEmpty()) {
                setRequestRouteScript(tcpRequestRoutingScript);
            }
        }

        return tcpRequestRoutingScript;
    }

    private String getTcpRoutingScript(String routingScript, String requestRoutingScript) {
        // The route script is reused only when it is set and the request script is empty. For
        // example, route "A" with request "" gives "A", while route "A" with request "B" loads the
        // bundled sample instead of "B".
        if (!StringUtil.isNullOrEmpty(routingScript) && StringUtil.isNullOrEmpty(requestRoutingScript)) {
            return routingScript;
        } else {
            return loadDefaultScript(TcpMockOperation.class.getClassLoader(),
                    "com/eviware/soapui/impl/tcp/tcp-routing-script-sample.groovy");
        }
    }

    @Nullable
    @Override
    public MockResult<TcpMockRequest, TcpMockResponse> getLastMockResult() {
        return lastMockResult;
    }

    public void setLastMockResult(@Nullable TcpMockResult lastMockResult) {
        this.lastMockResult = lastMockResult;
    }
}
