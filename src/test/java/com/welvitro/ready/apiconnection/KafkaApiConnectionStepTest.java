/*
 * Runs Kafka publish and subscribe API Connection steps end to end against a single-node KRaft
 * cluster and a small schema-registry HTTP server, both started once for the class and also used
 * by ApiConnectionEditorTest. Each test loads a fresh project from inline XML through testCase,
 * adds publisher or subscriber steps to its one test case, and runs them with a new run context.
 * Published records are checked by reading them back with a plain KafkaConsumer in readOne;
 * subscriber runs are checked through the received messages, result messages and per-message
 * assertion results. The registry keeps schemas in two static maps filled by register.
 */
package com.welvitro.ready.apiconnection;

import com.eviware.soapui.config.KafkaSubscribeCloseConditionTypeConfig;
import com.eviware.soapui.config.MultiConfigurationStepConfig;
import com.eviware.soapui.config.PropertyConfig;
import com.eviware.soapui.config.TestAssertionConfig;
import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.multiconfiguration.MessageType;
import com.eviware.soapui.impl.multiconfiguration.MultipleMessagesAssertionResult;
import com.eviware.soapui.impl.multiconfiguration.UnknownMultiConfigurationTestStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaCommonStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaMetadataParameter;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaSubscribeConnectionSettings;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaParameterType;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaPublisherStep;
import com.eviware.soapui.impl.multiconfiguration.kafka.KafkaSubscriberStep;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunContext;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.TestAssertionRegistry;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.iface.SubmitContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.AssertionError;
import com.eviware.soapui.model.testsuite.AssertionException;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import kafka.testkit.KafkaClusterTestKit;
import kafka.testkit.TestKitNodes;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * API Connection (Kafka) steps against an in-process KRaft broker and a small local schema
 * registry: publish, subscribe with its stop conditions and per-message assertions, and where the
 * connection settings come from.
 */
class KafkaApiConnectionStepTest {
    /**
     * Name under which the test assertion type is registered at startup; steps add the assertion
     * by this name.
     */
    static final String CONTAINS_OK = "Contains ok";
    private static final String AVRO_SCHEMA = "{\"type\":\"record\",\"name\":\"Order\",\"fields\":["
            + "{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"count\",\"type\":\"int\"}]}";

    private static KafkaClusterTestKit cluster;
    private static HttpServer registry;
    /**
     * Maps id to schema text; ids start at 1 and rise by one for each new text.
     */
    private static final Map<Integer, String> schemas = new ConcurrentHashMap<>();
    /**
     * Maps subject to the id last registered under it; both maps are concurrent because the HTTP
     * handler and the test thread use them.
     */
    private static final Map<String, Integer> subjects = new ConcurrentHashMap<>();

    @BeforeAll
    static void startBrokerAndRegistry() throws Exception {
        // Broker logging is cut to warnings to keep test output short.
        for (String name : new String[] { "kafka", "org.apache.kafka", "org.apache.zookeeper" }) {
            ((ch.qos.logback.classic.Logger) org.slf4j.LoggerFactory.getLogger(name)).setLevel(ch.qos.logback.classic.Level.WARN);
        }
        // One combined node acts as broker and controller. With a single broker the internal
        // offsets and transaction-state topics need replication factor 1 to be created, and a zero
        // initial rebalance delay lets new consumer groups get their partitions at once.
        cluster = new KafkaClusterTestKit.Builder(new TestKitNodes.Builder().setCombined(true)
                .setNumBrokerNodes(1).setNumControllerNodes(1).build())
                .setConfigProp("group.initial.rebalance.delay.ms", "0")
                .setConfigProp("offsets.topic.replication.factor", "1")
                .setConfigProp("offsets.topic.num.partitions", "1")
                .setConfigProp("transaction.state.log.replication.factor", "1").build();
        // KRaft storage must be formatted before the node starts.
        cluster.format();
        cluster.startup();
        // Blocks until the broker is ready, so the first test does not race its startup.
        cluster.waitForReadyBrokers();

        registry = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path goes to serveRegistry, which decides by path and method.
        registry.createContext("/", KafkaApiConnectionStepTest::serveRegistry);
        registry.start();

        // Registered once for the whole class and never removed.
        TestAssertionRegistry.addMessageAssertionFactory(CONTAINS_OK, ContainsOkAssertion::new);
    }

    @AfterAll
    static void stop() throws Exception {
        registry.stop(0);
        cluster.close();
    }

    /**
     * The part of the schema-registry REST API the client uses: latest version of a subject, schema
     * by id, register (one id per distinct schema text).
     */
    private static void serveRegistry(HttpExchange exchange) throws IOException {
        // Splitting "/subjects/avro-orders-value/versions" on "/" gives "", "subjects",
        // "avro-orders-value", "versions", so index 2 is the subject; for "/schemas/ids/1" index 3
        // is the id.
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        // Only registration checks the method; the two lookups answer any method.
        if ("POST".equals(exchange.getRequestMethod()) && path.matches("/subjects/[^/]+/versions")) {
            // The request body is a JSON object whose "schema" field holds the schema as a string.
            String schema = new com.fasterxml.jackson.databind.ObjectMapper()
                    .readTree(exchange.getRequestBody()).get("schema").asText();
            int id = register(path.split("/")[2], schema);
            body = "{\"id\":" + id + "}";
        } else if (path.matches("/subjects/[^/]+/versions/latest") && subjects.containsKey(path.split("/")[2])) {
            String subject = path.split("/")[2];
            int id = subjects.get(subject);
            // quote makes the schema text a JSON string literal with its quotes escaped, since the
            // response carries it as a string value.
            body = "{\"subject\":\"" + subject + "\",\"version\":1,\"id\":" + id + ",\"schema\":"
                    + quote(schemas.get(id)) + "}";
        } else if (path.matches("/schemas/ids/\\d+") && schemas.containsKey(Integer.parseInt(path.split("/")[3]))) {
            body = "{\"schema\":" + quote(schemas.get(Integer.parseInt(path.split("/")[3]))) + "}";
        } else {
            // Unknown subjects and unknown ids both get this 404 body; the Avro publish test
            // without a schema relies on this answer.
            status = 404;
            body = "{\"error_code\":40401,\"message\":\"Subject not found.\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is sent before the body.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * synchronized so lookup, size-based id and put happen as one step. Example: a first text gets
     * id 1, the same text under another subject gets 1 again, and a second distinct text gets 2.
     */
    private static synchronized int register(String subject, String schema) {
        int id = schemas.entrySet().stream().filter(e -> e.getValue().equals(schema)).map(Map.Entry::getKey)
                .findFirst().orElseGet(() -> {
                    int next = schemas.size() + 1;
                    schemas.put(next, schema);
                    return next;
                });
        // The subject always points to the id just returned, replacing any earlier one.
        subjects.put(subject, id);
        return id;
    }

    private static String quote(String text) throws IOException {
        return new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsString(text);
    }

    /** Passes a message whose text holds "ok". */
    static class ContainsOkAssertion extends WsdlMessageAssertion {
        ContainsOkAssertion(TestAssertionConfig config, Assertable assertable) {
            super(config, assertable, true, true, true, true);
        }

        @Override
        protected String internalAssertResponse(MessageExchange exchange, SubmitContext context) throws AssertionException {
            String content = exchange.getResponseContent();
            // Null content fails as well; the failure message includes the received text.
            if (content == null || !content.contains("ok")) {
                throw new AssertionException(new AssertionError("No ok in " + content));
            }
            return "ok found";
        }
    }

    // project and steps

    private static final AtomicInteger projects = new AtomicInteger();

    /**
     * A project with a Kafka service whose channels are the given topics (each with a publish and a
     * subscribe operation, ids pub-<topic> and sub-<topic>), an environment "Staging" whose
     * service uses connection settings cs1, and one test case.
     */
    static WsdlTestCase testCase(String... topics) throws Exception {
        // One channel per topic with ids ch-, pub- and sub- plus the topic; topic names may hold
        // path parameters such as "{region}" that steps fill in.
        StringBuilder channels = new StringBuilder();
        for (String topic : topics) {
            channels.append("<con:operation name='").append(topic).append("' id='ch-").append(topic).append("'>")
                    .append("<con:publish name='Publish' id='pub-").append(topic).append("'/>")
                    .append("<con:subscribe name='Subscribe' id='sub-").append(topic).append("'/></con:operation>");
        }
        // The counter gives names P1, P2 and so on, one per project. cs1's values 7, 3 and 4 are
        // what the precedence tests read when Staging is active.
        String xml = "<con:soapui-project xmlns:con='http://eviware.com/soapui/config' name='P" + projects.incrementAndGet() + "'>"
                + "<con:interface type='messagedrivenservice' name='Shop'><con:endpoints><con:endpoint>" + cluster.bootstrapServers()
                + "</con:endpoint></con:endpoints>" + channels + "</con:interface>"
                + "<con:kafkaConnectionSettingsContainer><con:connectionSettings id='cs1' maxRunTime='7' maxIdleTime='3'"
                + " maxMessagesReceived='4' closeConditionType='ANY_CONDITION'/></con:kafkaConnectionSettingsContainer>"
                + "<con:testSuite name='S'><con:testCase name='C'/></con:testSuite>"
                + "<con:environment name='Staging' id='env-staging'><con:service name='Shop' type='MESSAGE_DRIVEN'>"
                + "<con:endpoint connectionSettingsId='cs1'>" + cluster.bootstrapServers() + "</con:endpoint></con:service></con:environment>"
                + "</con:soapui-project>";
        // Parsed from memory; no file is written.
        WsdlProjectPro project = new WsdlProjectPro(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // The only test case, "C" of suite "S".
        return project.getTestSuiteList().get(0).getTestCaseList().get(0);
    }

    private static TestStepConfig stepConfig(WsdlTestCase testCase, String activeStep, String operationId) {
        // Added to the test case's own config, so the step is part of the project and is written
        // when the project is saved.
        TestStepConfig config = testCase.getConfig().addNewTestStep();
        config.setType("multiConfigureTestStep");
        config.setName(activeStep + "-" + operationId);
        MultiConfigurationStepConfig mc = MultiConfigurationStepConfig.Factory.newInstance();
        mc.setActiveStep(activeStep);
        // No operation id means no protocol sub-config, which is how the unknown-protocol step is
        // built; any active step other than the publish one gets a subscribe sub-config.
        if (operationId != null) {
            (activeStep.equals("kafkaPublishTestStep") ? mc.addNewKafkaPublishStep() : mc.addNewKafkaSubscribeStep()).setOperationId(operationId);
        }
        config.setConfig(mc);
        return config;
    }

    static KafkaPublisherStep publisher(WsdlTestCase testCase, String topic) {
        // The operation id pub-<topic> ties the step to that channel's publish operation.
        return new KafkaPublisherStep(testCase, stepConfig(testCase, "kafkaPublishTestStep", "pub-" + topic), false);
    }

    /** A subscriber reading the topic from its start (run, idle in seconds; message count). */
    static KafkaSubscriberStep subscriber(WsdlTestCase testCase, String topic, int runTime, int idleTime, int messages) {
        TestStepConfig config = stepConfig(testCase, "kafkaSubscribeTestStep", "sub-" + topic);
        KafkaSubscriberStep step = new KafkaSubscriberStep(testCase, config, false);
        step.setMaxRunTime(runTime);
        step.setMaxIdleTime(idleTime);
        step.setMaxMessagesReceived(messages);
        // Written into the step config after the setters; "earliest" makes a consumer group with
        // no committed offset start at the topic's first record, so messages published before the
        // run are read.
        PropertyConfig fromStart = ((MultiConfigurationStepConfig) config.getConfig()).getKafkaSubscribeStep()
                .getConnectionProperties().addNewProperty();
        fromStart.setName("auto.offset.reset");
        fromStart.setValue("earliest");
        return step;
    }

    private static KafkaCommonStep.KafkaCommonConnectionSettingsImpl settingsOf(KafkaCommonStep step) {
        return step.getConnectionSettings();
    }

    private static TestStepResult run(com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep step) {
        // A fresh run context per call, bound to the step's own test case.
        return step.run(null, new WsdlTestCaseRunContext(step.getTestCase()));
    }

    static void publish(KafkaPublisherStep step, String... messages) {
        for (String message : messages) {
            // The same step is reused and its content replaced before each run, so messages go out
            // in the given order.
            step.setMessageContent(message);
            TestStepResult result = run(step);
            // On failure the step's result messages appear in the assertion text.
            assertEquals(TestStepResult.TestStepStatus.OK, result.getStatus(), Arrays.toString(result.getMessages()));
        }
    }

    // jobs

    @Test
    void publishSendsKeyHeadersAndPartitionToTheTopicWithPathParameters() throws Exception {
        // Topic template "orders-{region}" with the PATH parameter region=eu is published to
        // "orders-eu", the topic readOne reads.
        KafkaPublisherStep step = publisher(testCase("orders-{region}"), "orders-{region}");
        // Key and partition are KAFKA parameters, "source" a header. Its value expands a project
        // property the project does not define; the test expects that to give nothing, leaving
        // "shop".
        step.setProducesParameters(new ArrayList<>(List.of(
                new KafkaMetadataParameter("region", KafkaParameterType.PATH, "eu"),
                new KafkaMetadataParameter("key", KafkaParameterType.KAFKA, "order-1"),
                new KafkaMetadataParameter("partition", KafkaParameterType.KAFKA, "0"),
                new KafkaMetadataParameter("source", KafkaParameterType.HEADER, "${#Project#origin}shop"))));
        step.setMessageContent("{\"id\":1}");

        TestStepResult result = run(step);

        assertEquals(TestStepResult.TestStepStatus.OK, result.getStatus(), Arrays.toString(result.getMessages()));
        assertEquals("The message was published successfully.", result.getMessages()[0]);
        ConsumerRecord<String, String> record = readOne("orders-eu");
        assertEquals("order-1", record.key());
        assertEquals(0, record.partition());
        assertEquals("{\"id\":1}", record.value());
        assertEquals("shop", new String(record.headers().lastHeader("source").value(), StandardCharsets.UTF_8));
    }

    static ConsumerRecord<String, String> readOne(String topic) {
        Properties props = new Properties();
        props.put("bootstrap.servers", cluster.bootstrapServers());
        // A group named after the topic with earliest reset starts at the topic's first record.
        props.put("group.id", "check-" + topic);
        props.put("auto.offset.reset", "earliest");
        props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
        // try-with-resources closes the consumer also when returning from inside the loop.
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props)) {
            consumer.subscribe(Collections.singletonList(topic));
            // Polls in 200 ms steps for up to 20 seconds and returns the first record of the first
            // non-empty batch, the earliest one when the topic has a single partition; nothing in
            // time throws IllegalStateException.
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                ConsumerRecords<String, String> records = consumer.poll(Duration.ofMillis(200));
                if (!records.isEmpty()) {
                    return records.iterator().next();
                }
            }
        }
        throw new IllegalStateException("nothing on " + topic);
    }

    @Test
    void avroMessagesGoThroughTheSchemaRegistryBothWays() throws Exception {
        WsdlTestCase testCase = testCase("avro-orders");
        // Registered under the topic name plus "-value", the subject looked up for message values,
        // as the missing-schema test's message shows.
        register("avro-orders-value", AVRO_SCHEMA);
        String registryUrl = "http://127.0.0.1:" + registry.getAddress().getPort();
        KafkaPublisherStep publisher = publisher(testCase, "avro-orders");
        // JSON text in the step is sent as Avro encoded with the registry's schema.
        publisher.setMessageType(MessageType.JSON_VIA_AVRO_CONFLUENT.getConfigType());
        settingsOf(publisher).setSchemaRegistryUrl(registryUrl);
        publish(publisher, "{\"name\":\"okapi\",\"count\":2}");

        KafkaSubscriberStep subscriber = subscriber(testCase, "avro-orders", 20, 20, 1);
        subscriber.setMessageType(MessageType.JSON_VIA_AVRO_CONFLUENT.getConfigType());
        settingsOf(subscriber).setSchemaRegistryUrl(registryUrl);
        // Only the received message is checked, not the run status.
        run(subscriber);

        assertEquals(1, subscriber.getCurrentMessages().size());
        // Decoded back to an Avro record; string fields come back as Avro's own text type, hence
        // toString.
        GenericRecord order = (GenericRecord) subscriber.getCurrentMessages().get(0).value();
        assertEquals("okapi", order.get("name").toString());
        assertEquals(2, order.get("count"));
    }

    @Test
    void avroPublishFailsWhenTheTopicHasNoSchema() throws Exception {
        // the subject is looked up for the topic with its path parameters filled in
        KafkaPublisherStep publisher = publisher(testCase("no-schema-{id}"), "no-schema-{id}");
        // With id=1 the topic becomes "no-schema-1" and the subject "no-schema-1-value", which was
        // never registered, so the registry answers 404.
        publisher.setProducesParameters(new ArrayList<>(List.of(new KafkaMetadataParameter("id", KafkaParameterType.PATH, "1"))));
        publisher.setMessageType(MessageType.JSON_VIA_AVRO_CONFLUENT.getConfigType());
        settingsOf(publisher).setSchemaRegistryUrl("http://127.0.0.1:" + registry.getAddress().getPort());
        publisher.setMessageContent("{\"name\":\"x\",\"count\":1}");

        TestStepResult result = run(publisher);

        assertEquals(TestStepResult.TestStepStatus.FAILED, result.getStatus());
        assertEquals("Subject \"no-schema-1-value\" was not found.", result.getMessages()[0]);
    }

    @Test
    void subscribeStopsAtTheMessageCountAndAssertsEachMessage() throws Exception {
        WsdlTestCase testCase = testCase("events");
        // Four messages, the second without "ok"; the subscriber stops at 3, with 30-second limits
        // far away.
        publish(publisher(testCase, "events"), "{\"s\":\"ok\"}", "{\"s\":\"bad\"}", "{\"s\":\"ok\"}", "{\"s\":\"ok\"}");
        KafkaSubscriberStep subscriber = subscriber(testCase, "events", 30, 30, 3);
        WsdlMessageAssertion assertion = (WsdlMessageAssertion) subscriber.addAssertion(CONTAINS_OK);

        long start = System.currentTimeMillis();
        TestStepResult result = run(subscriber);

        // Ending well under 20 seconds shows the count, not a timer, ended the run.
        assertTrue(System.currentTimeMillis() - start < 20000);
        // At least 3, since one poll may bring in more than the limit.
        assertTrue(subscriber.getCurrentMessages().size() >= 3);
        assertEquals(TestStepResult.TestStepStatus.FAILED, result.getStatus());
        assertTrue(Arrays.asList(result.getMessages()).contains("Limit of message was exceed"));
        // Per-message results are kept under the assertion's name, one per received message; index
        // 1 is the "bad" message.
        MultipleMessagesAssertionResult perMessage = subscriber.getAssertionResultsSupport().getAssertionResult(assertion.getName());
        assertEquals(subscriber.getCurrentMessages().size(), perMessage.getMessagesCount());
        assertEquals(1, perMessage.getFailedMessagesCount());
        assertEquals(Assertable.AssertionStatus.FAILED, perMessage.get(1).getAssertionStatus());

        // -1 builds an aggregate over all messages; 0 selects the first message and drops the
        // aggregator.
        subscriber.updateAssertionsStatus(-1);
        assertEquals(perMessage.getPassedMessagesCount(), assertion.getMultipleMessageStatisticsAggregator().getPassedCount());
        subscriber.updateAssertionsStatus(0);
        assertNull(assertion.getMultipleMessageStatisticsAggregator());
    }

    // stop conditions and settings

    @Test
    void subscribeStopsWhenIdleWithNothingReceived() throws Exception {
        // Nothing is published to "quiet"; the 1-second idle limit ends the run long before the
        // 30-second run time.
        KafkaSubscriberStep subscriber = subscriber(testCase("quiet"), "quiet", 30, 1, 10);

        long start = System.currentTimeMillis();
        TestStepResult result = run(subscriber);

        assertTrue(System.currentTimeMillis() - start < 15000);
        // No message arrived and nothing was asserted, so the status is neither OK nor FAILED.
        assertEquals(TestStepResult.TestStepStatus.UNKNOWN, result.getStatus());
        // The received count is the last result message.
        assertEquals("0 message(s) received.", result.getMessages()[result.getMessages().length - 1]);
    }

    @Test
    void subscribeWithAllConditionsRunsUntilTheRunTimeIsOverToo() throws Exception {
        WsdlTestCase testCase = testCase("all");
        publish(publisher(testCase, "all"), "{\"s\":\"ok\"}");
        // Count 1 and idle 1 second are both met early; run time is 4 seconds.
        KafkaSubscriberStep subscriber = subscriber(testCase, "all", 4, 1, 1);
        ((KafkaSubscribeConnectionSettings) settingsOf(subscriber)).setCloseConditionType(KafkaSubscribeCloseConditionTypeConfig.ALL_CONDITIONS);

        long start = System.currentTimeMillis();
        TestStepResult result = run(subscriber);

        // With ALL_CONDITIONS every condition must hold, so the run lasts at least the 4-second
        // run time though the message came first.
        assertTrue(System.currentTimeMillis() - start >= 4000);
        assertEquals(1, subscriber.getCurrentMessages().size());
        assertEquals("1 message(s) received.", result.getMessages()[result.getMessages().length - 1]);
    }

    @Test
    void subscribeRefusesSettingsOutOfRangeBeforeConnecting() throws Exception {
        KafkaSubscriberStep subscriber = subscriber(testCase("t"), "t", 5, 5, 5);
        // The setter refuses 501 and the earlier 5 stays.
        subscriber.setMaxMessagesReceived(501);
        assertEquals(5, subscriber.getMaxMessagesReceived());

        // Writing 0 straight into the config skips the setter; the run checks the value before
        // connecting and fails with its validation message.
        TestStepConfig config = subscriber.getConfig();
        ((MultiConfigurationStepConfig) config.getConfig()).getKafkaSubscribeStep().setMaxIdleTime(0);
        TestStepResult result = run(subscriber);

        assertEquals(TestStepResult.TestStepStatus.FAILED, result.getStatus());
        assertEquals("The \"Idle Time\" value must be a positive, non-zero number.", result.getMessages()[0]);
    }

    @Test
    void settingsComeFromTheStepsEnvironmentEntryThenTheEnvironmentThenTheStep() throws Exception {
        WsdlTestCase testCase = testCase("precedence");
        KafkaSubscriberStep subscriber = subscriber(testCase, "precedence", 60, 30, 10);
        WsdlProjectPro project = (WsdlProjectPro) testCase.getProject();

        // Staging's service endpoint uses cs1: run time 7, idle time 3.
        project.setActiveEnvironment("Staging");
        assertEquals(7, subscriber.getMaxRunTime());

        // Set while Staging is active, so it is kept for Staging; idle time still comes from cs1.
        subscriber.setMaxRunTime(5);
        assertEquals(5, subscriber.getMaxRunTime());
        assertEquals(3, subscriber.getMaxIdleTime());

        project.setActiveEnvironment(com.eviware.soapui.model.environment.DefaultEnvironment.NAME);
        // Default environment: the step's own 60 from subscriber(); switching back to Staging then
        // shows the 5 again.
        assertEquals(60, subscriber.getMaxRunTime());
        project.setActiveEnvironment("Staging");
        assertEquals(5, subscriber.getMaxRunTime());
    }

    @Test
    void publishResetToDefaultDropsTheSchemaRegistry() throws Exception {
        KafkaPublisherStep publisher = publisher(testCase("reset"), "reset");
        // Any URL does; it is never contacted.
        settingsOf(publisher).setSchemaRegistryUrl("http://registry");

        // Reset clears the URL; the rollback brings back the value from before the reset.
        settingsOf(publisher).resetToDefault();

        assertNull(settingsOf(publisher).getSchemaRegistryUrl());
        settingsOf(publisher).rollbackResetToDefault();
        assertEquals("http://registry", settingsOf(publisher).getSchemaRegistryUrl());
    }

    @Test
    void stepsAreSavedWithTheProjectAndRunWhenItIsLoaded() throws Exception {
        WsdlTestCase testCase = testCase("saved");
        KafkaPublisherStep step = publisher(testCase, "saved");
        // The CRLF inside the content checks that it survives save and load unchanged.
        step.setMessageContent("{\"line\":\r\n\"one\"}");
        step.setProducesParameters(List.of(new KafkaMetadataParameter("key", KafkaParameterType.KAFKA, "k-saved")));
        // The step's save hook runs before the project is written, as in a normal save.
        step.beforeSave();
        java.io.ByteArrayOutputStream saved = new java.io.ByteArrayOutputStream();
        // Written to memory and loaded from those bytes into a second project.
        testCase.getProject().writeTo(saved);

        WsdlTestCase loaded = new WsdlProjectPro(new ByteArrayInputStream(saved.toByteArray()))
                .getTestSuiteList().get(0).getTestCaseList().get(0);
        KafkaPublisherStep loadedStep = (KafkaPublisherStep) loaded.getTestStepList().get(0);
        assertEquals("{\"line\":\r\n\"one\"}", loadedStep.getMessageContent());
        // The endpoint comes from the loaded project's service, the cluster's bootstrap servers.
        assertEquals(cluster.bootstrapServers(), loadedStep.getEndpoint());

        // Runs the whole loaded test case, whose only step is this publisher.
        assertEquals(com.eviware.soapui.model.testsuite.TestRunner.Status.FINISHED, loaded.run().getStatus());
        ConsumerRecord<String, String> record = readOne("saved");
        assertEquals("k-saved", record.key());
        assertEquals("{\"line\":\r\n\"one\"}", record.value());
    }

    @Test
    void stepOfAnUnknownProtocolFailsEveryRun() throws Exception {
        WsdlTestCase testCase = testCase("u");
        // "graphQlStep" is neither Kafka step type and no operation is given, so stepConfig adds
        // no sub-config.
        UnknownMultiConfigurationTestStep step = new UnknownMultiConfigurationTestStep(testCase,
                stepConfig(testCase, "graphQlStep", null), false);

        TestStepResult result = run(step);

        assertEquals(TestStepResult.TestStepStatus.FAILED, result.getStatus());
        assertEquals("Unknown test step protocol", result.getMessages()[0]);
    }
}
