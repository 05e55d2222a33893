/*
 * Lays out children of a container inside a node symbol, where position is not chosen by the user.
 * Only creation is supported: dropping a Shape creates a CreateNodeSymbolCommand nested in the
 * symbol of the nearest enclosing rule or start-graph node edit part, with a fixed 100 by 100
 * rectangle at the origin. Add, move, constraint-change and dependant-delete requests all yield
 * null and so are refused. Connection children get no child policy and other children a
 * non-resizable one.
 */
package grammar.parts.policies;

import designer.command.designer.CreateNodeSymbolCommand;

import grammar.parts.rule.NNodeSymbolEditPart;
import grammar.parts.startgraph.NodeSymbolInStartGraphEditPart;

import model.GraphLayout;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

import vlspec.layout.Shape;
import vlspec.rules.Symbol;

public class ContainerIndexLayoutEditPolicy extends LayoutEditPolicy {

    protected Command createAddCommand( EditPart child, Object constraint )
    {
        return null;
    }

    /**
     * The drop location is ignored and every new node gets the same rectangle at 0,0 with size 100
     * by 100. Any other object type yields null.
     */
    protected Command getCreateCommand( CreateRequest request ) {
        CreateNodeSymbolCommand command = null;
        Object objType = request.getNewObjectType();
        if( objType == Shape.class ) {
            command = new CreateNodeSymbolCommand();
            command.setSymbolType( ((Shape)request.getNewObject()).getSymbol() );
            command.setContainer( getSymbol() );
            command.setGraphLayout( getGraphLayout() );
            command.setRectangle( new Rectangle( 0, 0, 100, 100 ) );
        }
        return command;
    }
    
    /**
     * Climbs from the host through its parents until it reaches a rule or start-graph node edit
     * part, the host itself included. The loop has no other exit, so such an ancestor must exist.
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
     * Both edit part kinds expose getSymbol, but they share no shown type, so each needs its own
     * cast.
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

	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}

	/**
	 * Connections need no selection or move handles in this container, so they get no child
	 * policy.
	 */
	protected EditPolicy createChildEditPolicy(EditPart child) {
		if (child instanceof AbstractConnectionEditPart)
			return null;
		return new NonResizableEditPolicy();
	}

	protected Command createChangeConstraintCommand(EditPart child,
			Object constraint) {
		return null;
	}

    protected Command getMoveChildrenCommand( Request request )
    {
        return null;
    }

}
