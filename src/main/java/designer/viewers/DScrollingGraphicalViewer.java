package designer.viewers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.EdgeSymbolComponents;
import model.NodeSymbolComponents;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.IStatusLineManager;

import vlspec.ModelElement;
import vlspec.rules.Symbol;

/**
 * Scrolling viewer that keeps the reference map of its parts and, once given a status line,
 * shows there what the primary selected part stands for.
 */
public class DScrollingGraphicalViewer extends ScrollingGraphicalViewer implements ITViewer {

  private final Map<Object, EditPart> references = new HashMap<Object, EditPart>();
  private IStatusLineManager statusLineManager;

  public Map<Object, EditPart> getRefrencesEditParts() {
    return references;
  }

  /**
   * From now on every selection change writes "name : type" of the selection to this status line.
   */
  public void setStatusLineManager(IStatusLineManager statusLineManager) {
    this.statusLineManager = statusLineManager;
  }

  /**
   * After the listeners are told, the primary (last) selected part is described on the status line.
   */
  protected void fireSelectionChanged() {
    super.fireSelectionChanged();
    if (statusLineManager != null) {
      List parts = getSelectedEditParts();
      statusLineManager.setMessage(parts.isEmpty() ? "" : describe(((EditPart) parts.get(parts.size() - 1)).getModel()));
    }
  }

  /**
   * Layout components stand for their symbol; a symbol is shown with its symbol type, any other
   * named element with its class.
   */
  private String describe(Object model) {
    if (model instanceof NodeSymbolComponents) {
      model = ((NodeSymbolComponents) model).getSymbol();
    } else if (model instanceof EdgeSymbolComponents) {
      model = ((EdgeSymbolComponents) model).getSymbol();
    }
    if (model instanceof Symbol && ((Symbol) model).getSymbolType() != null) {
      return ((Symbol) model).getName() + " : " + ((Symbol) model).getSymbolType().getName();
    }
    if (model instanceof ModelElement) {
      return ((ModelElement) model).getName() + " : " + ((EObject) model).eClass().getName();
    }
    return "";
  }
}
