package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

import javax.swing.text.JTextComponent;

/**
 * Property expansion helpers of editors.
 */
public final class PropertyExpansionUI {

    private PropertyExpansionUI() {
    }

    /**
     * Gives the editor's popup menu the "Get Data" menu that inserts an expansion of a property
     * reachable from the model item.
     */
    public static void addGetDataMenuItem(JTextComponent textComponent, ModelItem modelItem) {
        PropertyExpansionPopupListener.enable(textComponent, modelItem);
    }
}
