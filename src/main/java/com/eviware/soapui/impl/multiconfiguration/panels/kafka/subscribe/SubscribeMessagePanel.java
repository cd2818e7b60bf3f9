/*
 * Shows one received Kafka record inside the base receiver message layout, with a collapsible
 * metadata table and the record value as text. For the two JSON message types, a non-null value
 * goes into a text area and is run through the JSON formatter. A null value gets an empty-state
 * panel reading "Unable to Deserialize". A MessageSelectionListener can be wired to every visible
 * part so that a click anywhere selects this panel. setSelected then recolors borders and
 * backgrounds to show that state.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.kafka.subscribe;

import com.eviware.soapui.impl.multiconfiguration.MessageType;
import com.eviware.soapui.impl.multiconfiguration.kafka.publish.KafkaPublishTools;
import com.eviware.soapui.impl.multiconfiguration.panels.MultiConfigurationTestStepDesktopPanel;
import com.eviware.soapui.impl.multiconfiguration.panels.content.response.BaseReceiverMessagePanel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters.KafkaMetadataTable;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.parameters.KafkaMetadataTableModel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.CollapsableMessagePanel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.EventDrivenParamsTablePanel;
import com.eviware.soapui.impl.multiconfiguration.panels.kafka.publish.KafkaFormatJsonAction;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.emptystatepanel.EmptyStatePanelBuilder;

import java.awt.Color;
import java.util.List;

import javax.annotation.Nonnull;
import javax.swing.JPanel;

import org.apache.kafka.clients.consumer.ConsumerRecord;

public class SubscribeMessagePanel extends BaseReceiverMessagePanel {
    private static final String deserializeErrorText = "Unable to Deserialize";

    private final ConsumerRecord<Object, Object> kafkaMessage;
    private JPanel emptyStatePanel;
    private boolean selected = false;

    public SubscribeMessagePanel( @Nonnull ConsumerRecord<Object, Object> kafkaMessage,
                                  @Nonnull MessageType messageType ) {
        super( messageType );
        // The record is assigned before fillMessageArea, so any override reached from that call
        // sees a non-null kafkaMessage.
        this.kafkaMessage = kafkaMessage;
        fillMessageArea();
    }

    @Override
    protected void buildCollapsableMetadataTablePanel() {
        // Metadata rows are extracted from the consumed record by KafkaPublishTools and kept as
        // the raw List it returns.
        List metadataParameters = KafkaPublishTools.getMetadataParameters( kafkaMessage );

        KafkaMetadataTableModel metadataTableModel = new KafkaMetadataTableModel( metadataParameters, false );
        // The one-argument constructor passes no test step, so this table gets no add/remove
        // toolbar and no KafkaGetDataCell column.
        EventDrivenParamsTablePanel metadataPanel = new EventDrivenParamsTablePanel( new KafkaMetadataTable( metadataTableModel ) );
        // A new CollapsableMessagePanel starts collapsed, so the metadata stays hidden until its
        // header is clicked.
        collapsableMessagePanel = new CollapsableMessagePanel( metadataPanel );

        this.metadataPanel.add( collapsableMessagePanel );
    }

    @Override
    protected void initializeMessageControl() {
        // Only JSON and JSON_VIA_AVRO_CONFLUENT are handled; for any other type, neither
        // messageArea nor emptyStatePanel is set here.
        switch( messageType ) {
            case JSON:
            case JSON_VIA_AVRO_CONFLUENT:
                if( kafkaMessage.value() != null ) {
                    initMessageArea();
                    messageArea.setText( kafkaMessage.value().toString() );

                    KafkaFormatJsonAction formatJsonAction = new KafkaFormatJsonAction( messageArea );
                    // The formatter is called directly with a null event to format the text that
                    // was just set.
                    formatJsonAction.actionPerformed( null );
                } else {
                    emptyStatePanel = createEmptyStatePanel();
                }
                break;
        }
    }

    @Override
    protected void setMessagePanelContent() {
        // Uses the same null check as initializeMessageControl, so for JSON types the component
        // added is the one that was built.
        messageContentPanel.add( kafkaMessage.value() != null ? messageArea : emptyStatePanel );
    }

    private JPanel createEmptyStatePanel() {
        return new EmptyStatePanelBuilder().withDescription( deserializeErrorText ).build();
    }

    public ConsumerRecord<Object, Object> getKafkaMessage() {
        return kafkaMessage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected( boolean selected ) {
        this.selected = selected;
        updateSelectionAppearance();
    }

    public void addSelectionListener( MultiConfigurationTestStepDesktopPanel.MessageSelectionListener messageSelectionListener ) {
        // The listener is told which panel it belongs to before it is registered on any component.
        messageSelectionListener.setSubscribeMessagePanel( this );

        // Swing delivers a mouse event to the deepest component that has mouse listeners, so the
        // listener is added to each clickable child and not only to this panel.
        addMouseListener( messageSelectionListener );
        collapsableMessagePanel.addMouseListener( messageSelectionListener );
        collapsableMessagePanel.addSelectionListener( messageSelectionListener );
        // Normally only one of messageArea and emptyStatePanel is built, so each is checked for
        // null.
        if( messageArea != null ) {
            messageArea.addMouseListener( messageSelectionListener );
        }
        if( emptyStatePanel != null ) {
            emptyStatePanel.addMouseListener( messageSelectionListener );
        }
    }

    private void updateSelectionAppearance() {
        // Selected and unselected states switch the same set of components between paired colors,
        // with white as the default panel background.
        rootPanel.setBorder( selected ? externalSelectedBorder : externalBorder );
        dataHeader.setBackground( selected ? GlobalStyles.Table.SELECTED_BACKGROUND_COLOR : GlobalStyles.Table.HEADER_BACKGROUND_COLOR );
        collapsableMessagePanel.setTitleBackgroundColor( selected ? GlobalStyles.Table.SELECTED_BACKGROUND_COLOR : GlobalStyles.Table.HEADER_BACKGROUND_COLOR );
        if( messageArea != null ) {
            messageArea.setBackground( selected ? GlobalStyles.Common.BACKGROUND_SELECTED_PANEL_COLOR : Color.WHITE );
        }
        if( emptyStatePanel != null ) {
            emptyStatePanel.setBackground( selected ? GlobalStyles.Common.BACKGROUND_SELECTED_PANEL_COLOR : Color.WHITE );
        }
        messageContentPanel.setBackground( selected ? GlobalStyles.Common.BACKGROUND_SELECTED_PANEL_COLOR : Color.WHITE );
    }
}
