/*
 * Edit policy for a connection host that refuses creating, adding, moving and resizing children.
 * Its one behavior is target feedback: a white dash-dot ghost polygon over the host's bounds,
 * scaled by the viewer's zoom. The feedback figure is created lazily on first show and removed and
 * cleared on erase, so the next show builds a new one.
 */
package grammar.parts.policies;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Polygon;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;

public class DesignerConnectionLayoutEditPolicy extends XYLayoutEditPolicy
{
	private Polygon selectionFigure;

	protected Command createAddCommand( EditPart child, Object constraint )
	{
		return null;
	}
	
	protected Command getCreateCommand( CreateRequest request )
	{
		return null;
	}
	
	protected void showLayoutTargetFeedback( Request request )
	{
		
		// Calling getSelectionFeedback creates the polygon on first use and adds it to the
		// feedback layer.
		Figure f = ( Figure )getSelectionFeedback();
		Rectangle r = getHostFigure().getBounds().getCopy();

		
	    // The viewer must be a ScrollingGraphicalViewer that holds a ZoomManager under the key
	    // ZoomManager.class.toString().
	    ZoomManager manager = ( ZoomManager )( (ScrollingGraphicalViewer)getHost().getViewer() ).getProperty( ZoomManager.class.toString() );

		double zoom = manager.getZoom();
		// Only the size is multiplied by the zoom. The location is converted separately below. For
		// example, 200 by 50 bounds at zoom 1.5 give 300 by 75, and the int cast truncates any
		// fraction.
		r.width = ( int )(r.width * zoom);
		r.height = ( int )(r.height * zoom);
		org.eclipse.draw2d.geometry.Point point = r.getLocation();
		
		// Moving the location to absolute coordinates and then into the feedback layer's
		// coordinates places the ghost over the host wherever the view is scrolled.
		getHostFigure().translateToAbsolute(point);
		getFeedbackLayer().translateToRelative(point);
        r.setLocation(point);

		f.setBounds( r );
	}

	protected IFigure getSelectionFeedback()
	{
		if ( selectionFigure == null )
		{
			// Use a ghost shape for feedback
			selectionFigure = new Polygon();
			FigureUtilities.makeGhostShape( selectionFigure );
			selectionFigure.setLineStyle( Graphics.LINE_DASHDOT );
			selectionFigure.setForegroundColor( ColorConstants.white );
			addFeedback( selectionFigure );
		}
		return selectionFigure;
	}

	protected void eraseLayoutTargetFeedback( Request request )
	{
		// Clearing the field makes the next showLayoutTargetFeedback create and add a fresh
		// polygon.
		if ( selectionFigure != null )
		{
			removeFeedback( selectionFigure );
			selectionFigure = null;
		}
		super.eraseLayoutTargetFeedback( request );
	}
	
	protected Command getDeleteDependantCommand( Request request )
	{
		return null;
	}

	/**
	 * Constraints are measured from the top-left of the container's client area, so borders and
	 * insets are not counted.
	 */
	protected Point getLayoutOrigin() {
		return getLayoutContainer().getClientArea().getLocation();
	}
	
	/**
	 * Every child, whatever its kind, gets a non-resizable policy.
	 */
	protected EditPolicy createChildEditPolicy( EditPart child )
	{
			return new NonResizableEditPolicy();

	}

	protected Command createChangeConstraintCommand( EditPart child,
			Object constraint )
	{
        return null;
	}
}
