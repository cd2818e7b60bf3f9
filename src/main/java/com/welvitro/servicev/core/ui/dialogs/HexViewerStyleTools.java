/*
 * Applies the hex viewer colour scheme to a CodeArea. Header, text and decoration-line colours go
 * on the component itself, then four separate colour groups are installed: main content,
 * alternate, selection and mirror selection.
 */
package com.welvitro.servicev.core.ui.dialogs;

import com.welvitro.ready.ui.style.servicev.HexViewerStyle;

import org.exbin.deltahex.swing.CodeArea;
import org.exbin.deltahex.swing.ColorsGroup;

public class HexViewerStyleTools {

	public static void setStyle(final CodeArea codeArea) {
		codeArea.setBackground(HexViewerStyle.HEADER_BACKGROUND);
		codeArea.setForeground(HexViewerStyle.CHAR_POSITION_TEXT_COLOR);
		codeArea.setDecorationLineColor(HexViewerStyle.BORDER);

		ColorsGroup mainColorsGroup = new ColorsGroup();

		mainColorsGroup.setBackgroundColor(HexViewerStyle.CONTENT_BACKGROUND);
		mainColorsGroup.setTextColor(HexViewerStyle.CONTENT_FOREGROUND);
		// Only the main group sets colours for unprintable characters. The other three groups set
		// just a background and a text colour.
		mainColorsGroup.setUnprintablesBackgroundColor(HexViewerStyle.UNPRINTABLE_BACKGROUND_COLOR);
		mainColorsGroup.setUnprintablesColor(HexViewerStyle.UNPRINTABLE_TEXT_COLOR);

		codeArea.setMainColors(mainColorsGroup);

		ColorsGroup alternativeColorsGroup = new ColorsGroup();
		alternativeColorsGroup.setBackgroundColor(HexViewerStyle.ALTERNATIVE_CONTENT_BACKGROUND);
		alternativeColorsGroup.setTextColor(HexViewerStyle.CONTENT_FOREGROUND);
		codeArea.setAlternateColors(alternativeColorsGroup);

		ColorsGroup selectionColorsGroup = new ColorsGroup();
		selectionColorsGroup.setBackgroundColor(HexViewerStyle.SELECTION_CONTENT_BACKGROUND);
		selectionColorsGroup.setTextColor(HexViewerStyle.CONTENT_FOREGROUND);
		codeArea.setSelectionColors(selectionColorsGroup);

		// Mirror selection reuses the selection background and the shared content foreground, so
		// both selections look the same.
		ColorsGroup mirrorColorsGroup = new ColorsGroup();
		mirrorColorsGroup.setBackgroundColor(HexViewerStyle.SELECTION_CONTENT_BACKGROUND);
		mirrorColorsGroup.setTextColor(HexViewerStyle.CONTENT_FOREGROUND);
		codeArea.setMirrorSelectionColors(mirrorColorsGroup);
	}
}
