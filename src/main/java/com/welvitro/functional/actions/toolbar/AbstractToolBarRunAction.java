package com.welvitro.functional.actions.toolbar;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.Submit;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Toolbar Run button: a press runs the item, or cancels its run while one is going. Requests are
 * the runnable items (sent in the background); subclasses say which items they run and may track
 * each started run.
 */
public abstract class AbstractToolBarRunAction<T extends ModelItem> extends AbstractToolBarAction<T> {
    private final Map<ModelItem, AbstractHttpRequest.HttpSubmit> runs = new ConcurrentHashMap<>();

    protected AbstractToolBarRunAction(String name, String description, Class<T> targetType) {
        super(name, description, targetType);
    }

    protected abstract boolean isRunnable(ModelItem item);

    /**
     * Called for each run started from the button.
     */
    protected void trackRunActionAnalytics(ModelItem item) {
    }

    protected void performAction(ModelItem item, Object param) {
        if (!isRunnable(item)) {
            return;
        }
        AbstractHttpRequest.HttpSubmit running = runs.remove(item);
        if (running != null && running.getStatus() == Submit.Status.RUNNING) {
            running.cancel();
            return;
        }
        trackRunActionAnalytics(item);
        runs.put(item, ((AbstractHttpRequest<?>) item).submitInBackground(null));
    }
}
