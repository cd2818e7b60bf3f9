/*
 * Extends JComboBox to style itself from a ComboBoxStyle and, optionally, to filter its items as
 * the user types. Each constructor ends in initialize(), which sets the line border, installs
 * StyledComboBoxUIRenderer and StyledComboBoxUI, and wires hover listeners that recolor the
 * background and border through updateBorderColors. withSearch() makes the box editable with a
 * SearchableComboBoxEditor. Keystrokes then swap in a filtered DefaultComboBoxModel built from the
 * initialItems snapshot, and Enter or Escape restores initialModel. A list data listener on the
 * current model refreshes that snapshot, and setModel moves the listener, so filtering always
 * works from the model the caller last set.
 */
package com.welvitro.soapui.ui.components.combobox;

import com.eviware.soapui.support.ListDataListenerAdapter;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.swing.PopupMenuListenerAdapter;
import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.util.RoundedCornerBorder;
import com.welvitro.soapui.ui.common.ControlTools;
import com.welvitro.soapui.ui.components.textfield.TextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Styled ComboBox
 *
 */
public class ComboBox<T> extends JComboBox<T> {

	/**
	 * The renderer draws any item whose string form equals this value as a horizontal divider line
	 * instead of a text label.
	 */
	public static final String DELIMETER_TEMPLATE = "-";
	private static final ImageIcon ARROW_ICON_DOWN = UISupport.createImageIcon("/combobox_arrow.png");
	private static final ImageIcon ARROW_ICON_DOWN_DISABLED = UISupport.createImageIcon("/combobox_arrow_disabled.png");
	private static final ImageIcon ARROW_ICON_UP = UISupport.createImageIcon("/arrow_collapsed.svg");
	private static final String ENABLED_PROPERTY_NAME = "enabled";

	/**
	 * These are joined into the renderer's MigLayout column constraint in initialize(), giving
	 * "4[]4": a 4-pixel gap on each side of the item label.
	 */
	private static final String RIGHT_GAP = "4";
	private static final String LEFT_GAP = "4";

	/**
	 * This is the data the search filter works from. It is set only in updateSearchData; filtering
	 * swaps models through updateModel, which leaves these fields unchanged.
	 */
	private List<T> initialItems;
	private ComboBoxModel<T> initialModel;
	private final ComboBoxStyle comboBoxStyle;

	private boolean isSearchable;
	/**
	 * Kept in a field so that setModel and initSearchData can detach it from the old model before
	 * another is installed; it stays null until withSearch is called.
	 */
	private SearchableComboBoxListDataListener searchableListener = null;

	public ComboBox(ComboBoxStyle comboBoxStyle) {
		this.comboBoxStyle = comboBoxStyle;
		initialize();
	}

	public ComboBox(ComboBoxModel<T> comboBoxModel, ComboBoxStyle comboBoxStyle) {
		super(comboBoxModel);
		this.comboBoxStyle = comboBoxStyle;
		initialize();
	}

	public ComboBox(T[] items, ComboBoxStyle comboBoxStyle) {
		super(items);
		this.comboBoxStyle = comboBoxStyle;
		initialize();
	}

	/**
	 * Repeat calls return early, so a second listener and editor are never installed. The snapshot
	 * is taken before the editor is replaced, so the first keystroke already has items to filter.
	 */
	public ComboBox<T> withSearch() {
		if (isSearchable) {
			return this;
		}

		isSearchable = true;
		initSearchData();
		setEditable(true);
		setEditor(new SearchableComboBoxEditor());

		return this;
	}

	public ComboBox<T> withWidth(int width) {
		// Only the width changes; the current preferred height is kept. setHeight keeps the
		// preferred width in the same way, so the two can be called in either order.
		this.setPreferredSize(new Dimension(width, (int) this.getPreferredSize().getHeight()));
		return this;
	}

	public ComboBox<T> withMaximumWidth(int width) {
		this.setMaximumSize(new Dimension(width, (int) this.getPreferredSize().getHeight()));
		return this;
	}

	/**
	 * Public model changes move the search listener: it is removed from the outgoing dataModel
	 * before the swap. If search is on, initSearchData then attaches a new listener to the new
	 * model and re-snapshots its items.
	 */
	@Override
	public void setModel(final ComboBoxModel<T> comboBoxModel) {
		if(searchableListener != null) {
			this.dataModel.removeListDataListener(searchableListener);
		}

		updateModel(comboBoxModel);

		if(isSearchable) {
			initSearchData();
		}
	}

	public ComboBoxStyle getStyle() {
		return comboBoxStyle;
	}

	/**
	 * Installs a model without the listener and snapshot bookkeeping of setModel. Filter and reset
	 * use this path, so a temporary filtered model never becomes the snapshot and never gets the
	 * listener.
	 */
	private void updateModel(final ComboBoxModel<T> comboBoxModel) {
		super.setModel(comboBoxModel);
	}

	/**
	 * Any earlier listener is removed first, so calling this after withSearch and again from
	 * setModel leaves at most one listener on the model.
	 */
	private void initSearchData() {
		if(searchableListener != null) {
			this.dataModel.removeListDataListener(searchableListener);
		}

		searchableListener = new SearchableComboBoxListDataListener();
		this.dataModel.addListDataListener(searchableListener);

		updateSearchData();
	}

	private void updateSearchData() {
		initialItems = getItems();
		initialModel = getModel();
	}

	/**
	 * The hint only applies when the editor component is a TextField, such as the one
	 * SearchableComboBoxEditor creates; otherwise nothing happens. Call this after withSearch.
	 */
	public ComboBox<?> withHintText(String hintText) {
		Component editor = getEditor().getEditorComponent();

		if(editor instanceof TextField) {
			((TextField) editor).withHint(hintText);
		}

		return this;
	}

	/**
	 * Keeps the current minimum and preferred widths and sets both heights. For example, withSSize
	 * on a box whose preferred size is 200x22 leaves it at 200x28.
	 */
	public ComboBox<?> setHeight(int height) {
		final int minWidth = (int) getMinimumSize().getWidth();
		final int prefWidth = (int) getPreferredSize().getWidth();
		
		setMinimumSize(new Dimension(minWidth, height));
		setPreferredSize(new Dimension(prefWidth, height));

		return this;
	}

	public ComboBox<?> withXSSize() {
		return setHeight(24);
	}

	public ComboBox<?> withSSize() {
		return setHeight(28);
	}

	/**
	 * The border has to be stored before setUI, because installUI creates the arrow button and
	 * applies this border to it during that call.
	 */
	public ComboBox<?> withBorder(Border border) {
		ComboBox<T>.StyledComboBoxUI comboBoxUI = new StyledComboBoxUI();
		comboBoxUI.setBorder(border);
		this.setUI(comboBoxUI);

		return this;
	}

	/**
	 * The border is recolored before super.setEnabled, so it already matches when the "enabled"
	 * property change reaches the UI listener that updates the background.
	 */
	@Override
	public void setEnabled(boolean isEnable) {
		updateBorderColors(isEnable, false);
		super.setEnabled(isEnable);
	}

	/**
	 * A hover request does nothing when the style has no hover color, and a disabled box uses the
	 * disabled color even while hovered. LineBorder has no color setter, so a plain or outer
	 * LineBorder is replaced with a new border, while a RoundedCornerBorder is recolored in place.
	 * An outer LineBorder is rebuilt by createLineBorder, which draws one pixel. Any other border
	 * type is left as it is.
	 */
	private void updateBorderColors(boolean isEnable, boolean isHovered) {
		if(isHovered && comboBoxStyle.getBorderHoverColor() == null) {
			return;
		}

		final Border border = getBorder();

		final Color color;

		if (isEnable) {
			if(isHovered) {
				color = comboBoxStyle.getBorderHoverColor();
			} else {
				color = comboBoxStyle.getBorderColor();
			}
		} else {
			color = comboBoxStyle.getBorderDisableColor();
		}

		RoundedCornerBorder resultBorder = null;

		if (border instanceof RoundedCornerBorder) {
			resultBorder = (RoundedCornerBorder) border;

		} else if (border instanceof LineBorder) {
			final LineBorder lineBorder = (LineBorder) border;
			setBorder(new LineBorder(color, lineBorder.getThickness(), lineBorder.getRoundedCorners()));
			return;

		} else if (border instanceof CompoundBorder) {
			final CompoundBorder compoundBorder = (CompoundBorder) border;

			final Border insideBorder = compoundBorder.getInsideBorder();
			final Border outsideBorder = compoundBorder.getOutsideBorder();

			if (outsideBorder instanceof LineBorder) {
				setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(color), insideBorder));
				return;

			} else {
				// The inside border is checked first, so when both borders are rounded only the
				// inside one is recolored.
				if (insideBorder instanceof RoundedCornerBorder) {
					resultBorder = (RoundedCornerBorder) insideBorder;
				} else if (outsideBorder instanceof RoundedCornerBorder) {
					resultBorder = (RoundedCornerBorder) outsideBorder;
				}
			}
		}

		if (resultBorder != null) {
			resultBorder.setColor(color);
		}
	}

	// Baseline that centers the text vertically inside the given container
	private int getAlignedTextBaseLineValue(String itemText, Dimension containerSize, Graphics graphics) {
		final Dimension textDimension = ControlTools.getTextDimension(itemText, getFont());

		// An odd free height is rounded up so it halves evenly. For example, container 24 and text
		// 15 give free 9, which becomes 10, half 5, text bottom 19, and the baseline is 19 minus
		// the font descent.
		int freeHeight = containerSize.height - textDimension.height;
		if (freeHeight % 2 != 0) {
			freeHeight++;
		}

		final int halfFreeHeight = freeHeight / 2;
		final int textBottomPosition = containerSize.height - halfFreeHeight;

		return textBottomPosition - graphics.getFontMetrics().getDescent();
	}

	/**
	 * An inner class, so it can read the enclosing comboBoxStyle and call updateBorderColors. It
	 * adds its own listeners to the box in createArrowButton and removes them in uninstallUI, so
	 * replacing the UI through withBorder does not pile up listeners.
	 */
	public class StyledComboBoxUI extends BasicComboBoxUI {

		private JButton button;
		private Border border;
		private PropertyChangeListener enabledListener;
		private PopupMenuListenerAdapter arrowPopupListener;

		public void setBorder(Border border) {
			this.border = border;
		}

		public JButton getButton() {
			return button;
		}

		@Override
		public void paintCurrentValue(Graphics g, Rectangle bounds, boolean hasFocus) {
			// Passing false for focus paints the current value without the focus highlight.
			super.paintCurrentValue(g, bounds, false);
		}

		@Override
		protected ComboPopup createPopup() {
			// The instance initializer runs after BasicComboPopup's constructor has built the
			// list, so getList() is ready there.
			return new BasicComboPopup(comboBox) {
				{
					setBorder(BorderFactory.createLineBorder(comboBoxStyle.getBorderColor()));
					this.getList().setSelectionForeground(comboBoxStyle.getFontColor());
				}
			};
		}

		@Override
		protected JButton createArrowButton() {
			button = new JButton();

			button.setOpaque(false);
			button.setBorderPainted(false);
			button.setIcon(ARROW_ICON_DOWN);
			button.setDisabledIcon(ARROW_ICON_DOWN_DISABLED);
			button.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
			button.setBackground(Color.ORANGE);

			updateComboBoxBackground();

			if (border != null) {
				button.setBorder(border);
			}

			// Hovering the arrow changes only the background here. Border hover comes from the
			// listener that initialize() also attaches to this button.
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					if (isEnabled()) {
						comboBox.setBackground(comboBoxStyle.getBackgroundHoveredColor());
					}
				}

				@Override
				public void mouseExited(MouseEvent e) {
					if (isEnabled()) {
						comboBox.setBackground(comboBoxStyle.getBackgroundColor());
					}
				}
			});

			// Registered on the outer box; it recomputes the box and editor backgrounds each time
			// the enabled state flips.
			enabledListener = evt -> {
				if (ENABLED_PROPERTY_NAME.equals(evt.getPropertyName())) {
					updateComboBoxBackground();
				}
			};
			ComboBox.this.addPropertyChangeListener(enabledListener);

			// The arrow points up and the border keeps its hover color while the popup is open.
			// mouseExited in initialize() skips the border reset while the popup is visible, so
			// popupMenuWillBecomeInvisible is what restores the normal border.
			arrowPopupListener = new PopupMenuListenerAdapter() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {
					button.setIcon(ARROW_ICON_UP);
					updateBorderColors(isEnabled(), true);
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
					button.setIcon(ARROW_ICON_DOWN);
					button.setDisabledIcon(ARROW_ICON_DOWN_DISABLED);
					updateBorderColors(isEnabled(), false);
				}
			};
			ComboBox.this.addPopupMenuListener(arrowPopupListener);

			return button;
		}

		@Override
		public void installUI(final JComponent component) {
			super.installUI(component);

			// Made opaque so the background taken from the style is actually painted.
			if (component instanceof ComboBox) {
				component.setOpaque(true);
			}

		}

		@Override
		public void uninstallUI(final JComponent component) {
			ComboBox.this.removePropertyChangeListener(enabledListener);
			ComboBox.this.removePopupMenuListener(arrowPopupListener);
			super.uninstallUI(component);
		}

		/**
		 * A disabled box takes the global disabled background whatever the style says. When the
		 * box is editable, its editor component is cast to JTextField and given the style's
		 * disabled font color.
		 */
		private void updateComboBoxBackground() {
			final Color backgroundColor;

			if (comboBox.isEnabled()) {
				backgroundColor = comboBoxStyle.getBackgroundColor();
			} else {
				backgroundColor = GlobalStyles.ComboBox.DISABLED_BACKGROUND_COLOR;

				if (comboBox.isEditable()) {
					JTextField textField = (JTextField) getEditor().getEditorComponent();
					textField.setDisabledTextColor(comboBoxStyle.getFontDisableColor());
				}
			}

			comboBox.setBackground(backgroundColor);
			getEditor().getEditorComponent().setBackground(backgroundColor);
		}
	}

	/**
	 * Returns a new JPanel for every cell, holding either the item label or a divider line, with
	 * colors chosen by index and selection state.
	 */
	public static class StyledComboBoxUIRenderer implements ListCellRenderer {
		/**
		 * Applied only to the closed-state cell (index -1).
		 */
		private final Dimension MAX_LABEL_SIZE = new Dimension(Integer.MAX_VALUE, 32);	//should have enough height for default button

		protected final ComboBoxStyle comboBoxStyle;
		private final JComboBox comboBox;
		private Color backgroundColor;
		private LayoutManager layout;
		/**
		 * Null by default; subclasses and setEmptyBorder can set label constraints and cell
		 * padding.
		 */
		protected Object itemConstraints = null;
		protected Border emptyBorder;

		public StyledComboBoxUIRenderer(final JComboBox comboBox, final ComboBoxStyle comboBoxStyle) {
			this.comboBox = comboBox;
			this.comboBoxStyle = comboBoxStyle;
			this.layout = new MigLayout("", "9[]0", "0[center]0");
			this.backgroundColor = comboBoxStyle.getBackgroundColor();
		}

		private Color getTextColor(boolean isSelected) {
			if (!comboBox.isEnabled()) {
				return comboBoxStyle.getFontDisableColor();
			} else {
				return isSelected ? comboBoxStyle.getFontHoveredColor() : comboBoxStyle.getFontColor();
			}
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

			// A null value becomes the empty string, which buildItemLabel turns into a single
			// space so the label still has text height.
			final JLabel itemLabel = buildItemLabel(com.eviware.soapui.support.StringUtils.toStringOrEmpty(value));

			if(index == -1){
				//Workaround for DefaultButton getting cutted and having low height
				//Height is set for First cell of ComboBox, which is rendering ComboBox item in closed state (not visible in opened comboBox)
				itemLabel.setMaximumSize(MAX_LABEL_SIZE);
			} else {
				itemLabel.setMaximumSize(null);
			}

			this.backgroundColor = getBackgroundColor(index, isSelected);

			itemLabel.setForeground(getTextColor(isSelected));

			final JPanel cellRenderer = new JPanel(layout);

			// A divider swaps in a single full-width column with 10 pixels of padding above and
			// below, containing an empty panel that draws only a top line.
			if(com.eviware.soapui.support.StringUtils.toStringOrEmpty(value).equals(DELIMETER_TEMPLATE)) {
				cellRenderer.setLayout(new MigLayout("wrap 1", "0[grow,fill]0", "10[]10"));

				final JPanel line = new JPanel();
				line.setLayout(new MigLayout("", "0[grow,fill]0", "0[0]0"));
				line.setBorder(BorderFactory.createMatteBorder(1,0,0,0, comboBoxStyle.getBorderColor()));

				cellRenderer.add(line);

			} else {
				//Index == -1 - is for first cell of ComboBox, which is rendering ComboBox item in closed state (not visible in opened comboBox)
				if (!comboBox.isPreferredSizeSet() || index > -1) {
					// List cells always get 4 pixels of top and bottom padding. The closed-state
					// cell gets it only when no preferred size was set, so a box sized by
					// setHeight shows its value without the extra 8 pixels.
					cellRenderer.setBorder(emptyBorder == null ? BorderFactory.createEmptyBorder(4, 0, 4, 0) : emptyBorder);
				}

				cellRenderer.add(itemLabel, itemConstraints);
			}

			cellRenderer.setBackground(backgroundColor);
			cellRenderer.setFont(comboBoxStyle.getFont());

			return cellRenderer;
		}

		public void setLayout(LayoutManager layout) {
			this.layout = layout;
		}

		public void setEmptyBorder(Border emptyBorder) {
			this.emptyBorder = emptyBorder;
		}

		/**
		 * The closed-state cell always uses the plain background. In the list, the selected row
		 * uses the selected color, and other rows use the hover color where the list reports
		 * isSelected. For example, with index 2 selected and the mouse over row 4, row 2 is drawn
		 * selected and row 4 hovered.
		 */
		Color getBackgroundColor(int index, boolean isSelected) {
			if (index == -1) {
				return comboBoxStyle.getBackgroundColor();
			} else if (index == comboBox.getSelectedIndex()) {
				return comboBoxStyle.getBackgroundSelectedColor();
			}

			return isSelected ? comboBoxStyle.getBackgroundHoveredColor() : comboBoxStyle.getBackgroundColor();
		}

		JLabel buildItemLabel(String text) {

			if(com.eviware.soapui.support.StringUtils.isNullOrEmpty(text)) {
				text = " ";
			}
			JLabel itemLabel = new JLabel(text);

			itemLabel.setFont(comboBoxStyle.getFont());
			itemLabel.setForeground(comboBoxStyle.getFontColor());
			itemLabel.setHorizontalAlignment(SwingConstants.LEFT);
			itemLabel.setVerticalAlignment(SwingConstants.CENTER);

			return itemLabel;
		}
	}

	/**
	 * Replaces the UI that JComboBox's constructor installed. The mouse listener is attached after
	 * setUI, so the component loop below finds the arrow button the new UI created.
	 */
	private void initialize() {
		setBorder(BorderFactory.createLineBorder(comboBoxStyle.getBorderColor()));
		setBackground(comboBoxStyle.getBackgroundColor());

		final StyledComboBoxUIRenderer renderer = new StyledComboBoxUIRenderer(this, comboBoxStyle);
		renderer.setLayout(new MigLayout("", LEFT_GAP+"[]"+RIGHT_GAP, "0[center,grow,fill]0"));
		setRenderer(renderer);
		setUI(new StyledComboBoxUI());

		final MouseAdapter mouseMotion = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				if (isEnabled()) {
					setBackground(comboBoxStyle.getBackgroundHoveredColor());
					getEditor().getEditorComponent().setBackground(comboBoxStyle.getBackgroundHoveredColor());

					updateBorderColors(isEnabled(), true);
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				if (isEnabled()) {
					setBackground(comboBoxStyle.getBackgroundColor());
					getEditor().getEditorComponent().setBackground(comboBoxStyle.getBackgroundColor());

					if (!isPopupVisible()) {
						updateBorderColors(isEnabled(), false);
					}
				}
			}
		};

		addMouseListener(mouseMotion);

		//Adding mouseEntered/Exited fires, because listener, added to combobox not activates,
		// when mouse is hovered exactly over arrow button
		//So, if combobox has arrow button, add mouse listener to it to change border color
		components:
		for (final Component component : getComponents()) {
			if (component instanceof JButton) {
				component.addMouseListener(mouseMotion);
				// Only the first JButton found gets the listener.
				break components;
			}
		}
	}

	/**
	 * Copies the current model's items by index into a new list; an empty model gives an empty
	 * list.
	 */
	private List<T> getItems() {
		List<T> entries = new ArrayList<>();

		for (int i = 0; i < this.getItemCount(); i++) {
			entries.add(this.getItemAt(i));
		}

		return entries;
	}

	/**
	 * An override point for matching. String.valueOf turns a null item into "null". For example,
	 * "ab" matches "JSON AB" because case is ignored.
	 */
	protected boolean containsFilter(T item, String enteredText) {
		final String itemStr = String.valueOf(item);

		return StringUtils.containsIgnoreCase(itemStr, enteredText);
	}

	private class SearchableComboBoxEditor extends BasicComboBoxEditor {
		public SearchableComboBoxEditor() {
		}

		@Override
		protected JTextField createEditorComponent() {
			final TextField editor = new TextField().withBorder(false);

			editor.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(final KeyEvent e) {
					// Deferred with invokeLater so the text field has already inserted the typed
					// character when getText runs. Keys without a defined char, such as arrows,
					// are skipped, while Backspace passes and refilters.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							char keyChar = e.getKeyChar();

							if (!Character.isDefined(keyChar)) {
								return;
							}

							final int keyCode = e.getKeyCode();

							switch (keyCode) {
								case KeyEvent.VK_ENTER:
								case KeyEvent.VK_ESCAPE: {
									reset();
									return;
								}

								default:
									filter(editor.getText());
							}
						}
					});
				}
			});

			return editor;
		}

		@SuppressWarnings("unchecked")
		private void filter(String enteredText) {
			ComboBoxModel<T> model = null;

			if (!com.eviware.soapui.support.StringUtils.isNullOrEmpty(enteredText)) {
				List<T> filteredItems = new ArrayList<>();

				for (final T item : initialItems) {
					if (containsFilter(item, enteredText)) {
						filteredItems.add(item);
					}
				}

				if (!filteredItems.isEmpty()) {
					model = new DefaultComboBoxModel<>((T[]) filteredItems.toArray());
				}

			} else {
				model = initialModel;
			}

			if (model != null) {
				final Component editor = ComboBox.this.getEditor().getEditorComponent();
				final boolean isTextFieldEditor = editor instanceof TextField;
				final int initialCaretPosition = isTextFieldEditor ? ((TextField) editor).getCaretPosition() : 0;

				updateModel(model);

				setSelectedItem(enteredText);

				if (isTextFieldEditor) {
					((TextField) editor).setCaretPosition(initialCaretPosition);
				}

				showPopup();
			} else {
				hidePopup();
			}
		}

		/**
		 * The selection is read before the swap and set again afterwards, so the current value,
		 * which may be typed text, survives the return to initialModel.
		 */
		private void reset() {
			final Object lastSelectedItem = getSelectedItem();

			updateModel(initialModel);

			setSelectedItem(lastSelectedItem);
		}
	}

	/**
	 * Only add and remove events refresh the snapshot. contentsChanged, which a model can fire on
	 * selection changes, is not handled, so selecting an item does not re-snapshot.
	 */
	private class SearchableComboBoxListDataListener extends ListDataListenerAdapter {
		@Override
		public void intervalAdded(ListDataEvent e) {
			updateSearchData();
		}

		@Override
		public void intervalRemoved(ListDataEvent e) {
			updateSearchData();
		}

		private void updateSearchData() {
			// Skips the refresh when search is off, so the listener adds no work to a box that is
			// not searchable.
			if(!isSearchable) {
				return;
			}
			ComboBox.this.updateSearchData();
		}
	}
}
