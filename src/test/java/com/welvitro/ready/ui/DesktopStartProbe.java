/*
 * Starts the desktop in this JVM, then works it from the main thread: it waits for the main frame,
 * reads its button texts, creates a project through the workspace, opens and closes the licence
 * manager dialog, and makes a second project through the APIs toolbar's New, its name prompt and
 * its file chooser. Every component is read or changed on the event thread through invokeAndWait,
 * while clicks that open modal dialogs go through invokeLater so the main thread is free to poll
 * with waitFor. Each result is printed as a "PROBE key=value" line, and SwingUtils.exit ends the
 * process.
 */
package com.welvitro.ready.ui;

import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.swing.SwingUtils;
import com.welvitro.ready.core.ApplicationEnvironment;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs in its own JVM under a display: starts the desktop through ReadyApiMain.main, then prints
 * what DesktopStartTest checks ("PROBE key=value" lines) and ends through the program's exit.
 */
public class DesktopStartProbe {
    public static void main(String[] args) throws Exception {
        // The arguments go straight to the desktop's main, which returns while the UI keeps
        // starting on other threads.
        ReadyApiMain.main(args);
        // Polls for the first frame that is showing; frames that exist but are hidden are skipped.
        Frame main = waitFor(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing()) {
                    return frame;
                }
            }
            return null;
        });
        List<String> buttons = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> collectButtons(main, buttons));
        System.out.println("PROBE buttons=" + String.join(",", buttons));
        // Prints the system property as given to this JVM, or null if it was not set.
        System.out.println("PROBE marker=" + System.getProperty("probe.marker"));

        WorkspaceImpl workspace = (WorkspaceImpl) ApplicationEnvironment.getWorkspace();
        File projectFile = new File(System.getProperty("user.home"), "shop-project.xml");
        // Created directly in the workspace, with its file in the home folder.
        WsdlProject project = workspace.createProject("Shop", projectFile);
        System.out.println("PROBE created=" + project.getName() + "," + workspace.getProjectList().size());

        AtomicReference<AbstractButton> licenceManager = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> licenceManager.set(findButton(main, "Licence manager...")));
        // A modal dialog's show blocks until it closes, so an invokeAndWait click would stall the
        // main thread; the dialog is looked for by polling instead.
        SwingUtilities.invokeLater(() -> licenceManager.get().doClick());
        JDialog dialog = waitFor(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            return null;
        });
        System.out.println("PROBE dialog=" + dialog.getTitle());
        // The dialog is closed on the event thread before the next step.
        SwingUtilities.invokeAndWait(dialog::dispose);

        // the APIs module's toolbar: New is "Project" for the workspace the start selected, and makes one
        SwingUtilities.invokeAndWait(() -> findButton(main, "APIs").doClick());
        AbstractButton newProject = waitFor(() -> findButton(main, "Project"));
        // invokeLater for the same reason as above: the name prompt that follows is modal.
        SwingUtilities.invokeLater(newProject::doClick);
        JOptionPane name = waitFor(() -> showing(JOptionPane.class));
        SwingUtilities.invokeAndWait(() -> {
            // The input value is set before the OK value, which closes the prompt with the typed
            // name.
            name.setInputValue("Made");
            name.setValue(JOptionPane.OK_OPTION);
        });
        JFileChooser chooser = waitFor(() -> showing(JFileChooser.class));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(new File(System.getProperty("user.home"), "made-project.xml"));
            chooser.approveSelection();
        });
        // Waits until the workspace holds a second project, the one the chooser confirmed.
        waitFor(() -> workspace.getProjectList().size() == 2 ? workspace : null);
        System.out.println("PROBE made=" + workspace.getProjectList().get(1).getName());
        SwingUtils.exit(0);
    }

    /**
     * Depth-first over the whole tree; buttons with null text are skipped and the others are
     * trimmed.
     */
    private static void collectButtons(Container container, List<String> texts) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && ((AbstractButton) component).getText() != null) {
                texts.add(((AbstractButton) component).getText().trim());
            }
            if (component instanceof Container) {
                collectButtons((Container) component, texts);
            }
        }
    }

    /**
     * Looks only inside showing JDialogs and returns the first component of the type found.
     */
    private static <T> T showing(Class<T> type) {
        for (Window window : Window.getWindows()) {
            T found = window instanceof JDialog && window.isShowing() ? find(((JDialog) window).getContentPane(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first; the first match wins, so a matching parent is found before any matching child.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
            T found = component instanceof Container ? find((Container) component, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Needs an exact, untrimmed text match; returns null if no button in the tree matches.
     */
    private static AbstractButton findButton(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton found = findButton((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Polls up to 200 times, 50 ms apart, about 10 seconds in all; the lookup runs on the calling
     * thread, and a lookup that never yields a value ends in IllegalStateException.
     */
    private static <T> T waitFor(java.util.concurrent.Callable<T> lookup) throws Exception {
        for (int i = 0; i < 200; i++) {
            T found = lookup.call();
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("not shown in time");
    }
}
