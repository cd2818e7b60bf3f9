/*
 * Shows a REST response: its headers appear in a read-only metadata table and its body in the
 * message area. A body whose content type looks like JSON is validated and pretty-printed.
 * setResponse refreshes both parts and relies on metadataTableModel, which
 * buildCollapsableMetadataTablePanel creates. Only the JSON message type initialises the message
 * area.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.rest;

import com.eviware.soapui.impl.multiconfiguration.MessageType;
import com.eviware.soapui.impl.multiconfiguration.panels.content.response.BaseReceiverMessagePanel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.CollapsableMessagePanel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.EventDrivenParamsTablePanel;
import com.eviware.soapui.impl.multiconfiguration.rest.RestMetadataParameter;
import com.eviware.soapui.impl.multiconfiguration.rest.RestParameterType;
import com.eviware.soapui.impl.rest.panels.request.views.json.actions.FormatJsonAction;
import com.eviware.soapui.model.iface.Response;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.StringUtils;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RestResponsePanel extends BaseReceiverMessagePanel {

    private static final String EMPTY_JSON_MESSAGE = "<Empty JSON content>";
    private static final String INVALID_JSON_MESSAGE = "The content you are trying to view is not valid JSON.";
    private static final String EMPTY_STRING = "";
    /**
     * The header key that marks the status line, which is listed with the HTTP type instead of
     * HEADER.
     */
    private static final String STATUS_HEADER_NAME = "#status#";
    private static final Logger LOGGER = LogManager.getLogger(RestResponsePanel.class);
    private RestMetadataTableModel metadataTableModel;
    private Response response;

    public RestResponsePanel(Response response, MessageType messageType) {
        super(messageType);
        this.response = response;
        fillMessageArea();
    }

    public void setResponse(Response response) {
        this.response = response;
        setMessagePanelContent();
        metadataTableModel.setMetaDataParameters(buildResponseParameters());
        // A full refresh is needed because setMetaDataParameters fires no event itself.
        metadataTableModel.fireTableDataChanged();
    }

    /**
     * Builds one row per header name and keeps only its first value. Example: two "Set-Cookie"
     * values produce one row showing the first.
     */
    private List<RestMetadataParameter> buildResponseParameters() {
        List<RestMetadataParameter> params = new ArrayList<>();
        Map<String, List<String>> responseHeaders = response.getResponseHeaders();
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            params.add(new RestMetadataParameter(entry.getKey(),
                    entry.getKey().equals(STATUS_HEADER_NAME) ? RestParameterType.HTTP : RestParameterType.HEADER,
                    entry.getValue().get(0)));
        }
        return params;
    }

    @Override
    protected void buildCollapsableMetadataTablePanel() {
        // Passing false makes every cell read-only, so the holder path in setValueAt is never
        // reached, and the table skips the drop-down renderer.
        metadataTableModel = new RestMetadataTableModel(buildResponseParameters(), false);
        EventDrivenParamsTablePanel metadataTablePanel = new EventDrivenParamsTablePanel(new RestMetadataTable(metadataTableModel));
        collapsableMessagePanel = new CollapsableMessagePanel(metadataTablePanel);
        metadataPanel.add(collapsableMessagePanel);
    }

    @Override
    protected void initializeMessageControl() {
        switch (messageType) {
            case JSON:
                // With no response, nothing is built and the message area stays uninitialised.
                if (response != null) {
                    initMessageArea();
                    setMessagePanelContent();
                    applyPanelStyling();
                }
                break;
        }
    }

    /**
     * Uses collapsableMessagePanel, so the metadata panel must already have been built.
     */
    private void applyPanelStyling() {
        setBorder(BorderFactory.createEmptyBorder());
        rootPanel.setBorder(externalBorder);
        dataHeader.setBackground(GlobalStyles.Table.HEADER_BACKGROUND_COLOR);
        collapsableMessagePanel.setTitleBackgroundColor(GlobalStyles.Table.HEADER_BACKGROUND_COLOR);
        if (messageArea != null) {
            messageArea.setBackground(Color.WHITE);
        }
        messageContentPanel.setBackground(Color.WHITE);
    }

    @Override
    protected void setMessagePanelContent() {
        // A null response or null body clears the area; content types that are not JSON are shown
        // raw in the else branch.
        if (response != null && response.getContentAsString() != null) {
            String displayText = EMPTY_STRING;
            if (JsonUtil.seemsToBeJsonContentType(response.getContentType())) {
                JsonNode json = null;
                String originalResponseContent = response.getContentAsString();
                if (StringUtils.isNullOrEmpty(originalResponseContent)) {
                    displayText = EMPTY_JSON_MESSAGE;
                } else {
                    try {
                        // A validation failure is only logged and shown as a notice. Parsing still
                        // runs below, and its text replaces the notice whenever displayText is
                        // non-null.
                        JsonUtil.ensureJsonValid(originalResponseContent);
                    } catch (IOException e) {
                        String errorMessage = e instanceof JsonProcessingException ? ((JsonProcessingException) e).getOriginalMessage() : e.getMessage();
                        messageArea.setText(INVALID_JSON_MESSAGE);
                        LOGGER.error(errorMessage);
                    }
                    try {
                        json = JsonUtil.parseTrimmedText(response.getContentAsString());
                        displayText = json != null ? JsonUtil.format(json) : originalResponseContent;

                    } catch (IOException e) {
                        // If parsing fails, the unchanged body is shown instead.
                        displayText = originalResponseContent;
                    }
                }
                if (displayText != null) {
                    messageArea.setText(displayText);
                    if (json != null) {
                        // Once the text is in place, the editor's format action is run directly
                        // with no event, but only when parsing succeeded.
                        FormatJsonAction formatJsonAction = new FormatJsonAction(messageArea);
                        formatJsonAction.actionPerformed(null);
                    }
                }
            } else {
                messageArea.setText(response.getContentAsString());
            }
        } else {
            messageArea.setText(EMPTY_STRING);
        }
        // Swing's add first detaches a component from its current parent, so repeated calls do not
        // duplicate the area.
        messageContentPanel.add(messageArea);
    }
}
