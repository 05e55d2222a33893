package grammar.parts;

import model.abstractsyntaxlayout.Container;

/**
 * 
 * Allows to get EditParts to access to the layout model of its corresponding rule side. 
 * 
 * This methods split the functionalities of the sides of rule and the sides of graphs.
 *
 */
public interface ILayoutContainer {
	
	/**
	 * Returns the layout model container that the implementing part draws from.
	 */
	public Container getLayoutContainer ();
}
