/*
 * Handles node symbols on a rule graph canvas. It creates node symbols from Shape creation
 * requests and turns move or resize constraints into SetConstraintForNodeSymbol commands. It also
 * gives each child a resizable or non-resizable selection policy. Adding children from other
 * containers and dependant deletes return null, so those requests are refused.
 */
package grammar.parts.policies;

import designer.command.designer.CreateNodeSymbolCommand;
import designer.command.designer.SetConstraintForNodeSymbol;
import designer.model.DesignerModelManager;

import grammar.figures.CompartmentShapeFigureWithInscr;
import grammar.parts.rule.GraphGraphicalEditPart;
import grammar.parts.rule.NNodeSymbolEditPart;

import model.NodeSymbolComponents;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

import vlspec.layout.Shape;

/**
 * handle constraint changes e.g. moving and/or resizing and creation of new elements on a
 * diagram.
 */
public class GraphXYLayoutEditPolicy extends XYLayoutEditPolicy
{
	@Override
	protected Command createAddCommand(EditPart child, Object constraint){
		// Null refuses parts dragged in from another container.
		return null;
	}
	
	@Override
	/**
	 * a creation request was sent to the container's layout manager to retrieve a command to
	 * perform the creation.
	 */
	protected Command getCreateCommand(CreateRequest request) {
		CreateNodeSymbolCommand command;
		Object objType = request.getNewObjectType();
		command = null;
		// Only requests whose new object type is Shape produce a command; any other type returns
		// null.
		if (objType == Shape.class){
			command = new CreateNodeSymbolCommand();
			command.setSymbolType(((Shape)request.getNewObject()).getSymbol());
			command.setGraphLayout(getPart().getGraphLayout());
			// Widths or heights under 5 are raised to 5, so a 3x2 rectangle becomes 5x5, while
			// 40x30 passes unchanged.
			Rectangle rect = (Rectangle) getConstraintFor(request);
			if (rect.width<5) {
				rect.width=5;
			}
			if (rect.height<5) {
				rect.height=5;
			}
			command.setRectangle(rect);
		}
		return command;
	}

	private GraphGraphicalEditPart getPart() {
		return ((GraphGraphicalEditPart)getHost());
	}
	
    @Override
	protected Command getDeleteDependantCommand(Request request) {
        return null;
    }
    
    	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
		// Connections get no child policy, so this layout neither selects nor moves them.
		if (child instanceof AbstractConnectionEditPart){
			return null;
		}
		if (child instanceof NNodeSymbolEditPart){
			// Only a node whose shape figure reports itself resizable gets resize handles; every
			// other child, node or not, can only be moved.
			if (((NNodeSymbolEditPart) child).searchShapeFigure().isResizable()){
				return new ResizableEditPolicy();
			}
		}
		return new NonResizableEditPolicy();
	}

	@Override 
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		if(child instanceof NNodeSymbolEditPart){
			// The draw2d rectangle is copied field by field into vlspec layout Point and Dimension
			// objects made by the shared layout factory.
			NodeSymbolComponents dfNode = (NodeSymbolComponents) child.getModel();
			SetConstraintForNodeSymbol command = new SetConstraintForNodeSymbol();
			command.setNodeSymbolComponents(dfNode);
			vlspec.layout.LayoutFactory vlLayoutFactory = DesignerModelManager.getVLSpecLayoutFactory();
            Rectangle rectangle = (Rectangle) constraint;
            vlspec.layout.Point newLocation = vlLayoutFactory.createPoint();
            newLocation.setX(rectangle.x);
            newLocation.setY(rectangle.y);
            vlspec.layout.Dimension newSize = vlLayoutFactory.createDimension();
            newSize.setWidth(rectangle.width);
            // The stored height is the title height (13) less than the rectangle's, so a 60-pixel-high rectangle is
            // saved as 47.
            newSize.setHeight(rectangle.height - CompartmentShapeFigureWithInscr.TITLE_HEIGHT);
            command.setLocation(newLocation);
            command.setSize(newSize);
            return command;
		}
		// Children that are not node symbol parts get no command, so their move or resize is
		// refused.
		return null;
	}

}
