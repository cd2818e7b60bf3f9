package com.welvitro.ready.apis.toolbar;

import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.model.ModelItem;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;
import com.welvitro.ready.ui.dialogs.AddRestMCTestStepFromMethodDialog;

/**
 * Toolbar "Create Test": for the selected REST request, the dialog that adds a REST test step from
 * its method to a test case (it opens only with a licence). The button is disabled for the other
 * kinds of request, which have no such dialog.
 */
public class GenericAddRequestToTestCaseAction extends AbstractToolBarAction<ModelItem> {
    public GenericAddRequestToTestCaseAction() {
        super("Create Test", "Add request to TestCase", ModelItem.class);
    }

    @Override
    public boolean shouldBeEnabledFor(ModelItem item) {
        return item instanceof RestRequest;
    }

    @Override
    public void perform(ModelItem item, Object param) {
        new AddRestMCTestStepFromMethodDialog(((RestRequest) item).getRestMethod()).actionPerformed(null);
    }

    @Override
    protected void updateSelectedModelItem() {
        setEnabled(shouldBeEnabledFor(selectedModelItem));
    }
}
