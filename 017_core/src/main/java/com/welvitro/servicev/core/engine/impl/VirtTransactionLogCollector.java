/*
 * Keeps a start and stop timestamp per virt ID in one process-wide instance, which is created
 * lazily under the class lock. setStartTime opens a fresh entry with stop time zero. Each other
 * lookup except clearById throws when the ID has no entry.
 */
package com.welvitro.servicev.core.engine.impl;

import com.eviware.soapui.support.DateUtil;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the timing values for a Virt run.
 */
public class VirtTransactionLogCollector {

	private Map<String, TimeLog> virtTimeLogs = new ConcurrentHashMap<>();
	private static VirtTransactionLogCollector instance;

	// Singleton; use getInstance()
	private VirtTransactionLogCollector() {
	}

	public static synchronized VirtTransactionLogCollector getInstance() {

		if (instance == null) {
			instance = new VirtTransactionLogCollector();
		}
		return instance;
	}

	public void setStartTime(String id, long time) {
		// Replaces any earlier entry, so restarting a virt drops its previous stop time.
		virtTimeLogs.put(id, new TimeLog(time, 0l));
	}

	public void setStopTime(String id, long time) {
		checkVirtIdExistsOrElseThrow(id);
		virtTimeLogs.get(id).stopTime = time;
	}

	private void checkVirtIdExistsOrElseThrow(String id) {
		if (!virtTimeLogs.containsKey(id)) {
			throw new RuntimeException("Virt not started");
		}
	}

	public String getStartTime(String id) {
		checkVirtIdExistsOrElseThrow(id);
		return virtTimeLogs.get(id).getStartTime();
	}

	public String getStopTime(String id) {
		checkVirtIdExistsOrElseThrow(id);
		return virtTimeLogs.get(id).getStopTime();
	}

	public void clearById(String id){
		virtTimeLogs.remove(id);
	}


	private static class TimeLog{
		long startTime;
		long stopTime;
		public TimeLog(long startTime, long stopTime) {
			this.startTime = startTime;
			this.stopTime = stopTime;
		}

		public String getStartTime() {
			// Zero means unset, so a virt that is started but not yet stopped reports its stop
			// time as an empty string.
			return (startTime == 0l) ? "" : DateUtil.formatExtraFull(new Date(startTime));
		}

		public String getStopTime() {
			return (stopTime == 0l) ? "" : DateUtil.formatExtraFull(new Date(stopTime));
		}
	}


}
