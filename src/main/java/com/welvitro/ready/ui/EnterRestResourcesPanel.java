/*
 * A wizard step built around a text area. getResourcePaths splits the text into lines, trims each
 * line, drops blank ones and adds a leading slash where one is missing. Every edit recomputes
 * those paths and enables proceeding only when at least one exists. proceed runs the same
 * computation and stores the list under GenerateVirtPanel.REST_RESOURCE_PATHS in the wizard
 * context.
 */
package com.welvitro.ready.ui;

import com.welvitro.servicev.ui.GenerateVirtPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Wizard step for building an API from scratch: the paths of its REST resources, one a line. On
 * proceed the paths (each with a leading "/") go into the context for the step that generates the
 * API; the step is ready once at least one path is entered.
 */
public class EnterRestResourcesPanel extends WizardStepPanel {
    private static final String STEP_NAME = "Enter REST resources";

    private JTextArea resourcesArea;

    public EnterRestResourcesPanel() {
        super(null, null);
        setLayout(new BorderLayout());
        doBuild();
        // Starts out not ready because the area starts empty; the document listener updates the
        // flag from then on.
        setReadyToProceed(false);
    }

    @Override
    public String getStepName() {
        return STEP_NAME;
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel("Enter the paths of the REST resources, one per line (for example /users/{id}):"), BorderLayout.NORTH);
        resourcesArea = new JTextArea(10, 40);
        // All three callbacks run the same check, so inserts, removals and attribute changes all
        // re-evaluate readiness.
        resourcesArea.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                setReadyToProceed(!getResourcePaths().isEmpty());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                setReadyToProceed(!getResourcePaths().isEmpty());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                setReadyToProceed(!getResourcePaths().isEmpty());
            }
        });
        panel.add(new JScrollPane(resourcesArea), BorderLayout.CENTER);
        return panel;
    }

    List<String> getResourcePaths() {
        List<String> paths = new ArrayList<>();
        // \R matches any line break (\n, \r\n or \r). For example, "users\r\n\r\n /orders/{id} "
        // gives ["/users", "/orders/{id}"].
        for (String line : resourcesArea.getText().split("\\R")) {
            String path = line.trim();
            if (!path.isEmpty()) {
                paths.add(path.startsWith("/") ? path : "/" + path);
            }
        }
        return paths;
    }

    @Override
    public boolean proceed() {
        List<String> paths = getResourcePaths();
        // With no paths, proceed returns false and nothing is written to the context.
        if (paths.isEmpty()) {
            return false;
        }
        getContext().put(GenerateVirtPanel.REST_RESOURCE_PATHS, paths);
        return true;
    }
}
