/*
 * Shows Prefs entries as a vertical list of clickable labels, grouped under captioned sub-panels,
 * and keeps a single current selection. Registering a pref creates its label, and its group panel
 * on first use, and records both in maps keyed by pref and by group name; removal reverses this
 * and drops a group once only its caption is left. A click goes through selectItem, which repaints
 * every label and notifies the single listener with a null event, so the listener must read
 * getSelected. validateSelection falls back to the first registered pref whenever nothing is
 * selected.
 */
package com.eviware.soapui.actions;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings( "unused" )
public class GroupedPrefsList extends JPanel {
    /**
     * Registration order matters here: validateSelection picks index 0, and setSelectedValue takes
     * the first title match.
     */
    private final List<Prefs> prefs = new ArrayList<>();
    private final Map<String, JPanel> groups = new HashMap<>();
    private final Map<Prefs, JLabel> prefControls = new HashMap<>();
    /**
     * Only one listener is held; each call to addListSelectionListener replaces the previous one.
     */
    private ListSelectionListener listSelectionListener;
    private Prefs selectedPref = null;

    public GroupedPrefsList(List<Prefs> preferences) {
        super(new MigLayout("wrap", "0[grow,fill]0", "0[]8"));
        this.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
        this.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        this.setBorder(BorderFactory.createEmptyBorder());
        preferences.forEach(this::registerPref);
        // No listener can be set yet at this point, so selecting the first pref here sends no
        // notification.
        validateSelection();
    }

    public void registerPref(Prefs pref) {
        registerPref(pref, null);
    }

    public void registerPref(Prefs pref, String customCaption) {
        // A pref already in the list (by equals) gets no second label; only its caption is
        // updated.
        if (prefs.indexOf(pref) > -1) {
            setControlCaption(prefControls.get(pref), customCaption);

            return;
        }

        prefs.add(pref);
        createPrefControl(pref);
        // A null caption keeps the title from getTitle.
        setControlCaption(prefControls.get(pref), customCaption);
    }

    private void setControlCaption(JLabel control, String customCaption) {
        if (control == null || customCaption == null) {
            return;
        }

        control.setText(customCaption);
    }

    private void createPrefControl(Prefs pref) {
        String groupName = getGroupName(pref);
        JPanel group = groups.get(groupName);

        // The caption label is always the group's first child, which removePrefControl relies on
        // when it counts the remaining components.
        if (group == null) {
            group = new JPanel(new MigLayout("wrap", "0[grow,fill]0", "0[]0"));
            group.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
            group.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, GlobalStyles.Common.LIGHT_BORDER_COLOR));
            add(group);
            groups.put(groupName, group);
            JLabel label = new JLabel(groupName);
            label.setForeground(GlobalStyles.Fonts.LIGHT_COLOR);
            label.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));
            group.add(label);

        }

        JLabel prefControl = new JLabel(pref.getTitle());
        prefControl.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        Border outerBorder = BorderFactory.createMatteBorder(1, 1, 0, 1, GlobalStyles.Common.LIGHT_BORDER_COLOR);
        Border innerBorder = BorderFactory.createEmptyBorder(4, 4, 4, 4);
        prefControl.setBorder(new CompoundBorder(outerBorder, innerBorder));
        prefControl.setBackground(GlobalStyles.defaultSelectedColor());
        prefControl.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                selectItem(pref);
            }
        });
        prefControls.put(pref, prefControl);
        group.add(prefControl);
    }

    private String getGroupName(Prefs pref) {
        String groupName;
        try {
            // Prefs that are not GroupedPreferences fall into "Integrations"; if getGroup throws
            // UndeclaredThrowableException, the pref goes to "Other".
            groupName = pref instanceof GroupedPreferences ?
                    ((GroupedPreferences) pref).getGroup() :
                    "Integrations";
        } catch (UndeclaredThrowableException e) {
            groupName = "Other";
        }
        return groupName;
    }

    public void unRegisterPref(Prefs pref) {
        removePrefControl(pref);
        prefs.remove(pref);
        // Only removing the selected pref moves the selection: it falls to the first remaining
        // pref, whose selectItem call notifies the listener; if no prefs are left, the listener is
        // told directly.
        if (selectedPref != null && selectedPref.equals(pref)) {
            selectedPref = null;
            validateSelection();
            if (selectedPref == null && listSelectionListener != null) {
                listSelectionListener.valueChanged(null);
            }
        }
    }

    private void removePrefControl(Prefs pref) {
        JLabel prefControl = prefControls.get(pref);
        if (prefControl == null) {
            return;
        }
        prefControls.remove(pref);
        // The group name is worked out again here, so getGroup must return the same value it gave
        // at registration; otherwise the lookup misses and the label stays in its panel.
        String groupName = getGroupName(pref);
        JPanel group = groups.get(groupName);
        if (group == null) {
            return;
        }
        group.remove(prefControl);
        // only the group's caption label is left
        if (group.getComponentCount() == 1) {
            groups.remove(groupName);
            remove(group);
        }
    }

    public void addListSelectionListener(ListSelectionListener listSelectionListener) {
        this.listSelectionListener = listSelectionListener;
    }

    private void selectItem(Prefs pref) {
        selectedPref = pref;
        JLabel selectedItem = prefControls.get(pref);

        // Every label is made opaque so that its background shows; a pref with no label still
        // becomes selectedPref, but no label is highlighted.
        for (JLabel label : prefControls.values()) {
            label.setOpaque(true);
            if (label == selectedItem) {
                label.setBackground(GlobalStyles.Common.BACKGROUND_SELECTED_COLOR);
            } else {
                label.setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
            }
        }

        if (listSelectionListener != null) {
            listSelectionListener.valueChanged(null);
        }
    }

    /**
     * Matches on the displayed title; if nothing matches, the selection is unchanged and no
     * notification is sent.
     */
    public void setSelectedValue(String tabName, boolean selected) {
        if (StringUtils.isNullOrEmpty(tabName)) {
            return;
        }
        for (Prefs pref : prefs) {
            if (tabName.equals(pref.getTitle())) {
                selectItem(pref);
                break;
            }
        }
    }

    public void clear() {
        this.removeAll();
        prefs.clear();
        groups.clear();
        prefControls.clear();
        // The selection is left empty rather than refilled, and the listener is notified even if
        // nothing was selected before.
        selectedPref = null;
        revalidate();
        if (listSelectionListener != null) {
            listSelectionListener.valueChanged(null);
        }
    }

    public Prefs getSelected() {
        return selectedPref;
    }

    public void validateSelection() {
        // Fills only an empty selection; an existing selection is kept as it is.
        if (selectedPref == null && !prefs.isEmpty()) {
            selectItem(prefs.get(0));
        }
    }
}
