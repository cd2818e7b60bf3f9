package com.welvitro.servicev.server.proxy;

import java.io.InputStream;

/**
 * A virt downloaded from the server: the project content and whether the server starts it on its
 * own start (the X-Auto-Start-Virt header).
 */
public class VirtDownloadData {

    private final InputStream content;
    private final boolean autoStart;

    public VirtDownloadData(InputStream content, boolean autoStart) {
        this.content = content;
        this.autoStart = autoStart;
    }

    public InputStream getContent() {
        return content;
    }

    public boolean isAutoStart() {
        return autoStart;
    }
}
