package com.eviware.soapui.support.propertyexpansion;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.settings.Settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The "Get Data" dialog: lists the properties that can be expanded for the context item (those of
 * its project) and inserts the chosen one into the target as ${#Project#name}. The last choice is
 * remembered in the settings and chosen again next time.
 */
public class GetDataWizard extends JDialog {
    static final String LAST_EXPANSION_SETTING = GetDataWizard.class.getSimpleName() + "@lastExpansion";

    private final DefaultListModel<String> expansions = new DefaultListModel<>();
    private final JList<String> expansionList = new JList<>(expansions);
    private final PropertyExpansionTarget target;
    private final Settings settings;

    public GetDataWizard(ModelItem contextModelItem, PropertyExpansionTarget target, Settings settings) {
        setTitle("Get Data");
        setModal(true);
        this.target = target;
        this.settings = settings;
        ModelItem project = contextModelItem;
        while (project != null && project.getParent() != null) {
            project = project.getParent();
        }
        if (project instanceof TestPropertyHolder) {
            for (String name : ((TestPropertyHolder) project).getPropertyNames()) {
                expansions.addElement("${#Project#" + name + "}");
            }
        }
        expansionList.setName("expansions");
        expansionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        expansionList.setSelectedValue(settings.getString(LAST_EXPANSION_SETTING, null), true);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> insertSelected());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().add(new JScrollPane(expansionList), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(360, 300);
        setLocationRelativeTo(null);
    }

    /**
     * Inserts the chosen expansion and closes; with nothing chosen it stays open.
     */
    void insertSelected() {
        String expansion = expansionList.getSelectedValue();
        if (expansion == null) {
            return;
        }
        settings.setString(LAST_EXPANSION_SETTING, expansion);
        target.insertPropertyExpansion(expansion);
        dispose();
    }
}
