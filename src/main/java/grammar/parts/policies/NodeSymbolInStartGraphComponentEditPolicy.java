package grammar.parts.policies;

import designer.command.designer.DeleteNodeSymbolCommand;

import model.NodeSymbolComponents;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * When a model element is deleted from it's parent container, then this edit policy removes
 * its view representation from graphical viewer.
 */
public class NodeSymbolInStartGraphComponentEditPolicy
    extends ComponentEditPolicy
{

	/**
	 * @see org.eclipse.gef.editpolicies.ComponentEditPolicy#createDeleteCommand(org.eclipse.gef.requests.GroupRequest)
	 */
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
        // get the model element to delete
        NodeSymbolComponents nsc = (NodeSymbolComponents) getHost().getModel();
        // Each delete request yields a new command bound to the host's model; a host model that is
        // not NodeSymbolComponents makes the cast above throw.
        DeleteNodeSymbolCommand command = new DeleteNodeSymbolCommand();
        command.setNodeSymbolComponents(nsc);
        return command;
    }
}
