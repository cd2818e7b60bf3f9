/*
 * A modal dialog owned by the main frame whose layout is built lazily, once, just before it is
 * first shown. The frame stacks the subclass's buildContent result, an optional help-link row
 * (only when both link text and URL are set), and then either the buttons row or a custom bottom
 * panel. buttonsPanel and bottomPanel are created just before buildContent runs, so subclasses add
 * buttons or enable the bottom panel from inside buildContent. Escape and the default Cancel
 * action both go through dialogCancelled. The OK action goes through dialogApproved, so callers
 * read isApproved after the modal show returns.
 */
package com.eviware.soapui.ui.common.dialog;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.common.button.CancelButton;
import com.eviware.soapui.ui.readydialog.components.ReadyApiButton;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import net.miginfocom.swing.MigLayout;

public abstract class ReadyApiBaseDialog extends JDialog {

    private static final MessageSupport messages = MessageSupport.getMessages(ReadyApiBaseDialog.class);

    private static final String CANCEL_ACTION_NAME = "Cancel";
    protected String helpLinkText;
    protected String helpLinkUrl;
    protected JPanel helpLinkPanel;
    protected JPanel helpLinkContentPanel;

    /**
     * Becomes true only in dialogApproved; closing by Escape, Cancel or the window close box
     * leaves it false.
     */
    private boolean approved = false;
    /**
     * Guards initLayout so the content tree is built and packed only once, even if the dialog is
     * shown repeatedly.
     */
    private boolean layoutInitialized = false;

    protected JPanel buttonsPanel;
    /**
     * Hidden unless a subclass calls setBottomPanelVisible(true) from buildContent; then it takes
     * the place of the default buttons row and the subclass lays out its own buttons in it.
     */
    protected JPanel bottomPanel;

    public ReadyApiBaseDialog(String title, @Nullable Dimension preferredSize) {
        super(UISupport.getMainFrame());
        setModal(true);
        setTitle(title);
        setIconImages(UISupport.getFrameIcons());

        if (preferredSize != null) {
            setPreferredSize(preferredSize);
        }
    }

    public ReadyApiBaseDialog(String caption, @Nullable Dimension preferredSize, @Nullable String helpLinkText, @Nullable String helpLinkUrl) {
        this(caption, preferredSize);
        this.helpLinkText = helpLinkText;
        this.helpLinkUrl = helpLinkUrl;
    }

    /**
     * Scans from the end for the first CancelButton and moves only that one. On Mac it goes to
     * index 0, the leftmost slot of the right-aligned flow; elsewhere it goes to the end. For
     * example, [Ok, Cancel] becomes [Cancel, Ok] on Mac and stays unchanged elsewhere.
     */
    protected void positionCancelButton() {
        for (int i = buttonsPanel.getComponents().length - 1; i >= 0; i--) {
            Component component = buttonsPanel.getComponents()[i];
            if (component instanceof CancelButton) {
                if (UISupport.isMac()) {
                    if (i != 0) {
                        buttonsPanel.remove(i);
                        buttonsPanel.add(component, 0);
                    }
                } else {
                    if (i != buttonsPanel.getComponents().length - 1) {
                        buttonsPanel.remove(i);
                        buttonsPanel.add(component);
                    }
                }
                break;
            }
        }
    }

    public ReadyApiBaseDialog(String caption, @Nullable Dimension preferredSize, @Nullable Dimension minimumSize,
                              @Nullable String helpLinkText, @Nullable String helpLinkUrl) {
        this(caption, preferredSize, helpLinkText, helpLinkUrl);
        setMinimumSize(minimumSize);
    }

    protected JComponent createFrameAndContent() {
        boolean hasHelpLink = (helpLinkText != null) && (helpLinkUrl != null);
        // hidemode 3 lets hidden components take no space. The content row grows, push drops the
        // remaining rows to the bottom, and the help row with an 8px gap is included only when a
        // link exists. With a link the rows are "0[grow,fill]push[]8[]0"; without one they are
        // "0[grow,fill]push[]0".
        JPanel rootPanel = new JPanel(new MigLayout("wrap, hidemode 3",
                "0[grow,fill]0",
                "0[grow,fill]push" + (hasHelpLink ? "[]8" : "") + "[]0"));

        if (hasHelpLink) {
            helpLinkPanel = new JPanel(new MigLayout("wrap", "0[]0", "0[]0"));
            helpLinkPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, GlobalStyles.Common.HELP_LINK_PANEL_BORDER));

            helpLinkContentPanel = new JPanel(new MigLayout("wrap", "8[]8", "6[]6"));
            helpLinkContentPanel.add(UISupport.createLabelLink(helpLinkUrl, helpLinkText));
            helpLinkPanel.add(helpLinkContentPanel);
        }

        buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        // A top rule separates the buttons from the content; the bottom inset shrinks from 12 to 6
        // when a help-link row sits below.
        buttonsPanel.setBorder(new CompoundBorder(new MatteBorder(1, 0, 0, 0, GlobalStyles.defaultBorderColor()),
                new EmptyBorder(12, 0, hasHelpLink ? 6 : 12, 12)));

        // Created hidden before buildContent so the subclass can call setBottomPanelVisible or
        // fill it during buildContent.
        bottomPanel = new JPanel();
        bottomPanel.setVisible(false);
        JComponent contentComponent = buildContent();
        contentComponent.setBorder(buildContentBorder());
        rootPanel.add(contentComponent);

        // Runs after buildContent so it sees every button the subclass added there.
        positionCancelButton();

        if (hasHelpLink) {
            rootPanel.add(helpLinkPanel);
        }
        // Only one of the two panels is ever added, chosen by bottomPanel's visibility at this
        // moment; toggling visibility later does not swap them.
        rootPanel.add(bottomPanel.isVisible() ? bottomPanel : buttonsPanel);
        return rootPanel;
    }

    protected Border buildContentBorder() {
        return new MatteBorder(1, 0, 0, 0, GlobalStyles.defaultBorderColor());
    }

    public abstract JComponent buildContent();

    /**
     * Returns true only on the call that builds the layout. pack runs before setResizable(false),
     * so the size is fixed at the packed preferred size. Escape is bound on the root pane for the
     * whole focused window.
     */
    public boolean initLayout() {
        if (!layoutInitialized) {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            getContentPane().add(createFrameAndContent());
            pack();
            setResizable(false);
            getRootPane().registerKeyboardAction(escapeKeyActionListener(),
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
            layoutInitialized = true;
            return true;
        }
        return false;
    }

    private ActionListener escapeKeyActionListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialogCancelled();
            }
        };
    }

    @Override
    public void show() {
        // Layout is built and the dialog centred before the modal show blocks.
        doBeforeShow();
        super.show();
    }

    protected void doBeforeShow() {
        initLayout();
        UISupport.centerDialog(this);
    }

    protected void setBottomPanelVisible(boolean visible) {
        bottomPanel.setVisible(visible);
    }

    protected JPanel getButtonsPanel() {
        return buttonsPanel;
    }

    /**
     * createFrameAndContent reassigns buttonsPanel before calling buildContent, so a replacement
     * only sticks if made inside buildContent or later.
     */
    protected void setButtonsPanel(JPanel buttonsPanel) {
        this.buttonsPanel = buttonsPanel;
    }

    /**
     * buttonsPanel is null until createFrameAndContent runs, so buttons must be added from
     * buildContent or after initLayout.
     */
    public void addButton(JButton button) {
        buttonsPanel.add(button);
    }

    protected void addDefaultButton(ReadyApiButton defaultButton) {
        addButton(defaultButton);
        // The root pane's default button fires on Enter.
        this.rootPane.setDefaultButton(defaultButton);
    }

    protected void addDefaultButton(JButton defaultButton) {
        addButton(defaultButton);
        this.rootPane.setDefaultButton(defaultButton);
    }

    protected void dialogCancelled() {
        dispose();
    }

    protected void dialogApproved() {
        approved = true;
        dispose();
    }

    public boolean isApproved() {
        return approved;
    }

    public void addCancelButton() {
        addCancelButton(null);
    }

    /**
     * A null action falls back to DefaultCancelButtonAction, which disposes without setting
     * approved.
     */
    public void addCancelButton(@Nullable Action action) {
        addButton(new CancelButton(action != null ? action : new DefaultCancelButtonAction(this)));
    }

    public static class DefaultCancelButtonAction extends AbstractAction {
        private final ReadyApiBaseDialog dialog;

        public DefaultCancelButtonAction(ReadyApiBaseDialog dialog) {
            super(CANCEL_ACTION_NAME);
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            dialog.dialogCancelled();
        }
    }

    public static class DefaultOkButtonAction extends AbstractAction {
        private final ReadyApiBaseDialog dialog;

        public DefaultOkButtonAction(ReadyApiBaseDialog dialog, String title) {
            super(title);
            this.dialog = dialog;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            dialog.dialogApproved();
        }
    }

}
