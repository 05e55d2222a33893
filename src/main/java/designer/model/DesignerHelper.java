package designer.model;

/**
 * Constants shared by the designer and the grammar editors.
 */
public class DesignerHelper {

	/**
	 * First package segment of the vlspec model classes; notifiers whose class name starts with it
	 * come from the VL spec, all others from the layout model.
	 */
	public static final String PACKAGE_NAME = "vlspec";

	/**
	 * Request type, action id and menu text of the command that makes a symbol a rule parameter
	 * or stops it being one.
	 */
	public static final String PARAMETERIZE = "parameterize";
}
