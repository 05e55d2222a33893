package grammar.action;

import designer.model.DesignerHelper;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Context menu of the graph viewers: undo and redo, copy, paste and delete, and the parameter
 * toggle, taken from the editor's action registry.
 */
public class RuleDefinitionMenuProvider extends ContextMenuProvider {

	private final ActionRegistry registry;

	public RuleDefinitionMenuProvider(EditPartViewer viewer, ActionRegistry registry) {
		super(viewer);
		this.registry = registry;
	}

	/**
	 * Undo and redo are always listed (disabled when there is nothing to do); the selection actions
	 * only while they apply to the selection.
	 */
	public void buildContextMenu(IMenuManager menu) {
		GEFActionConstants.addStandardActionGroups(menu);
		append(menu, GEFActionConstants.GROUP_UNDO, ActionFactory.UNDO.getId(), false);
		append(menu, GEFActionConstants.GROUP_UNDO, ActionFactory.REDO.getId(), false);
		append(menu, GEFActionConstants.GROUP_EDIT, ActionFactory.COPY.getId(), true);
		append(menu, GEFActionConstants.GROUP_EDIT, ActionFactory.PASTE.getId(), true);
		append(menu, GEFActionConstants.GROUP_EDIT, ActionFactory.DELETE.getId(), true);
		append(menu, GEFActionConstants.GROUP_REST, DesignerHelper.PARAMETERIZE, true);
	}

	/**
	 * Adds the registered action with this id to the group, if there is one and, when asked, it is
	 * enabled.
	 */
	private void append(IMenuManager menu, String group, String id, boolean onlyEnabled) {
		IAction action = registry.getAction(id);
		if (action != null && (!onlyEnabled || action.isEnabled())) {
			menu.appendToGroup(group, action);
		}
	}
}
