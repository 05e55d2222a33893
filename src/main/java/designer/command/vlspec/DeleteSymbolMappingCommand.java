package designer.command.vlspec;

import org.eclipse.gef.commands.Command;

import vlspec.rules.Rule;
import vlspec.rules.Symbol;
import vlspec.rules.SymbolMapping;

/**
 * Removes a symbol mapping from its rule and from its origin and image symbols. Undo puts it
 * back at the same positions.
 */
public class DeleteSymbolMappingCommand extends Command {

	private SymbolMapping mapping;

	private Rule rule;

	private Symbol origin;

	private Symbol image;

	private int ruleIndex;

	private int originIndex;

	private int imageIndex;

	public DeleteSymbolMappingCommand(String label) {
		super(label);
	}

	public boolean canExecute() {
		return mapping != null;
	}

	public void execute() {
		rule = (Rule) mapping.eContainer();
		origin = mapping.getOrigin();
		image = mapping.getImage();
		redo();
	}

	/**
	 * The image is cleared before the origin: the image's label reads the origin of its mapping.
	 */
	public void redo() {
		ruleIndex = rule.getMappings().indexOf(mapping);
		originIndex = origin.getOutMapping().indexOf(mapping);
		imageIndex = image.getInMapping().indexOf(mapping);
		rule.getMappings().remove(ruleIndex);
		image.getInMapping().remove(imageIndex);
		origin.getOutMapping().remove(originIndex);
	}

	public void undo() {
		origin.getOutMapping().add(originIndex, mapping);
		image.getInMapping().add(imageIndex, mapping);
		rule.getMappings().add(ruleIndex, mapping);
	}

	/**
	 * Sets the mapping to delete.
	 * 
	 * @param mapping
	 */
	public void setMapping(SymbolMapping mapping) {
		this.mapping = mapping;
	}
}
