/*
 * A palette entry that uses its label as the description and cannot be changed by the user; each
 * call creates a new MorphismCreationTool.
 */
package grammar.tools;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.requests.CreationFactory;

public class MappingCreationToolEntry extends CreationToolEntry {

	public MappingCreationToolEntry(String label, CreationFactory fastory) {
		super(label, label, fastory, null, null);
		setToolClass(MorphismCreationTool.class);
		setUserModificationPermission(PERMISSION_NO_MODIFICATION);
	}

	public Tool createTool() {

		Tool tool = null;

		tool = new MorphismCreationTool();

		if (tool != null) {
			// Passes on the entry's tool properties, which CreationToolEntry fills with the
			// factory given to the constructor.
			tool.setProperties(getToolProperties());
		}

		return tool;
	}
}
