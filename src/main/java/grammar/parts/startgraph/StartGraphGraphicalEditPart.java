package grammar.parts.startgraph;

import designer.parts.IGraphPart;
import designer.parts.policies.ModelEditPolicy;

import grammar.parts.policies.StartGraphXYLayoutEditPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.GraphLayout;
import model.LayoutContainer;
import model.ModelPackage;
import model.NodeSymbolComponents;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.ui.views.properties.IPropertySource;

import vlspec.rules.StartGraph;

/**
 * Edit part for the start graph.
 */
public class StartGraphGraphicalEditPart extends AbstractRuleDefinitionGraphicalEditPart implements IGraphPart {

    private GraphLayout graphLayout;

    /**
     * With this constructor graphLayout stays null, so activate and deactivate attach no adapter.
     */
    public StartGraphGraphicalEditPart() {
    }

    public StartGraphGraphicalEditPart(StartGraph obj, LayoutContainer layoutModel) {
        super(obj, layoutModel);
        // The graph layout is looked up once, when the part is built.
        graphLayout = layoutModel.getGraphLayout(obj);
    }

    @Override
    public void activate() {
        if (isActive()) {
            return;
        }
        // Adds the only adapter this class registers; deactivate must remove the same one.
        if (graphLayout != null)
            graphLayout.eAdapters().add(this);
        super.activate();
    }

    /* Concrete methods */
    @Override
    public void registerEditPart() {
        Map<Object, EditPart> map = getITViewer().getRefrencesEditParts();
        // Keyed by the StartGraph itself, so a second part for it replaces this entry.
        map.put(getGraph(), this);
    }

    @Override
    public void unregisterEditPart() {
        Map<Object, EditPart> map = getITViewer().getRefrencesEditParts();
        map.remove(getGraph());
    }

    @Override
    public List<Object> getKeys() {
        List<Object> list = new ArrayList<Object>();
        list.add(getGraph());
        return list;
    }

    @Override
    public void deactivate() {
        if (!isActive()) {
            return;
        }
        if (graphLayout != null)
            graphLayout.eAdapters().remove(this);
        super.deactivate();
    }

    public StartGraph getGraph() {
        return (StartGraph) getModel();
    }

    /**
     * Create a new figure for StartGraph.
     * 
     * @return figure
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
     */
    protected IFigure createFigure() {
        FreeformLayer layer = new FreeformLayer();
        // The 3-pixel margin keeps nodes away from the edge. FreeformLayout places children at
        // their constraints, including negative coordinates.
        layer.setBorder(new MarginBorder(3));
        layer.setLayoutManager(new FreeformLayout());
        return layer;
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
     */
    @Override
    protected void createEditPolicies() {
        // allow removal of the associated model element
        installEditPolicy(EditPolicy.CONTAINER_ROLE, new ModelEditPolicy());
        // allow the creation of child EditParts
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new StartGraphXYLayoutEditPolicy());
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
     */
    @SuppressWarnings("unchecked")
    protected List getModelChildren() {
        // return all top-level (parent-less) node symbols
        ArrayList<NodeSymbolComponents> nodeSymbolComponenets = new ArrayList<NodeSymbolComponents>();
        // Nested nodes are left out here because their container node's part lists them as its
        // children.
        for (NodeSymbolComponents node : getGraphLayout().getNodeSymbolComponents()) {
            if (node.getSymbol().getContainer() == null)
                nodeSymbolComponenets.add(node);
        }
        return nodeSymbolComponenets;
    }

    /**
     * This method acts upon notifications from the model which required a
     * change to either the visuals or the properties of the figure.
     * 
     * @param notification
     *            the Notification.
     */
    public void notifyChanged(Notification notification) {
        // A change of the node symbols triggers a refresh whatever the notifier is.
        int feature = notification.getFeatureID(ModelPackage.class);
        if (feature == ModelPackage.GRAPH_LAYOUT__NODE_SYMBOL_COMPONENTS) {
            refreshChildren();
        }
    }

    @Override
    protected org.eclipse.ui.views.properties.IPropertySource getPropertySource() {
        // The start graph shows no properties.
        return null;
    }

    public GraphLayout getGraphLayout() {
        return graphLayout;
    }

}
