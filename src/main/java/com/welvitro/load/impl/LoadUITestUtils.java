package com.welvitro.load.impl;

/**
 * Load-test helpers that the test-automation driver of the desktop hands to tests.
 */
public class LoadUITestUtils {
}
