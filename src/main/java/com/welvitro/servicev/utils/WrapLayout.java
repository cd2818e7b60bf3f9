package com.welvitro.servicev.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

// FlowLayout subclass that fully supports wrapping of components.
public class WrapLayout extends FlowLayout {
	private Dimension preferredLayoutSize;

	/**
	 * Constructs a new <code>WrapLayout</code> with a centered alignment and a
	 * default 5-unit horizontal and vertical gap.
	 */
	public WrapLayout() {
		super();
	}

	/**
	 * Constructs a new <code>WrapLayout</code> with the specified alignment and
	 * a default 5-unit horizontal and vertical gap. The value of the alignment
	 * argument must be one of the <code>FlowLayout</code> alignment constants.
	 *
	 * @param align
	 *            the alignment value
	 */
	public WrapLayout(int align) {
		super(align);
	}

	/**
	 * Creates a new flow layout manager with the indicated alignment and the
	 * indicated horizontal and vertical gaps.
	 * <p>
	 * The value of the alignment argument must be one of the
	 * <code>FlowLayout</code> alignment constants.
	 *
	 * @param align
	 *            the alignment value
	 * @param hgap
	 *            the horizontal gap between components
	 * @param vgap
	 *            the vertical gap between components
	 */
	public WrapLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}

	/**
	 * Returns the preferred dimensions for this layout given the <i>visible</i>
	 * components in the specified target container.
	 *
	 * @param target
	 *            the component which needs to be laid out
	 * @return the preferred dimensions to lay out the subcomponents of the
	 *         specified container
	 */
	@Override
	public Dimension preferredLayoutSize(Container target) {
		return layoutSize(target, true);
	}

	/**
	 * Returns the minimum dimensions needed to layout the <i>visible</i>
	 * components contained in the specified target container.
	 *
	 * @param target
	 *            the component which needs to be laid out
	 * @return the minimum dimensions to lay out the subcomponents of the
	 *         specified container
	 */
	@Override
	public Dimension minimumLayoutSize(Container target) {
		Dimension minimum = layoutSize(target, false);
		// The minimum is reported one hgap plus one pixel narrower than the computed row width.
		minimum.width -= (getHgap() + 1);
		return minimum;
	}

	/**
	 * Returns the minimum or preferred dimension needed to layout the target
	 * container.
	 *
	 * @param target
	 *            the container which needs to be laid out
	 * @param preferred
	 *            true if the preferred size should be calculated, false for
	 *            minimum
	 * @return the dimension needed to lay out the subcomponents of the
	 *         container
	 */
	private Dimension layoutSize(Container target, boolean preferred) {
		// Holding the tree lock keeps the component list and sizes stable during the calculation,
		// as AWT layout managers require.
		synchronized (target.getTreeLock()) {
			// Each row must fit with the width allocated to the containter.
			// When the container width = 0, the preferred width of the
			// container has not yet been calculated so lets ask for the
			// maximum.

			int targetWidth = target.getSize().width;

			if (targetWidth == 0)
				targetWidth = Integer.MAX_VALUE;

			int hgap = getHgap();
			int vgap = getVgap();
			Insets insets = target.getInsets();
			int horizontalInsetsAndGap = insets.left + insets.right + (hgap * 2);
			// Example: width 300, insets 0 and hgap 5 leave 290 for the components of each row.
			int maxWidth = targetWidth - horizontalInsetsAndGap;

			// Fit components into the allowed width

			Dimension dim = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;

			int nmembers = target.getComponentCount();

			for (int i = 0; i < nmembers; i++) {
				Component m = target.getComponent(i);

				if (m.isVisible()) {
					Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

					// Can't add the component to current row. Start a new row.

					if (rowWidth + d.width > maxWidth) {
						addRow(dim, rowWidth, rowHeight);
						rowWidth = 0;
						rowHeight = 0;
					}

					// Add a horizontal gap for all components after the first

					if (rowWidth != 0) {
						rowWidth += hgap;
					}

					rowWidth += d.width;
					rowHeight = Math.max(rowHeight, d.height);
				}
			}

			// Closes the last row, which the loop never adds itself.
			addRow(dim, rowWidth, rowHeight);

			// The hgap and vgap are applied on both outer edges, matching how FlowLayout pads the
			// container.
			dim.width += horizontalInsetsAndGap;
			dim.height += insets.top + insets.bottom + vgap * 2;

			// Inside a scroll pane the preferred size must be less than the
			// size of the target container so shrinking the container size
			// works correctly. Removing the horizontal gap does this.

			Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);

			// target.isValid() limits the shrink to a container that has already been laid out.
			if (scrollPane != null && target.isValid()) {
				dim.width -= (hgap + 1);
			}

			return dim;
		}
	}

	/*
	 * A new row has been completed. Use the dimensions of this row to update the
	 * preferred size for the container.
	 *
	 * @param dim update the width and height when appropriate
	 *
	 * @param rowWidth the width of the row to add
	 *
	 * @param rowHeight the height of the row to add
	 */
	private void addRow(Dimension dim, int rowWidth, int rowHeight) {
		dim.width = Math.max(dim.width, rowWidth);

		// The vertical gap goes only between rows, so no gap is added before the first one.
		if (dim.height > 0) {
			dim.height += getVgap();
		}

		dim.height += rowHeight;
	}
}
