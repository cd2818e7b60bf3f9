/*
 * Builds a fixed-size selectable card that holds a value of type T and shows one clickable
 * "button" panel. Clicking it toggles the selected state, restyles the button through
 * updateButtonText and fires a "selected" property change. For a pro feature whose license is not
 * valid, the button instead offers a trial or license purchase and calls LicenseUtil. The instance
 * registers on the shared EventBus so that handleLicenseUpdated can refresh the button when a
 * matching module's license changes. The mouse listener, setSelected and the license handler all
 * share the selected, mousePressed, label and button fields.
 */
package com.welvitro.ready.ui;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.ScreenHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.annotation.Nullable;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import net.engio.mbassy.listener.Handler;
import net.miginfocom.swing.MigLayout;

@ReadyApiEventHandler
public class BoxSelector<T> extends JPanel {
    private static final Color BACKGROUND_COLOR = GlobalStyles.Wizard.BACKGROUND_COLOR;
    private static final Color BUTTON_BACKGROUND_COLOR = GlobalStyles.Wizard.SELECT_BUTTON_BACKGROUND_COLOR;
    private static final Color BUTTON_FOREGROUND_COLOR = GlobalStyles.Wizard.SELECT_BUTTON_FOREGROUND_COLOR;
    private static final Color BUTTON_HOVERED_BACKGROUND_COLOR = GlobalStyles.Wizard.SELECT_BUTTON_HOVERED_BACKGROUND_COLOR;
    private static final Color BUTTON_HOVERED_FOREGROUND_COLOR = GlobalStyles.Wizard.SELECT_BUTTON_HOVERED_FOREGROUND_COLOR;
    private static final int SELECTOR_WIDTH   = 220;
    private static final int SELECTOR_WIDE_WIDTH = 320;
    private static final int SELECTOR_HEIGHT  = 190;
    /**
     * Both sizes are scaled by ScreenHelper at class load, so 220x190 and 320x190 are logical
     * sizes, not raw pixels.
     */
    private static final Dimension FIXED_SIZE = ScreenHelper.getScaledDimension(SELECTOR_WIDTH, SELECTOR_HEIGHT);
    private static final Dimension FIXED_WIDE_SIZE = ScreenHelper.getScaledDimension(SELECTOR_WIDE_WIDTH, SELECTOR_HEIGHT);

    public static final float STANDARD_FONT = 16f;
    public static final float SMALL_FONT = 14f;
    public static final String DEFAULT_BUTTON_TEXT   = "Select";
    public static final String SELECTED_BUTTON_TEXT  = "Selected";
    public static final String LICENSE_CHAGE_PROPERTY = "license";
    private static final String SELECTED_PROPERTY = "selected";

    private static Border makeSelectButtonBorder(Color borderColor) {
        final Border border = new EmptyBorder(8, 8, 8, 8);
        return new CompoundBorder(new MatteBorder(1, 1, 1, 1, borderColor), border);
    }

    private static final Border SELECT_BUTTON_BORDER = makeSelectButtonBorder(GlobalStyles.Wizard.SELECT_BUTTON_BORDER_COLOR);
    private static final Border HOVERED_SELECT_BUTTON_BORDER = makeSelectButtonBorder(GlobalStyles.Wizard.SELECT_BUTTON_HOVERED_BORDER_COLOR);

    /**
     * Package-visible and final, so code in the same package can read the held value directly;
     * getValue returns the same object.
     */
    final T value;
    boolean selected;
    private JLabel                  label;
    private JLabel                  descriptionLabel;
    private JPanel                  button;
    /**
     * Set by a press on the button and cleared when the pointer leaves it, so a release toggles
     * only after a press that started inside.
     */
    private boolean                 mousePressed;
    private LicenseManagerService   licenseManagerService;
    private boolean                 isProFeature;
    private LicensedModule          module;
    private String                  buttonText;
    private JDialog                 parentDialog;
    private boolean                 isWideSize = false;

    public BoxSelector(T value, String description) {
        this(value, description, false, null, null);
    }

    public BoxSelector(T value, String description, String buttonText) {
        this(value, description, buttonText, false, null, null);
    }

    public BoxSelector(T value, String description, boolean isProFeature, @Nullable LicenseManagerService licenseManagerService
            , JDialog parentDialog) {
        this(value, description, DEFAULT_BUTTON_TEXT, isProFeature, licenseManagerService, parentDialog);
    }

    /**
     * Used as the button's Swing component name; for example a value whose toString is "Get
     * Started!" gives "GetStarted". A null value fails here with a NullPointerException.
     */
    private String getComponentName(T value) {
        return value.toString().replace(" ", "").replace("!", "");
    }

    public BoxSelector(T value, String description, String buttonText, boolean isProFeature, @Nullable LicenseManagerService licenseManagerService
            , JDialog parentDialog) {
        this(value, description, buttonText, isProFeature, licenseManagerService, parentDialog, false);
    }

    /**
     * Every other constructor ends up here.
     */
    public BoxSelector(T value, String description, String buttonText, boolean isProFeature, @Nullable LicenseManagerService licenseManagerService
            , JDialog parentDialog, boolean isWideSize) {
        super(new BorderLayout());

        this.parentDialog           = parentDialog;
        this.buttonText             = buttonText;
        this.licenseManagerService  = licenseManagerService;
        if (this.licenseManagerService != null) {
            // module stays null without a service, which disables the trial text, the
            // license-prompt click path and license-update handling.
            this.module                 = this.licenseManagerService.getLicensedModule();
        }
        this.isProFeature           = isProFeature;
        this.value                  = value;
        this.setBackground(GlobalStyles.Wizard.BACKGROUND_COLOR);

        this.isWideSize             = isWideSize;

        // makeSelectButton reads buttonText, licenseManagerService, module, isProFeature and
        // isWideSize, so all of them must be assigned before this call.
        add(GlobalStyles.makeSelectorButton(this, value.toString(), description, makeSelectButton(value)));
        // Registration lets the bus deliver LicenseUpdatedMessage to the @Handler method below.
        EventBus.getEventBus().register(this);
    }

    /**
     * label is created in the constructor, so this is non-null after construction; the next
     * updateButtonText call replaces this text.
     */
    public void setLabelText(String value) {
        label.setText(value);
    }

    public T getValue() {
        return value;
    }

    /**
     * Ignored entirely while an unlicensed pro feature is shown. Setting the current value again
     * returns early, so listeners never get a duplicate "selected" event.
     */
    public void setSelected(boolean selected) {
        if (!hasOrDoesntNeedLicense()) {
            return;
        }

        if (this.selected == selected) {
            return;
        }

        boolean oldSelected = this.selected;
        this.selected = selected;

        updateButtonText();
        firePropertyChange(SELECTED_PROPERTY, oldSelected, this.selected);
    }

    public boolean isSelected() {
        return selected;
    }

    private Component makeSelectButton(T value) {
        button = new JPanel(new MigLayout("wrap", "0[grow, center]0", "0[grow, center]0"));
        button.setName(getComponentName(value));

        if (hasOrDoesntNeedLicense()) {
            label = new JLabel(buttonText);
        } else {
            // Unlicensed: the label offers a trial only when a module is known and a trial can be
            // activated; otherwise it asks for a license.
            label = new JLabel((module != null) && LicenseUtil.isTrialActivationAvailable(module) ? "Start Pro Trial" : "Acquire License");
        }

        button.setBackground(BUTTON_BACKGROUND_COLOR);
        label.setForeground(BUTTON_FOREGROUND_COLOR);
        button.setBorder(SELECT_BUTTON_BORDER);

        label.setFont(button.getFont().deriveFont(STANDARD_FONT));
        label.setOpaque(false);
        button.add(label);

        // The description label makes the button hold two components; updateButtonText uses that
        // count to detect and remove it.
        if (!hasOrDoesntNeedLicense()) {
            label.setFont(button.getFont().deriveFont(STANDARD_FONT));

            descriptionLabel = new JLabel((module != null) && LicenseUtil.isTrialActivationAvailable(module) ? "14 Days Trial Period" : "Upgrade to access PRO features");
            descriptionLabel.setFont(button.getFont().deriveFont(SMALL_FONT));
            descriptionLabel.setForeground(GlobalStyles.Wizard.HEADER_COLOR);
            button.add(descriptionLabel);
        }

        // The button matches the card's width but is one third of the standard height; for example
        // a scaled height of 190 gives (int) 63.33 = 63.
        button.setPreferredSize(new Dimension((int) (isWideSize? FIXED_WIDE_SIZE: FIXED_SIZE).getWidth(), (int) (FIXED_SIZE.getHeight() / 3)));

        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button.setBackground(BUTTON_HOVERED_BACKGROUND_COLOR);
                button.setBorder(HOVERED_SELECT_BUTTON_BORDER);
                label.setForeground(BUTTON_HOVERED_FOREGROUND_COLOR);

                if (descriptionLabel != null) {
                    descriptionLabel.setForeground(BACKGROUND_COLOR);
                }

                button.repaint();
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                // The cast below needs a Component source; any other source is ignored.
                final Object source = e.getSource();
                if (!(source instanceof Component)) {
                    return;
                }

                // only reset when the pointer really left the component
                if (!((Component) source).contains(e.getPoint())) {
                    // Leaving the button cancels a pending press, so press, drag out and release
                    // does not toggle.
                    mousePressed = false;

                    // A selected card keeps its highlighted look after the pointer leaves.
                    if (selected) {
                        return;
                    }

                    button.setBackground(BUTTON_BACKGROUND_COLOR);
                    button.setBorder(SELECT_BUTTON_BORDER);
                    label.setForeground(BUTTON_FOREGROUND_COLOR);

                    if (descriptionLabel != null) {
                        descriptionLabel.setForeground(GlobalStyles.Wizard.HEADER_COLOR);
                    }

                    button.repaint();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                mousePressed = true;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Releases without a matching press inside the button are ignored.
                if (!mousePressed) {
                    return;
                }

                if (hasOrDoesntNeedLicense()) {
                    setSelected(!isSelected());

                    updateButtonText();
                } else {
                    if (module != null) {
                        // Trial availability is read before tryToGetLicense runs, and the branch
                        // below follows that earlier answer.
                        final boolean canStartTrial = LicenseUtil.isTrialActivationAvailable(module);
                        LicenseUtil.tryToGetLicense(module, BoxSelector.class.getName());

                        if (!canStartTrial) {
                            // no trial available: close the parent dialog
                            if (parentDialog != null) {
                                parentDialog.dispose();
                            }
                        } else {
                            // trial offered: notify listeners about the license change
                            firePropertyChange(LICENSE_CHAGE_PROPERTY, false, true);
                        }

                    }
                }
            }
        });

        return button;
    }

    /**
     * mbassy calls this for each LicenseUpdatedMessage on the bus; only messages naming this
     * card's module refresh the button.
     */
    @Handler
    public void handleLicenseUpdated(final LicenseUpdatedMessage event) {
        if (module == null) {
            return;
        }
        if (LicenseUtil.nameMatchesModule(event.getLicensedModuleName(), module)) {
            updateButtonText();
        }
    }

    /**
     * Returns false only for a pro feature with a license service whose license is invalid; a null
     * service counts as licensed.
     */
    private Boolean hasOrDoesntNeedLicense() {
        if (isProFeature && (licenseManagerService != null)
                && !licenseManagerService.isLicenseValid()) {
            return false;
        }
        return true;
    }

    /**
     * Preferred, minimum and maximum sizes are all the same, so layouts cannot stretch or shrink
     * the card.
     */
    @Override
    public Dimension getPreferredSize() {
        return isWideSize? FIXED_WIDE_SIZE: FIXED_SIZE;
    }

    @Override
    public Dimension getMinimumSize() {
        return isWideSize? FIXED_WIDE_SIZE: FIXED_SIZE;

    }

    @Override
    public Dimension getMaximumSize() {
        return isWideSize? FIXED_WIDE_SIZE: FIXED_SIZE;
    }

    /**
     * More than one child means the description label is still present. Rebuilding with only the
     * label drops it, and revalidate relays out the button.
     */
    private void updateButtonText() {
        if (button.getComponentCount() > 1)
        {
            button.removeAll();
            button.add(label);
            button.revalidate();
        }

        // Selected text and colours reuse the hover look, so a selected card stays highlighted.
        label.setText(selected ? SELECTED_BUTTON_TEXT : buttonText);
        button.setBackground( selected ? BUTTON_HOVERED_BACKGROUND_COLOR : BUTTON_BACKGROUND_COLOR);
        button.setBorder(selected ? HOVERED_SELECT_BUTTON_BORDER : SELECT_BUTTON_BORDER);
        label.setForeground( selected ? BUTTON_HOVERED_FOREGROUND_COLOR : BUTTON_FOREGROUND_COLOR);

        this.repaint();
    }
}
