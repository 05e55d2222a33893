package designer.app;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * Opens the window in the designer perspective and, after start-up, the given file in the VL spec editor. A file
 * the editor cannot open is logged and the workbench runs on.
 */
public class DesignerWorkbenchAdvisor extends WorkbenchAdvisor {

	/** Id of the VL spec editor in plugin.xml. */
	public static final String EDITOR_ID = "designer.VlspecTreeEditor";

	private final String file;

	/** @param file path of the .vlspec file to open, or null */
	public DesignerWorkbenchAdvisor(String file) {
		this.file = file;
	}

	/** The perspective of plugin.xml (editor area, Properties view beside it). */
	@Override
	public String getInitialWindowPerspectiveId() {
		return "designer.perspective";
	}

	/** The window's menu bar holds the Edit menu. */
	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars) {
				return new EditMenuAdvisor(bars);
			}
		};
	}

	/**
	 * The Edit menu: the workbench's retarget actions, which run the handlers the active editor or view sets for
	 * their ids. Registering them also binds their commands (Ctrl+Z, ...) to them.
	 */
	private static class EditMenuAdvisor extends ActionBarAdvisor {
		private static final ActionFactory[] EDIT = { ActionFactory.UNDO, ActionFactory.REDO, ActionFactory.COPY,
				ActionFactory.PASTE, ActionFactory.DELETE };

		EditMenuAdvisor(IActionBarConfigurer configurer) {
			super(configurer);
		}

		@Override
		protected void makeActions(IWorkbenchWindow window) {
			for (ActionFactory factory : EDIT)
				register(factory.create(window));
		}

		@Override
		protected void fillMenuBar(IMenuManager menuBar) {
			MenuManager edit = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
			for (ActionFactory factory : EDIT)
				edit.add(getAction(factory.getId()));
			menuBar.add(edit);
		}
	}

	/** Opens the file, if any, in the VL spec editor. */
	@Override
	public void postStartup() {
		if (file == null)
			return;
		try {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.openEditor(new FileEditorInput(new File(file)), EDITOR_ID);
		} catch (Exception | LinkageError e) {
			Platform.getLog(getClass()).error("Cannot open " + file, e);
		}
	}
}
