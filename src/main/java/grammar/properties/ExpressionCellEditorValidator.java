/*
 * Checks expression text typed into a property cell for a symbol, with the rule chosen by the kind
 * of graph that holds the symbol; null accepts the value and any other string is the error shown.
 */
package grammar.properties;

import org.eclipse.jface.viewers.ICellEditorValidator;

import vlspec.rules.LHS;
import vlspec.rules.NAC;
import vlspec.rules.StartGraph;
import vlspec.rules.Symbol;

public class ExpressionCellEditorValidator implements ICellEditorValidator {

	private Symbol symbol;

	public ExpressionCellEditorValidator(Symbol symbol, String type) {
		this.symbol = symbol;
	}

	public String isValid(Object value) {
		try {
			// Symbols in a left-hand side or NAC accept any value, including empty text.
			if (symbol.getGraph() instanceof LHS
					|| symbol.getGraph() instanceof NAC) {
				return null;
			}
			if (symbol.getGraph() instanceof StartGraph) {
				String temp = (String) value;
				if (temp.equalsIgnoreCase(""))
					return "the expression must be initilized";
				else
					return null;
			}
			// Outside those graphs and the start graph, empty text is refused only when the symbol
			// has no incoming mappings.
			if (symbol.getInMapping().size() == 0) {
				String temp = (String) value;
				if (temp.equals(""))
					return "the expression must be initilized";
				else {
					return null;
				}
			} else {
				String temp = (String) value;
				if (temp.equals(""))
					return null;
				else
					return null;

			}
		} catch (Exception e) {
			// Any exception, such as a ClassCastException from a non-String value, is reported as
			// the message "failed".
			return "failed";
		}
	}
}
