/*
 * Collects the modules of shown licences whose days left are negative and, when there are any,
 * builds a clickable label that opens a survey page with those module names in its query.
 */
package com.welvitro.ready.license;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JLabel;

import com.welvitro.ready.util.ReadyTools;

/**
 * Offers the survey on why a licence was not renewed, once one of the licences shown has expired.
 */
public class SurveyHandler {

    private static final String SURVEY_URL = "https://support.vendor.example/license-survey?modules=";

    /**
     * Keeps insertion order and drops duplicates, so each module appears once in the link, in the
     * order first seen.
     */
    private final Set<String> expiredModules = new LinkedHashSet<>();

    public void processExpiredLicense(LicenseExpirationStruct license) {
        // Zero days left does not count as expired; only a negative count adds the module.
        if (license.getDaysLeft() < 0) {
            expiredModules.add(license.getLicensedModule().name());
        }
    }

    public boolean isSurveyNeeded() {
        return !expiredModules.isEmpty();
    }

    public Component getSurveyLink() {
        // Two expired modules give their enum constant names joined by a comma after the base
        // address, without URL encoding.
        String url = SURVEY_URL + String.join(",", expiredModules);
        JLabel link = new JLabel("<html><a href=\"" + url + "\">Tell us why you did not renew</a></html>");
        link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        link.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The HTML anchor only changes how the label looks; this click handler is what
                // opens the address.
                ReadyTools.openURL(url);
            }
        });
        return link;
    }
}
