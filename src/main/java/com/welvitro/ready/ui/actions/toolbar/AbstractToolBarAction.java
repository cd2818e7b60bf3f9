package com.welvitro.ready.ui.actions.toolbar;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.event.ModelItemSelectionMessage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import net.engio.mbassy.listener.Handler;

/**
 * Toolbar button acting on the model item selected in the navigator. The item selected last is
 * kept in selectedModelItem (null when it is not of the action's target type); a click performs
 * the action on getTargetModelItem(), and nothing happens when that is null. Register the action
 * on the event bus to follow the selection.
 */
public abstract class AbstractToolBarAction<T extends ModelItem> extends AbstractAction {
    private final Class<T> targetType;
    protected T selectedModelItem;

    protected AbstractToolBarAction(String name, String description, Class<T> targetType) {
        super(name);
        this.targetType = targetType;
        setDescription(description);
    }

    public abstract void perform(T target, Object param);

    public boolean shouldBeEnabledFor(T target) {
        return target != null;
    }

    public T getTargetModelItem() {
        return shouldBeEnabledFor(selectedModelItem) ? selectedModelItem : null;
    }

    /**
     * Called after every selection change, so subclasses can follow it with their name or
     * description.
     */
    protected void updateSelectedModelItem() {
    }

    @Handler
    public void onModelItemSelected(ModelItemSelectionMessage message) {
        ModelItem item = message.getItemSelected();
        selectedModelItem = targetType.isInstance(item) ? targetType.cast(item) : null;
        updateSelectedModelItem();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        T target = getTargetModelItem();
        if (target != null) {
            perform(target, null);
        }
    }

    public String getName() {
        return (String) getValue(Action.NAME);
    }

    public void setName(String name) {
        putValue(Action.NAME, name);
    }

    public void setDescription(String description) {
        putValue(Action.SHORT_DESCRIPTION, description);
    }

    public void setIconPath(String iconPath) {
        putValue(Action.SMALL_ICON, UISupport.createImageIcon(iconPath));
    }
}
