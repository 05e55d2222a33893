/*
 * Edit part for a node symbol component without a symbol. It draws a TemplateNodeFigure at the
 * component's stored location and offers that figure's single anchor for every connection. Its
 * source and target connections are the component's source and target edge lists, refreshed when
 * notifyChanged reports a change to those features. A location change repositions the figure.
 * getGraph reports the graph of the component's layout.
 */
package grammar.parts.rule;

import designer.parts.policies.ModelEditPolicy;

import grammar.figures.TemplateNodeFigure;
import grammar.parts.INodeSymbolPart;
import grammar.parts.policies.ConnectNodeSymbolRuleEditPolicy;
import grammar.parts.policies.NodeSymbolComponentEditPolicy;

import java.util.List;

import model.ModelPackage;
import model.NodeSymbolComponents;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.ui.views.properties.IPropertySource;

import vlspec.rules.Graph;
import vlspec.rules.Symbol;

/**
 * Node without a symbol. getSymbol() returns null and getSelected() returns SELECTED_NONE, and it cannot be
 * selected.
 */
public class TemplateNodeEditPart extends AbstractRuleDefinitionGraphicalEditPart
		implements NodeEditPart,ISymbolPart,INodeSymbolPart {

	public TemplateNodeEditPart(NodeSymbolComponents obj) {
		// The layout container is reached through the component's graph layout, so the component
		// must already belong to one; setModel then sets the component as this part's model.
		super(obj,obj.getGraphLayout().getLayoutContainer());
		setModel(obj);
	}

	@Override
	public void activate() {
		if (isActive()) {
			return;
		}
		super.activate();
	}
	
	@Override
	public void deactivate() {
		if (!isActive()) {
			return;
		}
		super.deactivate();
	}

	protected void createEditPolicies() {
			installEditPolicy(EditPolicy.CONTAINER_ROLE, new ModelEditPolicy());
			installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new ConnectNodeSymbolRuleEditPolicy());
			installEditPolicy(EditPolicy.COMPONENT_ROLE, new NodeSymbolComponentEditPolicy());
	}
	
	public boolean isSelectable(){
		return false ;
	}
	@Override
	protected void refreshVisuals() {
				// The position comes from the model location, while width and height come from the
				// figure's current bounds, so the size stays whatever the figure already has. For
				// example, location (40, 25) with a 30×20 figure gives the constraint (40, 25, 30,
				// 20) in the parent's layout.
				Rectangle r = new Rectangle(getNodeSymbolComponents().getLocation().getX(),
						getNodeSymbolComponents().getLocation().getY(), 
						 getSymbolFigure().getBounds().width,
						 getSymbolFigure().getBounds().height);
				((GraphicalEditPart) getParent())
					.setLayoutConstraint(this, getFigure(), r);
	}
	
	@Override
	protected IPropertySource getPropertySource() {
		return null;
	}
	
	protected IFigure createFigure() {
		TemplateNodeFigure f= new TemplateNodeFigure();
		return f;
	}
	private TemplateNodeFigure getSymbolFigure() {
		return (TemplateNodeFigure) getFigure();
	}
	
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		// The same anchor serves as source and target, both for existing connections and for
		// creation requests, so every edge meets the figure at one anchor object.
		return getSymbolFigure().getAnchor();
	}
	
	@Override
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return getSymbolFigure().getAnchor();
	}
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return getSymbolFigure().getAnchor();
	}
	
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return getSymbolFigure().getAnchor();
		
	}
		
	@Override
	protected List getModelSourceConnections() {
		// Edges where this node is the source; refreshSourceConnections reads this list again when
		// notifyChanged sees a source-edge change.
		return getNodeSymbolComponents().getSourceEdge(); 
	}
	
	protected List getModelTargetConnections() {
		// Edges where this node is the target, read again on a target-edge change.
		return getNodeSymbolComponents().getTargetEdge(); 
	}
	
	@Override
	public void notifyChanged(Notification notification) {
		// IDs are read against ModelPackage, so any feature that does not match one of the three
		// cases falls through to default and does nothing.
		int feature = notification.getFeatureID(ModelPackage.class);
		// only edge and location changes of the node symbol components are handled
		switch(feature){
		case ModelPackage.NODE_SYMBOL_COMPONENTS__TARGET_EDGE:
			refreshTargetConnections();
			break;
		case ModelPackage.NODE_SYMBOL_COMPONENTS__SOURCE_EDGE:
			refreshSourceConnections();
			break;
		case ModelPackage.NODE_SYMBOL_COMPONENTS__LOCATION:
			refreshVisuals();
			break;
		default:
			break;
		}
	}
	public NodeSymbolComponents getNodeSymbolComponents() {
		return (NodeSymbolComponents) getModel();
	}

	@Override
	public Symbol getSymbol() {
		return null;
	}
	
	@Override
	public int getSelected(){
		return SELECTED_NONE;
	}

	@Override
	public Graph getGraph() {
		// The graph is reached through the component's graph layout on every call rather than kept
		// in a field.
		return getNodeSymbolComponents().getGraphLayout().getGraph();
	}

}
