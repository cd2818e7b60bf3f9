package com.welvitro.ready.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.ui.Navigator;
import com.welvitro.ready.core.ApplicationEnvironment;

/**
 * The model item selected in the navigator, for dialogs that act on the user's current item.
 */
public final class SelectedModelItemProvider {
    private static final SelectedModelItemProvider INSTANCE = new SelectedModelItemProvider();

    private SelectedModelItemProvider() {
    }

    public static SelectedModelItemProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Null while there is no navigator or nothing is selected in it.
     */
    public ModelItem getSelectedModelItem() {
        Navigator navigator = ApplicationEnvironment.getNavigator();
        return navigator == null ? null : navigator.getSelectedItem();
    }
}
