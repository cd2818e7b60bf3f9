/*
 * A dialog for entering one or more resource rows, each a ResourceObjectPanel holding a name and a
 * set of selected operations, stacked vertically with spacing struts. The add button appends a
 * row; each row's delete callback removes it along with one neighbouring strut. On OK, rows are
 * checked in two passes: first for duplicate normalized names among themselves, then, only when a
 * ChannelCurator is set, against existing channels and their items. Only after both pass are
 * resultItems built and okClick set. Rows take itemName, hints, property items and default
 * selections from the fields at the moment they are created, so the setters affect only rows
 * created after they are called.
 */
package com.eviware.soapui.ui.common.dialog.additem;

import com.eviware.soapui.impl.wsdl.actions.project.SimpleDialog;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.common.GridBagConstraintsHelper;
import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

public class ManageResourcesDialog extends SimpleDialog implements ActionListener, DeleteResourceItemListener {
    private static final int INVALID_INDEX = -1;
    private static final int DAFAULT_DIALOG_WIDTH = 1000;
    private static final int DAFAULT_DIALOG_HEIGHT = 540;
    private static final int DIALOG_BORDER_OFFSET = 20;
    private static final int DIALOG_TITLE_VERTICAL_OFFSET = 18;
    private static final int VERTICAL_OFFSET_BETWEEN_RESOURCE_ITEMS = 10;
    private static final int ADD_ITEM_BUTTON_VERTICAL_OFFSET = 14;
    private static final Color CONTENT_BACKGROUND_COLOR = GlobalStyles.ManageResourcesDialog.BACKGROUND_COLOR;
    private static final String OK_BUTTON_TEXT = "Add";
    private static final String RESOURCE_ALREADY_EXIST_ERROR_MESSAGE = "The %s with value \"%s\" already exists.";
    private static final String METHOD_ALREADY_EXIST_ERROR_MESSAGE = "The \"%s\" with \"%s\" already exists.";
    private static final String ATTEMPT_TO_ADD_RESOURCE_TWICE_ERROR_MESSAGE = "The %s with value \"%s\" must be unique.";
    private static final String INVALID_ITEM_NAME_ERROR_MESSAGE = "The %s name \"%s\" is invalid.";

    /**
     * Set only by a handleOk call that passes validation.
     */
    private boolean okClick = false;
    private String dialogDescription;
    private String itemName;
    private String itemHint;
    private String propertyTitle;
    private List<String> propertyItems;
    private Set<String> defaultSelectedItems;
    private String addItemButtonTitle;
    private ChannelCurator channelCurator;
    private JPanel itemsContainerPanel;
    private JScrollPane rootScrollPane;
    /**
     * Parallel to itemSeparatorsList: entry i there is the strut placed above row i, or null for a
     * row that was added when no rows existed.
     */
    private List<ResourceObjectPanel> itemsList = new ArrayList<>();
    private List<Component> itemSeparatorsList = new ArrayList<>();
    /**
     * Null until a successful handleOk; rebuilt from scratch on each successful call.
     */
    private List<ResourceItem> resultItems;


    private JPanel buildHeaderUI() {
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        header.setBackground(CONTENT_BACKGROUND_COLOR);
        header.setBorder(BorderFactory.createEmptyBorder(DIALOG_BORDER_OFFSET, DIALOG_BORDER_OFFSET,
                DIALOG_TITLE_VERTICAL_OFFSET, 0));

        JLabel dialogDescriptionLabel = LabelFactory.createTitle(dialogDescription);

        header.add(dialogDescriptionLabel);

        return header;
    }

    private Component buildContentUI() {
        JPanel contentPanel = new JPanel(new GridBagLayout());
        contentPanel.setBackground(CONTENT_BACKGROUND_COLOR);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(0, DIALOG_BORDER_OFFSET, DIALOG_BORDER_OFFSET,
                DIALOG_BORDER_OFFSET));

        itemsContainerPanel = new JPanel();
        itemsContainerPanel.setLayout(new BoxLayout(itemsContainerPanel, BoxLayout.Y_AXIS));
        itemsContainerPanel.setBackground(CONTENT_BACKGROUND_COLOR);

        Button addItemButton = ButtonFactory.createFlyoutMenusButton().withText(addItemButtonTitle);
        addItemButton.addActionListener(this);

        GridBagConstraintsHelper constraintsHelper = new GridBagConstraintsHelper();
        // Rows stretch across the width with horizontal weight 1; the button row below uses
        // fillNone so the button keeps its natural size.
        constraintsHelper.fillHorizontally().setAnchor(GridBagConstraints.LINE_START).setWeights(1.0f, 0.0f);
        contentPanel.add(itemsContainerPanel, constraintsHelper);

        constraintsHelper.insertEmptyRow(contentPanel, ADD_ITEM_BUTTON_VERTICAL_OFFSET);

        constraintsHelper.nextRow().setWeights(0.0f, 0.0f).fillNone();
        contentPanel.add(addItemButton, constraintsHelper);

        JPanel rootPanel = new JPanel(new BorderLayout());
        rootPanel.setBorder(BorderFactory.createEmptyBorder());
        rootPanel.setBackground(CONTENT_BACKGROUND_COLOR);
        // Placing the content in NORTH keeps rows packed at the top instead of stretched over the
        // scroll viewport.
        rootPanel.add(contentPanel, BorderLayout.NORTH);

        rootScrollPane = new JScrollPane(rootPanel);
        rootScrollPane.setBorder(BorderFactory.createEmptyBorder());

        // The dialog starts with one empty row.
        addEmptyItem();

        return rootScrollPane;
    }

    @Override
    protected Component buildContent() {
        final JPanel result = new JPanel(new BorderLayout());
        result.setBackground(CONTENT_BACKGROUND_COLOR);

        Border border = BorderFactory.createMatteBorder(1, 0, 0, 0, GlobalStyles.Borders.DEFAULT_COLOR);
        result.setBorder(border);

        result.add(buildHeaderUI(), BorderLayout.NORTH);
        result.add(buildContentUI());

        return result;
    }

    public ManageResourcesDialog(String title) {
        super(title, null, null);
        setMinimumSize(new Dimension(DAFAULT_DIALOG_WIDTH, DAFAULT_DIALOG_HEIGHT));
        setSize(DAFAULT_DIALOG_WIDTH, DAFAULT_DIALOG_HEIGHT);
        UISupport.centerDialog(this);
        setOkButtonLabel(OK_BUTTON_TEXT);
    }

    public boolean isOkClick() {
        return okClick;
    }

    public List<ResourceItem> getResultItems() {
        return resultItems;
    }

    /**
     * Names are null-safe and compared after PathUtils.normalizePathExtended; the first repeat
     * fails and reports the raw text of the later row. Example: two rows both named "orders" fail
     * on the second row, and two empty rows also collide.
     */
    private boolean internalResultsValidation() {
        Set<String> namesSet = new HashSet<>();
        for (ResourceObjectPanel resourceObjectPanel : itemsList) {
            final String path = StringUtils.emptyIfNull(resourceObjectPanel.getResourceName());
            final String normalizePath = PathUtils.normalizePathExtended(path);
            if (namesSet.contains(normalizePath)) {
                String message = String.format(ATTEMPT_TO_ADD_RESOURCE_TWICE_ERROR_MESSAGE, itemName, path);
                UISupport.showErrorMessage(message);
                return false;
            }
            namesSet.add(normalizePath);
        }

        return true;
    }

    /**
     * Stops at the first failing row. A row must have a valid name, and if its channel already
     * exists it must select at least one operation, none of which may already exist on that
     * channel. Example: existing channel "orders" with item "GET" rejects row "orders" with {GET,
     * POST} but accepts "orders" with {POST}.
     */
    private boolean externalResultsValidation() {
        if (channelCurator == null) {
            return true;
        }

        for (ResourceObjectPanel resourceObjectPanel : itemsList) {
            final String path = StringUtils.emptyIfNull(resourceObjectPanel.getResourceName());
            if (!channelCurator.isValidChannelName(path)) {
                String message = String.format(INVALID_ITEM_NAME_ERROR_MESSAGE, itemName, path);
                UISupport.showErrorMessage(message);
                return false;
            }
            final boolean resourceExist = channelCurator.containsChannel(path);
            if (resourceExist) {
                Set<String> selectedOperationsSet = resourceObjectPanel.getSelectedOperations();
                if (selectedOperationsSet.isEmpty()) {
                    String message = String.format(RESOURCE_ALREADY_EXIST_ERROR_MESSAGE, itemName, path);
                    UISupport.showErrorMessage(message);
                    return false;
                }
                for (String propertyItem : selectedOperationsSet) {
                    if (channelCurator.containsChannelItem(path, propertyItem)) {
                        // Unlike the other messages, this one is formatted with the path and the
                        // operation rather than itemName.
                        String message = String.format(METHOD_ALREADY_EXIST_ERROR_MESSAGE, path, propertyItem);
                        UISupport.showErrorMessage(message);
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private boolean validateResults() {
        // internal validation
        if (!internalResultsValidation()) {
            return false;
        }
        // external validation
        if (!externalResultsValidation()) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean handleOk() {
        if (!validateResults()) {
            return false;
        }

        resultItems = new ArrayList<>();
        for (ResourceObjectPanel resourceObjectPanel : itemsList) {
            final String path = StringUtils.emptyIfNull(resourceObjectPanel.getResourceName());
            Set<String> selectedItems = resourceObjectPanel.getSelectedOperations();
            ResourceItem resourceItem = new ResourceItem(path, selectedItems);
            resultItems.add(resourceItem);
        }

        okClick = true;
        return true;
    }

    public void setDialogDescription(String dialogDescription) {
        this.dialogDescription = dialogDescription;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemHint(String itemHint) {
        this.itemHint = itemHint;
    }

    public void setPropertyTitle(String propertyTitle) {
        this.propertyTitle = propertyTitle;
    }

    public void setPropertyItems(List<String> propertyItems) {
        this.propertyItems = propertyItems;
    }

    public void setDefaultSelectedItems(Set<String> defaultSelectedItems) {
        this.defaultSelectedItems = defaultSelectedItems;
    }

    public void setAddItemButtonTitle(String addItemButtonTitle) {
        this.addItemButtonTitle = addItemButtonTitle;
    }

    /**
     * Touches the scroll bar directly on the event thread and otherwise queues the change there;
     * scrolling to the maximum brings the newest row into view.
     */
    private void scrollDown() {
        if (rootScrollPane == null) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            JScrollBar verticalScrollBar = rootScrollPane.getVerticalScrollBar();
            verticalScrollBar.setValue(verticalScrollBar.getMaximum());
        } else {
            SwingUtilities.invokeLater(() -> {
                JScrollBar verticalScrollBar = rootScrollPane.getVerticalScrollBar();
                verticalScrollBar.setValue(verticalScrollBar.getMaximum());
            });
        }
    }

    private void addEmptyItem() {
        // Pinning the preferred size to the current size makes the following pack keep the window
        // size, so new rows grow the scrolled content rather than the dialog.
        Dimension currentSize = getSize();
        setPreferredSize(currentSize);

        Component separatorComponent = null;

        // The first row gets no strut above it; a null is still recorded so the two lists stay
        // index-aligned.
        if (!itemsList.isEmpty()) {
            separatorComponent = Box.createVerticalStrut(VERTICAL_OFFSET_BETWEEN_RESOURCE_ITEMS);
            itemsContainerPanel.add(separatorComponent);
        }

        ResourceObjectPanel itemsPanel =
                new ResourceObjectPanel(itemName, itemHint, propertyTitle, propertyItems, defaultSelectedItems);
        itemsPanel.setDeleteResourceItemListener(this);
        itemsContainerPanel.add(itemsPanel);
        itemsList.add(itemsPanel);
        itemSeparatorsList.add(separatorComponent);
        pack();
        scrollDown();

        itemsPanel.setFocus();
    }

    /**
     * Removes the row and its entry in itemSeparatorsList. Usually the strut removed is the one
     * above the row. For index 0, whose entry is null, it takes the strut of the next row instead
     * so the new first row has no gap. Example: rows [A(null), B(s1), C(s2)] after deleting A
     * become [B(null), C(s2)]. Deleting the only row removes its null entry. An unknown panel only
     * triggers a removal from the container.
     */
    private void deleteResourceItem(ResourceObjectPanel resourceObjectPanel) {
        int panelIndex = itemsList.indexOf(resourceObjectPanel);
        Component separatorComponent = null;
        if (INVALID_INDEX != panelIndex) {
            itemsList.remove(panelIndex);
            if (panelIndex < itemSeparatorsList.size()) {
                if (panelIndex == 0 && itemSeparatorsList.size() > 1) {
                    panelIndex++;
                }
                separatorComponent = itemSeparatorsList.get(panelIndex);
                itemSeparatorsList.remove(panelIndex);
            }
        }

        itemsContainerPanel.remove(resourceObjectPanel);
        if (separatorComponent != null) {
            itemsContainerPanel.remove(separatorComponent);
        }

        // pack keeps the preferred size pinned by the last addEmptyItem, so the window does not
        // shrink.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        addEmptyItem();

        // Re-enables OK, which onDeleteResourceItem disables once no rows remain.
        if (!isOkButtonEnable()) {
            setOkButtonEnabled(true);
        }
    }

    @Override
    public void onDeleteResourceItem(ResourceObjectPanel resourceObjectPanel) {
        deleteResourceItem(resourceObjectPanel);

        if (itemsList.size() == 0) {
            setOkButtonEnabled(false);
        }
    }

    /**
     * A null curator skips the checks against existing channels in externalResultsValidation.
     */
    public void setChannelCurator(ChannelCurator channelCurator) {
        this.channelCurator = channelCurator;
    }
}
