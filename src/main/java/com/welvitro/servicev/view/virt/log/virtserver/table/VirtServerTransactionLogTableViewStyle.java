/*
 * Static helpers set the layouts and backgrounds of the panels that the transaction log view
 * builds. The main panel gets one filling column, the message panels get centered content, and the
 * card panel gets the view's CardLayout with a fixed light gray background.
 */
package com.welvitro.servicev.view.virt.log.virtserver.table;

import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class VirtServerTransactionLogTableViewStyle {

    public static void styleMainPanel(JPanel logViewPanel){
        logViewPanel.setLayout(new MigLayout("wrap 1","0[fill,grow]0", "0[fill,grow]0"));
        logViewPanel.setBackground(GlobalStyles.getDefaultPanelBackgroundColor());
    }

    public static void styleErrorPanel(JPanel logNotAvaliableViewPanel) {
        logNotAvaliableViewPanel.setLayout(new MigLayout("","0[grow,c]0", "0[grow,c]0"));
        logNotAvaliableViewPanel.setBackground(GlobalStyles.getDefaultPanelBackgroundColor());
    }

    public static void styleCardPanel(JPanel contentPanel, CardLayout displayer) {
        contentPanel.setLayout(displayer);
        contentPanel.setBackground(new Color(243, 243, 243));
        contentPanel.setOpaque(true);
    }
}
