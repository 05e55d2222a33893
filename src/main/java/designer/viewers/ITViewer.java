package designer.viewers;

import java.util.Map;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;

/**
 * A graphical viewer that also keeps its edit parts under the model keys they register
 * (symbol, graph or connection), so parts can be found by key rather than by model object.
 */
public interface ITViewer extends GraphicalViewer {

  /**
   * The mutable map the parts fill in registerEditPart and empty in unregisterEditPart.
   */
  Map<Object, EditPart> getRefrencesEditParts();
}
