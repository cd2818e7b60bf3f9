/*
 * Start event for a JMS virt runner; it only fixes the runner type.
 */
package com.welvitro.servicev.event.jms;

import com.welvitro.servicev.core.model.impl.jms.JmsVirtRunner;
import com.welvitro.servicev.event.SvpOnVirtStartMessage;

public class SvpOnJmsVirtStartMessage extends SvpOnVirtStartMessage<JmsVirtRunner> {
    public SvpOnJmsVirtStartMessage(JmsVirtRunner virtRunner) {
        super(virtRunner);
    }
}
