package designer.figures;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.EllipseAnchor;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.RoundedRectangle;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

import vlspec.layout.Anchor;
import vlspec.layout.CompartmentFigure;
import vlspec.layout.ContainmentConstraint;
import vlspec.layout.LayoutKind;
import vlspec.layout.Shape;
import vlspec.layout.ShapeKind;
import vlspec.layout.Text;

/**
 * Builds the draw2d figure of a layout figure and keeps it in step with the model: a draw2d Shape
 * implementing VLShape for a Shape, a Label for a Text. For a Shape it also holds one draw2d anchor
 * per model anchor.
 */
public class ShapeProvider {

	/** Fonts are shared by all texts and kept for the whole session. */
	private static final Map<String, Font> fonts = new HashMap<String, Font>();

	private org.eclipse.draw2d.Figure figure;

	/** The draw2d anchor of each model anchor, in the shape's order. */
	private Map<Anchor, ConnectionAnchor> anchors = new LinkedHashMap<Anchor, ConnectionAnchor>();

	/** The only anchor of a shape without model anchors. */
	private ConnectionAnchor defaultAnchor;

	/**
	 * Builds the figure for a Shape or a Text and applies all its model values.
	 */
	public ShapeProvider(vlspec.layout.Figure model) {
		if (model instanceof Text) {
			Text text = (Text) model;
			figure = new Label();
			figure.setForegroundColor(toColor(text.getForegroundColor()));
			changeFont(text);
			changeBorder(text);
		} else {
			Shape shape = (Shape) model;
			if (shape.getKind() == ShapeKind.ROUNDED_RECTANGLE) {
				figure = new VLRoundedRectangle();
			} else if (shape.getKind() == ShapeKind.ELLIPSE) {
				figure = new VLEllipse();
			} else if (shape.getKind() == ShapeKind.POLYGON) {
				PointList points = new PointList();
				for (vlspec.layout.Point p : shape.getPoints())
					points.addPoint(p.getX(), p.getY());
				PolygonShape polygon = new PolygonShape();
				polygon.setTemplate(points);
				figure = polygon;
			} else {
				figure = new VLRectangle();
			}
			changeDefaultSize(shape);
			if (shape.getMinimumSize() != null)
				figure.setMinimumSize(new Dimension(shape.getMinimumSize().getWidth(),
						shape.getMinimumSize().getHeight()));
			changeBorderColor(shape);
			changeBorderWidth(shape);
			changeBorderStyle(shape);
			changeCornerDimension(shape);
			changeLayoutManager(shape);
			if (shape.getKind() == ShapeKind.ELLIPSE)
				defaultAnchor = new EllipseAnchor(figure);
			else
				defaultAnchor = new ChopboxAnchor(figure);
		}
		changeFillColor(model);
		changeOpaque(model);
	}

	public org.eclipse.draw2d.Figure getFigure() {
		return figure;
	}

	/**
	 * Layout constraint of a nested figure for its parent shape's layout: the location and size
	 * (texts take their preferred size) inside an XY parent, none inside a FLOW parent, where the
	 * order decides.
	 */
	public Object getConstraint(ContainmentConstraint constraint) {
		CompartmentFigure parent = constraint.getParent();
		if (parent instanceof Shape && ((Shape) parent).getLayoutManager() != null
				&& ((Shape) parent).getLayoutManager().getKind() != LayoutKind.XY)
			return null;
		Rectangle r = new Rectangle(0, 0, -1, -1);
		if (constraint.getLocation() != null)
			r.setLocation(constraint.getLocation().getX(), constraint.getLocation().getY());
		if (constraint.getChild() instanceof Shape)
			r.setSize(getDimension(constraint.getChild()));
		return r;
	}

	/**
	 * Size of a figure placed on a connection: the default size of a Shape, the preferred size of
	 * this provider's label for a Text.
	 */
	public Dimension getDimension(vlspec.layout.Figure model) {
		if (model instanceof Shape)
			return new Dimension(((Shape) model).getDefaultSize().getWidth(),
					((Shape) model).getDefaultSize().getHeight());
		return figure.getPreferredSize().getCopy();
	}

	/**
	 * The model anchor whose position is nearest to the given absolute point, or null when the
	 * shape has no anchors.
	 */
	public Anchor getAnchor(Point point) {
		Anchor closest = null;
		double distance = Double.MAX_VALUE;
		for (Map.Entry<Anchor, ConnectionAnchor> entry : anchors.entrySet()) {
			double d = entry.getValue().getLocation(point).getDistance(point);
			if (d < distance) {
				distance = d;
				closest = entry.getKey();
			}
		}
		return closest;
	}

	/**
	 * The draw2d anchor nearest to the given absolute point; the chopbox (ellipse) anchor when the
	 * shape has no anchors.
	 */
	public ConnectionAnchor getClosestAnchor(Point point) {
		Anchor anchor = getAnchor(point);
		if (anchor == null)
			return defaultAnchor;
		return anchors.get(anchor);
	}

	/**
	 * The draw2d anchor of a model anchor of this shape.
	 */
	public ConnectionAnchor getConnectionAnchor(Anchor anchor) {
		return anchors.get(anchor);
	}

	/**
	 * Rebuilds the draw2d anchors from the shape's anchors; anchors still present keep their draw2d
	 * anchor, so connections attached to them stay attached.
	 */
	public void addAllAnchor(Shape shape) {
		Map<Anchor, ConnectionAnchor> old = anchors;
		anchors = new LinkedHashMap<Anchor, ConnectionAnchor>();
		for (Anchor anchor : shape.getAnchor()) {
			ConnectionAnchor a = old.get(anchor);
			anchors.put(anchor, a != null ? a : new PercentAnchor(figure, anchor));
		}
	}

	/**
	 * A line border in the text's border colour, width and style; no border when the width is 0.
	 */
	public void changeBorder(Text text) {
		if (text.getBorderWidth() > 0) {
			final int style = lineStyle(text.getBorderStyle());
			figure.setBorder(new LineBorder(toColor(text.getBorderColor()), text.getBorderWidth()) {
				public void paint(IFigure f, Graphics graphics, Insets insets) {
					graphics.setLineStyle(style);
					super.paint(f, graphics, insets);
				}
			});
		} else {
			figure.setBorder(null);
		}
	}

	public void changeBorderColor(Shape shape) {
		figure.setForegroundColor(toColor(shape.getBorderColor()));
	}

	public void changeBorderStyle(Shape shape) {
		((org.eclipse.draw2d.Shape) figure).setLineStyle(lineStyle(shape.getBorderStyle()));
	}

	public void changeBorderWidth(Shape shape) {
		((org.eclipse.draw2d.Shape) figure).setLineWidth(shape.getBorderWidth());
	}

	/**
	 * Only a rounded rectangle has corners to change.
	 */
	public void changeCornerDimension(Shape shape) {
		if (figure instanceof RoundedRectangle && shape.getCornerDimension() != null)
			((RoundedRectangle) figure).setCornerDimensions(new Dimension(shape.getCornerDimension()
					.getWidth(), shape.getCornerDimension().getHeight()));
	}

	/**
	 * The default size becomes the figure's size and the size it asks for.
	 */
	public void changeDefaultSize(Shape shape) {
		Dimension size = new Dimension(shape.getDefaultSize().getWidth(), shape.getDefaultSize()
				.getHeight());
		figure.setPreferredSize(size);
		figure.setSize(size);
	}

	public void changeFillColor(vlspec.layout.Figure model) {
		figure.setBackgroundColor(toColor(model.getFillColor()));
	}

	/**
	 * Font name, size and style of the text; a missing name or size is taken from the system font.
	 */
	public void changeFont(Text text) {
		FontData system = Display.getDefault().getSystemFont().getFontData()[0];
		String name = text.getFontName() != null ? text.getFontName() : system.getName();
		int height = text.getFontSize() > 0 ? text.getFontSize() : system.getHeight();
		String key = name + "," + height + "," + text.getFontStyle();
		Font font = fonts.get(key);
		if (font == null) {
			font = new Font(null, name, height, text.getFontStyle());
			fonts.put(key, font);
		}
		figure.setFont(font);
	}

	/**
	 * FLOW lays the children out in order; XY or no layout manager places them by their
	 * constraints.
	 */
	public void changeLayoutManager(Shape shape) {
		if (shape.getLayoutManager() != null && shape.getLayoutManager().getKind() == LayoutKind.FLOW)
			figure.setLayoutManager(new FlowLayout());
		else
			figure.setLayoutManager(new XYLayout());
	}

	/**
	 * An opaque shape is filled, an opaque text paints its background.
	 */
	public void changeOpaque(vlspec.layout.Figure model) {
		if (figure instanceof org.eclipse.draw2d.Shape)
			((org.eclipse.draw2d.Shape) figure).setFill(model.isOpaque());
		else
			figure.setOpaque(model.isOpaque());
	}

	/**
	 * Colour of an "r,g,b" string; null for none.
	 */
	static Color toColor(String rgb) {
		if (rgb == null || rgb.trim().length() == 0)
			return null;
		String[] c = rgb.split(",");
		return new Color(null, Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer
				.parseInt(c[2].trim()));
	}

	/**
	 * SWT line style of a model style; 0 means solid.
	 */
	static int lineStyle(int style) {
		return style == 0 ? SWT.LINE_SOLID : style;
	}

	/**
	 * Anchor at a point of the owner given in percent of its width and height; it follows the
	 * owner and the model anchor.
	 */
	private static class PercentAnchor extends AbstractConnectionAnchor {
		private Anchor anchor;

		PercentAnchor(IFigure owner, Anchor anchor) {
			super(owner);
			this.anchor = anchor;
		}

		public Point getLocation(Point reference) {
			Rectangle r = getOwner().getBounds();
			Point p = new Point(r.x + r.width * anchor.getX() / 100, r.y + r.height * anchor.getY()
					/ 100);
			getOwner().translateToAbsolute(p);
			return p;
		}
	}

	/** Rectangle whose wanted size is set from the model. */
	private static class VLRectangle extends RectangleFigure implements VLShape {
		public void setWidth(int width) {
			setPreferredSize(width, getPreferredSize().height);
		}

		public void setHeight(int height) {
			setPreferredSize(getPreferredSize().width, height);
		}
	}

	/** Rounded rectangle whose wanted size is set from the model. */
	private static class VLRoundedRectangle extends RoundedRectangle implements VLShape {
		public void setWidth(int width) {
			setPreferredSize(width, getPreferredSize().height);
		}

		public void setHeight(int height) {
			setPreferredSize(getPreferredSize().width, height);
		}
	}

	/** Ellipse whose wanted size is set from the model. */
	private static class VLEllipse extends Ellipse implements VLShape {
		public void setWidth(int width) {
			setPreferredSize(width, getPreferredSize().height);
		}

		public void setHeight(int height) {
			setPreferredSize(getPreferredSize().width, height);
		}
	}
}
