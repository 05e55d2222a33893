package grammar.parts.startgraph;

import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

import vlspec.layout.Anchor;

/**
 * A NodeEditPart that also provides layout anchors for requests.
 */
public interface VLNodeEditPart extends NodeEditPart {

    /**
     * Returns the anchor associated with the location of the passed request.
     */
    public abstract Anchor getVLAnchor(Request request);

}
