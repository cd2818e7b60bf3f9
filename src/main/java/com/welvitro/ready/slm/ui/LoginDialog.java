/*
 * A modal dialog on the main frame collects an e-mail and password. The OK button, which is also
 * the default button, calls login, which asks DefaultLoginService for a token and keeps its string
 * form before closing. On failure the message label shows the exception text and the dialog
 * repacks to fit it. DialogRunner bundles creating, showing and reading the dialog into a
 * Runnable; subclasses change the title and button label through the protected constructor.
 */
package com.welvitro.ready.slm.ui;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.services.DefaultLoginService;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Asks for the e-mail and password of the user's licence account and logs in with them; the
 * dialog stays open with the server's message when the login fails.
 */
public class LoginDialog extends JDialog {

    private final JTextField emailField = new JTextField(24);
    private final JPasswordField passwordField = new JPasswordField(24);
    private final JLabel messageLabel = new JLabel(" ");
    /**
     * Null until a login succeeds; only login() assigns it.
     */
    private String authToken;

    protected LoginDialog(String title, String okLabel) {
        // The true argument makes the dialog modal, so setVisible in DialogRunner.run blocks until
        // dispose is called.
        super(UISupport.getMainFrame(), title, true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
        fields.add(new JLabel("E-mail"));
        fields.add(emailField);
        fields.add(new JLabel("Password"));
        fields.add(passwordField);
        JButton okButton = new JButton(okLabel);
        okButton.addActionListener(e -> login());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        getContentPane().add(messageLabel, BorderLayout.NORTH);
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter in either field triggers OK.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(getOwner());
    }

    public LoginDialog() {
        this("Log in to the license server", "Log In");
    }

    private void login() {
        try {
            // The password array is turned into a String for the login call. dispose runs only
            // when the call returns without throwing, so a failed attempt keeps the dialog open.
            authToken = new DefaultLoginService().login(emailField.getText(), new String(passwordField.getPassword())).toString();
            dispose();
        } catch (IOException | TokenException e) {
            messageLabel.setText(e.getMessage());
            // Repacking gives a longer error message room in the north area.
            pack();
        }
    }

    /**
     * The token of a successful login, null when the dialog was closed without one.
     */
    public String getAuthToken() {
        return authToken;
    }

    /**
     * Shows the dialog (on the event thread) and keeps the token it produced.
     */
    public static class DialogRunner implements Runnable {
        private String authToken;

        /**
         * StartTrialDialog.DialogRunner overrides this to show its trial dialog instead.
         */
        protected LoginDialog createDialog() {
            return new LoginDialog();
        }

        @Override
        public void run() {
            LoginDialog dialog = createDialog();
            dialog.setVisible(true);
            // This line runs after setVisible returns, which for this modal dialog means after it
            // has closed.
            authToken = dialog.getAuthToken();
        }

        public String getAuthToken() {
            return authToken;
        }
    }
}
