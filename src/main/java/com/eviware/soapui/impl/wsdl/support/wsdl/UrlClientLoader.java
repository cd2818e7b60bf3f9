/*
 * Loads a definition's text as UTF-8: a path naming an existing file is read from disk, and
 * anything else is opened as a URL with connect and read timeouts. Any I/O failure is rethrown
 * with the URI and, when known, the model item's name, keeping the original exception as cause.
 */
package com.eviware.soapui.impl.wsdl.support.wsdl;

import com.eviware.soapui.impl.support.definition.DefinitionLoader;
import com.eviware.soapui.model.ModelItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a definition from its URL (http, https, file) or from a file path.
 */
public class UrlClientLoader implements DefinitionLoader {
    /**
     * Used for both the connect and the read timeout; the read timeout limits each blocking read,
     * so a slow transfer can take longer than 30 seconds overall.
     */
    private static final int TIMEOUT_MILLIS = 30_000;

    private final String url;
    private final ModelItem contextModelItem;

    public UrlClientLoader(String url) {
        this(url, null);
    }

    /**
     * The model item is the one the definition is loaded for, named when the load fails.
     */
    public UrlClientLoader(String url, ModelItem contextModelItem) {
        this.url = url;
        this.contextModelItem = contextModelItem;
    }

    @Override
    public String getBaseURI() {
        return url;
    }

    @Override
    public String loadDefinition(String uri) throws IOException {
        try {
            // The file check comes first because a plain path such as "defs/service.wsdl" has no
            // URL scheme and new URL would throw MalformedURLException.
            File file = new File(uri);
            if (file.isFile()) {
                return Files.readString(file.toPath(), StandardCharsets.UTF_8);
            }
            URLConnection connection = new URL(uri).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a bad URI is wrapped here as well.
            String owner = contextModelItem == null ? "" : " for [" + contextModelItem.getName() + "]";
            throw new IOException("Could not load the definition " + uri + owner + ": " + e.getMessage(), e);
        }
    }
}
