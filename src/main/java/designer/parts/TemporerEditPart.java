package designer.parts;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Stand-in part for a model object no factory case knows; it draws nothing and offers no editing.
 */
public class TemporerEditPart extends AbstractGraphicalEditPart {

  /**
   * An empty figure.
   */
  protected IFigure createFigure() {
    return new Figure();
  }

  /**
   * Nothing to edit, so no policies.
   */
  protected void createEditPolicies() {
  }
}
