/*
 * Keys of the server's string properties plus a friendly-name format that zero-pads to four
 * digits, so 7 formats as VirtServer-0007.
 */
package com.welvitro.virtserver.db.properties;

public class PropertyNames {
    public static final String SERVER_UNIQUE_ID = "virtserver-unique-id";
    public static final String SERVER_FRIENDLY_NAME = "virtserver-friendly-name";
    public static final String SERVER_FRIENDLY_NAME_DEFAULT_VALUE_PATTERN = "VirtServer-%04d";
}
