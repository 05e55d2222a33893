/*
 * Builds the commands for drawing and reconnecting edge symbols on a rule graph canvas. Drawing
 * takes two steps: getConnectionCreateCommand creates a CreateEdgeSymbolCommand holding the start
 * point and stores it on the request, and getConnectionCompleteCommand later takes that same
 * command from the request and adds the end point. Anchors are free points at the mouse location,
 * not tied to any node figure. A reconnect chooses between two command classes, depending on
 * whether the dragged end of the edge is currently attached to something.
 */
package grammar.parts.policies;

import designer.command.delete.stable.ReconnectSourceEdgeSymbolNtoTCommand;
import designer.command.delete.stable.ReconnectTargetEdgeSymbolNtoTCommand;
import designer.command.designer.CreateEdgeSymbolCommand;

import grammar.commands.ReconnectSourceEdgeSymbolTtoTCommand;
import grammar.commands.ReconnectTargetEdgeSymbolTtoTCommand;
import grammar.parts.rule.EEdgeSymbolEditPart;
import grammar.parts.rule.GraphGraphicalEditPart;

import model.EdgeSymbolComponents;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.XYAnchor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

import vlspec.layout.Connection;

public class GraphNodeRoleEditPolicy extends GraphicalNodeEditPolicy {
	private XYAnchor startAnchor;
	private XYAnchor endAnchor;

	@Override
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		// Only a command started by getConnectionCreateCommand can be completed; otherwise null is
		// returned and the connection cannot end here.
		if(request.getStartCommand() instanceof CreateEdgeSymbolCommand) {
			CreateEdgeSymbolCommand command = (CreateEdgeSymbolCommand) request.getStartCommand();
			command.setEndLocation(request.getLocation());
			return command;
		}
		return null;
	}

	@Override
	protected ConnectionAnchor getSourceConnectionAnchor(CreateConnectionRequest request) {
		// A fresh XYAnchor is made at the request point on each call, so the edge end sits where
		// the mouse is rather than on a figure outline.
		startAnchor = new XYAnchor(request.getLocation());
		return startAnchor;
	}

	@Override
	protected ConnectionAnchor getTargetConnectionAnchor(CreateConnectionRequest request) {
		endAnchor = new XYAnchor(request.getLocation());
		return endAnchor;
	}
	
	protected GraphGraphicalEditPart getGraphGraphicalEditPart(){
		// The cast assumes the host is a GraphGraphicalEditPart; any other host throws
		// ClassCastException.
		return (GraphGraphicalEditPart)getHost();
	}

	@Override
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		//Edge connection
		if(request.getNewObject() instanceof Connection){
			Connection connection = (Connection)request.getNewObject();
			CreateEdgeSymbolCommand command = new CreateEdgeSymbolCommand();
			command.setSymbolType(connection.getSymbol());
			command.setGraphLayout(getGraphGraphicalEditPart().getGraphLayout());
			command.setStartLocation(request.getLocation());
			// A null begin node marks an edge that starts loose at a point rather than at a node
			// symbol.
			command.setBeginNodeSymbolComponents(null);
			// Storing the command on the request lets the completing step, possibly on another
			// host, find and finish it.
			request.setStartCommand(command);
			return command;
		}
		
		return null;
		
	}

	@Override
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		EEdgeSymbolEditPart edgeSymbolEditPart = (EEdgeSymbolEditPart) request.getConnectionEditPart();
		EdgeSymbolComponents esc = edgeSymbolEditPart.getEdgeSymbolComponents();
		// A null target means the edge end is loose, which selects the TtoT command; an attached
		// target selects the NtoT command.
		if (esc.getTarget() == null){
			ReconnectTargetEdgeSymbolTtoTCommand command = new ReconnectTargetEdgeSymbolTtoTCommand();
			command.setEdgeSymbolComponents(esc);
			command.setNewLocation(request.getLocation());
			return command;
		}
		ReconnectTargetEdgeSymbolNtoTCommand command = new ReconnectTargetEdgeSymbolNtoTCommand();
		command.setEdgeSymbolComponents(esc);
		command.setNewLocation(request.getLocation());
		return command;
	}

	@Override
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		EEdgeSymbolEditPart edgeSymbolEditPart = (EEdgeSymbolEditPart) request.getConnectionEditPart();
		EdgeSymbolComponents esc = edgeSymbolEditPart.getEdgeSymbolComponents();
		// Same choice as for the target end: a null source selects the TtoT command, and an
		// attached source selects the NtoT command.
		if (esc.getSource() == null){
			ReconnectSourceEdgeSymbolTtoTCommand command = new ReconnectSourceEdgeSymbolTtoTCommand();
			command.setEdgeSymbolComponents(esc);
			command.setNewLocation(request.getLocation());
			return command;
		}
		ReconnectSourceEdgeSymbolNtoTCommand command = new ReconnectSourceEdgeSymbolNtoTCommand();
		command.setEdgeSymbolComponents(esc);
		command.setNewLocation(request.getLocation());
		return command;
	}

}
