package designer.command.vlspec;

import org.eclipse.gef.commands.Command;

import vlspec.rules.Rule;
import vlspec.rules.Symbol;
import vlspec.rules.SymbolMapping;

/**
 * Maps an LHS symbol (source) to a symbol of the RHS or a NAC (target) by adding a symbol
 * mapping to the rule. Begun on the source; the target is set when the mapping is completed.
 */
public class CreateSymbolMappingCommand extends Command {

	private Symbol source;

	private Symbol target;

	private Rule rule;

	private SymbolMapping mapping;

	public CreateSymbolMappingCommand(String label) {
		super(label);
	}

	public boolean canExecute() {
		return source != null && target != null && rule != null && mapping != null;
	}

	/**
	 * The origin is set before the image, whose label reads the origin of its mapping.
	 */
	public void execute() {
		mapping.setOrigin(source);
		mapping.setImage(target);
		rule.getMappings().add(mapping);
	}

	public void undo() {
		rule.getMappings().remove(mapping);
		mapping.setImage(null);
		mapping.setOrigin(null);
	}

	/**
	 * @return the LHS symbol the mapping starts at
	 */
	public Symbol getSource() {
		return source;
	}

	/**
	 * Sets the LHS symbol the mapping starts at.
	 * 
	 * @param source
	 */
	public void setSource(Symbol source) {
		this.source = source;
	}

	/**
	 * Sets the RHS or NAC symbol the mapping leads to.
	 * 
	 * @param target
	 */
	public void setTarget(Symbol target) {
		this.target = target;
	}

	/**
	 * Sets the rule that receives the mapping.
	 * 
	 * @param rule
	 */
	public void setRule(Rule rule) {
		this.rule = rule;
	}

	/**
	 * Sets the new mapping object.
	 * 
	 * @param mapping
	 */
	public void setMapping(SymbolMapping mapping) {
		this.mapping = mapping;
	}
}
