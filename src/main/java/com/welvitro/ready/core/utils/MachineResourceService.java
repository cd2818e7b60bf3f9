/*
 * Machine-level helpers. They find a free TCP port by binding server sockets, list local interface
 * addresses, and resolve, create and check the per-user home directory. tryAcquireLock builds on
 * that directory and takes an exclusive lock on a file named after a context.
 */
package com.welvitro.ready.core.utils;

import com.google.common.io.Files;
import com.welvitro.ready.core.exception.ReadyApiException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MachineResourceService {
	public static final String READY_API_HOME_DIR = ".readyapi";

	public int findFreePortStartingFrom(int startPort) throws ReadyApiException {
		int port = startPort;
		// The scan moves up one port at a time. Example: starting at 8080, with 8080 busy and 8081
		// free, the method returns 8081. A start of 0, a negative number or a value above 65535
		// throws at once.
		while (isValidPort(port)) {
			if (isPortFree(port)) {
				return port;
			}
			port++;
		}
		throw new ReadyApiException("Could not find any available port larger than " + startPort);
	}

	public boolean isPortFree(int port) {
		// A port counts as free if binding succeeded at that moment; try-with-resources closes the
		// socket again before returning.
		try (ServerSocket socket = socketOnPort(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isValidPort(int port) {
		if (port <= 0 || port > 65535) {
			return false;
		}
		return true;
	}

	protected ServerSocket socketOnPort(int port) throws IOException {
		return new ServerSocket(port);
	}

	/**
	 * The addresses of all network interfaces of this machine (loopback included) as text, IPv6
	 * ones without their "%scope" suffix.
	 */
	public Set<String> getLocalHostsAddresses() throws SocketException {
		Set<String> addresses = new HashSet<>();
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
				// Example: fe80:0:0:0:1%eth0 is stored as fe80:0:0:0:1, and the set drops any
				// duplicate this produces.
				addresses.add(address.getHostAddress().replaceFirst("%.*$", ""));
			}
		}
		return addresses;
	}

	public Path readyApiHome() {
		String homeDir = System.getProperty("user.home");
		// Without a user.home property, a new temporary directory is used, and its .readyapi child
		// is neither created nor checked.
		if (homeDir == null) {
			return Files.createTempDir().toPath().resolve(READY_API_HOME_DIR);
		} else {
			return ensureExistsAndCanWrite(Paths.get(homeDir, READY_API_HOME_DIR));
		}
	}

	public Path relativeToReadyApiHome(String first, String... more) {
		return readyApiHome().resolve(Paths.get(first, more));
	}

	public Path ensureExistsAndCanWrite(Path p) {
		File file = p.toFile();
		boolean success = true;
		// A missing path must be created with all its parents; an existing one must be writable.
		// Either failure is an unchecked RuntimeException.
		if (!file.exists()) {
			success = file.mkdirs();
		}
		if (success) {
			success = file.canWrite();
		}
		if (!success) {
			throw new RuntimeException("Cannot create or write to local storage at: " + file);
		}
		return p;
	}

	public FileLock tryAcquireLock(String context) throws OverlappingFileLockException {
		FileLock lock = null;
		FileChannel channel = null;
		try {
			// For the context "agent" this is agent.lock in the home directory; the "rw" mode
			// creates the file if it is missing.
			Path p = relativeToReadyApiHome(context + ".lock");
			channel = new RandomAccessFile(p.toFile(), "rw").getChannel();
			lock = channel.tryLock();
			// A null result means the lock is held elsewhere; this case and every I/O error end in
			// the same exception.
			if (lock == null) {
				throw new OverlappingFileLockException();
			}
			return lock;
		} catch (Exception e) {
			try {
				if (lock != null) {
					lock.release();
				}
			} catch (Exception swallow) {
			}
			try {
				if (channel != null) {
					channel.close();
				}
			} catch (Exception swallow) {
			}
			throw new OverlappingFileLockException();
		}
	}
}
