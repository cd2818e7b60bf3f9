package com.welvitro.ready.core.event;

/**
 * Marks a message that is posted on the application event bus.
 */
public interface ReadyApiMessage
{
}
