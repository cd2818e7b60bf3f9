/*
 * Shows a web page in a dialog sized by the caller and centred on the main frame, with browser
 * popups disabled. Closing the window disposes the dialog, and dispose also closes the embedded
 * browser.
 */
package com.welvitro.servicev.ui;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.components.WebViewBasedBrowserComponent;
import com.eviware.soapui.support.components.WebViewBasedBrowserComponentFactory;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class DisplayUrlDialog extends JDialog {

    private final WebViewBasedBrowserComponent browser = WebViewBasedBrowserComponentFactory.createBrowserComponent(false,
            WebViewBasedBrowserComponent.PopupStrategy.DISABLED);

    DisplayUrlDialog(String url, int width, int height) {
        Container contentPane = getContentPane();
        contentPane.setLayout(GlobalStyles.growFillLayout());
        contentPane.add(browser.getComponent());
        browser.navigate(url);
        setSize(width, height);
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        UISupport.centerDialog(this, UISupport.getMainFrame());
    }

    @Override
    public void dispose() {
        super.dispose();
        // The browser is closed inside dispose, so both paths release it: closing the window and
        // calling dispose directly.
        browser.close(true);
    }

}
