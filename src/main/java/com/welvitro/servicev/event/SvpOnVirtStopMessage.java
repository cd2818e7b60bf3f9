/*
 * Abstract stop event that carries a runner; each subclass fixes the runner type that its getter
 * returns.
 */
package com.welvitro.servicev.event;

import com.welvitro.servicev.core.engine.VirtRunner;

public abstract class SvpOnVirtStopMessage<VirtRunnerType extends VirtRunner> implements SvpMessage {
	final VirtRunnerType virtRunner;

	public SvpOnVirtStopMessage(VirtRunnerType virtRunner) {
		this.virtRunner = virtRunner;
	}

	public VirtRunnerType getVirtRunner() {
		return virtRunner;
	}
}
