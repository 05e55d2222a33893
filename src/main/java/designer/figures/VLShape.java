package designer.figures;

/**
 * A draw2d figure that draws a layout Shape. Width and height are the size the figure asks its
 * parent's layout for.
 */
public interface VLShape {

	/**
	 * Sets the width the figure asks for.
	 */
	void setWidth(int width);

	/**
	 * Sets the height the figure asks for.
	 */
	void setHeight(int height);
}
