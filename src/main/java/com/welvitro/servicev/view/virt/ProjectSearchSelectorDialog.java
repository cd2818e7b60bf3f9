/*
 * Shows a modal picker that lists project names, narrows them with a case-insensitive search box
 * and returns the chosen name after Ok. The nested list model keeps the full list and a filtered
 * view, and the search listener refilters it, selects the first match and updates the Ok button.
 * The Ok button is only enabled while a row is selected. Because the list selection can change
 * before the button exists, each path that updates the button checks for null. Cancelling leaves
 * the name that was passed to the constructor as the result.
 */
package com.welvitro.servicev.view.virt;

import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.SBPanel;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.eviware.soapui.ui.common.dialog.ReadyApiBaseDialog;
import com.welvitro.ready.ui.components.designkit.buttons.SBButtonBuilder;
import com.welvitro.ready.ui.components.designkit.labels.SBLabelFactory;
import com.welvitro.ready.util.search.SearchField;
import com.welvitro.ready.util.search.SearchStateListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ProjectSearchSelectorDialog extends ReadyApiBaseDialog {
    /**
     * Serves items from its own lists rather than from DefaultListModel's internal storage, which
     * stays empty, so only getSize and getElementAt reflect the contents.
     */
    public static class ProjectListModel extends DefaultListModel<String> {
        private List<String> projects;
        private List<String> filteredProjects;
        private String filterText = "";

        public ProjectListModel(List<String> projects) {
            this.projects = projects;
            // Until a filter is applied, both fields refer to the same list object.
            this.filteredProjects = projects;
        }

        @Override
        public int getSize() {
            return filteredProjects.size();
        }

        public String getElementAt(int index) {
            return filteredProjects.get(index);
        }

        public void setFilterText(String filterText) {
            this.filterText = filterText;
            filterProjects();
        }

        public void filterProjects() {
            // A blank filter restores the full list, and otherwise only names containing the text
            // in any case are kept, so "api" matches "MyAPI".
            if (StringUtils.isBlank(filterText)) {
                filteredProjects = projects;
            } else {
                filteredProjects = projects.stream()
                        .filter(project -> StringUtils.containsIgnoreCase(project, filterText))
                        .toList();
            }
            // Notifies the JList in both cases, because the row count may have changed even when
            // the filter is cleared.
            refresh();
        }

        private void refresh() {
            fireContentsChanged(this, 0, getSize());
        }
    }

    private static final Dimension SEARCH_SIZE = new Dimension(250, 24);
    private ProjectListModel projectListModel;
    private JList<String> projectJList;
    private JButton okButton;

    private String selectedProject;

    public ProjectSearchSelectorDialog(List<String> projects, String selectedProject) {
        super("Select project", new Dimension(500, 300));
        this.selectedProject = selectedProject;
        projectListModel = new ProjectListModel(projects);
        projectJList = new JList<>(projectListModel);
        projectJList.setCellRenderer(new DefaultListCellRenderer());
        projectJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The listener can fire from the setSelectedValue call below, before the Ok button has
        // been built, which is why refreshOkButton checks for null.
        projectJList.addListSelectionListener(e -> refreshOkButton());
        // Preselects and scrolls to the given name, and if that name is not in the list, nothing
        // is selected and Ok starts disabled.
        projectJList.setSelectedValue(selectedProject, true);
    }

    private void refreshOkButton() {
        int selectedIndex = projectJList.getSelectedIndex();
        if (okButton != null) {
            okButton.setEnabled(selectedIndex >= 0);
        }
    }

    @Override
    public JComponent buildContent() {
        JPanel panel = new SBPanel(new MigLayout("wrap", "0[grow,fill]0", "0[]0[grow,fill]0"));
        panel.add(buildItemsToolbar());
        panel.add(buildMainPanel());
        // Fills the bottomPanel and buttonsPanel inherited from the base dialog rather than adding
        // to the returned panel.
        buildBottomPanel();
        return panel;
    }

    private JXToolBar buildItemsToolbar() {
        JXToolBar toolBar = UISupport.createSmallToolbar();
        toolBar.add(SBLabelFactory.createDefaultLabel("Select Project:").build());
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(buildSearchField());
        toolBar.setBorder(new EmptyBorder(10, 10, 0, 10));
        return toolBar;
    }

    private SearchField buildSearchField() {
        SearchField searchField = new SearchField(new SearchStateListener[]{new SearchStateListener() {
            @Override
            public void setFilterText(String filterText) {
                projectListModel.setFilterText(filterText);
                // After each filter change the first match is selected, so Ok stays usable, and
                // with no matches the selection is cleared, which disables Ok.
                if (!projectListModel.filteredProjects.isEmpty()) {
                    projectJList.setSelectedIndex(0);
                } else {
                    projectJList.clearSelection();
                }
                refreshOkButton();
            }

            @Override
            public void clearFilterText() {
                // Clearing the filter restores all rows but keeps the current selection.
                projectListModel.setFilterText("");
                refreshOkButton();
            }
        }});
        searchField.setMinimumSize(SEARCH_SIZE);
        searchField.setPreferredSize(SEARCH_SIZE);
        searchField.setMaximumSize(SEARCH_SIZE);
        return searchField;
    }

    private JComponent buildMainPanel() {
        JPanel mainPanel = new SBPanel(new BorderLayout());
        mainPanel.add(new CommonJScrollPane(projectJList), BorderLayout.CENTER);
        mainPanel.setBorder(new EmptyBorder(5, 10, 0, 10));
        return mainPanel;
    }

    private void buildBottomPanel() {
        setBottomPanelVisible(true);
        bottomPanel.setLayout(new MigLayout("wrap", "0[grow,fill]0", "0[]0[grow,fill]0"));
        buttonsPanel = new SBPanel(new FlowLayout(FlowLayout.RIGHT, 8, 8));
        buttonsPanel.add(buildOkButton());
        buttonsPanel.add(buildCancelButton());
        // Docks the buttons to the right edge of the bottom panel.
        bottomPanel.add(buttonsPanel, "east");
    }

    private JButton buildOkButton() {
        okButton = SBButtonBuilder.createPrimaryButton().setAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The field is overwritten only on approval, so after Cancel it still holds the
                // constructor's argument.
                selectedProject = projectJList.getSelectedValue();
                dialogApproved();
            }
        }).setText("Ok").build();
        // Sets the button's initial enabled state from any selection already made in the
        // constructor.
        refreshOkButton();
        return okButton;
    }

    private JButton buildCancelButton() {
        return SBButtonBuilder.createSecondaryButton().setAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialogCancelled();
            }
        }).setText("Cancel").build();
    }

    public String getSelectedProject() {
        return selectedProject;
    }
}
