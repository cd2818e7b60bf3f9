package com.welvitro.servicev.event;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Parent of the messages the virt engines post on the event bus.
 */
public interface SvpMessage extends ReadyApiMessage {
}
