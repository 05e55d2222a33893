package grammar.figures;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;

/**
 * Template Figure to be embedded as a FigureChild of a Shape to signal that a
 * template rule can be applied on the location defined by this figure
 */
public class TemplateNodeFigure extends Figure {
	
	ChopboxAnchor anchor;
	
	public TemplateNodeFigure() {
		setLayoutManager(new XYLayout());
		// Only one pixel in size so it takes up almost no room. Connections attach to it through
		// the chopbox anchor.
		setSize(new Dimension(1, 1));
		setOpaque(false);
		anchor = new ChopboxAnchor(this);
	}
	
	public ChopboxAnchor getAnchor () {
		return anchor;
	}
}
