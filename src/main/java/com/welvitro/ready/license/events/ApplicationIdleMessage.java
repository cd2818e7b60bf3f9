package com.welvitro.ready.license.events;

/**
 * Posted when the program has been idle so long that a floating licence is given back.
 */
public class ApplicationIdleMessage {
}
