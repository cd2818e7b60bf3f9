/*
 * Builds preconfigured Swing buttons, check boxes, radio buttons and link labels so screens share
 * one look. Most Button variants pick a preset ButtonBuilder and wrap it in a new Button, and a
 * few then adjust the size, text margin or arc of the result. Toolbar buttons take their icons and
 * component name from the Action passed in, through one shared helper. Check boxes and radio
 * buttons share icon images held in static fields, and link buttons and check boxes attach
 * listeners that swap colours, borders or icons as the mouse or focus moves.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.soapui.ui.components.toolbar.ToolbarButton;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class ButtonFactory {

    /**
     * Fixed width that preparePopupMenuButton applies to both the minimum and the preferred size.
     */
    private static final int POPUP_MENU_BUTTON_MIN_WIDTH = 168;

    /**
     * Icons are loaded once, when the class initialises, and are shared by every check box and
     * radio button this factory makes.
     */
    private static final ImageIcon CHECKBOX_ICON = UISupport.createImageIcon("/checkbox.png");
    private static final ImageIcon CHECKBOX_SELECTED_ICON = UISupport.createImageIcon("/checkbox_selected.png");
    private static final ImageIcon CHECKBOX_HOVERED_ICON = UISupport.createImageIcon("/checkbox_hovered.png");
    private static final ImageIcon CHECKBOX_SELECTED_DISABLED_ICON = UISupport.createImageIcon("/checkbox_selected_disabled.png");
    private static final ImageIcon CHECKBOX_SELECTED_HOVERED_ICON = UISupport.createImageIcon("/checkbox_selected_hovered.png");

    private static final ImageIcon RADIO_BUTTON_ICON = UISupport.createImageIcon("/radio_button.png");
    private static final ImageIcon RADIO_BUTTON_SELECTED_ICON = UISupport.createImageIcon("/radio_button_selected.png");
    private static final ImageIcon RADIO_BUTTON_HOVERED_ICON = UISupport.createImageIcon("/radio_button_hovered.png");

    public static Button createButton(ButtonBuilder builder) {
        return new Button(builder);
    }

    public static Button createDarkButton() {
        ButtonBuilder darkButtonBuilder = ButtonBuilder.dark();

        return new Button(darkButtonBuilder);
    }

    public static Button createLightButton() {
        ButtonBuilder lightButtonBuilder = ButtonBuilder.light();

        return new Button(lightButtonBuilder);
    }

    public static Button createPopupMenuButton() {
        ButtonBuilder popupMenuButtonBuilder = ButtonBuilder.popupMenuButton();

        return new Button(popupMenuButtonBuilder);
    }

    /**
     * Forces the width to 168 and keeps the button's current preferred height, so a button
     * preferring 90x24 becomes 168x24. A wider button is narrowed to 168 as well, because both the
     * minimum and preferred sizes are replaced. Returns the same instance so calls can be chained.
     */
    public static Button preparePopupMenuButton(Button button) {
        Dimension buttonSize = new Dimension(POPUP_MENU_BUTTON_MIN_WIDTH, (int) button.getPreferredSize().getHeight());
        button.setMinimumSize(buttonSize);
        button.setPreferredSize(buttonSize);

        return button;
    }

    public static Button createSystemMenuButton() {
        ButtonBuilder systemMenuButtonBuilder = ButtonBuilder.systemMenuButton();

        return new Button(systemMenuButtonBuilder);
    }

    /**
     * alwaysLabeled is set before the action is applied. The white toolbar preset is then styled
     * with the action's icons and name.
     */
    public static ToolbarButton createImportantToolbarButton(Action action, boolean alwaysLabeled) {
        ButtonBuilder toolbarButtonBuilder = ButtonBuilder.toolbarWhiteButton();
        ToolbarButton button = new ToolbarButton(toolbarButtonBuilder);

        button.setAlwaysLabeled(alwaysLabeled);
        configureToolbarButton(button, action);

        return button;
    }

    /**
     * Overload that keeps the label visible.
     */
    public static ToolbarButton createImportantToolbarButton(Action action) {
        return createImportantToolbarButton(action, true);
    }

    public static ToolbarButton createToolbarButton(Action action) {
        ButtonBuilder toolbarButtonBuilder = ButtonBuilder.toolbarButton();
        ToolbarButton button = new ToolbarButton(toolbarButtonBuilder);
        configureToolbarButton(button, action);

        return button;
    }

    /**
     * Copies optional properties from the action. Each icon is applied only when the action holds
     * a value under its key, so a missing icon leaves the preset untouched. Values under
     * SMALL_ICON, "rolloverIcon" and "disabledIcon" are cast to ImageIcon, so any other Icon type
     * stored there throws ClassCastException.
     */
    private static void configureToolbarButton(Button button, Action action) {
        button.withAction(action);

        if (action.getValue(Action.SMALL_ICON) != null) {
            button.withIcon((ImageIcon) action.getValue(Action.SMALL_ICON));
        }

        if (action.getValue("rolloverIcon") != null) {
            button.withRolloverIcon((ImageIcon) action.getValue("rolloverIcon"));
        }

        if (action.getValue("disabledIcon") != null) {
            button.withDisabledIcon((ImageIcon) action.getValue("disabledIcon"));
        }

        // setName sets the AWT component name, which is used for lookup and is not shown as text.
        // String.valueOf also accepts names that are not Strings.
        if (action.getValue(Action.NAME) != null) {
            button.setName(String.valueOf(action.getValue(Action.NAME)));
        }
    }

    public static Button createWhiteButton() {
        ButtonBuilder whiteButtonBuilder = ButtonBuilder.white();

        return new Button(whiteButtonBuilder);
    }

    public static Button createDefaultActionButton() {
        ButtonBuilder builder = ButtonBuilder.defaultActionButton();

        return new Button(builder);
    }

    public static Button createModalDialogPrimaryButton() {
        ButtonBuilder builder = ButtonBuilder.modalDialogPrimaryButton();

        return new Button(builder);
    }

    /**
     * The text margin of 18 is applied after construction, on top of whatever the primary or
     * secondary preset sets.
     */
    public static Button createModalDialogButton(boolean isPrimaryButton) {
        ButtonBuilder builder = ButtonBuilder.modalDialogButton(isPrimaryButton);
        Button button = new Button(builder);
        button.setTextMargin(18);

        return button;
    }

    public static Button createBorderlessButton() {
        ButtonBuilder builder = ButtonBuilder.borderlessButton();

        return new Button(builder);
    }

    public static Button createFlyoutMenusButton() {
        ButtonBuilder builder = ButtonBuilder.flyoutMenusButton();

        return new Button(builder);
    }

    /**
     * The action goes to the builder and is also set directly on the built button. The corner arc
     * comes from the global default rather than from the preset.
     */
    public static Button createDesktopWhiteButton(Action action) {
        Button button = ButtonBuilder.desktopWhiteButton().withAction(action).build();
        button.setArc(GlobalStyles.defaultBorderArc());
        button.setAction(action);

        return button;
    }

    /**
     * Renders as bare text, with no border, no painted background, semibold link colour and a hand
     * cursor.
     */
    public static JButton createLinkButton(final Action action) {
        final JButton button = new JButton(action);

        button.setBorder(null);
        button.setBorderPainted(false);
        button.setContentAreaFilled(false);
        button.setFont(FontFactory.createSemibold());
        button.setForeground(GlobalStyles.Button.LINK_COLOR);

        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Hover switches to the hovered link colour, and exit restores the normal one. The
        // listener captures the button, which is why it is final.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.setForeground(GlobalStyles.Button.LINK_HOVERED_COLOR);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button.setForeground(GlobalStyles.Button.LINK_COLOR);
            }
        });

        return button;
    }

    public static JRadioButton createRadioButton(String text) {
        JRadioButton button = new JRadioButton(text);

        button.setIcon(RADIO_BUTTON_ICON);
        button.setSelectedIcon(RADIO_BUTTON_SELECTED_ICON);
        button.setRolloverIcon(RADIO_BUTTON_HOVERED_ICON);
        button.setFont(FontFactory.createRegular());
        button.setForeground(Color.decode("#000000"));
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setFocusPainted(false);

        return button;
    }

    public static JCheckBox createCheckBox(String text) {
        final JCheckBox checkBox = new JCheckBox(text);

        checkBox.setIcon(CHECKBOX_ICON);
        checkBox.setSelectedIcon(CHECKBOX_SELECTED_ICON);
        checkBox.setRolloverIcon(CHECKBOX_HOVERED_ICON);
        checkBox.setDisabledSelectedIcon(CHECKBOX_SELECTED_DISABLED_ICON);
        checkBox.setRolloverSelectedIcon(CHECKBOX_SELECTED_HOVERED_ICON);
        checkBox.setFocusPainted(true);
        // A 1-pixel empty border matches the insets of the 1-pixel LineBorder set on focus, so
        // gaining or losing focus changes only the colour and not the layout size.
        checkBox.setBorder(new EmptyBorder(1, 1, 1, 1));
        checkBox.setFont(FontFactory.createRegular());
        checkBox.setForeground(GlobalStyles.Fonts.REGULAR_COLOR);
        checkBox.setBackground(GlobalStyles.CheckBoxes.BACKGROUND_COLOR);
        // While the box has focus and is unselected, the base icon becomes the hovered image.
        // Losing focus always restores the plain base icon, whatever the selection, and the
        // selected states keep their own icons.
        checkBox.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                checkBox.setBorder(new LineBorder(GlobalStyles.CheckBoxes.BORDER_COLOR));
                if (!checkBox.isSelected()) {
                    checkBox.setIcon(CHECKBOX_HOVERED_ICON);
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                checkBox.setBorder(new EmptyBorder(1, 1, 1, 1));
                checkBox.setIcon(CHECKBOX_ICON);
            }
        });

        return checkBox;
    }

    /**
     * Overload that returns a label rather than a button. UISupport builds the clickable link for
     * the URL, and this method only recolours it to the shared link colour.
     */
    public static JLabel createLinkButton(String helpUrl, String helpLabelText) {
        JLabel link = UISupport.createLabelLink(helpUrl, helpLabelText);
        link.setForeground(GlobalStyles.Button.LINK_COLOR);

        return link;
    }
}
