/*
 * Builds a JMS response editor: a form with message type, correlation id and delivery mode above a
 * vertical split with the body text on top and a properties table below. Each control is filled
 * from the JmsMockResponse once, when the component is built, and after that its listener writes
 * every change back. Nothing reads the response again later, so a change made elsewhere shows only
 * when the component is built again. Correlation id and delivery mode are written through the
 * response's bindable view, while type, body and property values are set on the response itself.
 */
package com.welvitro.servicev.view.virt.inspectors;

import com.eviware.soapui.impl.wsdl.submit.transports.jms.JMSHeader;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.welvitro.servicev.core.model.impl.jms.JmsMessageType;
import com.welvitro.servicev.core.model.impl.jms.JmsMockResponse;
import com.welvitro.servicev.view.SvpInspectorPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

/**
 * A response of a JMS virt: the kind of message it sends, its correlation id and delivery mode,
 * the body (the text of a text message, otherwise the script that builds the message) and the
 * message properties. Every edit is written to the response.
 */
public class JmsResponseInspector extends SvpInspectorPanel {

    private final JmsMockResponse response;

    public JmsResponseInspector(JmsMockResponse response) {
        super("Response", response);
        this.response = response;
    }

    @Override
    protected JComponent buildComponent() {
        JComboBox<JmsMessageType> typeCombo = new JComboBox<>(JmsMessageType.values());
        // The current type is selected before the listener is added, so loading it does not write
        // it straight back to the response.
        typeCombo.setSelectedItem(response.getType());
        JLabel bodyLabel = new JLabel(bodyLabel(response.getType()));
        typeCombo.addActionListener(e -> {
            JmsMessageType type = (JmsMessageType) typeCombo.getSelectedItem();
            response.setType(type);
            // The label above the text area changes with the type, because the same body holds
            // message text for TEXT and a script for every other type.
            bodyLabel.setText(bodyLabel(type));
        });

        JTextField correlationId = new JTextField(response.getCorrelationId());
        // Every insert or removal writes the field's whole text, so the response always matches
        // what is typed.
        onEdit(correlationId.getDocument(), () -> response.asBindable().setCorrelationId(correlationId.getText()));

        JComboBox<String> deliveryMode = new JComboBox<>(new String[] {JMSHeader.PERSISTENT, JMSHeader.NON_PERSISTENT});
        // Only a case-insensitive match of NON_PERSISTENT shows as NON_PERSISTENT. Any other
        // value, null included, shows as PERSISTENT: "non_persistent" shows NON_PERSISTENT, null
        // shows PERSISTENT. The listener is added afterwards, so this display choice is not
        // written back.
        deliveryMode.setSelectedItem(JMSHeader.NON_PERSISTENT.equalsIgnoreCase(response.getDeliveryMode())
                ? JMSHeader.NON_PERSISTENT : JMSHeader.PERSISTENT);
        deliveryMode.addActionListener(e -> response.asBindable().setDeliveryMode((String) deliveryMode.getSelectedItem()));

        // Zero rows lets the grid grow as needed. The two columns pair each label with its
        // control, with 8 px horizontal and 4 px vertical gaps.
        JPanel form = new JPanel(new GridLayout(0, 2, 8, 4));
        form.add(new JLabel("Message type:"));
        form.add(typeCombo);
        form.add(new JLabel("Correlation ID:"));
        form.add(correlationId);
        form.add(new JLabel("Delivery mode:"));
        form.add(deliveryMode);

        JTextArea body = new JTextArea(response.getResponseContent(), 8, 40);
        onEdit(body.getDocument(), () -> response.setResponseContent(body.getText()));

        JPanel bodyPanel = new JPanel(new BorderLayout(0, 4));
        bodyPanel.add(bodyLabel, BorderLayout.NORTH);
        bodyPanel.add(new JScrollPane(body), BorderLayout.CENTER);

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(form, BorderLayout.NORTH);
        panel.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, bodyPanel, new JScrollPane(new JTable(propertiesModel()))),
                BorderLayout.CENTER);
        return panel;
    }

    private static String bodyLabel(JmsMessageType type) {
        // A null type is treated like TEXT.
        return type == null || type == JmsMessageType.TEXT ? "Message text:" : "Script building the message:";
    }

    /**
     * The message properties of the response; values are editable, names are not.
     */
    private DefaultTableModel propertiesModel() {
        // Only column 1 can be edited, so the name in column 0 is always the one loaded from the
        // response.
        DefaultTableModel model = new DefaultTableModel(new Object[] {"Property", "Value"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return column == 1;
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                super.setValueAt(value, row, column);
                // The table cell is updated first, then the value is stored on the response under
                // the name in that row's column 0.
                response.setPropertyValue((String) getValueAt(row, 0), (String) value);
            }
        };
        // Rows are read once from the response's property list, so properties added later do not
        // appear in this table.
        for (TestProperty property : response.getPropertyList()) {
            model.addRow(new Object[] {property.getName(), property.getValue()});
        }
        return model;
    }

    /**
     * All three callbacks run the same write, so any kind of change to the document copies the
     * text to the response.
     */
    private static void onEdit(javax.swing.text.Document document, Runnable write) {
        document.addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                write.run();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                write.run();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                write.run();
            }
        });
    }
}
