/*
 * Wraps a draw2d shape in a figure whose title-bar border shows a text label above the shape, and
 * reports sizes that leave room for that label. The no-argument constructor sets up the border and
 * a border layout. The one-argument constructor runs it first, then stores the shape and copies
 * the shape's maximum and minimum sizes with TITLE_HEIGHT added to each height. getPreferredSize
 * does the same for the preferred size and also widens it to fit the label: a 40x20 child with a
 * 60-pixel-wide label gives 60x33.
 */
package grammar.figures;

import org.eclipse.draw2d.BorderLayout;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.TitleBarBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

public class CompartmentShapeFigureWithInscr extends Figure  {
		
	Shape child = null;
	TitleBarBorder index;
	/**
	 * Static and created by the first constructor call that finds it unset, so the borders of all
	 * instances share one font, which getPreferredSize also uses to measure the label.
	 */
	private static Font font;
	public final static int TITLE_HEIGHT = 13;

	/**
	 * Constructor initializing its behavior
	 */
	public CompartmentShapeFigureWithInscr () {
		setOpaque(false);
		
		index = new TitleBarBorder("");
		index.setTextAlignment(PositionConstants.LEFT);
		index.setBackgroundColor(ColorConstants.white);
		index.setTextColor(ColorConstants.blue);
		//add the right font, one for all titles
		if (font == null)
			font = new Font(null, "Tahoma", 8, SWT.NORMAL);
		index.setFont(font);
		
		this.setBorder(index);
		
		setLayoutManager(new BorderLayout());
		}

	public CompartmentShapeFigureWithInscr (Shape c) {
		this();
		this.child = c;
		Dimension dim = child.getMaximumSize();
		this.setMaximumSize(new Dimension(dim.width, dim.height + TITLE_HEIGHT));
		dim = child.getMinimumSize();
		this.setMinimumSize(new Dimension(dim.width, dim.height + TITLE_HEIGHT));
	}
	
	public Dimension getPreferredSize(int wHint, int hHint) {
		if (child != null) {
			
					
			// The copy keeps the height and width changes below from altering the dimension object
			// that the child returned.
			Dimension dim = child.getPreferredSize(wHint, hHint).getCopy();
			//Incldude space for the label
			Dimension indexdim = FigureUtilities.getStringExtents(index
					.getLabel(), font);
			dim.height += TITLE_HEIGHT; //hardcoded height necessary for displaying the label
			dim.width = Math.max(dim.width, indexdim.width);
			return dim;
		}
		// call getPreferredSize on super type
		return super.getPreferredSize(wHint, hHint);
	}
	
	public Shape getChild () {
		return child;
	}
	
	@Override
	protected boolean useLocalCoordinates() {
		return true;
	}

	public TitleBarBorder getIndex() {
		return index;
	}

}
