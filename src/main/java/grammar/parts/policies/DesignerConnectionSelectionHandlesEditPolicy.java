package grammar.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * Shows the bendpoint handles of a selected connection routed through bendpoints. The edge parts
 * do not route through stored bendpoints, so dragging a handle only gives feedback and no command.
 */
public class DesignerConnectionSelectionHandlesEditPolicy extends BendpointEditPolicy {

	protected Command getCreateBendpointCommand(BendpointRequest request) {
		return null;
	}

	protected Command getDeleteBendpointCommand(BendpointRequest request) {
		return null;
	}

	protected Command getMoveBendpointCommand(BendpointRequest request) {
		return null;
	}
}
