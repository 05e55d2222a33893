package designer.property;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Accepts only integer values.
 */
public class NumberCellEditorValidator implements ICellEditorValidator {

	private static NumberCellEditorValidator instance = new NumberCellEditorValidator();

	/**
	 * @return the shared validator
	 */
	public static NumberCellEditorValidator instance() {
		return instance;
	}

	/**
	 * Returns null for an integer, a message for anything else.
	 */
	public String isValid(Object value) {
		try {
			Integer.parseInt((String) value);
			return null;
		} catch (NumberFormatException e) {
			return "\"" + value + "\" is not an integer";
		}
	}
}
