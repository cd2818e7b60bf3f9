package com.eviware.soapui.ui.common.dialog.additem;

/**
 * The channels (resources) a service already has, against which new rows of the manage-resources
 * dialog are checked.
 */
public interface ChannelCurator {
    boolean isValidChannelName(String channelName);

    boolean containsChannel(String channelName);

    /**
     * Whether the channel already has the operation (for example publish or subscribe).
     */
    boolean containsChannelItem(String channelName, String itemName);
}
