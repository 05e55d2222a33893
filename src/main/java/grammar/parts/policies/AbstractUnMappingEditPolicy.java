/*
 * An edit policy for graphical parts that handles an unmapping gesture with the request types
 * "unmapping start" and "unmapping end". Both types target the host, and their commands come from
 * two abstract delete factories. While either request is shown, a dashed ghost rectangle covers
 * the host on the feedback layer, sized by the viewer's zoom. Erasing removes the rectangle and
 * forgets it, so a later show creates it again.
 */
package grammar.parts.policies;

import grammar.editor.DGraphScrollingGraphicalViewer;
import grammar.request.MappingRequest;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

public abstract class AbstractUnMappingEditPolicy extends GraphicalEditPolicy {

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#showSourceFeedback(org.eclipse.gef.Request)
	 */
	protected void showLayoutTargetFeedback(Request request) {

		// A call to getSelectionFeedback creates the rectangle and puts it on the feedback layer
		// if it does not exist yet.
		Figure sf = (Figure) getSelectionFeedback();
		// The bounds are copied, so the scaling below never changes the host figure.
		Rectangle r = getHostFigure().getBounds().getCopy();

		// The viewer must be a DGraphScrollingGraphicalViewer that stores its ZoomManager under
		// the key formed by the ZoomManager class's toString.
		ZoomManager m = (ZoomManager) ((DGraphScrollingGraphicalViewer) getHost().getViewer()).getProperty(ZoomManager.class.toString());
		double zoom = m.getZoom();
		// The sizes are multiplied by the zoom and truncated to int; for example, 100x40 at zoom
		// 1.5 gives 150x60.
		r.width *= zoom;
		r.height *= zoom;

		// The location goes from host coordinates through absolute coordinates into feedback layer
		// coordinates; the size was already scaled above.
		Point p = r.getLocation();
		getHostFigure().translateToAbsolute(p);
		getFeedbackLayer().translateToRelative(p);
		r.setLocation(p);
		sf.setBounds(r);
	}

	private Figure selectionFigure;

	protected IFigure getSelectionFeedback() {
		if (selectionFigure == null) {
			selectionFigure = new RectangleFigure();
			// The ghost shape is set up first, and the dash-dot line style and white foreground
			// then override parts of it.
			FigureUtilities.makeGhostShape((Shape) selectionFigure);
			((Shape) selectionFigure).setLineStyle(Graphics.LINE_DASHDOT);
			selectionFigure.setForegroundColor(ColorConstants.white);
			addFeedback(selectionFigure);
		}
		return selectionFigure;
	}

	/**
	 * @see org.eclipse.gef.editpolicies.GraphicalEditPolicy#eraseSourceFeedback(org.eclipse.gef.Request)
	 */
	public void eraseSourceFeedback(Request request) {
		// Only the end step erases source feedback, so the rectangle from a start step stays until
		// then or until target feedback is erased.
		if ("unmapping end".equals(request.getType())) {
			eraseLayoutTargetFeedback(request);
		}
	}

	/**
	 * @see org.eclipse.gef.EditPolicy#eraseTargetFeedback(org.eclipse.gef.Request)
	 */
	public void eraseTargetFeedback(Request request) {
		if ("unmapping start".equals(request.getType()) || "unmapping end".equals(request.getType()))
			eraseLayoutTargetFeedback(request);
	}

	protected void eraseLayoutTargetFeedback(Request request) {
		// After removal the field is set to null, so repeated erases are harmless and the next
		// show builds a fresh figure.
		if (selectionFigure != null) {
			removeFeedback(selectionFigure);
			selectionFigure = null;
		}
	}

	/**
	 * @see org.eclipse.gef.EditPolicy#getCommand(org.eclipse.gef.Request)
	 */
	public Command getCommand(Request request) {
		// Both unmapping types are cast to MappingRequest before being passed to the subclass.
		if ("unmapping start".equals(request.getType())) {
			return getDeleteMorphismCreateCommand((MappingRequest) request);
		} else if ("unmapping end".equals(request.getType())) {
			return getDeleteMorphismCompleteCommand((MappingRequest) request);
		}
		// Other request types get null, so this policy contributes no command for them.
		return null;
	}

	abstract protected Command getDeleteMorphismCompleteCommand(MappingRequest request);

	abstract protected Command getDeleteMorphismCreateCommand(MappingRequest request);

	/**
	 * @see org.eclipse.gef.EditPolicy#getTargetEditPart(org.eclipse.gef.Request)
	 */
	public EditPart getTargetEditPart(Request request) {
		// The host receives both unmapping steps; for other types this policy names no target.
		if ("unmapping start".equals(request.getType()) || "unmapping end".equals(request.getType()))
			return getHost();
		return null;
	}

	/**
	 * @see org.eclipse.gef.EditPolicy#showSourceFeedback(org.eclipse.gef.Request)
	 */
	public void showSourceFeedback(Request request) {
		if ("unmapping start".equals(request.getType()) || "unmapping end".equals(request.getType())) {
			showLayoutTargetFeedback(request);
		}
	}

	/**
	 * @see org.eclipse.gef.EditPolicy#showTargetFeedback(org.eclipse.gef.Request)
	 */
	public void showTargetFeedback(Request request) {
		if ("unmapping start".equals(request.getType()) || "unmapping end".equals(request.getType())) {
			showLayoutTargetFeedback(request);
		}
	}
}
