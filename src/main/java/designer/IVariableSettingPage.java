package designer;

/**
 * Page that lists the variables of a rule.
 */
public interface IVariableSettingPage {

	/**
	 * Shows the variables of the given Rule; anything else (or null) empties the page.
	 */
	void setContens(Object content);
}
