/*
 * Shows a property holder's properties in a table built over the given PropertyTableModel, and
 * swaps in a centered description label whenever the model has no rows. The constructor connects
 * the table's selection to updateActionsToolbar and the model's change events to showCard. It then
 * builds the toolbar, whose actions all write through the model, shows the card that fits the
 * current row count and starts with the row actions disabled. Hiding a value only changes what is
 * drawn: the toolbar toggles property names in a set that isValueHidden checks for each row.
 */
package com.eviware.soapui.impl.wsdl.panels.teststeps.support;

import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.JXToolBar;
import com.welvitro.soapui.ui.components.PropertiesTable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A property table over a model of its own (a PropertyTableModel), showing the description instead
 * of the table while there are no properties. Its toolbar adds, removes and moves properties, and
 * hides or shows the value of the selected one on screen.
 */
public class PropertyHolderTableWithEmptyState extends PropertyHolderTable {
    /**
     * Card names for the CardLayout; the name given when a card is added must match the one passed
     * to show.
     */
    private static final String TABLE_CARD = "table";
    private static final String EMPTY_CARD = "empty";

    protected final TestPropertyHolder holder;
    protected final PropertiesTable propertiesTable;
    protected Action addPropertyAction;
    protected Action removePropertyAction;
    protected Action movePropertyUpAction;
    protected Action movePropertyDownAction;
    protected Action togglePropertyEncryptionAction;

    private final PropertyTableModel propertiesModel;
    private final JXToolBar toolbar;
    private final JPanel cards = new JPanel(new CardLayout());
    /**
     * Keyed by property name rather than row, so a hidden value stays hidden when its property is
     * moved.
     */
    private final Set<String> hiddenValues = new HashSet<>();
    /**
     * Held in a field so that release can remove this exact listener instance; a new lambda would
     * not match the registered one.
     */
    private final TableModelListener emptyStateListener = e -> showCard();

    /**
     * The model of such a table: its rows are properties by name, which it adds, removes and moves.
     */
    public interface PropertyTableModel extends TableModel {
        String getPropertyNameAt(int row);

        void addProperty(String name);

        void removeProperty(String name);

        void moveProperty(String name, int targetIndex);
    }

    public PropertyHolderTableWithEmptyState(TestPropertyHolder holder, PropertyTableModel propertiesModel, String description) {
        this.holder = holder;
        this.propertiesModel = propertiesModel;
        propertiesTable = new PropertiesTable(propertiesModel);
        // This hook runs inside this constructor, before any subclass field initializers and
        // before the listeners and toolbar exist, so an override can rely only on the table and
        // the model.
        if (isPropertyTableWithCheckBoxes()) {
            initCheckBoxColumn();
        }
        // Every selection change, including a cleared selection, re-evaluates the actions;
        // getSelectedRow gives -1 when nothing is selected.
        propertiesTable.getSelectionModel().addListSelectionListener(e -> updateActionsToolbar(propertiesTable.getSelectedRow()));
        propertiesModel.addTableModelListener(emptyStateListener);
        // buildToolbar assigns the action fields; until then they are null, and
        // updateActionsToolbar returns early.
        toolbar = buildToolbar();
        cards.add(new JScrollPane(propertiesTable), TABLE_CARD);
        cards.add(new JLabel(description, SwingConstants.CENTER), EMPTY_CARD);
        add(toolbar, BorderLayout.NORTH);
        add(cards, BorderLayout.CENTER);
        // The listener only reacts to later model changes, so the first card is chosen here from
        // the current row count.
        showCard();
        // No row is selected yet, so remove, hide/show and both moves start disabled.
        updateActionsToolbar(-1);
    }

    protected JXToolBar buildToolbar() {
        JXToolBar bar = UISupport.createToolbar();
        addPropertyAction = new AbstractAction("Add") {
            @Override
            public void actionPerformed(ActionEvent e) {
                String name = UISupport.prompt("Name of the new property", "Add Property", "");
                // A cancelled prompt gives null and blank input is ignored; the name is trimmed,
                // so " a " is added as "a". Whether a duplicate name is accepted is left to the
                // model.
                if (name != null && !name.trim().isEmpty()) {
                    propertiesModel.addProperty(name.trim());
                }
            }
        };
        removePropertyAction = new AbstractAction("Remove") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Relies on this action being enabled only while a row is selected.
                propertiesModel.removeProperty(getPropertyNameAtRow(propertiesTable.getSelectedRow()));
            }
        };
        movePropertyUpAction = new AbstractAction("Up") {
            @Override
            public void actionPerformed(ActionEvent e) {
                move(-1);
            }
        };
        movePropertyDownAction = new AbstractAction("Down") {
            @Override
            public void actionPerformed(ActionEvent e) {
                move(1);
            }
        };
        togglePropertyEncryptionAction = new AbstractAction("Hide/Show value") {
            @Override
            public void actionPerformed(ActionEvent e) {
                String name = getPropertyNameAtRow(propertiesTable.getSelectedRow());
                // Set.remove returns false when the name was absent, so this one step toggles: a
                // hidden value becomes shown and a shown one becomes hidden.
                if (!hiddenValues.remove(name)) {
                    hiddenValues.add(name);
                }
                // Only a repaint is needed, because the model is unchanged and each cell asks
                // isValueHidden again when it is drawn.
                propertiesTable.repaint();
            }
        };
        for (Action action : new Action[] {addPropertyAction, removePropertyAction, movePropertyUpAction,
                movePropertyDownAction, togglePropertyEncryptionAction}) {
            bar.add(UISupport.createToolbarButton(action));
        }
        return bar;
    }

    /**
     * Moves the selected property by offset and selects its new row, so repeated clicks keep
     * moving the same property. For example, row 2 with offset -1 asks the model to put it at
     * index 1 and then selects row 1. The enable rules in updateActionsToolbar keep the target
     * within 0 to rowCount-1.
     */
    private void move(int offset) {
        int row = propertiesTable.getSelectedRow();
        propertiesModel.moveProperty(getPropertyNameAtRow(row), row + offset);
        propertiesTable.getSelectionModel().setSelectionInterval(row + offset, row + offset);
    }

    /**
     * Enables what applies to the selected row (-1: none).
     */
    protected void updateActionsToolbar(int selRow) {
        if (removePropertyAction == null) {
            return;
        }
        removePropertyAction.setEnabled(selRow != -1);
        togglePropertyEncryptionAction.setEnabled(selRow != -1);
        // Up needs a row above (selRow > 0). Down needs a row below: with 3 rows, only rows 0 and
        // 1 enable it.
        movePropertyUpAction.setEnabled(selRow > 0);
        movePropertyDownAction.setEnabled(selRow != -1 && selRow < propertiesModel.getRowCount() - 1);
    }

    protected boolean isPropertyTableWithCheckBoxes() {
        return false;
    }

    protected void initCheckBoxColumn() {
    }

    protected String getPropertyNameAtRow(int row) {
        return propertiesModel.getPropertyNameAt(row);
    }

    /**
     * The row is turned into a property name before the set is checked, matching the names the
     * toggle action stores.
     */
    @Override
    protected boolean isValueHidden(int row) {
        return hiddenValues.contains(propertiesModel.getPropertyNameAt(row));
    }

    /**
     * Runs on every model event, so adding the first property shows the table and removing the
     * last one brings back the description.
     */
    private void showCard() {
        ((CardLayout) cards.getLayout()).show(cards, propertiesModel.getRowCount() == 0 ? EMPTY_CARD : TABLE_CARD);
    }

    public TableModel getPropertiesModel() {
        return propertiesModel;
    }

    @Override
    public PropertiesTable getPropertiesTable() {
        return propertiesTable;
    }

    @Override
    public JXToolBar getToolbar() {
        return toolbar;
    }

    /**
     * Fires a full data change, which also reaches showCard through the listener; the cast needs
     * the model to be an AbstractTableModel.
     */
    @Override
    public void updateModel() {
        ((javax.swing.table.AbstractTableModel) propertiesModel).fireTableDataChanged();
    }

    /**
     * After this, changes to the model no longer switch between the table and the description.
     */
    public void release() {
        propertiesModel.removeTableModelListener(emptyStateListener);
    }
}
