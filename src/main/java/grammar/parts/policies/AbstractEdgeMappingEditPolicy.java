/*
 * An edit policy for edge symbol parts that handles a two-step mapping gesture, identified by the
 * request types "morphism start" and "morphism end". Both types target the host. Their commands
 * come from the two abstract factory methods. Their feedback widens the host's polyline by
 * SELECTION_WIDTH, and erasing the feedback restores the width given to the constructor. Requests
 * of any other type get no target, no command and no feedback.
 */
package grammar.parts.policies;

import grammar.parts.rule.EEdgeSymbolEditPart;
import grammar.request.MappingRequest;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

public abstract class AbstractEdgeMappingEditPolicy extends GraphicalEditPolicy {
	/**
	 * This value is static and writable, so a change affects feedback for every instance of this
	 * policy.
	 */
	static public int SELECTION_WIDTH = 1;

	public AbstractEdgeMappingEditPolicy(int width) {
		this.connectionWidth = width;
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#showSourceFeedback(org.eclipse.gef.Request)
	 */
	protected void showLayoutTargetFeedback(Request request) {
		getConnectionFigure().setLineWidth(connectionWidth + SELECTION_WIDTH);
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#eraseSourceFeedback(org.eclipse.gef.Request)
	 */
	public void eraseSourceFeedback(Request request) {
		// Only the end request erases source feedback, so a widened line from the start request
		// stays until an end request or target erase resets it.
		if ("morphism end".equals(request.getType())) {
			eraseLayoutTargetFeedback(request);
		}
	}

	protected PolylineConnection getConnectionFigure() {
		// The host must be an EEdgeSymbolEditPart whose figure is a PolylineConnection, or these
		// casts fail.
		return ((PolylineConnection) getConnectionEditPart().getFigure());
	}

	public EEdgeSymbolEditPart getConnectionEditPart() {
		return (EEdgeSymbolEditPart) getHost();
	}

	/**
	 * @see org.eclipse.gef.EditPolicy#eraseTargetFeedback(org.eclipse.gef.Request)
	 */
	public void eraseTargetFeedback(Request request) {
		if ("morphism start".equals(request.getType()) || "morphism end".equals(request.getType()))
			eraseLayoutTargetFeedback(request);
	}

	protected void eraseLayoutTargetFeedback(Request request) {
		// The width is set back to the stored constructor value, not to whatever the figure had
		// before the feedback.
		getConnectionFigure().setLineWidth(connectionWidth);

	}

	/**
	 * @see org.eclipse.gef.EditPolicy#getCommand(org.eclipse.gef.Request)
	 */
	public Command getCommand(Request request) {
		// Requests of either mapping type must be MappingRequest instances, because they are cast
		// before being passed on.
		if ("morphism start".equals(request.getType())) {
			return getMorphismCreateCommand((MappingRequest) request);
		} else if ("morphism end".equals(request.getType())) {
			return getMorphismCompleteCommand((MappingRequest) request);
		}
		// A null result tells GEF this policy adds nothing for other request types.
		return null;
	}

	abstract protected Command getMorphismCompleteCommand(MappingRequest request);

	abstract protected Command getMorphismCreateCommand(MappingRequest request);

	/**
	 * The initializer runs before the constructor body, which then overwrites it with the given
	 * width.
	 */
	private int connectionWidth = 1;

	/**
	 * @see org.eclipse.gef.EditPolicy#getTargetEditPart(org.eclipse.gef.Request)
	 */
	public EditPart getTargetEditPart(Request request) {
		// Returning the host makes the edge itself the target of both mapping steps.
		if ("morphism start".equals(request.getType()) || "morphism end".equals(request.getType()))
			return getHost();
		return null;
	}

	/**
	 * @see org.eclipse.gef.EditPolicy#showSourceFeedback(org.eclipse.gef.Request)
	 */
	public void showSourceFeedback(Request request) {
		if ("morphism start".equals(request.getType()) || "morphism end".equals(request.getType())) {
			showLayoutTargetFeedback(request);
		}
	}

	/**
	 * @see org.eclipse.gef.EditPolicy#showTargetFeedback(org.eclipse.gef.Request)
	 */
	public void showTargetFeedback(Request request) {
		if ("morphism start".equals(request.getType()) || "morphism end".equals(request.getType())) {
			showLayoutTargetFeedback(request);
		}
	}
}
