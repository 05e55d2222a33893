/*
 * Handles node symbols on the start graph canvas. It creates node symbols from Shape creation
 * requests and turns move or resize constraints into SetConstraintForNodeSymbol commands. Unlike
 * the rule graph layout policy, it stores the rectangle's height without any change.
 */
package grammar.parts.policies;

import designer.command.designer.CreateNodeSymbolCommand;
import designer.command.designer.SetConstraintForNodeSymbol;
import designer.model.DesignerModelManager;

import grammar.parts.rule.NNodeSymbolEditPart;
import grammar.parts.startgraph.NodeSymbolInStartGraphEditPart;
import grammar.parts.startgraph.StartGraphGraphicalEditPart;

import model.NodeSymbolComponents;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.ResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

import vlspec.layout.Shape;

/**
 * handle constraint changes e.g. moving and/or resizing and creation of new elements on a
 * diagram.
 */
public class StartGraphXYLayoutEditPolicy extends XYLayoutEditPolicy
{

    /* (non-Javadoc)
     * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getCreateCommand(org.eclipse.gef.requests.CreateRequest)
     */
    @Override
    protected Command getCreateCommand(CreateRequest request)
    {
        CreateNodeSymbolCommand command;

        Object objType = request.getNewObjectType();
        command = null;

        // Only Shape requests produce a command; any other type returns null.
        if (objType == Shape.class)
        {
            command = new CreateNodeSymbolCommand();
            command.setSymbolType(((Shape) request.getNewObject()).getSymbol());
            command.setGraphLayout(getPart().getGraphLayout());
            // Sizes under 5 are raised to 5, so a 0x0 rectangle becomes 5x5, while larger sizes
            // pass unchanged.
            Rectangle rect = (Rectangle) getConstraintFor(request);
            if (rect.width < 5)
            {
                rect.width = 5;
            }
            if (rect.height < 5)
            {
                rect.height = 5;
            }
            command.setRectangle(rect);

        }

        return command;
    }

    private StartGraphGraphicalEditPart getPart()
    {
        return ((StartGraphGraphicalEditPart) getHost());
    }

    @Override
    protected EditPolicy createChildEditPolicy(EditPart child)
    {
        // Resize handles depend on the part's shape being resizable; every other child, including
        // rule node parts, can only be moved.
        if (child instanceof NodeSymbolInStartGraphEditPart)
        {
            NodeSymbolInStartGraphEditPart part = (NodeSymbolInStartGraphEditPart) child;

            if (part.getShape().isResizable())
            {

                return new ResizableEditPolicy();

            }
        }

        return new NonResizableEditPolicy();
    }

    @Override
    protected Command createChangeConstraintCommand(EditPart child, Object constraint)
    {
        // A trace line goes to standard error on every move or resize.
        System.err.println("StartGraphGraphicalEditPart.createChangeConstraintCommand ...........");
        // Both rule node parts and start graph node parts are accepted; their model must be a
        // NodeSymbolComponents, or the cast fails.
        if (child instanceof NNodeSymbolEditPart || child instanceof NodeSymbolInStartGraphEditPart)
        {

            NodeSymbolComponents dfNode = (NodeSymbolComponents) child.getModel();

            SetConstraintForNodeSymbol command = new SetConstraintForNodeSymbol();
            command.setNodeSymbolComponents(dfNode);
            final vlspec.layout.LayoutFactory vlLayoutFactory = DesignerModelManager.getVLSpecLayoutFactory();

            Rectangle rectangle = (Rectangle) constraint;
            vlspec.layout.Point newLocation = vlLayoutFactory.createPoint();
            newLocation.setX(rectangle.x);
            newLocation.setY(rectangle.y);
            vlspec.layout.Dimension newSize = vlLayoutFactory.createDimension();
            newSize.setWidth(rectangle.width);
            // The height is stored as given, so a 60-pixel-high rectangle is saved as 60.
            newSize.setHeight(rectangle.height);
            command.setLocation(newLocation);
            command.setSize(newSize);

            return command;

        }
        // Any other child gets no command, so its change is refused.
        return null;
    }

}
