package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.ModelItem;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;

/**
 * A syntax editor as the target of property expansions: they replace the selection (or go in at
 * the caret).
 */
public class RSyntaxTextAreaPropertyExpansionTarget implements PropertyExpansionTarget {
    private final RSyntaxTextArea textArea;
    private final ModelItem modelItem;

    public RSyntaxTextAreaPropertyExpansionTarget(RSyntaxTextArea textArea, ModelItem modelItem) {
        this.textArea = textArea;
        this.modelItem = modelItem;
    }

    @Override
    public ModelItem getContextModelItem() {
        return modelItem;
    }

    @Override
    public void insertPropertyExpansion(String expansion) {
        textArea.replaceSelection(expansion);
        textArea.requestFocusInWindow();
    }
}
