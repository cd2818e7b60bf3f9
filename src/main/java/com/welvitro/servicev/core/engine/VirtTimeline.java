/*
 * Describes a timeline of virt constraints that are inserted at an index or appended, with a
 * settable default and optional repetition, and that is attached to or detached from channel
 * connectors.
 */
package com.welvitro.servicev.core.engine;

import com.eviware.soapui.ready.virt.constraints.VirtConstraints;

public interface VirtTimeline {

    void applyToChannel(VirtChannelConnector channelConnector);

    void stopApplyingToChannel(VirtChannelConnector channelConnector);

    void apply(VirtChannelConnector channelConnector, int subscriptionId);

    void addConstraint(VirtConstraints newConstraints, int index);

    void addConstraint(VirtConstraints newConstraints);

    void setDefaultConstraint(VirtConstraints newConstraints);

    void setRepeat(boolean repeat);
}
