package com.eviware.soapui.impl.wsdl.support;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

/**
 * Checks and normal forms of definition locations and resource paths.
 */
public final class PathUtils {
    public static final String SLASH_STRING = "/";

    private static final Pattern URL_WITH_SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]+://.*");

    private PathUtils() {
    }

    /**
     * Whether the text names a file: a path (absolute or relative) or a file: URL, not a web URL.
     */
    public static boolean isFilePath(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.trim();
        return trimmed.startsWith("file:") || !URL_WITH_SCHEME.matcher(trimmed).matches();
    }

    /**
     * Whether the text is an absolute URI with a host (http, https, ...) or a file: URI.
     */
    public static boolean isValidUri(String text) {
        if (text == null) {
            return false;
        }
        try {
            URI uri = new URI(text.trim());
            return uri.getScheme() != null && (uri.getHost() != null || "file".equalsIgnoreCase(uri.getScheme()));
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * The resource path in one form: forward slashes, no doubled or trailing slash, one leading
     * slash; so that "a/b", "/a//b/" and "\a\b" compare equal.
     */
    public static String normalizePathExtended(String path) {
        String normalized = path.trim().replace('\\', '/').replaceAll("/{2,}", SLASH_STRING);
        if (!normalized.startsWith(SLASH_STRING)) {
            normalized = SLASH_STRING + normalized;
        }
        if (normalized.length() > 1 && normalized.endsWith(SLASH_STRING)) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }
}
