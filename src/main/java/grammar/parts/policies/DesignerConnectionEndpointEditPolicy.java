/*
 * While a connection is selected, its line is drawn thicker, and on deselection the line goes back
 * to the stroke width stored in the layout model. The host must be a ConnectionEditPart that also
 * implements IConnectionLayoutEditPart and whose figure is a PolylineConnection.
 */
package grammar.parts.policies;

import grammar.parts.startgraph.IConnectionLayoutEditPart;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

import vlspec.layout.Connection;

public class DesignerConnectionEndpointEditPolicy extends
		ConnectionEndpointEditPolicy
{

	/**
	 * Public, static and not final, so a change applies to every instance at once.
	 */
	public static int SELECTION_WIDTH = 1;

	private int connectionWidth = 1;

	/**
	 * The width given here is only a starting value. Adding or removing selection handles replaces
	 * it with the connection's stroke width.
	 */
	public DesignerConnectionEndpointEditPolicy(int width)
	{
		this.connectionWidth = width;
	}

	/**
	 * @see org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy#addSelectionHandles()
	 */
	protected void addSelectionHandles()
	{
		super.addSelectionHandles();
		// While selected, the line is drawn SELECTION_WIDTH thicker than its stroke width. For
		// example, a stroke of 2 draws at 3 and goes back to 2 on deselection.
		connectionWidth = getVLConnection().getStrokeWidth();
		getConnectionFigure().setLineWidth( connectionWidth + SELECTION_WIDTH );
	}

	
	protected PolylineConnection getConnectionFigure()
	{
		return (PolylineConnection)getConnectionEditPart().getFigure();
	}
	
	protected void removeSelectionHandles()
	{
		super.removeSelectionHandles();
		connectionWidth = getVLConnection().getStrokeWidth();
		getConnectionFigure().setLineWidth( connectionWidth );

	}
	
	public ConnectionEditPart getConnectionEditPart()
	{
		return ( ConnectionEditPart )getHost();
	}
	
	public Connection getVLConnection()
	{
		return ( ( IConnectionLayoutEditPart )getHost() ).getConnection();
	}
}
