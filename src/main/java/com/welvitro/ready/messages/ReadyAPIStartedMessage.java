package com.welvitro.ready.messages;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted on the event bus once the desktop has started and its main window is open.
 */
public class ReadyAPIStartedMessage implements ReadyApiMessage {
}
