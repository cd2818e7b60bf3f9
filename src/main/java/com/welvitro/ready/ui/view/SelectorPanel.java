package com.welvitro.ready.ui.view;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.BuilderBasedPanel;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A list of options on the left and, on the right, the panel of the chosen option (one card per
 * option, named by the option's text). Clicking an option shows its panel, or, when the option's
 * licence is missing, runs the trial callback; double-clicking it confirms it (onOk).
 */
public abstract class SelectorPanel<T> extends BuilderBasedPanel {
    private static final Color SELECTED_COLOR = new Color(217, 238, 241);

    protected final Styles styles = new Styles();

    private final Map<String, JPanel> entries = new LinkedHashMap<>();
    private JPanel entriesPanel;
    private JPanel cardsPanel;
    private T currentOption;

    @Override
    protected void build() {
        JPanel northPanel = panelBuilder.withLayout(GlobalStyles.growFillLayout()).addTo(this, "dock north");
        createNorthPanel(northPanel);
        JPanel southPanel = panelBuilder.withLayout(GlobalStyles.growFillLayout()).addTo(this, "dock south");
        createSouthPanel(southPanel);

        entriesPanel = panelBuilder.withLayout(new MigLayout("wrap, insets 0, gap 0", "[grow, fill]", ""))
                .withBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, GlobalStyles.defaultBorderColor()))
                .addTo(this, "dock west");
        cardsPanel = panelBuilder.withLayout(new CardLayout()).addTo(this, "grow");
        createCenterPanels(cardsPanel);
        refreshItems();
    }

    /**
     * Rebuilds the option list from allItems, with fresh texts, icons and labels.
     */
    public void refreshItems() {
        entriesPanel.removeAll();
        entries.clear();
        for (T item : allItems()) {
            JPanel entry = buildEntry(item);
            entries.put(textFor(item), entry);
            entriesPanel.add(entry);
        }
        markCurrentOption();
        entriesPanel.revalidate();
        entriesPanel.repaint();
    }

    private JPanel buildEntry(T item) {
        String name = textFor(item);
        JPanel entry = new JPanel(new BorderLayout(8, 0));
        entry.setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
        entry.add(new JLabel(leadingIconFor(item)), BorderLayout.WEST);
        JLabel label = new JLabel(name, iconFor(item), JLabel.LEFT);
        label.setHorizontalTextPosition(JLabel.LEFT);
        entry.add(label, BorderLayout.CENTER);
        String southLabel = southLabelFor(item);
        if (southLabel != null) {
            JLabel south = new JLabel(southLabel);
            south.setFont(GlobalStyles.subtextFont());
            entry.add(south, BorderLayout.SOUTH);
        }
        entry.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                T clicked = itemFor(name);
                if (clicked == null) {
                    return;
                }
                if (!licenceOk(clicked)) {
                    Runnable trial = activateTrialCallback();
                    if (trial != null) {
                        trial.run();
                    }
                } else if (e.getClickCount() > 1) {
                    onOk(clicked);
                } else {
                    setCurrentOption(clicked);
                }
            }
        });
        return entry;
    }

    /**
     * Shows the panel of the option and marks it in the list.
     */
    public void setCurrentOption(T option) {
        currentOption = option;
        ((CardLayout) cardsPanel.getLayout()).show(cardsPanel, textFor(option));
        markCurrentOption();
    }

    public T getCurrentOption() {
        return currentOption;
    }

    private void markCurrentOption() {
        String current = currentOption == null ? null : textFor(currentOption);
        entries.forEach((name, entry) -> {
            entry.setOpaque(name.equals(current));
            entry.setBackground(SELECTED_COLOR);
            entry.repaint();
        });
    }

    protected abstract void createNorthPanel(JPanel panel);

    protected abstract void createSouthPanel(JPanel panel);

    /**
     * Adds one panel per option to the card pane, each under the option's text.
     */
    protected abstract void createCenterPanels(JPanel pane);

    protected abstract T itemFor(String name);

    protected abstract String textFor(T item);

    protected abstract Icon iconFor(T item);

    protected abstract Icon leadingIconFor(T item);

    /**
     * A line under the option, or null for none.
     */
    protected abstract String southLabelFor(T item);

    protected abstract boolean licenceOk(T item);

    protected abstract List<T> allItems();

    /**
     * Run when an option without a licence is clicked; null for nothing.
     */
    protected abstract Runnable activateTrialCallback();

    protected abstract void onOk(Object item);

    /**
     * The panel styles of a selector.
     */
    public static class Styles {
        public JPanelStyle getHelpLinkPanelStyle() {
            return new HelpLinkPanelStyle();
        }
    }

    private static class HelpLinkPanelStyle extends JPanelStyle {
        HelpLinkPanelStyle() {
            layout = new FlowLayout(FlowLayout.LEFT, 8, 0);
            border = createTopLineBorder(8, 0, 8, 8);
        }
    }
}
