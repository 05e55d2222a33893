package designer.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A polygon drawn from a template of points relative to the figure. The template's extent is
 * stretched over the figure's bounds whenever it is drawn, so the polygon follows every resize.
 */
public class PolygonShape extends Shape implements VLShape {

	private PointList template = new PointList();

	/**
	 * Sets the template points. Only their extent matters, not where they lie.
	 */
	public void setTemplate(PointList template) {
		this.template = template;
		repaint();
	}

	/**
	 * Returns the template scaled to the bounds, inset like a rectangle's outline so that a wide
	 * line stays inside the figure.
	 */
	protected PointList getScaledPoints() {
		Rectangle t = template.getBounds();
		Rectangle r = getBounds().getCopy();
		r.width--;
		r.height--;
		r.shrink((lineWidth - 1) / 2, (lineWidth - 1) / 2);
		PointList points = new PointList(template.size());
		for (int i = 0; i < template.size(); i++) {
			Point p = template.getPoint(i);
			points.addPoint(r.x + (p.x - t.x) * r.width / Math.max(1, t.width - 1),
					r.y + (p.y - t.y) * r.height / Math.max(1, t.height - 1));
		}
		return points;
	}

	protected void fillShape(Graphics graphics) {
		graphics.fillPolygon(getScaledPoints());
	}

	protected void outlineShape(Graphics graphics) {
		graphics.drawPolygon(getScaledPoints());
	}

	public void setWidth(int width) {
		setPreferredSize(width, getPreferredSize().height);
	}

	public void setHeight(int height) {
		setPreferredSize(getPreferredSize().width, height);
	}
}
