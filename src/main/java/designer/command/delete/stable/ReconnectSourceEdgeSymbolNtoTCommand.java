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
 * Detaches the source of an edge symbol from its node symbol and leaves it at a free location:
 * the edge leaves the node's outgoing edges and the link from the node symbol to the edge symbol
 * is removed. Inverse of ReconnectSourceEdgeSymbolTtoNCommand.
 */
public class ReconnectSourceEdgeSymbolNtoTCommand extends Command {

	private static final String connection_Label = "move source";

	private EdgeSymbolComponents edgeSymbolComponents;

	private Point newLocation;

	private NodeSymbolComponents oldBeginNodeSymbolComponents;

	private int edgeIndex;

	private vlspec.layout.Point oldSourceLoc;

	private vlspec.layout.Point newSourceLoc;

	private Link beginLink;

	/** The lists that hold the begin link (graph, link type, both symbols). */
	private List<EList<Link>> linkLists = new ArrayList<EList<Link>>();

	/** The link's index in each of linkLists. */
	private int[] linkIndices;

	public ReconnectSourceEdgeSymbolNtoTCommand() {
		super(connection_Label);
	}

	public boolean canExecute() {
		return edgeSymbolComponents != null && newLocation != null;
	}

	public void execute() {
		Symbol edge = edgeSymbolComponents.getSymbol();
		oldBeginNodeSymbolComponents = edgeSymbolComponents.getSource();
		Symbol oldBeginSymbol = oldBeginNodeSymbolComponents.getSymbol();
		oldSourceLoc = edgeSymbolComponents.getSourceLoc();

		newSourceLoc = DesignerModelManager.getVLSpecLayoutFactory().createPoint();
		newSourceLoc.setX(newLocation.x);
		newSourceLoc.setY(newLocation.y);

		// the link beginning at the old source node symbol and ending at the edge symbol
		beginLink = null;
		linkLists.clear();
		for (Link link : edge.getEndLink())
			if (link.getBegin() == oldBeginSymbol)
				beginLink = link;
		if (beginLink != null) {
			linkLists.add(edgeSymbolComponents.getGraphLayout().getGraph().getLink());
			linkLists.add(beginLink.getLinkType().getLink());
			linkLists.add(oldBeginSymbol.getBeginLink());
			linkLists.add(edge.getEndLink());
		}
		redo();
	}

	public void redo() {
		edgeSymbolComponents.setSourceLoc(newSourceLoc);
		edgeIndex = oldBeginNodeSymbolComponents.getSourceEdge().indexOf(edgeSymbolComponents);
		oldBeginNodeSymbolComponents.getSourceEdge().remove(edgeIndex);

		linkIndices = new int[linkLists.size()];
		for (int i = 0; i < linkLists.size(); i++)
			linkIndices[i] = linkLists.get(i).indexOf(beginLink);
		for (EList<Link> list : linkLists)
			list.remove(beginLink);

		refreshEdges();
	}

	public void undo() {
		for (int i = linkLists.size() - 1; i >= 0; i--)
			linkLists.get(i).add(linkIndices[i], beginLink);

		oldBeginNodeSymbolComponents.getSourceEdge().add(edgeIndex, edgeSymbolComponents);
		edgeSymbolComponents.setSourceLoc(oldSourceLoc);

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
	 * Sets the free location the source moves to.
	 * 
	 * @param newLocation
	 */
	public void setNewLocation(Point newLocation) {
		this.newLocation = newLocation;
	}
}
