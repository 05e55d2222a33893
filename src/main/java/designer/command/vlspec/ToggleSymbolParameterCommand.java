package designer.command.vlspec;

import designer.model.DesignerModelManager;

import org.eclipse.gef.commands.Command;

import vlspec.rules.Parameter;
import vlspec.rules.Symbol;

/**
 * Makes a symbol a rule parameter or stops it being one. A new parameter gets the next input
 * index: the number of other parameter symbols in its graph.
 */
public class ToggleSymbolParameterCommand extends Command {

	private Symbol symbol;

	private Parameter parameter;

	private Parameter oldParameter;

	private int oldInputParamIdx;

	public ToggleSymbolParameterCommand(String label) {
		super(label);
	}

	public boolean canExecute() {
		return symbol != null;
	}

	/**
	 * Also serves as redo: undo has restored the state execute started from.
	 */
	public void execute() {
		oldParameter = symbol.getParameter();
		oldInputParamIdx = symbol.getInputParamIdx();
		if (oldParameter == null) {
			if (parameter == null)
				parameter = DesignerModelManager.getRulesFactory().createParameter();
			int count = 0;
			for (Symbol other : symbol.getGraph().getSymbol())
				if (other != symbol && other.getParameter() != null)
					count++;
			symbol.setInputParamIdx(count);
			symbol.setParameter(parameter);
		} else {
			symbol.setParameter(null);
			symbol.setInputParamIdx(0);
		}
	}

	public void undo() {
		symbol.setParameter(oldParameter);
		symbol.setInputParamIdx(oldInputParamIdx);
	}

	/**
	 * Sets the symbol to toggle.
	 * 
	 * @param symbol
	 */
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}
}
