/*
 * Builds the whole discovery panel in its constructor: a row to pick a method and toggle
 * recording, a status line, the list of recorded requests, a hidden split pane for the new virt's
 * operations and inspector, and the name field with the create button. The recording field is the
 * only state switch: null means idle, and otherwise it holds the running RestDiscoveryMethod; the
 * record button calls startRecording or stopRecording depending on it. Recorded requests come in
 * through the method's callback and are added to the list model on the Swing event thread.
 * createVirt stops recording, hands the requests to the provider, empties the list and shows the
 * new virt's operations, and release ends a recording left running.
 */
package com.welvitro.ready.impl.discovery;

import com.eviware.soapui.impl.actions.DiscoveryMethod;
import com.eviware.soapui.impl.actions.RestDiscoveryMethod;
import com.eviware.soapui.impl.actions.RestDiscoveryMethod.DiscoveredRequest;
import com.eviware.soapui.impl.rest.mock.RestMockAction;
import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.support.UISupport;
import com.welvitro.servicev.model.discovery.VirtualServicesDiscoveryProvider;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Discovers a virtual service from traffic: the user picks how to record (a discovery method),
 * starts recording and sends requests through it, then makes a virt of what was recorded. The
 * new virt's operations are listed; picking one shows its inspector.
 */
public class DiscoveryView extends JPanel {
    private static final Logger log = LoggerFactory.getLogger(DiscoveryView.class);

    private final VirtualServicesDiscoveryProvider provider;
    /**
     * The combo box holds only labels, and its indexes line up with discoveryMethods; that is how
     * startRecording maps the selection back to a method.
     */
    private final JComboBox<String> methods = new JComboBox<>();
    private final List<DiscoveryMethod> discoveryMethods;
    private final DefaultListModel<DiscoveredRequest> recorded = new DefaultListModel<>();
    private final JButton record = new JButton("Start recording");
    private final JLabel status = new JLabel("Pick how to record and start recording");
    private final JTextField name = new JTextField("Discovered virt", 20);
    private final DefaultListModel<RestMockAction> operations = new DefaultListModel<>();
    private final JSplitPane result = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    /**
     * Null while idle; it is set only after a method starts without error and is cleared by
     * stopRecording.
     */
    private RestDiscoveryMethod recording;

    /**
     * The method given is picked at first; null picks the first one the program has.
     */
    public DiscoveryView(VirtualServicesDiscoveryProvider provider, DiscoveryMethod method) {
        super(new BorderLayout(0, 8));
        this.provider = provider;
        // The provider's methods are copied into a new list, so the given method can be put first
        // without changing the provider's list.
        this.discoveryMethods = new ArrayList<>(provider.getDiscoveryMethods());
        // A method the provider does not list goes in at index 0, so the combo labels and this
        // list stay in step; a method the provider already lists keeps its place.
        if (method != null && !discoveryMethods.contains(method)) {
            discoveryMethods.add(0, method);
        }
        discoveryMethods.forEach(m -> methods.addItem(m.getLabel()));
        // With null, the combo box keeps its default selection, which is the first label added.
        if (method != null) {
            methods.setSelectedIndex(discoveryMethods.indexOf(method));
        }
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Record with:"));
        top.add(methods);
        top.add(record);
        // The one button toggles, and what it does depends on whether a recording is running.
        record.addActionListener(e -> {
            if (recording == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        JPanel north = new JPanel(new BorderLayout());
        north.add(top, BorderLayout.NORTH);
        north.add(status, BorderLayout.SOUTH);
        add(north, BorderLayout.NORTH);

        JList<DiscoveredRequest> requests = new JList<>(recorded);
        // Each row shows the method, the URI and the status in brackets, for example "GET /pets
        // (200)".
        requests.setCellRenderer((list, request, index, selected, focused) ->
                new JLabel(request.method() + " " + request.uri() + "  (" + request.status() + ")"));
        JList<RestMockAction> operationList = new JList<>(operations);
        operationList.setCellRenderer((list, operation, index, selected, focused) ->
                new JLabel(operation.getMethod() + " " + operation.getResourcePath()));
        operationList.addListSelectionListener(e -> {
            // getValueIsAdjusting skips the events fired while a selection is still changing, and
            // the null check skips events with nothing selected, such as after operations.clear();
            // this way the inspector is built once for each real pick.
            if (!e.getValueIsAdjusting() && operationList.getSelectedValue() != null) {
                showInspector(operationList.getSelectedValue());
            }
        });
        // The operations pane stays hidden until createVirt has operations to show, and the empty
        // right panel holds the inspector's place.
        result.setLeftComponent(new JScrollPane(operationList));
        result.setRightComponent(new JPanel());
        result.setVisible(false);
        JPanel center = new JPanel(new BorderLayout(0, 8));
        center.add(new JScrollPane(requests), BorderLayout.CENTER);
        center.add(result, BorderLayout.SOUTH);
        add(center, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(new JLabel("Name:"));
        bottom.add(name);
        JButton create = new JButton("Create virtual service");
        create.addActionListener(e -> createVirt());
        bottom.add(create);
        add(bottom, BorderLayout.SOUTH);
    }

    /**
     * Starts the picked method; each request it records is listed. Returns where to send the
     * traffic, or null when it could not start (the user is told).
     */
    public String startRecording() {
        // The selected index is read against discoveryMethods, which the combo box mirrors.
        RestDiscoveryMethod method = discoveryMethods.get(methods.getSelectedIndex()).getRestDiscoveryMethod();
        try {
            // invokeLater puts each add on the Swing event thread, so the list model is changed
            // only there, whichever thread the method reports from.
            String address = method.start(request -> SwingUtilities.invokeLater(() -> recorded.addElement(request)));
            // recording is set only after start returns, so a failed start leaves the view idle;
            // the combo box is locked so the selection cannot change while a recording runs.
            recording = method;
            record.setText("Stop recording");
            methods.setEnabled(false);
            status.setText("Recording: send your requests through " + address);
            return address;
        } catch (IOException e) {
            // On failure no state has changed, and the button still reads Start recording.
            log.error("Recording could not start", e);
            UISupport.showErrorMessage("Could not start recording: " + e.getMessage());
            return null;
        }
    }

    public void stopRecording() {
        // Does nothing when idle, so createVirt and release can call it without checking first.
        if (recording != null) {
            recording.stop();
            recording = null;
            record.setText("Start recording");
            methods.setEnabled(true);
            // The count covers every request since the last virt was made, because only createVirt
            // clears the list.
            status.setText(recorded.size() + " requests recorded");
        }
    }

    public List<DiscoveredRequest> getRecordedRequests() {
        // The requests are copied into a new list, so later changes to the list model do not reach
        // the caller.
        List<DiscoveredRequest> requests = new ArrayList<>();
        for (int i = 0; i < recorded.size(); i++) {
            requests.add(recorded.get(i));
        }
        return requests;
    }

    /**
     * Stops recording and adds a virt of the recorded requests to the project; null when nothing
     * was recorded or no name given (the user is told).
     */
    public RestMockService createVirt() {
        // Stopping first fixes the set of requests before it is handed to the provider.
        stopRecording();
        // An empty recording is reported before a blank name, and a name of only spaces counts as
        // blank.
        if (recorded.isEmpty() || name.getText().trim().isEmpty()) {
            UISupport.showErrorMessage(recorded.isEmpty() ? "No requests recorded yet" : "Enter a name for the virtual service");
            return null;
        }
        RestMockService virt = provider.createVirt(name.getText().trim(), getRecordedRequests());
        // The recorded list is emptied so the next recording starts fresh, and the operations are
        // refilled from the new virt, replacing any from an earlier one.
        recorded.clear();
        operations.clear();
        virt.getMockOperationList().forEach(operations::addElement);
        result.setVisible(true);
        status.setText("Created " + virt.getName() + " with " + operations.size() + " operations in " + provider.getProject().getName());
        // The result pane has just become visible, so the layout has to be redone.
        revalidate();
        return virt;
    }

    private void showInspector(RestMockAction operation) {
        // The divider position is saved before the right component changes and then restored, so
        // the split stays where it was.
        int divider = result.getDividerLocation();
        result.setRightComponent(provider.createOperationInspector(operation).getComponent());
        result.setDividerLocation(divider);
    }

    public JTextField getNameField() {
        return name;
    }

    /**
     * Stops a recording still running.
     */
    public void release() {
        stopRecording();
    }
}
