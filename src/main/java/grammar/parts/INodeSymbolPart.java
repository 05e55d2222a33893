package grammar.parts;

import model.NodeSymbolComponents;

/**
 * Interface NodeSymbolPart
 * 
 *
 * Types implementing this interface will be used as the provider of a NodeSymbolComponents instance 
 * to be associated with an EdgeSymbolEditPart.  
 */
public interface INodeSymbolPart {
	
    /**
     * May return null, as it does for a containment part whose parent is not a node symbol part.
     */
    public NodeSymbolComponents getNodeSymbolComponents();

}
