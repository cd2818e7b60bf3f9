/*
 * Shows an e-mail address as a link-styled label that opens a new message to that address, with
 * the licence number (and the second id, when given) as its subject.
 */
package com.welvitro.ready.license.ui.views;

import com.welvitro.ready.util.ReadyTools;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The licence owner's e-mail address as a link that writes them a message about the licence.
 */
public class LicenseEmailClickablePanel extends JPanel {

    public LicenseEmailClickablePanel(String licenseId, String email, String salesforceId) {
        super(new MigLayout("", "0[]0", "0[]0"));
        setOpaque(false);
        // JLabel does not follow the href itself; the click is handled by the mouse listener
        // below.
        JLabel link = new JLabel("<html><a href=\"mailto:" + email + "\">" + email + "</a></html>");
        link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // With licenseId "L1" and salesforceId "S9" this gives "License L1 (S9)"; with a null or
        // empty salesforceId it gives "License L1".
        String subject = "License " + licenseId + (salesforceId == null || salesforceId.isEmpty() ? "" : " (" + salesforceId + ")");
        link.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // URLEncoder turns spaces into "+", which a mailto subject would show literally,
                // so they are changed to "%20": "License L1" becomes "License%20L1".
                ReadyTools.openURL("mailto:" + email + "?subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8).replace("+", "%20"));
            }
        });
        add(link);
    }
}
