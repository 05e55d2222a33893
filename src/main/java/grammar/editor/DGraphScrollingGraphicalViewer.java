package grammar.editor;

import designer.viewers.DScrollingGraphicalViewer;

import org.eclipse.swt.widgets.Label;

/**
 * Viewer of one rule graph (LHS, RHS or NAC) whose title is shown in the label above it.
 */
public class DGraphScrollingGraphicalViewer extends DScrollingGraphicalViewer {
   private final Label label;

   /**
    * @param label the label above the viewer that shows the title of the graph
    */
   public DGraphScrollingGraphicalViewer(Label label) {
      this.label = label;
   }

   /**
    * Shows the title; ignored once the label is disposed (parts deactivate while the page is torn
    * down, after the label has gone).
    */
   public void setName(String name) {
      if (!label.isDisposed()) {
         label.setText(name);
      }
   }
}
