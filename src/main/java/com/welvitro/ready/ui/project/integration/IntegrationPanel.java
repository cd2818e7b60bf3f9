/*
 * Builds the panel that lists the import integrations as link buttons. Each ImportMethodFactory in
 * the factory registry is kept unless it is one of the five excluded definition-format factories.
 * Every remaining factory creates an import method, which is wrapped in a labelled Integration
 * whose action tracks an analytics event and runs that method's import against the workspace. The
 * integrations are sorted by label, turned into buttons, and split into two columns by height
 * inside a vertical-only scroll pane below two labels.
 */
package com.welvitro.ready.ui.project.integration;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.actions.AsyncApiImportMethodFactory;
import com.eviware.soapui.impl.actions.GraphQLImportMethodFactory;
import com.eviware.soapui.impl.actions.ImportMethodFactory;
import com.eviware.soapui.impl.actions.Labeled;
import com.eviware.soapui.impl.actions.SwaggerImportMethodFactory;
import com.eviware.soapui.impl.actions.WadlImportMethodFactory;
import com.eviware.soapui.impl.actions.WsdlImportMethodFactory;
import com.eviware.soapui.support.CommonJScrollPane;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.project.creating.LaunchIntegrationEvent;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.soapui.ui.components.ButtonFactory;
import com.welvitro.soapui.ui.components.LabelFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import net.miginfocom.swing.MigLayout;

public class IntegrationPanel extends JPanel {

    private static final String INTEGRATIONS_DESCRIPTION_LABEL_TITLE = "Use integrations to add APIs from external sources";
    private static final String INTEGRATIONS_IMPORT_FROM_LABEL_TITLE = "Import from:";
    private static final int INTEGRATIONS_LIST_HEIGHT = 260;
    private static final int BUTTONS_TOP_MARGIN = 12;
    private static final int EMPTY_BORDER_MARGIN = 20;

    private final WorkspaceImpl workspace;

    public IntegrationPanel(WorkspaceImpl workspace) {
        this.workspace = workspace;
        buildContent();
    }

    private void buildContent() {
        setLayout(new MigLayout("flowy, fillx", "0[fill]0", "0[16]20[16]16[]0"));
        setBorder(BorderFactory.createEmptyBorder(EMPTY_BORDER_MARGIN, EMPTY_BORDER_MARGIN, EMPTY_BORDER_MARGIN, EMPTY_BORDER_MARGIN));

        // The five excluded factories cover the definition formats imported elsewhere. Only the
        // remaining factories are listed as integrations.
        List<Integration> integrations = ApplicationEnvironment.getSoapUICore().getFactoryRegistry()
                .getFactories(ImportMethodFactory.class).stream()
                .filter(factory -> !(factory instanceof SwaggerImportMethodFactory))
                .filter(factory -> !(factory instanceof WadlImportMethodFactory))
                .filter(factory -> !(factory instanceof WsdlImportMethodFactory))
                .filter(factory -> !(factory instanceof GraphQLImportMethodFactory))
                .filter(factory -> !(factory instanceof AsyncApiImportMethodFactory))
                .map(ImportMethodFactory::createNewImportMethod)
                .map(importMethod -> new Integration() {
                    @Override
                    public Action getAction() {
                        Action action = new AbstractAction(){

                            @Override
                            public void actionPerformed(ActionEvent e) {
                                Analytics.getAnalyticsManager().trackEvent(new LaunchIntegrationEvent(getLabel()));
                                // The import runs against this panel's workspace. The action does
                                // not close the dialog; IntegrationDialog closes when it sees the
                                // resulting project.
                                importMethod.getImportAction().perform(workspace, null);
                            }
                        };
                        action.putValue(Action.NAME, getLabel());
                        return action;
                    }

                    @Override
                    public String getLabel() {
                        // A null label stays null. That keeps it out of sorting, and the button
                        // gets no text.
                        String label = importMethod.getLabel();
                        if (label == null) {
                            return null;
                        }
                        // The prefix check ignores case and the rest is trimmed. For example,
                        // "Import from Foo" loses its first 11 characters and becomes "Foo".
                        if (label.toLowerCase().startsWith("import from")) {
                            label = label.substring("import from".length()).trim();
                        }

                        return label;
                    }
                })
                .collect(Collectors.toList());

        // Labels are compared case-sensitively. Any pair with a null label compares as equal, so
        // such entries are not moved relative to the other item in that comparison.
        integrations.sort(new Comparator<Integration>() {
            @Override
            public int compare(Integration i1, Integration i2) {
                String label1 = i1.getLabel();
                String label2 = i2.getLabel();
                if (label1 != null && label2 != null) {
                    return label1.compareTo(label2);
                }
                return 0;
            }
        });

        List<JButton> buttons = new ArrayList<>();
        for(Integration integration: integrations) {
            // The link button gets the integration's action, and its text is set again from the
            // stripped label.
            JButton button = ButtonFactory.createLinkButton(integration.getAction());
            button.setText(integration.getLabel());
            buttons.add(button);
        }

        JLabel descriptionLabel = LabelFactory.createDefaultLabel(INTEGRATIONS_DESCRIPTION_LABEL_TITLE);
        JLabel importFromLabel = LabelFactory.createHintLabel(INTEGRATIONS_IMPORT_FROM_LABEL_TITLE);

        JPanel listPanel = new JPanel(new MigLayout("wrap", "0[]100[]0", "0[]0"));

        JPanel firstColumn = new JPanel(new MigLayout("wrap", "0[]0", "0[]" + BUTTONS_TOP_MARGIN));
        firstColumn.setBorder(null);

        JPanel secondColumn = new JPanel(new MigLayout("wrap", "0[]0", "0[]" + BUTTONS_TOP_MARGIN));
        secondColumn.setBorder(null);

        JScrollPane scrollPane = new CommonJScrollPane(listPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);

        // Each row is the first button's preferred height plus the gap, and every button is
        // assumed to be that tall. With no buttons, all heights are zero and both columns stay
        // empty.
        double buttonHeight = buttons.size() > 0 ? buttons.get(0).getPreferredSize().getHeight() + BUTTONS_TOP_MARGIN: 0d;
        double allButtonHeight = buttonHeight * buttons.size();
        double midHeight = allButtonHeight / 2;

        // The first column holds buttons until the running height reaches the threshold. If half
        // the list is no taller than 260, the threshold is 260. Otherwise it is half the list plus
        // one row. For 32-pixel rows, 10 buttons give 320 with a half of 160, so the threshold is
        // 260 and buttons 1 to 8 go left and 9 to 10 go right. Twenty buttons give a half of 320
        // and a threshold of 352, so 10 buttons go in each column.
        double treshold = midHeight > INTEGRATIONS_LIST_HEIGHT ? midHeight + buttonHeight : INTEGRATIONS_LIST_HEIGHT;
        double acumulatedHeight = 0d;

        for(JButton button: buttons) {
            // The height is added before the comparison, so a button goes to the second column
            // when its own bottom edge reaches the threshold.
            acumulatedHeight = acumulatedHeight + buttonHeight;

            if(acumulatedHeight >= treshold) {
                secondColumn.add(button);
            } else {
                firstColumn.add(button);
            }
        }

        listPanel.add(firstColumn);
        listPanel.add(secondColumn);

        add(descriptionLabel);
        add(importFromLabel);
        add(scrollPane);
    }

    /**
     * Pairs the label from Labeled with an action, so the button builder and comparator can treat
     * each wrapped import method the same way.
     */
    private interface Integration extends Labeled {

        Action getAction();
    }

}
