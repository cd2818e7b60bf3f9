package com.eviware.soapui.support.xml;

import com.welvitro.ready.ui.style.GlobalStyles;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

/**
 * Editors with syntax highlighting.
 */
public final class SyntaxEditorUtil {

	private SyntaxEditorUtil() {
	}

	/**
	 * An SQL editor: SQL highlighting, bracket matching, no code folding.
	 */
	public static RSyntaxTextArea createDefaultSQLSyntaxTextArea() {
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_SQL);
		textArea.setBracketMatchingEnabled(true);
		textArea.setCodeFoldingEnabled(false);
		return textArea;
	}

	/**
	 * A JSON editor: JSON highlighting, bracket matching and code folding.
	 */
	public static RSyntaxTextArea createDefaultJsonSyntaxTextArea() {
		RSyntaxTextArea textArea = new RSyntaxTextArea();
		textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
		textArea.setBracketMatchingEnabled(true);
		textArea.setCodeFoldingEnabled(true);
		return textArea;
	}

	/**
	 * Gives the editor the colours of the desktop's theme (those the theme has set).
	 */
	public static void applyThemeColors(RSyntaxTextArea textArea) {
		if (GlobalStyles.Table.BACKGROUND_COLOR != null) {
			textArea.setBackground(GlobalStyles.Table.BACKGROUND_COLOR);
		}
		if (GlobalStyles.Common.ENABLED_TEXT_COLOR != null) {
			textArea.setForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
		}
		if (GlobalStyles.Common.BACKGROUND_SELECTED_COLOR != null) {
			textArea.setCurrentLineHighlightColor(GlobalStyles.Common.BACKGROUND_SELECTED_COLOR);
		}
	}
}
