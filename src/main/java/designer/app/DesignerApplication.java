// Does the host's part: the Eclipse application that starts the workbench (from the platform bundles of the
// runtime) with the designer perspective and opens the VL spec named on the command line.
package designer.app;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * The application designer.application: runs the workbench until it is closed. The first program argument that
 * does not start with "-" names the .vlspec file to open.
 */
public class DesignerApplication implements IApplication {

	/** Runs the workbench with the file of the command line. */
	public Object start(IApplicationContext context) {
		String file = null;
		for (String arg : (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS))
			if (file == null && !arg.startsWith("-"))
				file = arg;
		Display display = PlatformUI.createDisplay();
		try {
			int code = PlatformUI.createAndRunWorkbench(display, new DesignerWorkbenchAdvisor(file));
			return code == PlatformUI.RETURN_RESTART ? EXIT_RESTART : EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	/** Closes the workbench when the framework stops the application. */
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning())
			return;
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		display.syncExec(() -> {
			if (!display.isDisposed())
				workbench.close();
		});
	}
}
