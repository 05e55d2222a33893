/*
 * Shows one rule graph (LHS, RHS or NAC) as a freeform layer. Its children are the graph layout's
 * top-level node symbol components, and its connections come from the layout's edge symbol
 * components. activate subscribes this part to the graph layout and to the graph's container, and
 * deactivate unsubscribes it from the same two objects. notifyChanged then refreshes children,
 * connections or the viewer name, depending on which feature changed. While the part is active the
 * viewer's name follows getText.
 */
package grammar.parts.rule;

import designer.parts.IGraphPart;
import designer.parts.policies.ModelEditPolicy;
import designer.parts.policies.PasteSymbolPolicy;

import grammar.editor.DGraphScrollingGraphicalViewer;
import grammar.parts.policies.GraphNodeRoleEditPolicy;
import grammar.parts.policies.GraphXYLayoutEditPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.LayoutContainer;
import model.ModelPackage;
import model.NodeSymbolComponents;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.ui.views.properties.IPropertySource;

import vlspec.VlspecPackage;
import vlspec.rules.Graph;
import vlspec.rules.LHS;
import vlspec.rules.NAC;
import vlspec.rules.RHS;

public class GraphGraphicalEditPart extends AbstractRuleDefinitionGraphicalEditPart implements	IGraphPart,NodeEditPart{

	/**
	 * Layout of the displayed graph, looked up once in the constructor. The no-argument
	 * constructor leaves it null: activate and deactivate allow that, but getModelChildren and the
	 * connection lists read it directly.
	 */
	private GraphLayout graphLayout; 
	// the graph's container activate listened to; the graph may be detached before deactivate
	private Notifier container;
	

	public GraphGraphicalEditPart() {
		super();
	}

	public GraphGraphicalEditPart(Graph obj,LayoutContainer layoutModel) {
		super(obj,layoutModel);
		// Each graph has its own layout inside the shared layout container; it is fetched once
		// here and kept for the part's lifetime.
		this.graphLayout = layoutModel.getGraphLayout(obj);
	}

	
	@Override
	public Object getContentsForRuleSetting() {
		// The rule setting receives the object holding this graph, not the graph itself.
		return getGraph().eContainer();
	}
	
	public void activate() {
		// The early return keeps a second activate from adding this part twice as an adapter to
		// the same objects.
		if (isActive()) {
			return;
		}
		if(graphLayout!=null)
			graphLayout.eAdapters().add(this);
		// Container notifications also reach notifyChanged, which is why it checks VlspecPackage
		// features as well as layout features.
		container = getGraph().eContainer();
		container.eAdapters().add(this);
		super.activate();
		((DGraphScrollingGraphicalViewer)getViewer()).setName(getText());
	}

	 /**
	  * Builds the viewer title. LHS and RHS are named by type. A NAC uses its name unless that is
	  * null or blank, in which case it gets its zero-based position in its rule's NAC list, so an
	  * unnamed second NAC yields "NAC #1". An unnamed NAC with no rule gets an empty string.
	  */
	 protected String getText() {
			String name = "";
			if(getGraph() instanceof LHS)
				name = "LHS";
			else if(getGraph() instanceof RHS)
				name = "RHS";
			else{
				// Any graph that is neither LHS nor RHS reaches this cast as a NAC.
				NAC nac = (NAC)getGraph();
				if(nac.getName()==null || nac.getName().trim().equals(""))
				{
					if(nac.getRule()!=null)
					{
						int i = nac.getRule().getNac().indexOf(nac);
						name = "NAC #" + i;
					}
				}
				else
					name = nac.getName();
			}
			return name;
		}		
	
	public void deactivate() {
		if (!isActive()) {
			return;
		}
		((DGraphScrollingGraphicalViewer)getViewer()).setName("");
		// Remove listeners in the same places activate added them, also when the graph has been
		// detached since.
		if(graphLayout!=null)
			graphLayout.eAdapters().remove(this);
		if(container!=null)
			container.eAdapters().remove(this);
		super.deactivate();
	}

	public Graph getGraph() {
		return (Graph) getModel();
	}
	/**
	 * return a FreeformLayer with a margin border and a freeform layout
	 */
	@Override
	protected IFigure createFigure() {
		FreeformLayer free = new FreeformLayer();
		free.setBorder(new MarginBorder(3));
		free.setLayoutManager(new FreeformLayout());
		return free;
	}

	
	@Override
	public void registerEditPart() {
		// Puts this part in the viewer's reference map under its graph; unregisterEditPart removes
		// the same key, and getKeys reports it.
		Map<Object,EditPart> map = getITViewer().getRefrencesEditParts();
		map.put(getGraph(), this);		
	}

	@Override
	public void unregisterEditPart() {
		Map<Object,EditPart> map = getITViewer().getRefrencesEditParts();
		map.remove(getGraph());		
	}
	@Override
	public List<Object> getKeys() {
		List<Object> result = new ArrayList<Object>();
		result.add(getGraph());
		return result;
	}
	
	@Override
	protected void createEditPolicies() {
		// Installs container editing, absolute-position layout of children, symbol pasting under
		// the custom "Paste" role, and a graph-specific node role.
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new ModelEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new GraphXYLayoutEditPolicy());
		installEditPolicy("Paste",			  new PasteSymbolPolicy());
		installEditPolicy(EditPolicy.NODE_ROLE, new GraphNodeRoleEditPolicy());
	}

	/**
	 * Only node components whose symbol has no container become direct children of the graph;
	 * contained symbols are left out of this list.
	 */
	protected List getModelChildren() {
		ArrayList<NodeSymbolComponents> nodeSymbolComponenets	= new ArrayList<NodeSymbolComponents>();
		for(NodeSymbolComponents node:getGraphLayout().getNodeSymbolComponents()){
			if(node.getSymbol().getContainer()==null )
			 nodeSymbolComponenets.add(node);
		}
		return nodeSymbolComponenets;
	}

	/**
	 * Edges with a null source are listed here as source connections of the graph part; edges that
	 * have a source are not listed by this part.
	 */
	protected List getModelSourceConnections() {
		List<EdgeSymbolComponents> list	= new ArrayList<EdgeSymbolComponents>();
		for(EdgeSymbolComponents esc:getGraphLayout().getEdgeSymbolComponents())
			if(esc.getSource()==null)
				list.add(esc);
		return list;
	}

	/**
	 * Edges with a null target are listed here as target connections of the graph part.
	 */
	protected List getModelTargetConnections() {
		List<EdgeSymbolComponents> list	= new ArrayList<EdgeSymbolComponents>();
		for(EdgeSymbolComponents esc:getGraphLayout().getEdgeSymbolComponents())
			if(esc.getTarget()==null)
				list.add(esc);
		return list;
	}
	
	@Override
	public void notifyChanged(Notification notification) {
		
		// The feature ID is read against ModelPackage for layout changes, and separately against
		// VlspecPackage for the name check, because a notification may come from either the layout
		// or the container.
		int feature = notification.getFeatureID(ModelPackage.class);
		
		// A change to the node list can change what getModelChildren returns, so the visuals are
		// refreshed first and then the children.
		if (feature == ModelPackage.GRAPH_LAYOUT__NODE_SYMBOL_COMPONENTS) {
			refreshVisuals();
			refreshChildren();
		}
		if (feature == ModelPackage.GRAPH_LAYOUT__EDGE_SYMBOL_COMPONENTS) {
			refreshSourceConnections();
			refreshTargetConnections();
		}
		if (notification.getFeatureID(VlspecPackage.class) == VlspecPackage.MODEL_ELEMENT__NAME) {
			((DGraphScrollingGraphicalViewer)getViewer()).setName(getText());
		}
		// An event of type -1 carrying a NAC, while this part shows a NAC, makes that NAC the
		// viewer's new contents. Any exception thrown while doing so is swallowed.
		if (notification.getEventType() == -1 &&
				notification.getNewValue() != null &&
				notification.getNewValue() instanceof NAC &&
				getGraph() instanceof NAC
				    ) {
			try{			
			getViewer().setContents(notification.getNewValue());
			}catch(Exception e){}
		}
	}

	@Override
	protected IPropertySource getPropertySource() {
		return null;
	}

	/**
	 * @return the graphLayout
	 */
	public GraphLayout getGraphLayout() {
		return graphLayout;
	}

	/**
	 * All four anchor methods return null, so this part supplies no anchors of its own.
	 */
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart connection) {
		return null;
	}

	@Override
	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection) {
		return null;
	}

	@Override
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return null;
	}

	@Override
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return null;
	}

}
