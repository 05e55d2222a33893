package designer.figures;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;

import vlspec.layout.Connection;
import vlspec.layout.ConnectionRouter;

/**
 * Builds the polyline of a layout Connection, with an arrow head at the target end, and re-applies
 * its colour, router, line style and line width.
 */
public class ConnectionProvider {

	private PolylineConnection figure;

	public ConnectionProvider(Connection connection) {
		figure = new PolylineConnection();
		figure.setTargetDecoration(new PolygonDecoration());
		setColor(connection, figure);
		setRouter(connection, figure);
		setStrokeStyle(connection, figure);
		setStrokeWidth(connection, figure);
	}

	public PolylineConnection getFigure() {
		return figure;
	}

	/**
	 * The line and the arrow head take the "r,g,b" colour; none leaves the inherited colour.
	 */
	public void setColor(Connection connection, PolylineConnection polyline) {
		polyline.setForegroundColor(ShapeProvider.toColor(connection.getColor()));
	}

	/**
	 * NULL draws a straight line, BENDPOINT routes through the bendpoints, MANHATTAN routes with
	 * right angles.
	 */
	public void setRouter(Connection connection, PolylineConnection polyline) {
		if (connection.getRouter() == ConnectionRouter.BENDPOINT)
			polyline.setConnectionRouter(new BendpointConnectionRouter());
		else if (connection.getRouter() == ConnectionRouter.MANHATTAN)
			polyline.setConnectionRouter(new ManhattanConnectionRouter());
		else
			polyline.setConnectionRouter(null);
	}

	public void setStrokeStyle(Connection connection, PolylineConnection polyline) {
		polyline.setLineStyle(ShapeProvider.lineStyle(connection.getStrokeStyle()));
	}

	public void setStrokeWidth(Connection connection, PolylineConnection polyline) {
		polyline.setLineWidth(connection.getStrokeWidth());
	}
}
