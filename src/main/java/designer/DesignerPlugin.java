package designer;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plug-in's activator: gives the editor parts the plug-in's preference store and the workbench.
 */
public class DesignerPlugin extends AbstractUIPlugin {

	private static DesignerPlugin plugin;

	/** Created by the framework when the bundle starts. */
	public DesignerPlugin() {
		plugin = this;
	}

	/** Returns the running plug-in. */
	public static DesignerPlugin getDefault() {
		return plugin;
	}
}
