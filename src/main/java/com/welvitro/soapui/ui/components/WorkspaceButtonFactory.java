/*
 * Builds the styled Swing parts of a workspace "add project" popup menu: a separator panel with a
 * top line, a header label, and popup-menu buttons. Each button method wraps a ButtonFactory
 * popup-menu button. Its action looks up a named action in the global action registry when clicked
 * and performs it on the workspace captured when the button was made. Icons are loaded once into
 * static fields and scaled to a square size each time a button is built. The sample-project button
 * passes its project path as the action's second argument, while the other buttons pass null.
 */
package com.welvitro.soapui.ui.components;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.Registries;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class WorkspaceButtonFactory {

	private static final String CREATE_EMPTY_PROJECT_BUTTON_TEXT = "Create Empty Project";
	private static final String CREATE_PROJECT_VIA_INTEGRATION_TEXT = "Create Project via Integration";
	private static final String IMPORT_PROJECT_BUTTON_TEXT = "Import Project";
	private static final String ADD_SAMPLE_PROJECT_LABEL_TEXT = "Add Sample Project";
	/**
	 * Loaded once when the class is initialized; getResizedIcon builds a new scaled ImageIcon from
	 * it on every call instead of replacing the shared field.
	 */
	private static final ImageIcon NEW_PROJECT_BUTTON_ICON = UISupport.createImageIcon("/plus_button.png");
	private static final ImageIcon EMPTY_PROJECT_BUTTON_ICON = UISupport.createImageIcon("/project.png");
	private static final int NEW_PROJECT_BUTTON_ICON_SIZE = 12;
	private static final int EMPTY_PROJECT_BUTTON_ICON_SIZE = 14;
	private static final Color separatorColor = Color.decode("#D8DDE4");
	/**
	 * Only the top inset is one pixel, so any panel carrying this border shows a single horizontal
	 * line along its top edge.
	 */
	private static final Border separatorBorder = BorderFactory.createMatteBorder(1,0,0,0, separatorColor);


	/**
	 * A new panel is created per call because a Swing component can have only one parent, while
	 * the border instance is shared by all separators.
	 */
	public static JPanel createSeparator() {
		JPanel separator =  new JPanel();
		separator.setBorder(separatorBorder);
		return separator;
	}

	public static JLabel createTitleLabel() {
		final JLabel titleLabel = new JLabel(ADD_SAMPLE_PROJECT_LABEL_TEXT);
		titleLabel.setFont(FontFactory.createSemibold(14));
		titleLabel.setForeground(GlobalStyles.AddFlyoutMenu.HEADER_TEXT_COLOR);
		return titleLabel;
	}

	/**
	 * Scales with SCALE_SMOOTH and wraps the result in a new icon. For example, the import button
	 * asks for 14 by 14 and the two "create" buttons ask for 12 by 12.
	 */
	private static Icon getResizedIcon(ImageIcon imageIcon, int buttonIconWidth, int buttonIconHeight) {
		Image img = imageIcon.getImage();
		Image resizedImage = img.getScaledInstance(buttonIconWidth, buttonIconHeight, Image.SCALE_SMOOTH);
		return new ImageIcon(resizedImage);
	}

	/**
	 * The registry lookup runs inside actionPerformed, so "CreateEmptyProject" is resolved on each
	 * click rather than when the button is built; the workspace is captured by the anonymous
	 * action.
	 */
	public static Button createEmptyProjectButton(Workspace workspace) {
		return ButtonFactory.preparePopupMenuButton(
			ButtonFactory.createPopupMenuButton()
				.withAction(new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent actionEvent) {
						Registries.getActionRegistry()
							.getAction("CreateEmptyProject")
							.perform(workspace, null);
					}
				})
				.withIcon(getResizedIcon(NEW_PROJECT_BUTTON_ICON, NEW_PROJECT_BUTTON_ICON_SIZE, NEW_PROJECT_BUTTON_ICON_SIZE))
				.withText(CREATE_EMPTY_PROJECT_BUTTON_TEXT)
		);
	}

	public static Button createProjectViaIntegrationButton(Workspace workspace) {
		return ButtonFactory.preparePopupMenuButton(
			ButtonFactory.createPopupMenuButton()
				.withAction(new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent actionEvent) {
						Registries.getActionRegistry()
							.getAction("OpenIntegrationDialogAction")
							.perform(workspace, null);
					}
				})
				.withIcon(getResizedIcon(NEW_PROJECT_BUTTON_ICON, NEW_PROJECT_BUTTON_ICON_SIZE, NEW_PROJECT_BUTTON_ICON_SIZE))
				.withText(CREATE_PROJECT_VIA_INTEGRATION_TEXT)
		);
	}

	public static Button createImportProjectButton(Workspace workspace) {
		return ButtonFactory.preparePopupMenuButton(
			ButtonFactory.createPopupMenuButton()
				.withAction(new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent actionEvent) {
						Registries.getActionRegistry()
							.getAction("ImportWsdlProjectAction")
							.perform(workspace, null);
					}
				})
				.withIcon(getResizedIcon(EMPTY_PROJECT_BUTTON_ICON, EMPTY_PROJECT_BUTTON_ICON_SIZE, EMPTY_PROJECT_BUTTON_ICON_SIZE))
				.withText(IMPORT_PROJECT_BUTTON_TEXT));
	}

	/**
	 * Unlike the other buttons, this one has no icon, takes its text from the caller, left-aligns
	 * that text, and passes projectPath as the second argument to "SampleProjectImportAction".
	 */
	public static Button createImportSampleProjectButton(Workspace workspace, String buttonName, String projectPath) {
		return ButtonFactory.preparePopupMenuButton(
			ButtonFactory.createPopupMenuButton()
				.withAction(new AbstractAction() {
					@Override
					public void actionPerformed(ActionEvent e) {
						Registries.getActionRegistry().getAction("SampleProjectImportAction").perform(workspace,
							projectPath);
					}
				})
				.withText(buttonName)).withHorizontalTextAlign(SwingConstants.LEFT);
	}
}
