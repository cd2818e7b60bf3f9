package com.welvitro.ready.ui.help;

/**
 * A page of the online help and the text of the link that opens it. A url starting with "/" is a
 * page of the product documentation.
 */
public class HelpUrl {
    private final String url;
    private final String linkText;

    public HelpUrl(String url, String linkText) {
        this.url = url;
        this.linkText = linkText;
    }

    public String getUrl() {
        return url;
    }

    public String getLinkText() {
        return linkText;
    }
}
