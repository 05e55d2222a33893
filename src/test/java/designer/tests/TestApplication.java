package designer.tests;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;

import designer.app.DesignerWorkbenchAdvisor;

/**
 * The application designer.tests: starts the workbench as the program does, runs every class named *Test of this
 * fragment (with -Dtests=A|B those whose names contain A or B) with JUnit 5 on the UI thread, prints the failures
 * and "N passed, N failed", closes the workbench and exits with 1 when a test failed.
 */
public class TestApplication implements IApplication {

	private TestExecutionSummary summary;

	/** Runs the workbench until the tests are done. */
	public Object start(IApplicationContext context) {
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new DesignerWorkbenchAdvisor(null) {
				@Override
				public void postStartup() {
					display.asyncExec(() -> {
						try {
							runTests();
						} finally {
							IWorkbench workbench = PlatformUI.getWorkbench();
							workbench.getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
							display.asyncExec(workbench::close); // after the UI work queued during the tests
						}
					});
				}
			});
		} finally {
			display.dispose();
		}
		return summary != null && summary.getTotalFailureCount() == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	/** Finds the test classes in the fragment and runs them. */
	private void runTests() {
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
		Enumeration<URL> entries = Platform.getBundle("designer.tests").findEntries("/", "*Test.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			if (!path.matches(".*(" + System.getProperty("tests", "") + ")[^/]*"))
				continue;
			request.selectors(DiscoverySelectors.selectClass(path.substring(1, path.length() - 6).replace('/', '.')));
		}
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build()).execute(request.build(), listener);
		summary = listener.getSummary();
		summary.printFailuresTo(new PrintWriter(System.out, true), 20);
		System.out.println(summary.getTestsSucceededCount() + " passed, " + summary.getTotalFailureCount() + " failed");
	}

	/** Nothing to stop: the workbench closes itself after the tests. */
	public void stop() {
	}
}
