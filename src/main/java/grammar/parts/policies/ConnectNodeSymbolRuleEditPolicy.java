/*
 * Builds the GEF commands that draw edge symbols between node symbols in a rule and move an
 * existing edge's ends to another node. Creating an edge takes two steps: the node where the drag
 * starts builds a CreateEdgeSymbolCommand and stores it in the request as the start command, and
 * the node where it ends picks that command up and sets its end node. Each step checks the host
 * node's symbol type against the edge's link type along the supertype chain and returns null to
 * refuse the connection. Reconnection picks one of two command variants, depending on whether the
 * edge's current end is null.
 */
package grammar.parts.policies;

import designer.command.designer.CreateEdgeSymbolCommand;

import grammar.commands.ReconnectSourceEdgeSymbolNtoNCommand;
import grammar.commands.ReconnectSourceEdgeSymbolTtoNCommand;
import grammar.commands.ReconnectTargetEdgeSymbolNtoNCommand;
import grammar.commands.ReconnectTargetEdgeSymbolTtoNCommand;
import grammar.parts.INodeSymbolPart;
import grammar.parts.rule.EEdgeSymbolEditPart;

import model.EdgeSymbolComponents;
import model.NodeSymbolComponents;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

import vlspec.abstractsyntax.LinkType;
import vlspec.abstractsyntax.SymbolType;
import vlspec.layout.Connection;

/**
 * This policy provides the behavior to connect NodeSymbol Components in a Rule
 */
public class ConnectNodeSymbolRuleEditPolicy extends GraphicalNodeEditPolicy {
	/**
	 * The completion step only accepts a start command built by the creation step. The required
	 * end type comes from the first begin link type of the edge's symbol type, and the host's type
	 * or one of its supertypes must equal it.
	 */
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		if (request.getStartCommand() instanceof CreateEdgeSymbolCommand) {
			NodeSymbolComponents dfn = getNodeSymbolEditPart().getNodeSymbolComponents();
			Connection connection = (Connection) request.getNewObject();
			// Only the first entry of the begin link type list is consulted, so the list must not
			// be empty.
			LinkType link = connection.getSymbol().getBeginLinkType().get(0);
			vlspec.abstractsyntax.SymbolType targetSymbolType = link.getEnd();
			if (checkLink(dfn.getSymbol().getSymbolType(), targetSymbolType)) {
				CreateEdgeSymbolCommand command = (CreateEdgeSymbolCommand) request.getStartCommand();
				command.setEndNodeSymbolComponents(dfn);
		
				return command;
			}
		}
		return null;
	}

	/**
	 * Walks upward from symbolType through getSuper until null and reports whether type equals any
	 * type on the way. For example, with host type B whose super is A and required type A, B
	 * fails, A matches, and the result is true. Argument order matters: the first argument is the
	 * host's type and the second the required type.
	 */
	private boolean checkLink(vlspec.abstractsyntax.SymbolType symbolType, vlspec.abstractsyntax.SymbolType type) {
		SymbolType superS = symbolType;
		while (superS != null) {
			if (type.equals(superS))
				return true;
			superS = superS.getSuper();
		}
		return false;
	}

	/**
	 * The host must implement INodeSymbolPart for this cast to succeed.
	 */
	protected INodeSymbolPart getNodeSymbolEditPart() {
		return (INodeSymbolPart) getHost();
	}

	/**
	 * Returns a command which starts creating an edge symbol from this node.
	 *
	 * @see #getConnectionCompleteCommand(CreateConnectionRequest)
	 */
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		// Only Connection new objects start an edge. The begin type of the first end link type
		// must match the host's type chain, by the same check the completion step uses for the
		// other end.
		if (request.getNewObject() instanceof Connection) {
				NodeSymbolComponents dfn = getNodeSymbolEditPart().getNodeSymbolComponents();
				Connection connection = (Connection) request.getNewObject();
				LinkType link = connection.getSymbol().getEndLinkType().get(0);
				vlspec.abstractsyntax.SymbolType begin = link.getBegin();
				if (checkLink(dfn.getSymbol().getSymbolType(), begin)) {
				CreateEdgeSymbolCommand command = new CreateEdgeSymbolCommand();
				command.setBeginNodeSymbolComponents(dfn);
				command.setSymbolType(connection.getSymbol());
				command.setGraphLayout(dfn.getGraphLayout());
				// Storing the command in the request lets getConnectionCompleteCommand on the
				// target node retrieve it and fill in the end node.
				request.setStartCommand(command);
				return command;
		}
		
	}
		return null;
}

	/**
	 * When the edge has no target yet, the T-to-N command gets only the edge and the new end node.
	 * Otherwise the N-to-N command also receives the edge's graph layout. Unlike creation, no
	 * link-type check happens here.
	 */
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		EEdgeSymbolEditPart edgeSymbolEditPart = (EEdgeSymbolEditPart) request.getConnectionEditPart();
		EdgeSymbolComponents esc = edgeSymbolEditPart.getEdgeSymbolComponents();
		if (esc.getTarget() == null) {
			ReconnectTargetEdgeSymbolTtoNCommand command = new ReconnectTargetEdgeSymbolTtoNCommand();
			command.setEdgeSymbolComponents(esc);
			command.setNewEndNodeSymbolComponents(getNodeSymbolEditPart()
					.getNodeSymbolComponents());
			return command;
		}
		ReconnectTargetEdgeSymbolNtoNCommand command = new ReconnectTargetEdgeSymbolNtoNCommand();
		command.setEdgeSymbolComponents(esc);
		command.setGraphLayout(esc.getGraphLayout());
		command.setNewEndNodeSymbolComponents(getNodeSymbolEditPart().getNodeSymbolComponents());
		return command;
	}

	/**
	 * Mirrors getReconnectTargetCommand for the begin end, choosing the variant by whether
	 * esc.getSource() is null.
	 */
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		EEdgeSymbolEditPart edgeSymbolEditPart = (EEdgeSymbolEditPart) request.getConnectionEditPart();
		EdgeSymbolComponents esc = edgeSymbolEditPart.getEdgeSymbolComponents();
		if (esc.getSource() == null) {
			ReconnectSourceEdgeSymbolTtoNCommand command = new ReconnectSourceEdgeSymbolTtoNCommand();
			command.setEdgeSymbolComponents(esc);
			command.setNewBeginNodeSymbolComponents(getNodeSymbolEditPart()
					.getNodeSymbolComponents());
			return command;
		}
		ReconnectSourceEdgeSymbolNtoNCommand command = new ReconnectSourceEdgeSymbolNtoNCommand();
		command.setEdgeSymbolComponents(esc);
		command.setGraphLayout(esc.getGraphLayout());
		command.setNewBeginNodeSymbolComponents(getNodeSymbolEditPart().getNodeSymbolComponents());
		return command;
	}

}
