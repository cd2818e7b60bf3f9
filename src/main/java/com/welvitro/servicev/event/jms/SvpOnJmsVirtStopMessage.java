/*
 * Stop event for a JMS virt runner; it only fixes the runner type.
 */
package com.welvitro.servicev.event.jms;

import com.welvitro.servicev.core.model.impl.jms.JmsVirtRunner;
import com.welvitro.servicev.event.SvpOnVirtStopMessage;

public class SvpOnJmsVirtStopMessage extends SvpOnVirtStopMessage<JmsVirtRunner> {
    public SvpOnJmsVirtStopMessage(JmsVirtRunner virtRunner) {
        super(virtRunner);
    }
}
