/*
 * Supplies contents, handles a mouse button, and links to a parent provider.
 */
package grammar.parts;

public interface IContentsProvider {
	
	Object getContents();
	
	void handleMouse(int button);
	
	public IContentsProvider getParentContentsProvider();
	
}
