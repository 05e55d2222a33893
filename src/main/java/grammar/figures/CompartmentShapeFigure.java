package grammar.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;

/**
 * Wraps a draw2d Shape and reports that shape's size as its own. The StackLayout draws all
 * children over each other in the same area.
 */
public class CompartmentShapeFigure extends Figure {
		
	Shape child = null;

	/**
	 * Constructor initializing its behavior
	 */
	public CompartmentShapeFigure () {
		setOpaque(false);
		setLayoutManager(new StackLayout());
		}

	public CompartmentShapeFigure (Shape c) {
		this();
		this.child = c;
	}

	@Override
	public void validate () {
		// Before layout, the child's current size is copied into the preferred size, so the
		// parent's layout sizes this compartment like the child.
		if (child != null) {
			// determine the size of the compartement
			Dimension dim = child.getSize() ;
			this.setPreferredSize(dim) ;
		}
		// call validate on super type
		super.validate();
	}
	
    @Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		if (child != null) {
			// determine the size of the compartement
			Dimension dim = child.getPreferredSize(wHint, hHint) ;
			return  dim;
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

}
