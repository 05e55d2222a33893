/*
 * A GEF connection creation tool that unloads once a connection is finished, so the palette goes
 * back to its default tool.
 */
package grammar.tools;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.ConnectionCreationTool;

public class ConnectionInstanceCreationTool extends ConnectionCreationTool {
	public ConnectionInstanceCreationTool() {
		super();
		setUnloadWhenFinished(true);
	}

	public ConnectionInstanceCreationTool(CreationFactory factory) {
		super(factory);
		setUnloadWhenFinished(true);
	}
}
