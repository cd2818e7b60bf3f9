/*
 * Runs a Kafka subscribe test step: each run validates its limits, builds a consumer from the
 * resolved settings, and polls the configured topic in a loop until the close conditions are met,
 * the step is cancelled or an error occurs. Polled records go into a shared synchronized list on
 * the polling thread, while a single background executor runs the step's assertions on each
 * non-empty batch in poll order. The inner settings class resolves each value from an
 * environment-spec override first, then the active environment's config, and last the step's own
 * subscribe config. After the loop the consumer is always disconnected, and the step status is
 * derived from the assertion status and the received count.
 */
package com.eviware.soapui.impl.multiconfiguration.kafka;

import com.eviware.soapui.config.KafkaStepConfig;
import com.eviware.soapui.config.KafkaStepEnvironmentSpecConfig;
import com.eviware.soapui.config.KafkaSubscribeCloseConditionTypeConfig;
import com.eviware.soapui.config.KafkaSubscribeStepConfig;
import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.PropertiesTypeConfig;
import com.eviware.soapui.config.SchemaRegistryConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.environmentspec.DefaultAuthProfileHolder;
import com.eviware.soapui.impl.multiconfiguration.ConnectionSettingTools;
import com.eviware.soapui.impl.multiconfiguration.MessageType;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationStepView;
import com.eviware.soapui.impl.multiconfiguration.MultiConfigurationTestStepAssertableConfigImpl;
import com.eviware.soapui.impl.multiconfiguration.exceptions.MultiConfigurationStepException;
import com.eviware.soapui.impl.multiconfiguration.kafka.schema.KafkaConfluentSchemaAuthorization;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStepResult;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.basic.HTTPHeaderContainsAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.basic.HTTPHeadersEqualsAssertion;
import com.eviware.soapui.model.PropertyDescriptor;
import com.eviware.soapui.model.environment.Environment;
import com.eviware.soapui.model.environment.EnvironmentUtils;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.model.testsuite.TestStepResult.TestStepStatus;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.ui.support.EndpointUtil;

import java.beans.PropertyChangeEvent;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.KafkaException;
import org.apache.kafka.common.errors.InterruptException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

public class KafkaSubscriberStep extends KafkaCommonStep {

    /**
     * Text returned by getCancelActionDescription for the step's stop action.
     */
    private static final String stopDescription = "Stop subscriber service";

    public static final PropertyDescriptor MAX_IDLE_TIME = PropertyDescriptor.MAX_IDLE_TIME;
    public static final PropertyDescriptor MAX_MESSAGES_RECEIVED = PropertyDescriptor.MAX_MESSAGES_RECEIVED;
    public static final PropertyDescriptor MAX_RUN_TIME = PropertyDescriptor.MAX_RUN_TIME;

    private static final Logger logger = LogManager.getLogger(KafkaSubscriberStep.class);

    /**
     * Upper bound for the "Messages Received" limit, enforced both in validateSettings before a
     * run and in setMaxMessagesReceived when the value is edited.
     */
    private static final int MESSAGE_LIMIT = 500;
    /**
     * Each poll blocks for at most 10 ms; with the 50 ms sleep below, one idle loop pass takes
     * roughly 60 ms, which is also about how long a cancel takes to be noticed.
     */
    private static final Duration POLL_TIMEOUT = Duration.ofMillis(10);
    private static final int pollDelay = 50;

    /**
     * Filled by pollRecords on the running thread, cleared by resetState, and iterated by
     * propertyChange under the list's own lock, since a synchronized list only guards single
     * calls, not iteration.
     */
    private final List<ConsumerRecord<Object, Object>> receivedMessages;

    private ConsumerRecord<Object, Object> selectedMessage = null;
    /**
     * Has no field initializer on purpose: Java runs field initializers after the super
     * constructor returns, so one would overwrite a value assigned during super construction.
     */
    private KafkaSubscribeConnectionSettingsImpl connectionSettings;

    /**
     * Reset to false at the start of each run and checked at the top and bottom of every poll
     * pass, so cancel only stops the loop between polls.
     */
    private boolean cancelled;

    /**
     * The constructor uses connectionSettings right after super returns, so it must already be
     * assigned by then; setActiveStep is the only place in this class that assigns it.
     */
    public KafkaSubscriberStep(WsdlTestCase testCase, TestStepConfig config, boolean forLoadTest) {
        super(testCase, config, forLoadTest);
        Environment environment = getProject().getActiveEnvironment();
        connectionSettings.initConfigsFromEnvironment(environment);

        receivedMessages = Collections.synchronizedList(new LinkedList<>());
    }

    @Override
    public KafkaSubscribeConnectionSettingsImpl getConnectionSettings() {
        return connectionSettings;
    }

    /**
     * Exposes the subscribe-specific part of the step config to the common Kafka base class.
     */
    protected KafkaStepConfig getKafkaStepConfig() {
        return releaseAuthProfileHolder();
    }

    /**
     * Returns the subscribe sub-config held in the shared step config; it can be null until
     * setActiveStep has added one.
     */
    private KafkaSubscribeStepConfig releaseAuthProfileHolder() {
        return eventDrivenTestStepConfig.getKafkaSubscribeStep();
    }

    @Override
    protected MultiConfigurationTestStepAssertableConfigImpl createAssertableConfigImpl(MultiConfigurationStepConfig config) {
        return new KafkaSubscriberStepAssertableConfigImpl(config);
    }

    /**
     * The subscribe config must exist before the settings object is built, because initConfig
     * reads and fills it; each call replaces the settings object with a fresh one.
     */
    @Override
    protected void setActiveStep() {
        super.setActiveStep();
        if (eventDrivenTestStepConfig.getKafkaSubscribeStep() == null) {
            eventDrivenTestStepConfig.addNewKafkaSubscribeStep();
        }
        connectionSettings = new KafkaSubscribeConnectionSettingsImpl();
        connectionSettings.initConfig();
    }

    @Override
    public MultiConfigurationStepView getActiveStepType() {
        return MultiConfigurationStepView.KAFKA_SUBSCRIBE;
    }

    /**
     * Returns the live list rather than a copy, so callers that iterate it should synchronize on
     * it the way propertyChange does.
     */
    public List<ConsumerRecord<Object, Object>> getCurrentMessages() {
        return receivedMessages;
    }

    /**
     * Drives one run: validate, connect, poll until a close condition fires, then disconnect and
     * map the assertion status to the step status. Every early return still passes through the
     * finally block once the consumer exists, so the consumer is always closed.
     */
    private WsdlTestStepResult runSubscriber(WsdlTestStepResult result, SubmitContext context) {

        // Read once per run; ALL_CONDITIONS means the loop ends only when every limit is hit,
        // anything else means the first limit hit ends it.
        boolean keepOpenConditionTypeALL = getConnectionSettings().getCloseConditionType().equals(KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS);
        cancelled = false;

        // Checked before any connection is made, so bad limits fail the step without touching the
        // broker.
        String settingsError = validateSettings();
        if (settingsError != null) {
            result.setStatus(TestStepStatus.FAILED);
            result.addMessage(settingsError);
            return result;
        }

        // Limits are stored in seconds and compared in milliseconds; for example 60 becomes 60000.
        long maxRunTimeInMillis = TimeUnit.SECONDS.toMillis(getMaxRunTime());
        long maxIdleTimeInMillis = TimeUnit.SECONDS.toMillis(getMaxIdleTime());
        int maxMessagesReceived = getMaxMessagesReceived();

        KafkaConsumer<Object, Object> consumer;
        // Any failure in the endpoint check, reset or consumer creation fails the step with that
        // exception's message, and no consumer exists yet that would need closing.
        try {
            EndpointUtil.checkEndpoint(getEndpoint(), getName());
            resetState();
            consumer = createConsumer();
        } catch (Exception e) {
            result.setStatus(TestStepStatus.FAILED);
            result.addMessage(e.getMessage());
            return result;
        }

        long startTime = System.currentTimeMillis();
        long lastMsgReceivedTime = startTime;
        // One worker thread means batches are asserted strictly in poll order and assertion work
        // never delays the next poll.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        boolean loopCompleted = false;
        try {
            while (!cancelled) {
                // Size before the poll; pollRecords adds records before returning, so a changed
                // size after it means this poll brought new messages.
                int currentReceivedMessages = receivedMessages.size();

                ConsumerRecords<Object, Object> records;
                try {
                    records = pollRecords(consumer);
                    // Empty batches are not handed to the executor, which keeps the queue free of
                    // no-op tasks.
                    if (records != null && records.count() != 0) {
                        executor.execute(createRecordsTask(records, context));
                    }
                } catch (KafkaException kafkaException) {
                    result.setStatus(TestStepStatus.FAILED);

                    if (kafkaException instanceof InterruptException) {
                        result.addMessage(KafkaMessages.formInterruptedReceivedMessagesNumberMessage(getCurrentMessages().size()));
                    } else {
                        logger.error(kafkaException.getMessage());
                        result.addMessage(kafkaException.getMessage());
                    }

                    return result;
                }

                // Null only when pollRecords caught an IllegalStateException from the consumer.
                if (records == null) {
                    result.setStatus(TestStepStatus.FAILED);
                    result.addMessage("Poll to kafka server is failed");
                    return result;
                }

                long currentTime = System.currentTimeMillis();
                // Any growth resets the idle clock; a poll that returns nothing leaves
                // lastMsgReceivedTime unchanged so idle time keeps growing.
                if ((receivedMessages.size()) != currentReceivedMessages) {
                    lastMsgReceivedTime = currentTime;
                }

                // A single poll can add several records, so the count can pass the limit; hence >=
                // rather than ==.
                boolean isMaxMsgReceived = receivedMessages.size() >= maxMessagesReceived;
                boolean maxRunTimeExceeded = (currentTime - startTime) > maxRunTimeInMillis;
                boolean maxIdleTimeExceeded = (currentTime - lastMsgReceivedTime) > maxIdleTimeInMillis;
                // Example with limits 50 messages, 60 s run and 60 s idle: under ANY the loop
                // stops at the first of 50 messages, more than 60000 ms elapsed, or more than
                // 60000 ms since the last message. Under ALL, 50 messages after 10 s is not
                // enough; the run must also pass 60000 ms and stay quiet for more than 60000 ms
                // after the last message. Both time checks use strict >, so exactly 60000 ms does
                // not trigger.
                boolean hasCloseConditionVal = keepOpenConditionTypeALL ? (maxRunTimeExceeded && isMaxMsgReceived && maxIdleTimeExceeded) : (maxRunTimeExceeded || isMaxMsgReceived || maxIdleTimeExceeded);

                if (hasCloseConditionVal || cancelled) {
                    break;
                }

                try {
                    // Pause between polls so an idle topic is not polled in a tight loop.
                    Thread.sleep(pollDelay);
                } catch (InterruptedException e) {
                    result.setStatus(TestStepStatus.FAILED);
                    result.addMessage(KafkaMessages.formInterruptedReceivedMessagesNumberMessage(getCurrentMessages().size()));
                    return result;
                }
            }
            // Reached only when the loop ends through the close condition or cancel, never through
            // an early return or exception.
            loopCompleted = true;
        } finally {
            // On failure or cancel, queued assertion tasks are discarded and the running one
            // interrupted; on normal completion they are left to finish in shutdownExecutor
            // further down.
            if (!loopCompleted || cancelled) {
                executor.shutdownNow();
            }
            // A failed disconnect is only logged, so the step result reflects what happened in the
            // loop rather than the cleanup.
            try {
                disconnectConsumer(consumer);
            } catch (KafkaException e) {
                logger.warn("Disconnect was aborted");
            }
        }

        // Cancel takes precedence over assertion results; the executor was already stopped in the
        // finally block.
        if (cancelled) {
            result.setStatus(TestStepStatus.CANCELED);
            result.addMessage("Poll to kafka server was cancelled");
            return result;
        } else {
            // Waits for queued assertion tasks so the status computed below includes every polled
            // batch.
            shutdownExecutor(executor);
        }

        // With no received messages getAssertionStatus yields UNKNOWN, so an empty run ends with
        // status UNKNOWN rather than OK.
        switch (getAssertionStatus()) {
            case UNKNOWN:
                result.setStatus(TestStepStatus.UNKNOWN);
                break;
            case VALID:
                result.setStatus(TestStepStatus.OK);
                break;
            case FAILED:
                result.setStatus(TestStepStatus.FAILED);
                break;
        }

        // Reports that the message limit ended or contributed to ending the run, in addition to
        // the received-count message.
        if (receivedMessages.size() >= maxMessagesReceived) {
            result.addMessage("Limit of message was exceed");
        }

        result.addMessage(KafkaMessages.formReceivedMessagesNumberMessage(getCurrentMessages().size()));

        return result;
    }

    /**
     * The limit getters and setters below only delegate to the connection settings, which resolve
     * environment overrides and validate values.
     */
    public int getMaxIdleTime() {
        return getConnectionSettings().getMaxIdleTime();
    }

    public int getMaxMessagesReceived() {
        return getConnectionSettings().getMaxMessagesReceived();
    }

    public int getMaxRunTime() {
        return getConnectionSettings().getMaxRunTime();
    }

    public void setMaxIdleTime(int maxIdleTime) {
        getConnectionSettings().setMaxIdleTime(maxIdleTime);
    }

    public void setMaxMessagesReceived(int maxMessagesReceived) {
        getConnectionSettings().setMaxMessagesReceived(maxMessagesReceived);
    }

    public void setMaxRunTime(int maxRunTime) {
        getConnectionSettings().setMaxRunTime(maxRunTime);
    }

    @Override
    public WsdlTestStepResult runInternal(WsdlTestStepResult result, SubmitContext context) {
        return runSubscriber(result, context);
    }

    /**
     * Only sets the flag and always returns true; the polling loop notices it at its next check,
     * and runSubscriber then reports CANCELED.
     */
    @Override
    public boolean cancel() {
        return cancelled = true;
    }

    /**
     * Endpoint and operation id live in the subscribe sub-config, not in environment overrides.
     */
    @Override
    protected void setConfigEndpointInternal(String endpoint) {
        releaseAuthProfileHolder().setEndpoint(endpoint);
    }

    @Override
    public String getConfigEndpoint() {
        return releaseAuthProfileHolder().getEndpoint();
    }

    @Override
    protected String getOperationId() {
        return releaseAuthProfileHolder().getOperationId();
    }

    @Override
    protected void setOperationIdInternal(String operationId) {
        releaseAuthProfileHolder().setOperationId(operationId);
    }

    /**
     * Wraps one record as a message exchange so the generic assertions can evaluate it.
     */
    private void processRecord(ConsumerRecord<Object, Object> record, SubmitContext context) {
        runAssertions(new KafkaMessageExchange(this, record), context);
    }

    /**
     * The raw cast is needed because the assertion list is not typed as WsdlMessageAssertion; each
     * assertion writes its outcome into the shared assertion results support.
     */
    private void runAssertions(MessageExchange messageExchange, SubmitContext context) {
        for (WsdlMessageAssertion assertion : (List<WsdlMessageAssertion>) (List) assertionsSupport.getAssertionList()) {
            assertion.assertResponse(messageExchange, context, getAssertionResultsSupport());
        }
    }

    /**
     * Method is preparing and initializing consumer
     *
     * @return configured consumer
     * @throws MultiConfigurationStepException in case when configuration was not successfully applied
     */
    private KafkaConsumer<Object, Object> createConsumer() throws MultiConfigurationStepException {
        // Starts from the common properties and then sets the consumer-specific ones; an unknown
        // message type falls back to JSON.
        Properties props = createInitialProperties();
        MessageType type = MessageType.get(getMessageType(), MessageType.JSON);

        // A fixed group id means every run and every subscriber step shares one consumer group and
        // its committed offsets; auto-commit saves offsets every 1000 ms while polling.
        props.setProperty("group.id", "Default-group-id");
        props.setProperty("enable.auto.commit", "true");
        props.setProperty("auto.commit.interval.ms", "1000");
        // Keys are always read as strings; values use the Avro deserializer only for the Confluent
        // Avro message type, otherwise strings.
        props.setProperty("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.setProperty("value.deserializer", type == MessageType.JSON_VIA_AVRO_CONFLUENT ? AVRO_DESERIALIZER_CLASS : "org.apache.kafka.common.serialization.StringDeserializer");

        // Schema-registry security is applied before the user's subscribe properties, so those
        // properties are applied after every default set above.
        applySecuritySettings(props, type);

        applyPropertiesConfig(props, getConnectionSettings().getSubscribeConnectionProperties());

        KafkaConsumer<Object, Object> consumer = new KafkaConsumer<>(props);

        try {
            // Subscribes to a single topic, the step's channel name; an IllegalStateException here
            // becomes a step exception, which runSubscriber turns into a FAILED result.
            consumer.subscribe(Arrays.asList(getChannelName()));
        } catch (IllegalStateException e) {
            String errorMessage = String.format("Unable to subscribe because of connection issues: %s", e);

            logger.error(errorMessage);
            throw new MultiConfigurationStepException(errorMessage);
        }

        return consumer;
    }

    /**
     * Does nothing unless the type is Confluent Avro; release runs in finally so the authorization
     * object is released even when initialization throws.
     */
    private void applySecuritySettings(Properties properties, MessageType type) throws MultiConfigurationStepException {
        if (type == MessageType.JSON_VIA_AVRO_CONFLUENT) {
            KafkaConfluentSchemaAuthorization schemaAuthorization = new KafkaConfluentSchemaAuthorization(getProject());
            try {
                schemaAuthorization.initializeSecurityProperties(getConnectionSettings());
                schemaAuthorization.shareProperties(properties);
            } finally {
                schemaAuthorization.release();
            }
        }
    }

    /**
     * The list is cleared and results dropped before a new run so counts, idle tracking and
     * assertion status start from zero; assertions are then invoked once with a null exchange and
     * context.
     */
    private void resetState() {
        receivedMessages.clear();
        selectedMessage = null;
        getAssertionResultsSupport().clearAssertionResults();
        runAssertions(null, null);
    }

    /**
     * Returns the first problem found, or null when all limits are valid. For example Run Time 0
     * fails, Messages Received 501 fails, 500 passes.
     */
    private String validateSettings() {
        if (this.getMaxRunTime() < 1) {
            return "The \"Run Time\" value must be a positive, non-zero number.";
        }

        if (this.getMaxIdleTime() < 1) {
            return "The \"Idle Time\" value must be a positive, non-zero number.";
        }

        int maxMessagesReceived = getMaxMessagesReceived();
        if (maxMessagesReceived < 1 || maxMessagesReceived > MESSAGE_LIMIT) {
            return String.format("The \"Messages Received\" value must be a positive, non-zero number less than or equal to \"%d\".", MESSAGE_LIMIT);
        }

        return null;
    }

    /**
     * Appends every polled record to receivedMessages on the calling thread before returning,
     * which runSubscriber relies on to detect new messages; an IllegalStateException from the
     * consumer is turned into a null result.
     */
    private ConsumerRecords<Object, Object> pollRecords(KafkaConsumer<Object, Object> consumer) throws InterruptException {
        ConsumerRecords<Object, Object> records;

        try {
            records = consumer.poll(POLL_TIMEOUT);
            if (records != null) {
                for (ConsumerRecord<Object, Object> record : records) {
                    receivedMessages.add(record);
                }
            }
        } catch (IllegalStateException e) {
            records = null;
        }

        return records;
    }

    /**
     * Commits offsets and unsubscribes, with close in finally so the consumer is closed even when
     * commit or unsubscribe throws; that exception still reaches the caller.
     */
    private static void disconnectConsumer(KafkaConsumer<Object, Object> consumer) throws InterruptException {
        try {
            consumer.commitSync();
            consumer.unsubscribe();
        } finally {
            consumer.close();
        }
    }

    /**
     * The task captures the whole batch and asserts its records in order on the executor thread.
     */
    private Runnable createRecordsTask(ConsumerRecords<Object, Object> records, SubmitContext context) {
        return () -> {
            for (ConsumerRecord<Object, Object> record : records) {
                processRecord(record, context);
            }
        };
    }

    /**
     * Stops accepting tasks and waits up to 60 s for queued ones; it returns as soon as they
     * finish, and an interrupt only ends the wait early.
     */
    private static void shutdownExecutor(ExecutorService executor) {
        executor.shutdown();

        try {
            executor.awaitTermination(60, TimeUnit.SECONDS);
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Content for assertions viewed from the UI comes from the record chosen with
     * setSelectedMessage; null when nothing is selected or the record has no value.
     */
    @Override
    public String getAssertableContent() {
        if (selectedMessage == null || selectedMessage.value() == null) {
            return null;
        }

        return selectedMessage.value().toString();
    }

    @Override
    public TestAssertionRegistry.AssertableType getAssertableType() {
        return TestAssertionRegistry.AssertableType.RESPONSE;
    }

    /**
     * Rejects HTTP-, XML- and binary-oriented assertions that have no meaning for Kafka records;
     * everything else is left to the base class.
     */
    @Override
    public boolean canAssert(String assertableName) {

        if (assertableName.equals("Invalid HTTP Status Codes") ||
                assertableName.equals(HTTPHeaderContainsAssertion.ID) ||
                assertableName.equals(HTTPHeadersEqualsAssertion.ID) ||
                assertableName.equals("Binary Equals") ||
                assertableName.equals("Response SLA Assertion") ||
                assertableName.equals("XPath Match") ||
                assertableName.equals("XQuery Match") ||
                assertableName.equals("MessageContentAssertion")) {
            return false;
        }

        return super.canAssert(assertableName);
    }

    /**
     * Notifications from the auth profile holder are forwarded to the step, so listeners on the
     * step see auth profile changes.
     */
    @Override
    protected DefaultAuthProfileHolder<?> createAuthProfileHolder() {
        return new DefaultAuthProfileHolder<KafkaSubscriberStepConfigAdapter>(this, new KafkaSubscriberStepConfigAdapter(eventDrivenTestStepConfig)) {
            @Override
            protected void notifyPropertyChanged(String propertyName, Object oldValue, Object newValue) {
                KafkaSubscriberStep.this.notifyPropertyChanged(propertyName, oldValue, newValue);
            }
        };
    }

    /**
     * The selected result index is read before super handles the event, so it can be restored
     * afterwards.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        int currentSelected = getAssertionResultsSupport().getSelectedMessageAssertionResultIndex();
        super.propertyChange(evt);

        // When an assertion is edited or toggled, every received record is re-asserted from a
        // snapshot copied under the list's lock, so the polling thread can keep adding records
        // while the snapshot is processed.
        if (evt.getPropertyName().equals(TestAssertion.CONFIGURATION_PROPERTY) || evt.getPropertyName().equals(TestAssertion.DISABLED_PROPERTY)) {
            WsdlTestRunContext context = new WsdlTestRunContext(this);
            List<ConsumerRecord<Object, Object>> snapshot;
            synchronized (receivedMessages) {
                snapshot = new ArrayList<>(receivedMessages);
            }
            for (ConsumerRecord<Object, Object> record : snapshot) {
                processRecord(record, context);
            }
            updateAssertionsStatus(currentSelected);
            return;
        }
    }

    /**
     * Falls back to JSON when no message type is stored, matching the fallback in createConsumer.
     */
    @Override
    public String getMessageType() {
        String messageType = releaseAuthProfileHolder().getMessageType();

        if (StringUtils.isNullOrEmpty(messageType)) {
            messageType = MessageType.JSON.getConfigType();
        }

        return messageType;
    }

    @Override
    public void setMessageType(String messageType) {
        releaseAuthProfileHolder().setMessageType(messageType);
    }

    public ConsumerRecord<Object, Object> getSelectedMessage() {
        return selectedMessage;
    }

    public void setSelectedMessage(ConsumerRecord<Object, Object> selectedMessage) {
        this.selectedMessage = selectedMessage;
    }

    /**
     * No messages means nothing has been asserted yet, so the status is UNKNOWN regardless of the
     * assertion support.
     */
    @Override
    public Assertable.AssertionStatus getAssertionStatus() {
        return getCurrentMessages().isEmpty() ? Assertable.AssertionStatus.UNKNOWN : assertionsSupport.getAssertionStatus();
    }

    @Override
    public String getCancelActionDescription() {
        return stopDescription;
    }


    /**
     * Every getter below resolves in the same order: environment-spec override, then active
     * environment config, then the step's subscribe config.
     */
    protected class KafkaSubscribeConnectionSettingsImpl extends KafkaCommonConnectionSettingsImpl implements KafkaSubscribeConnectionSettings {
        /**
         * Snapshot taken by clearConfig and consumed by rollbackResetToDefault, which then clears
         * it.
         */
        KafkaSubscribeStepConfig backupConfig;

        protected KafkaSubscribeConnectionSettingsImpl() {
            super();
        }

        @Override
        public SettingsType getSettingsType() {
            return SettingsType.SUBSCRIBE;
        }

        /**
         * Defaults are written only when connection properties are absent: ANY condition, 60 s
         * idle, 50 messages, 60 s run. The schema registry is added separately so an older config
         * that has properties but no registry still gets one.
         */
        protected void initConfig() {
            KafkaSubscribeStepConfig config = releaseAuthProfileHolder();
            if (!config.isSetConnectionProperties()) {
                config.addNewConnectionProperties();
                config.setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.ANY_CONDITION);
                config.setMaxIdleTime(60);
                config.setMaxMessagesReceived(50);
                config.setMaxRunTime(60);
            }
            if (!config.isSetSchemaRegistry()) {
                config.addNewSchemaRegistry();
            }
        }

        /**
         * The copy is taken before unsetting so rollbackResetToDefault can restore the prior
         * values.
         */
        protected void clearConfig() {
            KafkaSubscribeStepConfig config = releaseAuthProfileHolder();
            backupConfig = (KafkaSubscribeStepConfig) config.copy();
            if (config.isSetConnectionProperties()) {
                config.unsetConnectionProperties();
            }
            if (config.isSetSchemaRegistry()) {
                config.unsetSchemaRegistry();
            }
        }

        /**
         * Needs clearConfig to have run first, since backupConfig is dereferenced; the limits are
         * restored through the setters so they are validated and change notifications fire.
         */
        public void rollbackResetToDefault() {
            KafkaSubscribeStepConfig config = releaseAuthProfileHolder();
            config.setConnectionProperties(backupConfig.getConnectionProperties());
            config.setCloseConditionType(backupConfig.getCloseConditionType());
            setMaxIdleTime(backupConfig.getMaxIdleTime());
            setMaxMessagesReceived(backupConfig.getMaxMessagesReceived());
            setMaxRunTime(backupConfig.getMaxRunTime());
            config.getSchemaRegistry().setUrl(backupConfig.getSchemaRegistry().getUrl());
            config.getSchemaRegistry().setAuthProfile(backupConfig.getSchemaRegistry().getAuthProfile());
            backupConfig = null;
        }

        public void clearBackupConfig() {
            super.clearBackupConfig();
            backupConfig = null;
        }

        /**
         * Picks the first available source in the usual order, so an environment's subscribe
         * properties replace the step's own.
         */
        public PropertiesTypeConfig getSubscribeConnectionProperties() {
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.getSubscribeProperties();
            } else if (kafkaConnectionSettingsConfigFromActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromActiveEnv.getSubscribeProperties();
            }
            return releaseAuthProfileHolder().getConnectionProperties();
        }

        @Override
        public KafkaSubscribeCloseConditionTypeConfig.Enum getCloseConditionType() {
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.getCloseConditionType();
            } else if (kafkaConnectionSettingsConfigFromActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromActiveEnv.getCloseConditionType();
            }

            return releaseAuthProfileHolder().getCloseConditionType();
        }

        /**
         * Writes only to the first available source and, unlike the limit setters, neither
         * prepares an override nor sends a change notification.
         */
        public void setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.Enum type) {
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.setCloseConditionType(type);
            } else if (kafkaConnectionSettingsConfigFromActiveEnv != null) {
                kafkaConnectionSettingsConfigFromActiveEnv.setCloseConditionType(type);
            } else {
                releaseAuthProfileHolder().setCloseConditionType(type);
            }
        }

        @Override
        public int getMaxIdleTime() {
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.getMaxIdleTime();
            } else if (kafkaConnectionSettingsConfigFromActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromActiveEnv.getMaxIdleTime();
            }

            return releaseAuthProfileHolder().getMaxIdleTime();

        }

        @Override
        public int getMaxMessagesReceived() {
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.getMaxMessagesReceived();
            } else if (kafkaConnectionSettingsConfigFromActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromActiveEnv.getMaxMessagesReceived();
            }

            return releaseAuthProfileHolder().getMaxMessagesReceived();
        }

        @Override
        public int getMaxRunTime() {
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.getMaxRunTime();
            } else if (kafkaConnectionSettingsConfigFromActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromActiveEnv.getMaxRunTime();
            }

            return releaseAuthProfileHolder().getMaxRunTime();
        }

        /**
         * Invalid values are silently ignored. The old value is read before prepareEnvSpecConfig
         * so the notification reports what the user saw. The write goes to the environment-spec
         * override when there is one, otherwise to the step config, never to the active
         * environment config itself.
         */
        public void setMaxIdleTime(int maxIdleTime) {
            if (!ConnectionSettingTools.validateIntSetting(MAX_IDLE_TIME.getName(), String.valueOf(maxIdleTime))) {
                return;
            }

            int oldMaxIdleTimeValue = getMaxIdleTime();
            prepareEnvSpecConfig();
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.setMaxIdleTime(maxIdleTime);
            } else {
                releaseAuthProfileHolder().setMaxIdleTime(maxIdleTime);
            }
            KafkaSubscriberStep.this.notifyPropertyChanged(MAX_IDLE_TIME.getName(), oldMaxIdleTimeValue, maxIdleTime);
        }

        public void setMaxMessagesReceived(int maxMessagesReceived) {
            // Same flow as setMaxIdleTime, with MESSAGE_LIMIT as the upper bound, so for example
            // 600 is rejected and nothing changes.
            if (!ConnectionSettingTools.validateIntSetting(MAX_MESSAGES_RECEIVED.getName(), String.valueOf(maxMessagesReceived), MESSAGE_LIMIT)) {
                return;
            }

            int oldMessagesReceivedValue = getMaxMessagesReceived();
            prepareEnvSpecConfig();
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.setMaxMessagesReceived(maxMessagesReceived);
            } else {
                releaseAuthProfileHolder().setMaxMessagesReceived(maxMessagesReceived);
            }
            KafkaSubscriberStep.this.notifyPropertyChanged(MAX_MESSAGES_RECEIVED.getName(), oldMessagesReceivedValue, maxMessagesReceived);
        }

        /**
         * Same flow as setMaxIdleTime, for the run-time limit in seconds.
         */
        public void setMaxRunTime(int maxRunTime) {
            if (!ConnectionSettingTools.validateIntSetting(MAX_RUN_TIME.getName(), String.valueOf(maxRunTime))) {
                return;
            }

            int oldMaxRunTime = getMaxRunTime();
            prepareEnvSpecConfig();
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.setMaxRunTime(maxRunTime);
            } else {
                releaseAuthProfileHolder().setMaxRunTime(maxRunTime);
            }
            KafkaSubscriberStep.this.notifyPropertyChanged(MAX_RUN_TIME.getName(), oldMaxRunTime, maxRunTime);
        }

        @Override
        protected SchemaRegistryConfig getSchemaRegistryConfig() {
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.getSchemaRegistry();
            } else if (kafkaConnectionSettingsConfigFromActiveEnv != null) {
                return kafkaConnectionSettingsConfigFromActiveEnv.getSchemaRegistry();
            }

            return releaseAuthProfileHolder().getSchemaRegistry();
        }

        /**
         * For a non-default environment that supplies its own Kafka settings, an environment-spec
         * entry is obtained and filled with a copy of those settings, so the setters edit that
         * copy and leave the environment's config untouched. In the default environment, or when
         * there are no environment settings, nothing is created and setters write the step config.
         */
        private void prepareEnvSpecConfig() {
            if (kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv != null) {
                return;
            }

            Environment environment = KafkaSubscriberStep.this.getProject().getActiveEnvironment();
            if (!EnvironmentUtils.isDefaultEnvironment(environment.getName()) && kafkaConnectionSettingsConfigFromActiveEnv != null) {
                kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv = KafkaTools.getKafkaConnectionSettingsConfigFromEnvironmentSpec(KafkaSubscriberStep.this, environment.getId(), true);
                XmlObject copy = kafkaConnectionSettingsConfigFromActiveEnv.copy();
                kafkaConnectionSettingsConfigFromEnvSpecForActiveEnv.set(copy);
            }
        }

        @Override
        protected KafkaStepEnvironmentSpecConfig getEnvSpecConfig() {
            return releaseAuthProfileHolder().getEnvironmentSpec();
        }

        /**
         * Values are captured before the reset, and notifications fire only if the base class
         * actually reset something.
         */
        @Override
        public boolean resetToEnvironmentSettings(String environmentName) {
            int oldIdleTime = getMaxIdleTime();
            int oldMessagesReceived = getMaxMessagesReceived();
            int oldRunTime = getMaxRunTime();

            boolean wasReset = super.resetToEnvironmentSettings(environmentName);
            if (wasReset) {
                KafkaSubscriberStep.this.notifyPropertyChanged(MAX_IDLE_TIME.getName(), oldIdleTime, getMaxIdleTime());
                KafkaSubscriberStep.this.notifyPropertyChanged(MAX_MESSAGES_RECEIVED.getName(), oldMessagesReceived, getMaxMessagesReceived());
                KafkaSubscriberStep.this.notifyPropertyChanged(MAX_RUN_TIME.getName(), oldRunTime, getMaxRunTime());
            }
            return wasReset;
        }

        /**
         * Notifications always fire here, even if the values end up unchanged.
         */
        @Override
        public void resetToDefault() {
            int oldIdleTime = getMaxIdleTime();
            int oldMessagesReceived = getMaxMessagesReceived();
            int oldRunTime = getMaxRunTime();

            super.resetToDefault();

            KafkaSubscriberStep.this.notifyPropertyChanged(MAX_IDLE_TIME.getName(), oldIdleTime, getMaxIdleTime());
            KafkaSubscriberStep.this.notifyPropertyChanged(MAX_MESSAGES_RECEIVED.getName(), oldMessagesReceived, getMaxMessagesReceived());
            KafkaSubscriberStep.this.notifyPropertyChanged(MAX_RUN_TIME.getName(), oldRunTime, getMaxRunTime());
        }

        /**
         * Same pattern as resetToDefault: capture, let the base class roll back, then notify
         * listeners for all three limits.
         */
        @Override
        public void rollbackResetToEnvironmentSettings(String environmentName) {
            int oldIdleTime = getMaxIdleTime();
            int oldMessagesReceived = getMaxMessagesReceived();
            int oldRunTime = getMaxRunTime();

            super.rollbackResetToEnvironmentSettings(environmentName);

            KafkaSubscriberStep.this.notifyPropertyChanged(MAX_IDLE_TIME.getName(), oldIdleTime, getMaxIdleTime());
            KafkaSubscriberStep.this.notifyPropertyChanged(MAX_MESSAGES_RECEIVED.getName(), oldMessagesReceived, getMaxMessagesReceived());
            KafkaSubscriberStep.this.notifyPropertyChanged(MAX_RUN_TIME.getName(), oldRunTime, getMaxRunTime());
        }
    }
}
