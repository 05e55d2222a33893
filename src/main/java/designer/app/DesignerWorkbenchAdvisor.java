package designer.app;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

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
