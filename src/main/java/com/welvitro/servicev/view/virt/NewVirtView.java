package com.welvitro.servicev.view.virt;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.plugins.PluginManager;
import com.eviware.soapui.ready.virt.mock.CustomMockService;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.action.BuyOrTrialAction;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;
import com.welvitro.servicev.provider.LocalVirtResourcesProvider;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown in place of the virt list while a project has no virtual service: the ways to make one
 * (the quick-create wizard for SOAP and REST, one button per kind of virt the plugins add) and the
 * ServiceV licence offer.
 */
public class NewVirtView extends JPanel {

    static final String HEADER = "This project has no virtual services yet. Create one:";

    private final WsdlProjectPro project;
    private Runnable onVirtsChanged;

    public NewVirtView(WsdlProjectPro project, PluginManager pluginManager, Set<LocalVirtResourcesProvider> resourcesProviders,
            BuyOrTrialAction buyOrTrialAction) {
        super(new BorderLayout());
        this.project = project;
        JPanel options = new JPanel(new GridLayout(0, 1, 0, 6));
        options.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        options.add(new JLabel(HEADER));
        JButton quickCreate = new JButton("Virtual API (SOAP or REST)...");
        quickCreate.addActionListener(e -> {
            new QuickCreateVirtAction().actionPerformed(e);
            virtsChanged();
        });
        options.add(quickCreate);
        for (String type : pluginManager.getVirtTypes()) {
            JButton create = new JButton(type + " virtual service...");
            create.setName(type);
            create.addActionListener(e -> promptAndCreate(type));
            options.add(create);
        }
        JButton offer = new JButton(buyOrTrialAction.isTrialAvailable() ? "Start trial or buy" : "Buy license");
        offer.addActionListener(e -> buyOrTrialAction.perform(project, null));
        options.add(offer);
        add(options, BorderLayout.NORTH);
    }

    /**
     * Run after a virt was made here (the project's virt list is shown again).
     */
    public void setOnVirtsChanged(Runnable onVirtsChanged) {
        this.onVirtsChanged = onVirtsChanged;
    }

    private void virtsChanged() {
        if (onVirtsChanged != null) {
            onVirtsChanged.run();
        }
    }

    private void promptAndCreate(String type) {
        String name = UISupport.prompt("Name of the new " + type + " virtual service", "New " + type + " virtual service", type + " virt");
        if (name != null && !name.trim().isEmpty()) {
            createCustomVirt(type, name.trim());
        }
    }

    /**
     * Adds a virt of a plugin's kind to the project; null (and the user told) when the kind has no
     * provider any more.
     */
    public CustomMockService<?, ?> createCustomVirt(String type, String name) {
        CustomMockService<?, ?> virt = project.addNewCustomMockService(name, type);
        if (virt == null) {
            UISupport.showErrorMessage("No provider for virtual services of type " + type);
            return null;
        }
        virtsChanged();
        return virt;
    }
}
