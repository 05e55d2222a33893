package designer.util;

import vlspec.abstractsyntax.SymbolType;
import vlspec.layout.CompartmentFigure;
import vlspec.layout.ContainmentConstraint;
import vlspec.layout.Shape;
import vlspec.layout.ShapeState;

/**
 * Helpers on VL spec types.
 */
public class VLSpecUtil {

	/**
	 * Returns the figure of a container node type that holds the nested node symbols: the first
	 * shape with a layout manager, searched from the type's primary shape down through the shapes
	 * nested in it; null if there is none.
	 */
	public static Shape getContentPaneFigure(SymbolType type) {
		for (CompartmentFigure figure : type.getFigure())
			if (figure.getState() == ShapeState.PRIMARY)
				return figure instanceof Shape ? findLayoutShape((Shape) figure) : null;
		return null;
	}

	private static Shape findLayoutShape(Shape shape) {
		if (shape.getLayoutManager() != null)
			return shape;
		for (ContainmentConstraint constraint : shape.getConstraintToChild())
			if (constraint.getChild() instanceof Shape) {
				Shape found = findLayoutShape((Shape) constraint.getChild());
				if (found != null)
					return found;
			}
		return null;
	}
}
