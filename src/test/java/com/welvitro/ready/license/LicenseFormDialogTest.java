package com.welvitro.ready.license;

import com.eviware.soapui.support.action.swing.DefaultActionList;
import com.eviware.x.form.XFormDialog;
import com.eviware.x.form.XFormField;
import com.eviware.x.form.support.ADialogBuilder;
import com.eviware.x.form.support.XFormRadioGroup;
import com.welvitro.ready.license.ui.LicenseForm;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

/**
 * The licence form as the Update License action reads it (built, not shown, so no display is needed).
 */
class LicenseFormDialogTest {

    @Test
    void licenseChoiceReadsBackAsOptionAndIndexAndFiresOnlyOnChange() {
        XFormDialog dialog = ADialogBuilder.buildDialog(LicenseForm.class, new DefaultActionList());
        XFormField license = dialog.getFormField(LicenseForm.CHOOSE_LICENSE_TYPE);
        List<String> changes = new ArrayList<>();
        license.setValue(LicenseForm.LICENSE_FILE_RADIO_BUTTON);
        license.addFormFieldListener((field, newValue, oldValue) -> changes.add(oldValue + "->" + newValue));

        license.setValue(LicenseForm.ACQUIRE_FLOATING_RADIO_BUTTON);
        license.setValue(LicenseForm.ACQUIRE_FLOATING_RADIO_BUTTON);

        assertEquals(1, dialog.getValueIndex("License"));
        assertEquals(LicenseForm.ACQUIRE_FLOATING_RADIO_BUTTON, dialog.getValue("License"));
        assertEquals(List.of(LicenseForm.LICENSE_FILE_RADIO_BUTTON + "->" + LicenseForm.ACQUIRE_FLOATING_RADIO_BUTTON), changes);
        assertEquals(-1, dialog.getValueIndex(LicenseForm.SOAP_UI_NG));
    }

    @Test
    void checkboxReadsAsBooleanTextAndHiddenFieldTakesItsLabelAlong() {
        XFormDialog dialog = ADialogBuilder.buildDialog(LicenseForm.class, new DefaultActionList());
        XFormField soapUiNg = dialog.getFormField(LicenseForm.SOAP_UI_NG_CHECKBOX);
        assertEquals("false", soapUiNg.getValue());
        soapUiNg.setValue("true");
        assertEquals("true", dialog.getValue("###SoapUI NG"));

        JComponent radioPanel = ((XFormRadioGroup) dialog.getFormField("License")).getComponent();
        JLabel label = assertInstanceOf(JLabel.class, radioPanel.getClientProperty("labeledBy"));
        dialog.getFormField("License").setVisible(false);
        assertFalse(label.isVisible());
    }
}
