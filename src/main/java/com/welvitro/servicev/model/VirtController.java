package com.welvitro.servicev.model;

/**
 * Starts and stops one virt, wherever it runs (the local engine or a VirtServer).
 */
public interface VirtController {
	void start();

	void stop();
}
