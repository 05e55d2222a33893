/*
 * Palette entry, locked against user modification, whose createTool always builds a new
 * UnmappingCreationTool carrying this entry's tool properties.
 */
package grammar.tools;

import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.CreationToolEntry;

public class UnmappingCreationToolEntry extends CreationToolEntry
{
	public UnmappingCreationToolEntry(String label)
	{
		// The label doubles as the description; no factory or icons are given.
		super(label, label, null, null, null);
		setToolClass(UnmappingCreationTool.class);
		setUserModificationPermission(PERMISSION_NO_MODIFICATION);
	}

	@Override
	public Tool createTool()
	{
		Tool tool = null;
		tool = new UnmappingCreationTool();
		if (tool != null)
			tool.setProperties(getToolProperties());
		return tool;
	}
}
