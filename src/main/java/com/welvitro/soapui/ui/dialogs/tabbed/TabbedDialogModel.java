package com.welvitro.soapui.ui.dialogs.tabbed;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.swing.Action;
import javax.swing.JLabel;

/**
 * What a TabbedDialog shows: its title, its tabs (one of them active) and its buttons.
 */
public interface TabbedDialogModel {
    String getWindowTitle();

    TabModel getTabsModel();

    DialogButtonsModel getButtonsModel();

    void setModelChangedListener(TabbedModelChangedListener listener);

    /**
     * One tab: its content and what it does for the dialog's buttons.
     */
    interface Tab {
        String getType();

        String getTitle();

        int getIndex();

        Component getComponent();

        /**
         * What the button does while this tab is active besides closing the dialog; null for
         * nothing more.
         */
        Action getActionForButton(DialogButton button);

        boolean isButtonEnabled(DialogButton button);

        String getHelpUrl();

        String getHelpLink();

        /**
         * A line shown above the tab's content; null for none.
         */
        default String getHint() {
            return null;
        }

        /**
         * A label shown next to the buttons instead of the help link; null for the link.
         */
        default JLabel getHelpLabel() {
            return null;
        }

        default boolean isEnabled() {
            return true;
        }

        /**
         * The tab's content was built and put in the dialog.
         */
        default void onComponentBuilt() {
        }

        /**
         * Undoes what the tab changed; the dialog was cancelled.
         */
        default void cancel() {
        }

        /**
         * The dialog is closing.
         */
        default void onDispose() {
        }
    }

    /**
     * The tabs in the order they are shown, and the active one.
     */
    class TabModel implements Iterable<Tab> {
        private final List<Tab> tabs = new ArrayList<>();
        private final ObjectProperty<Tab> active = new SimpleObjectProperty<>();

        public static TabModel createDefaultModel() {
            return new TabModel();
        }

        public void add(Tab tab) {
            tabs.add(tab);
        }

        public Tab get(int index) {
            return tabs.get(index);
        }

        public int size() {
            return tabs.size();
        }

        public int indexOf(Tab tab) {
            return tabs.indexOf(tab);
        }

        public ObjectProperty<Tab> active() {
            return active;
        }

        @Override
        public Iterator<Tab> iterator() {
            return tabs.iterator();
        }
    }

    /**
     * The buttons in the order they are shown.
     */
    class DialogButtonsModel implements Iterable<DialogButton> {
        private final List<DialogButton> buttons = new ArrayList<>();

        public static DialogButtonsModel createDefaultModel() {
            return new DialogButtonsModel();
        }

        public void add(DialogButton button) {
            buttons.add(button);
        }

        @Override
        public Iterator<DialogButton> iterator() {
            return buttons.iterator();
        }
    }
}
