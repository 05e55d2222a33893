package designer.figures;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Locator;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Places a figure on a connection: its top-left corner at the source end (align 0), the midpoint
 * (1) or the target end (2) of the line, moved by the reference point.
 */
public class ConnectionConstraint implements Locator {

	private Dimension size;
	private int align;
	private Point referencePoint;
	private PolylineConnection connection;

	public ConnectionConstraint(Dimension size, int align, Point referencePoint,
			PolylineConnection connection) {
		this.size = size;
		this.align = align;
		this.referencePoint = referencePoint;
		this.connection = connection;
	}

	public void relocate(IFigure target) {
		PointList points = connection.getPoints();
		Point p;
		if (align == 0)
			p = points.getFirstPoint();
		else if (align == 2)
			p = points.getLastPoint();
		else
			p = points.getMidpoint();
		connection.translateToAbsolute(p);
		target.translateToRelative(p);
		p.translate(referencePoint);
		target.setBounds(new Rectangle(p, size));
	}
}
