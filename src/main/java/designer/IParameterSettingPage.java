package designer;

/**
 * Page that lists the parameters of a rule.
 */
public interface IParameterSettingPage {

	/**
	 * Shows the parameters of the given Rule; anything else (or null) empties the page.
	 */
	void setContens(Object content);
}
