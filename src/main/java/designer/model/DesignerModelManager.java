package designer.model;

import vlspec.layout.LayoutFactory;
import vlspec.rules.RulesFactory;

/**
 * Gives the commands and policies the factories of the model packages.
 */
public class DesignerModelManager {

	/**
	 * @return the factory of the vlspec layout package (points, dimensions, ...)
	 */
	public static LayoutFactory getVLSpecLayoutFactory() {
		return LayoutFactory.eINSTANCE;
	}

	/**
	 * @return the factory of the rules package (symbols, links, parameters, ...)
	 */
	public static RulesFactory getRulesFactory() {
		return RulesFactory.eINSTANCE;
	}
}
