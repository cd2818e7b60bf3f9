/*
 * Puts the authorization profile combo box built for a test step into a single-cell panel and
 * repaints it whenever the step fires an "authProfile" property change. release must be called
 * when the panel is discarded: it releases the combo model if it is Releasable and unregisters the
 * listener from the step.
 */
package com.eviware.soapui.impl.multiconfiguration.panels.top;

import com.eviware.soapui.impl.multiconfiguration.ProMultiConfigurationTestStep;
import com.eviware.soapui.model.Releasable;
import com.welvitro.soapui.ui.components.combobox.ComboBox;
import com.welvitro.soapui.ui.components.combobox.ComboBoxFactory;

import java.awt.GridLayout;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxModel;
import javax.swing.JPanel;

public class AuthorizationPanel extends JPanel {
   private final ComboBoxModel<?> model;
   private final ComboBox<?> comboBox;
   /**
    * Kept in a field so that release can remove the same listener instance that the constructor
    * registered.
    */
   private final PropertyChangeListener listener = evt -> updateCombobox();
   private final ProMultiConfigurationTestStep step;

   public AuthorizationPanel(ProMultiConfigurationTestStep step) {
      super(new GridLayout());
      this.step = step;
      comboBox = ComboBoxFactory.createAuthComboBox(step);

      model = comboBox.getModel();

      this.add(comboBox);

      step.addPropertyChangeListener("authProfile", listener);
   }

   public void updateCombobox() {
      comboBox.repaint();
   }

   public void release() {
      if (model instanceof Releasable) {
         ((Releasable) model ).release();
      }

      step.removePropertyChangeListener(listener);
   }
}
