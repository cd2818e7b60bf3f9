// Stands in for SwingX's HighlighterPipeline (older SwingX; no SwingX on Maven Central has it): the
// highlighters added apply in order, as one CompoundHighlighter that JXTable.setHighlighters takes.
package org.jdesktop.swingx.decorator;

public class HighlighterPipeline extends CompoundHighlighter {
}
