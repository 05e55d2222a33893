package designer.tests;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import designer.DesignerPlugin;

/** Proves the harness: the tests run in the running workbench, with the plug-in started. */
class WorkbenchSmokeTest {

	@Test
	void workbenchRunsWithThePlugin() {
		assertTrue(PlatformUI.isWorkbenchRunning());
		assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(IPageLayout.ID_PROP_SHEET));
		assertEquals(Bundle.ACTIVE, Platform.getBundle("designer").getState());
		assertNotNull(DesignerPlugin.getDefault());
	}
}
