package com.welvitro.ready.slm.storage;

import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.slm.SlmConsts;
import com.welvitro.ready.slm.tokens.Token;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps one token in a file of the licensing folder ("slm" in the data directory). Callers take the
 * read or write lock around load and save.
 */
public abstract class FileBasedTokenStorage<T extends Token, S> {

    protected final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final ThreadLocal<Lock> heldLock = new ThreadLocal<>();

    protected abstract T stringToToken(String str, S objectToSign);

    protected abstract String getTokenFileName();

    protected File getTokenFile() {
        return ReadyApiPaths.relativeToReadyApiDataDir("slm", getTokenFileName()).toFile();
    }

    public void lock(boolean write) {
        Lock lock = write ? readWriteLock.writeLock() : readWriteLock.readLock();
        lock.lock();
        heldLock.set(lock);
    }

    public void unlock() {
        Lock lock = heldLock.get();
        if (lock != null) {
            heldLock.remove();
            lock.unlock();
        }
    }

    /**
     * A token that cannot be written is only logged: it is obtained again next time.
     */
    public void save(T token) {
        Path file = getTokenFile().toPath();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, token.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            licenseLog.debug("Unable to store the token in {}: {}", file, e.getMessage());
        }
    }

    /**
     * The stored token, or null when there is none or it cannot be read.
     */
    public T load() {
        File file = getTokenFile();
        if (!file.isFile()) {
            return null;
        }
        try {
            return stringToToken(Files.readString(file.toPath(), StandardCharsets.UTF_8), null);
        } catch (IOException e) {
            licenseLog.debug("Unable to read the token from {}: {}", file, e.getMessage());
            return null;
        }
    }

    public void remove() {
        if (getTokenFile().isFile() && !getTokenFile().delete()) {
            licenseLog.debug("Unable to remove the token file {}", getTokenFile());
        }
    }

    public boolean isExists() {
        return getTokenFile().isFile();
    }
}
