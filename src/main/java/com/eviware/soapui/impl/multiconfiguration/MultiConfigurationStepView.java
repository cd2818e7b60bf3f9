/*
 * Maps each multi-configuration step view to the fixed test step name string returned by
 * getTestStepName.
 */
package com.eviware.soapui.impl.multiconfiguration;

public enum MultiConfigurationStepView {

    KAFKA_SUBSCRIBE("kafkaSubscribeTestStep"),
    KAFKA_PUBLISH("kafkaPublishTestStep"),
    REST("restMultiTestStep");

    private String testStepName;

    MultiConfigurationStepView(String testStepName) {
        this.testStepName = testStepName;
    }

    public String getTestStepName() {
        return testStepName;
    }
}
