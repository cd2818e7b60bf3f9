/*
 * Builds steps and creates configs for the API Connection test step, a single step type whose
 * stored config names an active view; that name decides which concrete step is built. createConfig
 * turns a Kafka subscribe operation, a Kafka publish operation or a REST method into that config,
 * copying environment auth-profile entries and parameters, and records the matching active step
 * name. buildTestStep later reads that name back to pick a Kafka publisher, Kafka subscriber, REST
 * or fallback step, so the names written and the names matched must stay in step. The static
 * helpers only fill config objects and share no state.
 */
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.AuthProfileHolderEnvironmentSpecConfig;
import com.eviware.soapui.config.AuthProfileHolderEnvironmentSpecEntryConfig;
import com.eviware.soapui.config.KafkaMessageParameterConfig;
import com.eviware.soapui.config.KafkaMessageParametersConfig;
import com.eviware.soapui.config.KafkaPublishStepConfig;
import com.eviware.soapui.config.KafkaStepConfig;
import com.eviware.soapui.config.KafkaStepEnvironmentSpecConfig;
import com.eviware.soapui.config.KafkaStepEnvironmentSpecEntryConfig;
import com.eviware.soapui.config.KafkaSubscribeStepConfig;
import com.eviware.soapui.config.MessageDrivenPublishOperationConfig;
import com.eviware.soapui.config.MessageDrivenSubscribeOperationConfig;
import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.RequestEnvironmentSpecConfig;
import com.eviware.soapui.config.RequestEnvironmentSpecEntryConfig;
import com.eviware.soapui.config.RestMethodConfig;
import com.eviware.soapui.config.RestParameterConfig;
import com.eviware.soapui.config.RestParametersConfig;
import com.eviware.soapui.config.RestRequestConfig;
import com.eviware.soapui.config.RestRequestStepConfig;
import com.eviware.soapui.config.RestResourceConfig;
import com.eviware.soapui.config.StringToStringMapConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.messagedrivenservice.BaseMessageDrivenOperation;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenChannel;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenPublishOperation;
import com.eviware.soapui.impl.messagedrivenservice.MessageDrivenSubscribeOperation;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;
import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.UnknownMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaParameterType;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaPublisherStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaSubscriberStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaTestStepConverter;
import com.eviware.soapui.impl.multiconfiguration.rest.RestMultiConfigurationTestStep;
import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.support.CompressedStringSupport;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.environment.Endpoint;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.environment.Service;
import com.eviware.soapui.model.iface.Interface;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MultiConfigurationTestStepFactory extends WsdlTestStepFactory {

    /**
     * Used as the type of every config made here, both by createNewTestStep and by createConfig.
     */
    public static final String REQUEST_TYPE = "multiConfigureTestStep";
    private static final String DISPLAY_NAME = "API Connection";
    private static final String DESCRIPTION = "API Connection test step";
    private static final String ICON_PATH = "/event_driven.svg";

    /**
     * Delimiters that mark a channel segment as a path parameter; a segment counts only if it both
     * starts and ends with them, as in {id}.
     */
    private static final String PATH_PARAM_START = "{";
    private static final String PATH_PARAM_END = "}";

    public MultiConfigurationTestStepFactory() {
        super(REQUEST_TYPE, DISPLAY_NAME, DESCRIPTION, ICON_PATH);
    }

    /**
     * Returns the step unchanged when it already has an operation. Otherwise it asks
     * KafkaTestStepConverter to resolve one and stores that operation's id. If nothing resolves,
     * it returns null, and buildTestStep then returns that null as the built step.
     */
    private KafkaCommonStep ensureOperationId(KafkaCommonStep step) {
        if (step.getOperation() == null) {
            BaseMessageDrivenOperation operation = KafkaTestStepConverter.resolveOperation(step);
            if (operation != null) {
                step.setOperationId(operation.getId());
            } else {
                return null;
            }
        }

        return step;
    }

    @Override
    public WsdlTestStep buildTestStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoad) {
        ProMultiConfigurationTestStep multiConfigurationStep;
        // The inner config is cast without a check, so config must hold a
        // MultiConfigurationStepConfig, and its active step must be non-null or the equals calls
        // below throw.
        MultiConfigurationStepConfig stepConfig = (MultiConfigurationStepConfig) config.getConfig();
        String activeStep = stepConfig.getActiveStep();
        if (activeStep.equals(MultiConfigurationStepView.KAFKA_PUBLISH.getTestStepName())) {
            multiConfigurationStep = ensureOperationId(new KafkaPublisherStep(testCase, config, forLoad));
        } else if (activeStep.equals(MultiConfigurationStepView.KAFKA_SUBSCRIBE.getTestStepName())) {
            multiConfigurationStep = ensureOperationId(new KafkaSubscriberStep(testCase, config, forLoad));
        } else if (activeStep.equals(MultiConfigurationStepView.REST.getTestStepName())) {
            // The REST variant is built only while this runtime flag is on; with the flag off,
            // null is returned for a stored REST step.
            if(ApplicationEnvironment.getSoapUICore().getOptimizelyManager().isMultiConfigurationRestEnabled()){
                multiConfigurationStep = new RestMultiConfigurationTestStep(testCase, config, forLoad);
            }else{
                multiConfigurationStep = null;
            }
        } else {
            // An active step name that matches none of the three views falls back to this step
            // instead of failing.
            multiConfigurationStep = new UnknownMultiConfigurationTestStep(testCase, config, forLoad);
        }
        return multiConfigurationStep;
    }

    @Override
    public TestStepConfig createNewTestStep(WsdlTestCase testCase, String name) {
        // Sets only type and name: no inner MultiConfigurationStepConfig is attached, and unlike
        // the license-dependent factories there is no license check.
        TestStepConfig config = TestStepConfig.Factory.newInstance();
        config.setType(REQUEST_TYPE);
        config.setName(name);
        return config;
    }

    @Override
    public boolean canCreate() {
        return true;
    }

    @Override
    public String getType() {
        return REQUEST_TYPE;
    }

    /**
     * Collects path parameter names from the operation's channel name. For example, if the
     * normalized name is orders/{region}/{id}, splitting on slashes gives orders, {region} and
     * {id}, so the result is the set {region, id}. A bare {} gives an empty name and is skipped,
     * and a segment such as {id}x does not match. With no channel the set is empty; as a HashSet
     * it merges repeated names and keeps no order.
     */
    private static Set<String> extractPathParameters(BaseMessageDrivenOperation<?> operation) {
        Set<String> result = new HashSet<>();
        MessageDrivenChannel publishChannel = operation.getChannel();
        if (publishChannel == null) {
            return result;
        }
        String publishStepChannel = PathUtils.normalizePathExtended(publishChannel.getName());

        String[] channelSegments = publishStepChannel.split(PathUtils.SLASH_STRING);
        for (String segment : channelSegments) {
            // We define path param as a segment between { } chars.
            if (segment.startsWith(PATH_PARAM_START) && segment.endsWith(PATH_PARAM_END)) {
                String name = segment.substring(PATH_PARAM_START.length(), segment.length() - PATH_PARAM_END.length());
                if (StringUtils.hasContent(name)) {
                    result.add(name);
                }
            }
        }

        return result;
    }

    private static void setPublishPathParameters(KafkaPublishStepConfig config, Set<String> pathParams) {
        // Builds a fresh parameter list and sets it on the publish config; an empty set gives an
        // empty list. Each parameter's value starts as its own name and is typed PATH.
        KafkaMessageParametersConfig params = KafkaMessageParametersConfig.Factory.newInstance();
        for (String pathParam : pathParams) {
            KafkaMessageParameterConfig param = params.addNewParameter();
            param.setValue(pathParam);
            param.setName(pathParam);
            param.setType(KafkaParameterType.PATH.getName());
        }
        config.setParameters(params);
    }

    private static void setInitialRequestMessage(RestRequestStepConfig config) {
        // Writes the initial request message into the REST request through
        // CompressedStringSupport, so the REST request and its request element must already exist
        // on config.
        CompressedStringSupport.setString(config.getRestRequest().getRequest(), ProMultiConfigurationTestStep.getInitialRequestMessage());
    }

    private static void addEnvironmentSpec(RestMethod method, @Nonnull RestRequestStepConfig config) {
        // Adds one environment spec with one entry per project environment that has both a service
        // for this method's interface and an endpoint; other environments get no entry. Each entry
        // pairs the environment id with the endpoint's auth profile. The project is cast to
        // WsdlProjectPro, so a project of another kind throws ClassCastException.
        RequestEnvironmentSpecConfig environmentSpec = config.getRestRequest().addNewEnvironmentSpec();
        for (final Environment environment : ((WsdlProjectPro) method.getProject()).getEnvironmentList()) {
            Service service = EnvironmentUtils.getService(environment, (Interface) method.getInterface());
            if (service == null ) continue;
            Endpoint endpoint = service.getEndpoint();
            if (endpoint == null) continue;
            String authProfile = endpoint.getConfig().getAuthProfile();
            RequestEnvironmentSpecEntryConfig entry = environmentSpec.addNewEntry();
            entry.setEnvironmentId(environment.getId());
            entry.setAuthProfile(authProfile);
        }
    }

    /**
     * Builds a complete API Connection config from a model item. Subscribe and publish operations
     * become Kafka step configs keyed by the operation's config id. Any other item is cast to
     * RestMethod, so an item of a different kind throws ClassCastException. The active step name
     * set in each branch is the one buildTestStep matches on.
     */
    public static TestStepConfig createConfig(AbstractWsdlModelItem modelItem, String name) {
        MultiConfigurationStepConfig stepConfig = MultiConfigurationStepConfig.Factory.newInstance();
        if (modelItem instanceof MessageDrivenSubscribeOperation) {
            KafkaSubscribeStepConfig subscribeStep = KafkaSubscribeStepConfig.Factory.newInstance();
            subscribeStep.setOperationId(modelItem.getConfig().getId());
            MessageDrivenSubscribeOperationConfig operationConfig = (MessageDrivenSubscribeOperationConfig) ((MessageDrivenSubscribeOperation) modelItem).getConfig();
            copyEnvironmentSpec(operationConfig.getEnvironmentSpec(), subscribeStep);
            stepConfig.setKafkaSubscribeStep(subscribeStep);
            stepConfig.setActiveStep(MultiConfigurationStepView.KAFKA_SUBSCRIBE.getTestStepName());
        } else if (modelItem instanceof MessageDrivenPublishOperation) {
            KafkaPublishStepConfig publishStep = KafkaPublishStepConfig.Factory.newInstance();
            publishStep.setOperationId(modelItem.getConfig().getId());
            MessageDrivenPublishOperationConfig operationConfig = (MessageDrivenPublishOperationConfig) ((MessageDrivenPublishOperation) modelItem).getConfig();
            copyEnvironmentSpec(operationConfig.getEnvironmentSpec(), publishStep);
            // Only publish steps get path parameters, taken from the channel name and stored as
            // PATH-typed parameters.
            Set<String> pathParams = extractPathParameters((BaseMessageDrivenOperation<?>) modelItem);
            setPublishPathParameters(publishStep, pathParams);
            stepConfig.setActiveStep(MultiConfigurationStepView.KAFKA_PUBLISH.getTestStepName());
            stepConfig.setKafkaPublishStep(publishStep);
        } else {
            RestMethod method = (RestMethod) (Object) modelItem;
            // RestRequestStepFactory builds a base REST config. Only its inner
            // RestRequestStepConfig is kept, and after its parameters, request message and
            // environment spec are set below it goes inside a new outer config.
            TestStepConfig config = RestRequestStepFactory.createConfig(method, name);
            RestRequestStepConfig restRequestStep = (RestRequestStepConfig) config.getConfig();
            RestMethodConfig methodConfig = (RestMethodConfig) method.getConfig();
            RestResourceConfig resourceConfig = (RestResourceConfig) method.getResource().getConfig();
            RestParametersConfig methodParametersConfig = methodConfig.getParameters();
            RestParametersConfig resourceParameters = resourceConfig.getParameters();
            // Resource parameters are added before the method's, so the request lists both levels
            // in that order.
            copyRestParameters(methodParametersConfig, resourceParameters, restRequestStep.getRestRequest());

            setInitialRequestMessage(restRequestStep);
            addEnvironmentSpec((RestMethod) (Object) modelItem, restRequestStep);
            stepConfig.setRestRequestStep(restRequestStep);
            stepConfig.setActiveStep(MultiConfigurationStepView.REST.getTestStepName());
        }

        // A new outer config wraps the inner one, so even the REST branch ends up with type
        // REQUEST_TYPE.
        TestStepConfig testStepConfig = TestStepConfig.Factory.newInstance();
        testStepConfig.setType(REQUEST_TYPE);
        testStepConfig.setConfig(stepConfig);
        testStepConfig.setName(name);
        return testStepConfig;
    }

    private static void copyRestParameters(RestParametersConfig methodParameters, RestParametersConfig resourceParameters, RestRequestConfig restRequest) {
        // Builds two parallel maps, names to values and names to styles, from the resource
        // parameters and then the method parameters, and sets both on the request. For example,
        // resource parameter id and method parameter q give entries id then q in each map. A name
        // used at both levels is added twice, because entries are appended without a duplicate
        // check.
        List<RestParameterConfig> resourcesParameterList = resourceParameters.getParameterList();
        List<RestParameterConfig> methodParameterList = methodParameters.getParameterList();
        StringToStringMapConfig parameters = StringToStringMapConfig.Factory.newInstance();
        StringToStringMapConfig parametersType = StringToStringMapConfig.Factory.newInstance();
        addParameterEntries(resourcesParameterList, parameters, parametersType);
        addParameterEntries(methodParameterList, parameters, parametersType);
        restRequest.setParameters(parameters);
        restRequest.setParametersType(parametersType);
    }

    private static void addParameterEntries(List<RestParameterConfig> parameters, StringToStringMapConfig values, StringToStringMapConfig styles) {
        // Each parameter adds one value entry and one style entry under the same key, so the two
        // maps stay aligned by position; the style is stored in its string form.
        for (RestParameterConfig param : parameters) {
            StringToStringMapConfig.Entry entry = values.addNewEntry();
            entry.setKey(param.getName());
            entry.setValue(param.getValue());
            StringToStringMapConfig.Entry styleEntry = styles.addNewEntry();
            styleEntry.setKey(param.getName());
            styleEntry.setValue(param.getStyle().toString());
        }
    }

    private static void copyEnvironmentSpec(@Nullable final AuthProfileHolderEnvironmentSpecConfig environmentSpec, KafkaStepConfig kafkaConfig) {
        // A null spec adds nothing, which leaves the Kafka config without an environment spec.
        // Otherwise a new spec is added, and the environment id and auth profile of each entry are
        // copied across.
        if (environmentSpec == null) {
            return;
        }

        final KafkaStepEnvironmentSpecConfig kafkaEnv = kafkaConfig.addNewEnvironmentSpec();
        for (final AuthProfileHolderEnvironmentSpecEntryConfig entry : environmentSpec.getEntryList()) {
            final KafkaStepEnvironmentSpecEntryConfig newEntry = kafkaEnv.addNewEntry();
            newEntry.setEnvironmentId(entry.getEnvironmentId());
            newEntry.setAuthProfile(entry.getAuthProfile());
        }
    }
}
