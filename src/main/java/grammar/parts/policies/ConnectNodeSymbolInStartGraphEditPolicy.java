/*
 * A node edit policy that lets an edge symbol be drawn from one node symbol to another. On the
 * source node, the create step checks the node's symbol type against the link's begin type. It
 * then builds a CreateEdgeSymbolCommand and stores it in the request. On the target node, the
 * complete step takes that same command, checks the end type, and fills in the end node.
 * Reconnecting either end is refused.
 */
package grammar.parts.policies;

import designer.command.designer.CreateEdgeSymbolCommand;

import grammar.parts.INodeSymbolPart;

import model.LayoutContainer;
import model.NodeSymbolComponents;
import model.ShapeFigureLayout;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

import vlspec.abstractsyntax.LinkType;
import vlspec.abstractsyntax.SymbolType;
import vlspec.layout.Connection;

public class ConnectNodeSymbolInStartGraphEditPolicy extends GraphicalNodeEditPolicy {

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCompleteCommand(org.eclipse.gef.requests.CreateConnectionRequest)
	 */
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		// The complete step only continues when the create step on the source node stored this
		// command type; otherwise no connection is allowed.
		if (request.getStartCommand() instanceof CreateEdgeSymbolCommand) {
			NodeSymbolComponents dfn = getNodeSymbolEditPart().getNodeSymbolComponents();
			SymbolType mySymbolType = dfn.getSymbol().getSymbolType();
			LayoutContainer lc = dfn.getGraphLayout().getLayoutContainer();
			ShapeFigureLayout myLayout = (ShapeFigureLayout) lc.getLayoutElement(mySymbolType);
			Connection c = (Connection) request.getNewObject();
			SymbolType linkSymbolType = c.getSymbol();
			// Only the first begin link type is considered, and an empty list makes get(0) throw.
			LinkType endLinkType = linkSymbolType.getBeginLinkType().get(0);
			SymbolType endType = endLinkType.getEnd();
			// The target's type or one of its supertypes must equal the link's end type, and the
			// target's shape must have at least one anchor.
			if (checkLink(mySymbolType, endType) && myLayout.getShape().getAnchor().size() > 0) {
				CreateEdgeSymbolCommand command = (CreateEdgeSymbolCommand) request.getStartCommand();
				// The same command built at the start is completed and returned, so GEF executes
				// one command holding both ends.
				command.setEndNodeSymbolComponents(dfn);
				return command;
			}
		}
		return null;
	}

	/**
	 * The check walks up the supertype chain from sym; for example, a type whose super is endType
	 * matches on the second pass, and reaching a null super returns false.
	 */
	private boolean checkLink(SymbolType sym, SymbolType endType) {
		boolean result = false;
		SymbolType superS = sym;
		while (superS != null) {
			if (endType.equals(superS)) {
				result = true;
				break;
			} else {
				superS = superS.getSuper();
			}
		}
		return result;
	}

	protected INodeSymbolPart getNodeSymbolEditPart() {
		return (INodeSymbolPart) getHost();
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getConnectionCreateCommand(org.eclipse.gef.requests.CreateConnectionRequest)
	 */
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		if (request.getNewObject() instanceof Connection) {
			NodeSymbolComponents dfn = getNodeSymbolEditPart().getNodeSymbolComponents();
			SymbolType mySymbolType = dfn.getSymbol().getSymbolType();
			LayoutContainer lc = dfn.getGraphLayout().getLayoutContainer();
			ShapeFigureLayout myLayout = (ShapeFigureLayout) lc.getLayoutElement(mySymbolType);
			Connection c = (Connection) request.getNewObject();
			SymbolType linkSymbolType = c.getSymbol();
			// The begin type comes from the first end link type of the link's symbol type, and an
			// empty list makes get(0) throw.
			LinkType beginLinkType = linkSymbolType.getEndLinkType().get(0);
			SymbolType beginType = beginLinkType.getBegin();
			// A source node qualifies only if its type or one of its supertypes equals that begin
			// type and its shape has at least one anchor.
			if (checkLink(mySymbolType, beginType) && myLayout.getShape().getAnchor().size() > 0) {
				CreateEdgeSymbolCommand command = new CreateEdgeSymbolCommand();
				command.setBeginNodeSymbolComponents(dfn);
				command.setGraphLayout(dfn.getGraphLayout());
				command.setSymbolType(linkSymbolType);
				// Storing the command on the request is how the complete step on the target node
				// finds it later.
				request.setStartCommand(command);
				return command;
			}
		}
		return null;
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getReconnectTargetCommand(org.eclipse.gef.requests.ReconnectRequest)
	 */
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		// Returning null from both reconnect methods means an existing edge can never be moved to
		// another node.
		return null;
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy#getReconnectSourceCommand(org.eclipse.gef.requests.ReconnectRequest)
	 */
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		return null;
	}

}
