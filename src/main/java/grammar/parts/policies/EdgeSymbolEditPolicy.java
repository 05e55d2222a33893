/*
 * Deletes an edge symbol by wrapping the host's model, which must be an EdgeSymbolComponents, in a
 * DeleteEdgeSymbolCommand.
 */
package grammar.parts.policies;

import designer.command.designer.DeleteEdgeSymbolCommand;

import model.EdgeSymbolComponents;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class EdgeSymbolEditPolicy extends ConnectionEditPolicy
{

	protected Command getDeleteCommand( GroupRequest request )
	{
		EdgeSymbolComponents esc = ( EdgeSymbolComponents )getHost().getModel();
		DeleteEdgeSymbolCommand command = new DeleteEdgeSymbolCommand();
		command.setEdgeSymbolComponents( esc );
		return command;
	}

}
