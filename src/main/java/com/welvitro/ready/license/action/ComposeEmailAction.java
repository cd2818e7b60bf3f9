/*
 * Turns a list of licence records into a mailto link and opens it with the system's handler.
 * perform takes the list from the action parameter, buildMailto writes a fixed subject and a body
 * line per licence, and encode escapes each part of the link.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.license.LicenseExpirationStruct;
import com.welvitro.ready.util.ReadyTools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Opens the user's mail client with a message to the purchaser about renewing the listed
 * licences.
 */
public class ComposeEmailAction extends AbstractSoapUIAction<ModelItem> {

    public ComposeEmailAction() {
        super("Compose E-mail", "Writes an e-mail about renewing the licenses");
    }

    @Override
    public void perform(ModelItem target, Object param) {
        // Only the List type is checked here; an element of another type fails with a
        // ClassCastException inside buildMailto's loop.
        @SuppressWarnings("unchecked")
        List<LicenseExpirationStruct> licenses = (List<LicenseExpirationStruct>) param;
        ReadyTools.openURL(buildMailto(licenses));
    }

    /**
     * No recipient is set, so the user fills in the address in the mail client. An empty list
     * yields a body of just the heading line.
     */
    static String buildMailto(List<LicenseExpirationStruct> licenses) {
        StringBuilder body = new StringBuilder("Please renew these licenses:\n");
        for (LicenseExpirationStruct license : licenses) {
            body.append(license.getLicensedModule().getModernName()).append(", license ").append(license.getLicenseId());
            // Any negative day count reads as expired, while zero still reads "expires in 0 days".
            // For example, 12 gives ", expires in 12 days".
            body.append(license.getDaysLeft() < 0 ? ", expired" : ", expires in " + license.getDaysLeft() + " days").append('\n');
        }
        return "mailto:?subject=" + encode("License renewal") + "&body=" + encode(body.toString());
    }

    private static String encode(String text) {
        // URLEncoder turns spaces into '+', which a mailto reader keeps as a literal plus, so they
        // become %20: "License renewal" becomes "License%20renewal". A real '+' is already %2B and
        // is left alone.
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
