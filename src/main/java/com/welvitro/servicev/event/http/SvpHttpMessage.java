package com.welvitro.servicev.event.http;

import com.welvitro.servicev.event.SvpMessage;

/**
 * Parent of HttpVirt messages
 * 
 */
public interface SvpHttpMessage extends SvpMessage {
}
