package designer.command.delete.stable;

import designer.model.DesignerModelManager;

import java.util.ArrayList;
import java.util.List;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.NodeSymbolComponents;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.util.EList;
import org.eclipse.gef.commands.Command;

import vlspec.rules.Link;
import vlspec.rules.Symbol;

/**
 * Detaches the target of an edge symbol from its node symbol and leaves it at a free location:
 * the edge leaves the node's incoming edges and the link from the edge symbol to the node symbol
 * is removed. Inverse of ReconnectTargetEdgeSymbolTtoNCommand.
 */
public class ReconnectTargetEdgeSymbolNtoTCommand extends Command {

	private static final String connection_Label = "move target";

	private EdgeSymbolComponents edgeSymbolComponents;

	private Point newLocation;

	private NodeSymbolComponents oldEndNodeSymbolComponents;

	private int edgeIndex;

	private vlspec.layout.Point oldTargetLoc;

	private vlspec.layout.Point newTargetLoc;

	private Link endLink;

	/** The lists that hold the end link (graph, link type, both symbols). */
	private List<EList<Link>> linkLists = new ArrayList<EList<Link>>();

	/** The link's index in each of linkLists. */
	private int[] linkIndices;

	public ReconnectTargetEdgeSymbolNtoTCommand() {
		super(connection_Label);
	}

	public boolean canExecute() {
		return edgeSymbolComponents != null && newLocation != null;
	}

	public void execute() {
		Symbol edge = edgeSymbolComponents.getSymbol();
		oldEndNodeSymbolComponents = edgeSymbolComponents.getTarget();
		Symbol oldEndSymbol = oldEndNodeSymbolComponents.getSymbol();
		oldTargetLoc = edgeSymbolComponents.getTargetLoc();

		newTargetLoc = DesignerModelManager.getVLSpecLayoutFactory().createPoint();
		newTargetLoc.setX(newLocation.x);
		newTargetLoc.setY(newLocation.y);

		// the link beginning at the edge symbol and ending at the old target node symbol
		endLink = null;
		linkLists.clear();
		for (Link link : edge.getBeginLink())
			if (link.getEnd() == oldEndSymbol)
				endLink = link;
		if (endLink != null) {
			linkLists.add(edgeSymbolComponents.getGraphLayout().getGraph().getLink());
			linkLists.add(endLink.getLinkType().getLink());
			linkLists.add(edge.getBeginLink());
			linkLists.add(oldEndSymbol.getEndLink());
		}
		redo();
	}

	public void redo() {
		edgeSymbolComponents.setTargetLoc(newTargetLoc);
		edgeIndex = oldEndNodeSymbolComponents.getTargetEdge().indexOf(edgeSymbolComponents);
		oldEndNodeSymbolComponents.getTargetEdge().remove(edgeIndex);

		linkIndices = new int[linkLists.size()];
		for (int i = 0; i < linkLists.size(); i++)
			linkIndices[i] = linkLists.get(i).indexOf(endLink);
		for (EList<Link> list : linkLists)
			list.remove(endLink);

		refreshEdges();
	}

	public void undo() {
		for (int i = linkLists.size() - 1; i >= 0; i--)
			linkLists.get(i).add(linkIndices[i], endLink);

		oldEndNodeSymbolComponents.getTargetEdge().add(edgeIndex, edgeSymbolComponents);
		edgeSymbolComponents.setTargetLoc(oldTargetLoc);

		refreshEdges();
	}

	/**
	 * Removing and re-adding the edge at its place fires a remove and an add notification on the
	 * layout's list, so the graph part refreshes the edges with a free end.
	 */
	private void refreshEdges() {
		GraphLayout gl = edgeSymbolComponents.getGraphLayout();
		int index = gl.getEdgeSymbolComponents().indexOf(edgeSymbolComponents);
		gl.getEdgeSymbolComponents().remove(index);
		gl.getEdgeSymbolComponents().add(index, edgeSymbolComponents);
	}

	/**
	 * Set the model edge symbol of the connection.
	 * 
	 * @param edgeSymbolComponents
	 */
	public void setEdgeSymbolComponents(EdgeSymbolComponents edgeSymbolComponents) {
		this.edgeSymbolComponents = edgeSymbolComponents;
	}

	/**
	 * Sets the free location the target moves to.
	 * 
	 * @param newLocation
	 */
	public void setNewLocation(Point newLocation) {
		this.newLocation = newLocation;
	}
}
