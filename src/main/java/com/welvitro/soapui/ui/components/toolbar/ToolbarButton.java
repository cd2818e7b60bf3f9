package com.welvitro.soapui.ui.components.toolbar;

import com.welvitro.soapui.ui.components.Button;
import com.welvitro.soapui.ui.components.ButtonBuilder;

/**
 * A button of a module toolbar. Unless it is always labeled, it shows only its icon when it has
 * one, the action's name becoming its tooltip.
 */
public class ToolbarButton extends Button {
    private boolean alwaysLabeled;

    public ToolbarButton(ButtonBuilder builder) {
        super(builder);
    }

    public void setAlwaysLabeled(boolean alwaysLabeled) {
        this.alwaysLabeled = alwaysLabeled;
        updateLabel();
    }

    @Override
    public void setIcon(javax.swing.Icon icon) {
        super.setIcon(icon);
        updateLabel();
    }

    private void updateLabel() {
        setHideActionText(!alwaysLabeled && getIcon() != null);
        if (getAction() != null && getToolTipText() == null) {
            Object name = getAction().getValue(javax.swing.Action.NAME);
            setToolTipText(name == null ? null : String.valueOf(name));
        }
    }
}
