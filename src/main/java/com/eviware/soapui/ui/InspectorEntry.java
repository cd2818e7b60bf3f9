/*
 * Wraps an inspector's component in a panel with a clickable header row (toggle icon, title,
 * optional help button) that shows or hides it. A click on the header, toggle or title calls
 * activate or deactivate. Each of these informs the inspector, flips the component's visibility,
 * swaps the toggle icon and queues an optional parent-refresh callback on the event thread.
 * Property-change events from the inspector keep the title, icon and tooltip current, and a
 * disable event collapses an expanded entry. A component whose name matches the add-test-step
 * panel gets different gaps: the whole header is indented while collapsed and only the toggle is
 * indented while expanded.
 */
package com.eviware.soapui.ui;

import com.eviware.soapui.impl.support.actions.ShowOnlineHelpAction;
import com.eviware.soapui.model.Releasable;
import com.eviware.soapui.support.IconSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.Inspector;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.AddTestStepPanel;
import com.welvitro.soapui.ui.components.FontFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.annotation.Nullable;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Nicely formated Inspector used in Panels with Inspectors
 */
public class InspectorEntry extends JPanel implements Releasable, PropertyChangeListener {
    /**
     * Pixel padding used for the header's outer columns and for the inspector component's border.
     */
    private static final int SINGLE_GAP = 8;
    private static final Color HEADER_HOVER_BACKGROUND_COLOR = GlobalStyles.Common.BACKGROUND_HOVERED_COLOR;
    private static final Color HEADER_BACKGROUND_COLOR = GlobalStyles.Common.INSPECTOR_HEADER_BACKGROUND;
    private static final Color EXPANDABLE_COMPONENT_BACKGROUND = GlobalStyles.Common.BACKGROUND_COLOR;
    private static final Border HEADER_TOP_BORDER = BorderFactory.createMatteBorder(1, 0, 0, 0, GlobalStyles.Common.BORDER_COLOR);
    private static final Border EMPTY_BORDER = BorderFactory.createEmptyBorder();
    private static final Border LAST_COMPONENT_BORDER = BorderFactory.createEmptyBorder(0, SINGLE_GAP, SINGLE_GAP, SINGLE_GAP);
    public static final int HEADER_HEIGHT = 26;
    private final JComponent inspectorComponent;
    private final Inspector inspector;
    /**
     * Set only by activate and deactivate; the hover listener reads it to choose between expanded
     * and collapsed icons.
     */
    private boolean isExpanded;
    private JButton toggleButton;
    private JLabel titleLabel;
    private JPanel headerPanel;
    /**
     * Decided once in the constructor from the component's name; switches header indentation and
     * hover colours.
     */
    private boolean isExpandableComponent;
    private Border headerPanelCustomBorder;
    /**
     * When true, each header click posts an asynchronous message carrying the expansion state from
     * before the toggle.
     */
    private boolean sendInspectorStateChangedMessage;
    /**
     * When true, deactivate clears the header border and activate restores it through
     * setHeaderPanelBorder.
     */
    private boolean removeHeaderPanelBorderOnDeactivate;
    private Runnable onParentUpdateRunnable = null;
	/**
	 * One instance is shared by the header, toggle and title, so hover and clicks behave the same
	 * on all three.
	 */
	private HeaderPanelMouseListener headerPanelMouseListener;

	/**
	 * Defaults: no custom border, no state message, component border applied, header border kept
	 * on collapse.
	 */
	public InspectorEntry(Inspector inspector) {
        this(inspector, null, false, true, false);
    }

    public InspectorEntry(Inspector inspector, Border headerPanelCustomBorder, boolean sendInspectorStateChangedMessage, boolean setInspectorComponentBorder, boolean removeHeaderPanelBorderOnDeactivate) {
        // "hidemode 3" makes the hidden component take no space; one zero-inset column fills the
        // width; row 0 is the header, row 1 the growing component.
        super(new MigLayout("hidemode 3", "0[fill, grow]0", "0[]0[fill, grow]0"));
        setBorder(EMPTY_BORDER);
        this.inspector = inspector;
        this.headerPanelCustomBorder = headerPanelCustomBorder;
        this.removeHeaderPanelBorderOnDeactivate = removeHeaderPanelBorderOnDeactivate;
        this.sendInspectorStateChangedMessage = sendInspectorStateChangedMessage;
        this.inspectorComponent = inspector.getComponent();

        String inspectorComponentName = inspectorComponent.getName();
        // The null check covers unnamed components; this name match is the only way expandable
        // mode is turned on.
        if (inspectorComponentName != null && inspectorComponentName.equals(AddTestStepPanel.getExpandablePanelName())) {
            isExpandableComponent = true;
        }


        this.inspector.addPropertyChangeListener(this);
        // The entry starts collapsed, matching the false default of isExpanded and the collapsed
        // toggle icon.
        inspectorComponent.setVisible(false);
        inspectorComponent.setMaximumSize(null);
        if (isExpandableComponent) {
            // Collapsed expandable layout indents the whole header by 16 on each side; activate
            // swaps this for a toggle-only indent.
            add(buildHeaderPanel(), "wrap, gapleft 16, gapright 16");
        } else {
            if (setInspectorComponentBorder) {
                inspectorComponent.setBorder(LAST_COMPONENT_BORDER);
            }
            add(buildHeaderPanel(), "wrap");
        }
        // The header is always child 0 and the component child 1, which activate and deactivate
        // rely on when they call remove(0).
        add(inspectorComponent);
        revalidate();
        repaint();
    }

    /**
     * Null turns the callback off; a new value replaces the old one rather than adding to it.
     */
    public void setOnParentUpdate(@Nullable final Runnable onParentUpdate) {
        this.onParentUpdateRunnable = onParentUpdate;
    }

    private Component buildHeaderPanel() {
        String columns;
        // Columns are toggle, 4px gap, title, push, help button and trailing gap, e.g.
        // "8[]4[]push[]8"; expandable mode starts at 0 because its indent comes from outside gaps.
        if (isExpandableComponent) {
            columns = "0[]4[]push[]" + SINGLE_GAP;
        } else {
            columns = SINGLE_GAP + "[]4[]push[]" + SINGLE_GAP;
        }
        headerPanel = new JPanel(new MigLayout("", columns, "0[align baseline,fill,grow]0"));
        setHeaderPanelBorder();
        headerPanel.setBackground(HEADER_BACKGROUND_COLOR);

        headerPanelMouseListener = new HeaderPanelMouseListener(headerPanel);
        headerPanel.addMouseListener(headerPanelMouseListener);
        headerPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        String inspectorDescription = inspector.getDescription();
        if(StringUtils.hasContent(inspectorDescription)) {
            headerPanel.setToolTipText(inspectorDescription);
        }

        // The toggle must stay child 0 of the header, since activate and deactivate remove and
        // re-insert index 0.
        toggleButton = new JButton(IconSupport.COLLAPSED_ICON);
        toggleButton.setBorder(BorderFactory.createEmptyBorder());
        // Width comes from the expanded icon and height from HEADER_HEIGHT, so the header row is
        // at least 26 pixels tall.
        toggleButton.setMinimumSize(new Dimension(IconSupport.EXPANDED_ICON.getIconWidth(), HEADER_HEIGHT));
        toggleButton.setContentAreaFilled(false);
        // A child with its own mouse listener keeps events from reaching the header, so the shared
        // listener is added here to make the button toggle too.
        toggleButton.addMouseListener(headerPanelMouseListener);
        headerPanel.add(toggleButton);

        titleLabel = new JLabel(inspector.getTitle());
        titleLabel.setFont(FontFactory.createRegular());
        titleLabel.setIcon(inspector.getIcon());
        titleLabel.setIconTextGap(0);
        titleLabel.addMouseListener(headerPanelMouseListener);
        headerPanel.add(titleLabel);

        // The help button is added only when a link exists and gets no shared listener, so
        // clicking it does not toggle the entry.
        if (inspector.getHelpLink() != null) {
            JButton toolbarButton = UISupport.createToolbarButton(new ShowOnlineHelpAction(inspector.getHelpLink()));
            toolbarButton.setContentAreaFilled(false);
            headerPanel.add(toolbarButton);
        }

        return headerPanel;
    }

    /**
     * A custom border takes precedence; otherwise a one-pixel top line separates this header from
     * the one above.
     */
    private void setHeaderPanelBorder() {
        if (headerPanelCustomBorder != null) {
            headerPanel.setBorder(headerPanelCustomBorder);
        } else {
            headerPanel.setBorder(HEADER_TOP_BORDER);
        }
    }

    /**
     * Last entries get an 8px bottom gap, others none; each call replaces the border set by the
     * constructor.
     */
    public void setLastComponentBorder(boolean isLastComponent) {
        if (isLastComponent) {
            inspectorComponent.setBorder(BorderFactory.createEmptyBorder(0, SINGLE_GAP, SINGLE_GAP, SINGLE_GAP));
        } else {
            inspectorComponent.setBorder(BorderFactory.createEmptyBorder(0, SINGLE_GAP, 0, SINGLE_GAP));
        }
    }

    /**
     * The inspector is activated before its component is shown. In expandable mode, header and
     * toggle are removed at index 0 and re-added so the 16px indent moves from the header to the
     * toggle.
     */
    public void activate() {
        isExpanded = true;
        inspector.activate();
        inspectorComponent.setVisible(true);
        if (isExpandableComponent) {
            remove(0);
            headerPanel.remove(0);
            headerPanel.add(toggleButton, "gapleft 16", 0);
            add(headerPanel, "wrap", 0);
        }
        if (removeHeaderPanelBorderOnDeactivate) {
            setHeaderPanelBorder();
        }
        updateParent();
        // The icon set here may be replaced by a hover icon when the click listener's deferred
        // hover check runs.
        toggleButton.setIcon(IconSupport.EXPANDED_ICON);
    }

    /**
     * Mirror of activate. In expandable mode, the toggle loses its own indent and the whole header
     * is re-added with 16px side gaps.
     */
    public void deactivate() {
        isExpanded = false;
        inspector.deactivate();
        inspectorComponent.setVisible(false);
        if (isExpandableComponent) {
            remove(0);
            headerPanel.remove(0);
            headerPanel.add(toggleButton, 0);
            add(headerPanel, "wrap, gapleft 16, gapright 16", 0);
        }
        if (removeHeaderPanelBorderOnDeactivate) {
            headerPanel.setBorder(null);
        }
        updateParent();
        toggleButton.setIcon(IconSupport.COLLAPSED_ICON);
    }

    /**
     * invokeLater runs the callback after the current event finishes, so it sees the changed
     * children; nothing is queued when no callback is set.
     */
    private void updateParent() {
        if (onParentUpdateRunnable != null) {
            SwingUtilities.invokeLater(onParentUpdateRunnable);
        }
    }

    public String getId() {
        return inspector.getInspectorId();
    }

    public Inspector getInspector() {
        return inspector;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    /**
     * The listener is removed first so events from the released inspector no longer reach this
     * entry's label or header.
     */
    @Override
    public void release() {
        inspector.removePropertyChangeListener(this);
        inspector.release();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Title and icon come from the event's new value; the description is re-read from the
        // inspector and set even when empty.
        if (evt.getPropertyName().equals(Inspector.TITLE_PROPERTY)) {
            titleLabel.setText((String) evt.getNewValue());
        } else if (evt.getPropertyName().equals(Inspector.ICON_PROPERTY)) {
            titleLabel.setIcon((Icon) evt.getNewValue());
        } else if(evt.getPropertyName().equals(Inspector.DESCRIPTION_PROPERTY)) {
            headerPanel.setToolTipText(inspector.getDescription());
        } else if (evt.getPropertyName().equals(Inspector.ENABLED_PROPERTY)) {
            Boolean enable = (Boolean) evt.getNewValue();
            // Disabling collapses an expanded entry, but enabling never expands one.
            if (!enable && isExpanded()) {
                deactivate();
            }
        }
    }

    private class HeaderPanelMouseListener extends MouseAdapter {

        private final JPanel headerPanel;

        HeaderPanelMouseListener(JPanel headerPanel) {
            this.headerPanel = headerPanel;
        }

        /**
         * Deferred so it runs after the toggle's layout change; getMousePosition(true) counts
         * child components and returns null when the pointer is outside, choosing normal or hover
         * colours.
         */
        private void checkHoverState() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Point pointerLocation = headerPanel.getMousePosition(true);
                    if (pointerLocation == null) {
                        applyNormalStateColors();
                    } else {
                        applyHoverStateColors();
                    }
                }

            });
        }

        private void applyHoverStateColors() {
            if (isExpandableComponent) {
                applyHoverStateColorsForExpandableComponent();
                return;
            }
            if (isExpanded) {
                toggleButton.setIcon(IconSupport.EXPANDED_HOVER_ICON);
            } else {
                toggleButton.setIcon(IconSupport.COLLAPSED_HOVER_ICON);
            }
            headerPanel.setBackground(HEADER_HOVER_BACKGROUND_COLOR);
        }

        /**
         * An expanded expandable header keeps the plain background even under the pointer; only
         * the icon shows the hover.
         */
        private void applyHoverStateColorsForExpandableComponent() {
            if (isExpanded) {
                toggleButton.setIcon(IconSupport.EXPANDED_HOVER_ICON);
                headerPanel.setBackground(EXPANDABLE_COMPONENT_BACKGROUND);
            } else {
                toggleButton.setIcon(IconSupport.COLLAPSED_HOVER_ICON);
                headerPanel.setBackground(HEADER_HOVER_BACKGROUND_COLOR);
            }
        }

        private void applyNormalStateColors() {
            if (isExpandableComponent) {
                applyNormalStateColorsForExpandableComponent();
                return;
            }
            if (isExpanded) {
                toggleButton.setIcon(IconSupport.EXPANDED_ICON);
            } else {
                toggleButton.setIcon(IconSupport.COLLAPSED_ICON);
            }
            headerPanel.setBackground(HEADER_BACKGROUND_COLOR);
        }

        private void applyNormalStateColorsForExpandableComponent() {
            if (isExpanded) {
                toggleButton.setIcon(IconSupport.EXPANDED_ICON);
                headerPanel.setBackground(EXPANDABLE_COMPONENT_BACKGROUND);
            } else {
                toggleButton.setIcon(IconSupport.COLLAPSED_ICON);
                headerPanel.setBackground(HEADER_BACKGROUND_COLOR);
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            super.mouseEntered(e);
            // A pointer entering with the left button held, as during a drag, gets no hover
            // styling.
            if (!SwingUtilities.isLeftMouseButton(e)) {
                applyHoverStateColors();
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            super.mouseExited(e);
            applyNormalStateColors();
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            // The message is posted before the toggle, so it carries the state the click is
            // leaving.
            if (sendInspectorStateChangedMessage) {
                EventBus.getEventBus().postAsync(new InspectorStateChangedMessage(InspectorEntry.this, isExpanded));
            }
            if (isExpanded) {
                deactivate();
            } else {
                activate();
            }
            checkHoverState();
        }
    }
}
