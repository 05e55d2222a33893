/*
 * Lays out children freely by x/y inside a node symbol's container, in a rule or a start graph.
 * Dropping a Shape creates a CreateNodeSymbolCommand whose rectangle comes from the drop
 * constraint and is held to at least 5 by 5. It is nested in the symbol of the nearest enclosing
 * rule or start-graph node, using that node's graph layout. Moving or resizing a child node turns
 * the draw2d rectangle into a layout Point and Dimension inside a SetConstraintForNodeSymbol
 * command. Whether a child can be resized is read from its shape.
 */
package grammar.parts.policies;

import designer.command.designer.CreateNodeSymbolCommand;
import designer.command.designer.SetConstraintForNodeSymbol;
import designer.model.DesignerModelManager;

import grammar.figures.CompartmentShapeFigureWithInscr;
import grammar.parts.rule.NNodeSymbolEditPart;
import grammar.parts.startgraph.NodeSymbolInStartGraphEditPart;

import model.GraphLayout;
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

import vlspec.layout.Dimension;
import vlspec.layout.LayoutFactory;
import vlspec.layout.Point;
import vlspec.layout.Shape;
import vlspec.rules.Symbol;

public class ContainerXYLayoutEditPolicy extends XYLayoutEditPolicy
{

    protected Command createAddCommand( EditPart child, Object constraint )
    {
        return null;
    }
    
    protected Command getCreateCommand( CreateRequest request ) {
        CreateNodeSymbolCommand command = null;
        Object objType = request.getNewObjectType();
        if( objType == Shape.class ) {
            command = new CreateNodeSymbolCommand();
            command.setSymbolType( ((Shape)request.getNewObject()).getSymbol() );
            command.setContainer( getSymbol() );
            command.setGraphLayout( getGraphLayout() );
            
           // A width or height below 5, negative ones included, is raised to 5. For example, a 3
           // by 40 drag becomes 5 by 40.
           Rectangle rect = ( Rectangle ) getConstraintFor( request );
		   if (rect.width < 5)
           	rect.width = 5;
           if (rect.height < 5)
           	rect.height = 5;
           
           command.setRectangle( rect );
        }
        return command;
    }
    
    /**
     * Climbs from the host through its parents until it reaches a rule or start-graph node edit
     * part. Such an ancestor must exist, because the loop has no other exit.
     */
    private EditPart getTopEditPart()
    {
        EditPart epart = getHost();
        while ( true )
        {
            if ( epart instanceof NNodeSymbolEditPart
                    || epart instanceof NodeSymbolInStartGraphEditPart )
                break;
            epart = epart.getParent();
        }
        return epart;
    }
    
    /**
     * Each of the two node edit part kinds has its own cast to reach getSymbol.
     */
    private Symbol getSymbol() {
        EditPart part = getTopEditPart();
        if ( part instanceof NodeSymbolInStartGraphEditPart )
        {
            NodeSymbolInStartGraphEditPart csn = (NodeSymbolInStartGraphEditPart) part;
            return csn.getSymbol();
        }
        
        NNodeSymbolEditPart csn = (NNodeSymbolEditPart) part;
        return csn.getSymbol();
    }
    
    /**
     * A start-graph node reaches its graph layout through its node symbol components, while a rule
     * node supplies it directly.
     */
    private GraphLayout getGraphLayout() {
        EditPart part = getTopEditPart();
        if ( part instanceof NodeSymbolInStartGraphEditPart )
            return ( (NodeSymbolInStartGraphEditPart) part)
                    .getNodeSymbolComponents().getGraphLayout();
        
        NNodeSymbolEditPart csn = (NNodeSymbolEditPart) part;
        return csn.getGraphLayout();
    }

	// Policy for Request.REQ_DELETE_DEPENDANT request type
	protected Command getDeleteDependantCommand( Request request )
	{
		return null;
	}

	// Children are resizable only if their shape allows it
	protected EditPolicy createChildEditPolicy( EditPart child )
	{
		// Only connections and the two node edit part kinds are expected here. For any other
		// child, shape stays null when isResizable is called.
		if (child instanceof AbstractConnectionEditPart)
			return null;
		
		Shape shape = null;
		if (child instanceof NNodeSymbolEditPart)
		{
			// For a rule node, the first figure of its symbol type is taken and cast to Shape.
			shape = (Shape)(( NNodeSymbolEditPart )child).getSymbol().getSymbolType().getFigure().get(0);
		}
			// This is a separate test rather than an else branch. The two types are checked one
			// after the other.
			if (child instanceof NodeSymbolInStartGraphEditPart)
			{
				shape = ( (NodeSymbolInStartGraphEditPart)child ).getShape();
			}
		
		if (shape.isResizable())
			return new ResizableEditPolicy();
		else
			return new NonResizableEditPolicy();

	}

	protected Command createChangeConstraintCommand( EditPart child,
			Object constraint )
	{
		// Only node symbol children can be moved or resized. Their model must be a
		// NodeSymbolComponents for the cast below.
		if (!(child instanceof NNodeSymbolEditPart) && !(child instanceof
				NodeSymbolInStartGraphEditPart))
			return null;
		NodeSymbolComponents dfNode = ( (NodeSymbolComponents)child.getModel() );
		SetConstraintForNodeSymbol command = new SetConstraintForNodeSymbol();
		command.setNodeSymbolComponents( dfNode );
		LayoutFactory vlLayoutFactory = DesignerModelManager
		.getVLSpecLayoutFactory();
		// The constraint is the draw2d Rectangle computed by the XY layout. Its x and y become the
		// new location.
		Rectangle rectangle = ( Rectangle )constraint;
		Point newLocation = vlLayoutFactory.createPoint();
		newLocation.setX( rectangle.x );
		newLocation.setY( rectangle.y );
		Dimension newSize = vlLayoutFactory
				.createDimension();
		newSize.setWidth( rectangle.width );
		// For rule node symbols the stored height is the title height (13) less than the constraint rectangle, so a
		// height of 100 stores 87. Start graph nodes store it unchanged; location and width are
		// always copied as given.
		if (child instanceof NNodeSymbolEditPart) {
			newSize.setHeight( rectangle.height - CompartmentShapeFigureWithInscr.TITLE_HEIGHT );
		}
		else
			newSize.setHeight( rectangle.height);
		command.setLocation( newLocation );
		command.setSize( newSize );
		return command;
	}
	
}
