package com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish;

import com.eviware.soapui.impl.rest.panels.request.views.json.actions.FormatJsonAction;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * Pretty-prints the JSON of a Kafka message editor (Beautify), or of a received message.
 */
public class KafkaFormatJsonAction extends FormatJsonAction {
    public KafkaFormatJsonAction(String name, RSyntaxTextArea textArea, boolean showErrors) {
        super(name, textArea, showErrors);
    }

    public KafkaFormatJsonAction(RSyntaxTextArea textArea) {
        super(textArea);
    }
}
