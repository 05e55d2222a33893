/*
 * Maps grammar model objects to their start-graph edit parts and hands the same layout container
 * to each one. Containment constraints become shape or text parts that also receive the symbol of
 * the parent part.
 */
package grammar.parts.startgraph;

import grammar.parts.ContainmentShapeFigureForGraphEditPart;
import grammar.parts.TextFigureForGraphEditPart;
import grammar.parts.rule.ISymbolPart;

import model.EdgeSymbolComponents;
import model.LayoutContainer;
import model.NodeSymbolComponents;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

import vlspec.layout.ContainmentConstraint;
import vlspec.layout.Shape;
import vlspec.rules.StartGraph;

public class EditPartsFactory implements EditPartFactory {

	private LayoutContainer layoutModel;

	public EditPartsFactory(LayoutContainer layoutModel) {
		this.layoutModel = layoutModel;
	}

	public EditPart createEditPart(EditPart context, Object element) {
		if (element instanceof StartGraph) {
			return new StartGraphGraphicalEditPart((StartGraph) element,
					layoutModel);
		} else if (element instanceof NodeSymbolComponents) {
			return new NodeSymbolInStartGraphEditPart(
					(NodeSymbolComponents) element, layoutModel);
		} else if (element instanceof EdgeSymbolComponents) {
			return new EdgeSymbolInStartGraphEditPart((EdgeSymbolComponents) element, layoutModel);
		} else if (element instanceof ContainmentConstraint) {

			// The context must implement ISymbolPart, as EdgeSymbolInStartGraphEditPart does,
			// because the child part is given that part's symbol.
			ISymbolPart sym = (ISymbolPart) context;
			// A Shape child gets a shape part; any other child gets a text part.
			if (((ContainmentConstraint) element).getChild() instanceof Shape) {
				return new ContainmentShapeFigureForGraphEditPart(
						(ContainmentConstraint) element, layoutModel,
						sym.getSymbol());
			} else {
				return new TextFigureForGraphEditPart(
						(ContainmentConstraint) element, layoutModel,
						sym.getSymbol());
			}

		}
		// Elements of any other type get no edit part.
		return null;

	}

}
