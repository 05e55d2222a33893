/*
 * Draws another figure as a thumbnail at scale 1 and hands out the rendered image.
 */
package grammar.figures;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.parts.Thumbnail;
import org.eclipse.swt.graphics.Image;

/**
 * An icon figure
 */
public class Icon  extends Thumbnail {
	
	public Icon (){}
	
	public Icon (IFigure fig) {
		super(fig);
		this.setOpaque(false);
		this
				.setScales(1, 1);
	}
	
	public Image getImage(){
		return  getThumbnailImage();
	}

}
