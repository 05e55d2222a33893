package designer.app;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** The window's layout: the editor area, the Properties view on its right and room below it for rule views. */
public class DesignerPerspective implements IPerspectiveFactory {

	/** Places the Properties view and the rule views' placeholder. */
	public void createInitialLayout(IPageLayout layout) {
		layout.addView(IPageLayout.ID_PROP_SHEET, IPageLayout.RIGHT, 0.7f, layout.getEditorArea());
		layout.addPlaceholder("grammar.editor.RuleView:*", IPageLayout.BOTTOM, 0.5f, layout.getEditorArea());
	}
}
