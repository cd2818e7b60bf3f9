/*
 * Assembles the main frame and keeps it in step with module activation. buildMainFrame lays out
 * the toolbar from buildToolbar above a card panel. It then registers a listener on the display
 * dispatcher that, on each activation, builds the module's component the first time through
 * buildModuleComponent, shows its card and rebuilds the menu bar. Subclasses supply the toolbar
 * and the per-module components. One exit action serves both the window's close button and the
 * File menu.
 */
package com.welvitro.ready.ui.swing;

import com.eviware.soapui.actions.SoapUIPreferencesAction;
import com.welvitro.ready.core.module.ReadyApiDisplayDispatcher;
import com.welvitro.ready.core.module.ReadyApiModule;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Builds the main window: the toolbar on top and the active module's component below it, with a
 * File menu followed by the active module's menus. A module's component is built the first time
 * the module becomes active.
 */
public abstract class CommonUiBuilder {
    /**
     * Initial frame size in pixels, set before the frame is centred on screen by
     * setLocationRelativeTo(null).
     */
    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 800;

    protected final Set<ReadyApiModule> modules;
    protected final ReadyApiDisplayDispatcher displayDispatcher;

    /**
     * Ids of modules that already have a card in the module panel, keyed the same way as the
     * cards.
     */
    private final Set<String> builtModules = new HashSet<>();

    protected CommonUiBuilder(Set<ReadyApiModule> modules, ReadyApiDisplayDispatcher displayDispatcher) {
        this.modules = modules;
        this.displayDispatcher = displayDispatcher;
    }

    /**
     * Closing the window runs the exit action, as File > Exit does.
     */
    public JFrame buildMainFrame(String title, Action exitAction) {
        JFrame frame = new JFrame(title);
        // The frame never closes by itself; the listener below hands closing to the exit action,
        // with the frame as the event source.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exitAction.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "exit"));
            }
        });

        CardLayout cards = new CardLayout();
        JPanel modulePanel = new JPanel(cards);
        JMenuBar menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(buildToolbar(), BorderLayout.NORTH);
        frame.getContentPane().add(modulePanel, BorderLayout.CENTER);

        displayDispatcher.addModuleActivationListener(module -> {
            // Set.add returns true only for a new id, so the component is built and added under
            // the module's id once. Later activations only switch cards.
            if (builtModules.add(module.getId())) {
                modulePanel.add(buildModuleComponent(module), module.getId());
            }
            cards.show(modulePanel, module.getId());
            // Rebuilt on every activation so the previous module's menus are dropped and the new
            // module's follow File.
            rebuildMenus(menuBar, module, exitAction);
            frame.revalidate();
            frame.repaint();
        });
        // Before any activation the bar holds only the File menu, since activeModule is null.
        rebuildMenus(menuBar, null, exitAction);
        frame.setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        frame.setLocationRelativeTo(null);
        return frame;
    }

    private void rebuildMenus(JMenuBar menuBar, ReadyApiModule activeModule, Action exitAction) {
        menuBar.removeAll();
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(SoapUIPreferencesAction.getInstance());
        fileMenu.addSeparator();
        fileMenu.add(exitAction);
        menuBar.add(fileMenu);
        if (activeModule != null) {
            for (JMenu menu : activeModule.getGui().getMenus()) {
                menuBar.add(menu);
            }
        }
        menuBar.revalidate();
    }

    protected abstract JComponent buildToolbar();

    protected abstract JComponent buildModuleComponent(ReadyApiModule module);
}
