package com.welvitro.ready.ui.scrollpane;

import groovy.swing.SwingBuilder;

/**
 * The Groovy Swing builder the desktop's dialogs build their content with.
 */
public class SwingBuilderExtended extends SwingBuilder {
}
