package grammar.parts.startgraph;

import model.ConnectionLayout;

import vlspec.layout.Connection;

/**
 * Extension to the EditPart interface for arrow edit parts with connection
 * layouting.
 */
public interface IConnectionLayoutEditPart {

	/**
	 * Returns the connection layout of this edit part.
	 */
	public ConnectionLayout getConnectionLayout();

	/**
	 * Returns the layout connection this part draws; it may be null.
	 */
	public Connection getConnection();

}
