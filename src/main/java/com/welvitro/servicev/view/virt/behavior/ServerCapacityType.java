package com.welvitro.servicev.view.virt.behavior;

/**
 * Server capacity presets of the behavior view: the thread pool bounds and the response delay a
 * virt gets when the preset is chosen. SPECIFY lets the user type the values.
 */
public enum ServerCapacityType {
	S("S", 1, 5, 200),
	M("M", 5, 20, 100),
	L("L", 20, 100, 50),
	XL("XL", 100, 500, 0),
	SPECIFY("Specify", 0, 0, 0);

	private final String message;
	private final int minThread;
	private final int maxThread;
	private final long responseDelay;

	ServerCapacityType(String message, int minThread, int maxThread, long responseDelay) {
		this.message = message;
		this.minThread = minThread;
		this.maxThread = maxThread;
		this.responseDelay = responseDelay;
	}

	public String getMessage() {
		return message;
	}

	public int getMinThread() {
		return minThread;
	}

	public int getMaxThread() {
		return maxThread;
	}

	public long getResponseDelay() {
		return responseDelay;
	}
}
