package designer.command.designer;

import model.NodeSymbolComponents;

import org.eclipse.gef.commands.Command;

import vlspec.layout.Dimension;
import vlspec.layout.Point;

/**
 * Moves or resizes a node symbol by giving its layout a new location and size.
 */
public class SetConstraintForNodeSymbol extends Command {

	private static final String constraint_Label = "move / resize";

	private NodeSymbolComponents nodeSymbolComponents;

	private Point location;

	private Dimension size;

	private Point oldLocation;

	private Dimension oldSize;

	public SetConstraintForNodeSymbol() {
		super(constraint_Label);
	}

	public boolean canExecute() {
		return nodeSymbolComponents != null && location != null && size != null;
	}

	public void execute() {
		oldLocation = nodeSymbolComponents.getLocation();
		oldSize = nodeSymbolComponents.getSize();
		redo();
	}

	public void redo() {
		nodeSymbolComponents.setLocation(location);
		nodeSymbolComponents.setSize(size);
	}

	public void undo() {
		nodeSymbolComponents.setLocation(oldLocation);
		nodeSymbolComponents.setSize(oldSize);
	}

	/**
	 * Sets the node symbol layout to change.
	 * 
	 * @param nodeSymbolComponents
	 */
	public void setNodeSymbolComponents(NodeSymbolComponents nodeSymbolComponents) {
		this.nodeSymbolComponents = nodeSymbolComponents;
	}

	/**
	 * Sets the new location (a fresh point).
	 * 
	 * @param location
	 */
	public void setLocation(Point location) {
		this.location = location;
	}

	/**
	 * Sets the new size (a fresh dimension).
	 * 
	 * @param size
	 */
	public void setSize(Dimension size) {
		this.size = size;
	}
}
