/*
 * Displays one node symbol of the start graph as its type's primary shape wrapped in a compartment
 * figure, placed at the location and size stored in its NodeSymbolComponents. The primary shape is
 * looked up once and cached, a ShapeProvider built from it in createFigure draws the figure and
 * resolves connection anchors, and later style and anchor updates go through that provider. While
 * active the part listens to the shape, the symbol and the graph layout, and notifyChanged turns
 * each change into a figure update or a refresh of visuals, children or connections. Children are
 * the shape's constraint children plus, for container types drawn in this shape, the node symbols
 * this symbol contains.
 */
package grammar.parts.startgraph;

import designer.figures.PolygonShape;
import designer.figures.ShapeProvider;
import designer.parts.policies.ModelEditPolicy;
import designer.util.VLSpecUtil;

import grammar.figures.CompartmentShapeFigure;
import grammar.parts.INodeSymbolPart;
import grammar.parts.LayoutGraphicalEditPart;
import grammar.parts.policies.ConnectNodeSymbolInStartGraphEditPolicy;
import grammar.parts.policies.ContainerIndexLayoutEditPolicy;
import grammar.parts.policies.ContainerXYLayoutEditPolicy;
import grammar.parts.policies.NoCommandLayoutEditPolicy;
import grammar.parts.policies.NodeSymbolInStartGraphComponentEditPolicy;
import grammar.parts.rule.ISymbolPart;
import grammar.properties.SymbolInStartGraphPropertySource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.LayoutContainer;
import model.ModelPackage;
import model.NodeSymbolComponents;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.ui.views.properties.IPropertySource;

import vlspec.abstractsyntax.SymbolType;
import vlspec.layout.Anchor;
import vlspec.layout.CompartmentFigure;
import vlspec.layout.Connection;
import vlspec.layout.Dimension;
import vlspec.layout.LayoutKind;
import vlspec.layout.LayoutPackage;
import vlspec.layout.Point;
import vlspec.layout.Shape;
import vlspec.layout.ShapeState;
import vlspec.rules.Graph;
import vlspec.rules.RulesPackage;
import vlspec.rules.Symbol;

/**
 * Edit part for a node symbol in the start graph.
 */
public class NodeSymbolInStartGraphEditPart extends LayoutGraphicalEditPart implements NodeEditPart, ISymbolPart,
        INodeSymbolPart {

    /**
     * Created in createFigure; style changes in notifyChanged and every anchor lookup use it, so
     * those paths need the figure to exist first.
     */
    private ShapeProvider shapeProvider;

    /**
     * Cache for the primary shape of the symbol type, filled lazily by getShape.
     */
    private Shape shapeFigure;
    /**
     * The provider's figure; it is both nested in the compartment figure and returned as the
     * content pane, so child figures go inside the shape. It stays null until createFigure runs.
     */
    private Figure childFigure = null;

    public NodeSymbolInStartGraphEditPart(NodeSymbolComponents obj, LayoutContainer layoutModel) {
        // The model is expected to be a NodeSymbolComponents, which the getters below cast to.
        super(obj, layoutModel);
    }

    @Override
    public NodeSymbolComponents getNodeSymbolComponents() {
        return (NodeSymbolComponents) getModel();
    }

    @Override
    public Symbol getSymbol() {
        return getNodeSymbol();
    }

    @Override
    public Graph getGraph() {
        // Goes through the components' graph layout, unlike deactivate, which reaches the layout
        // through the symbol's own graph.
        return getNodeSymbolComponents().getGraphLayout().getGraph();
    }

    public Symbol getNodeSymbol() {
        return getNodeSymbolComponents().getSymbol();
    }

    public Shape getShape() {
        // The search runs again on later calls as long as it keeps finding nothing.
        if (shapeFigure == null) {
            shapeFigure = searchShapeFigure();
        }
        return shapeFigure;
    }

    /**
     * Walks the symbol type's figures in order and returns the first one in PRIMARY state, cast to
     * Shape; returns null if none is primary.
     */
    private Shape searchShapeFigure() {
        SymbolType nst = getNodeSymbol().getSymbolType();
        for (CompartmentFigure sf : nst.getFigure()) {
            if (sf.getState() == ShapeState.PRIMARY) {
                return (Shape) sf;
            }
        }
        return null;
    }

    @Override
    protected void createEditPolicies() {
        // allow removal of the associated model element
        installEditPolicy(EditPolicy.CONTAINER_ROLE, new ModelEditPolicy());
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new ConnectNodeSymbolInStartGraphEditPolicy());
        installEditPolicy(EditPolicy.COMPONENT_ROLE, new NodeSymbolInStartGraphComponentEditPolicy());
        // A no-command layout policy is the default; the container branches below replace it,
        // since a later install for the same role takes its place.
        installEditPolicy(EditPolicy.LAYOUT_ROLE, new NoCommandLayoutEditPolicy());
        SymbolType type = getSymbol().getSymbolType();
        // XY content panes get the XY policy only when the content pane is this cached primary
        // shape; any other layout kind gets the index policy no matter which figure holds the
        // content.
        if (type.isContainerNode()) {
            if (VLSpecUtil.getContentPaneFigure(type).getLayoutManager().getKind() == LayoutKind.XY) {
                if (VLSpecUtil.getContentPaneFigure(type) == shapeFigure) {
                    installEditPolicy(EditPolicy.LAYOUT_ROLE, new ContainerXYLayoutEditPolicy());
                }
            } else {
                installEditPolicy(EditPolicy.LAYOUT_ROLE, new ContainerIndexLayoutEditPolicy());
            }
        }
    }

    @Override
    protected void refreshVisuals() {
        // notify parent container of changed position & location
        // if this line is removed, the XYLayoutManager used by the parent
        // container
        // (the Figure of this editpart) will not know the bounds of this figure
        // and will not draw it correctly.
        Point location = getNodeSymbolComponents().getLocation();
        Dimension size = getNodeSymbolComponents().getSize();
        // The model values become the layout constraint directly, e.g. location (10,20) and size
        // 80x40 give the bounds x=10, y=20, width=80, height=40.
        Rectangle r = new Rectangle(location.getX(), location.getY(), size.getWidth(), size.getHeight());
        ((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), r);
        // The size is also set on the figure itself, not only passed as the parent's constraint.
        getFigure().setSize(r.getSize());
        // Polygon figures get their outline rebuilt from the shape's current points on each
        // refresh, so point edits in the model show up.
        if (childFigure instanceof PolygonShape) {
            PointList pointList = new PointList();
            for (Point p : getShape().getPoints()) {
                pointList.addPoint(p.getX(), p.getY());
            }
            ((PolygonShape) childFigure).setTemplate(pointList);
        }
        // Revalidating makes the layout run again with the new constraint and template.
        getFigure().revalidate();
    }

    @Override
    public void activate() {
        // Returning early keeps the listeners from being added twice.
        if (isActive()) {
            return;
        }
        // Need to watch changes on the constraint(Size, Color, ...) as well as
        // source and target connections
        getShape().eAdapters().add(this);
        getSymbol().eAdapters().add(this);
        // The graph layout can be missing, so it is only observed when present.
        if (getNodeSymbolComponents().getGraphLayout() != null)
            getNodeSymbolComponents().getGraphLayout().eAdapters().add(this);
        super.activate();
    }

    @Override
    public void deactivate() {
        if (!isActive()) {
            return;
        }
        // Listeners come off in the same order they were added in activate.
        getShape().eAdapters().remove(this);
        getSymbol().eAdapters().remove(this);
        // Found through the symbol's graph: a deleted node's components have left the layout by now.
        GraphLayout graphLayout = getLayoutContainer().getGraphLayout(getSymbol().getGraph());
        if (graphLayout != null)
            graphLayout.eAdapters().remove(this);
        super.deactivate();
    }

    /* Concrete methods */
    @Override
    public void registerEditPart() {
        // The viewer's map is keyed by the symbol, the same single key that getKeys reports.
        Map<Object, EditPart> map = getITViewer().getRefrencesEditParts();
        map.put(getSymbol(), this);
    }

    @Override
    public void unregisterEditPart() {
        Map<Object, EditPart> map = getITViewer().getRefrencesEditParts();
        map.remove(getSymbol());
    }

    @Override
    public List<Object> getKeys() {
        List<Object> list = new ArrayList<Object>();
        list.add(getSymbol());
        return list;
    }

    /**
     * Creates figure for this edit part.
     */
    protected IFigure createFigure() {
        // The provider is built from the primary shape and given all of its anchors before the
        // figure is taken from it.
        shapeProvider = new ShapeProvider(this.getShape());
        shapeProvider.addAllAnchor(getShape());
        childFigure = shapeProvider.getFigure();
        // The compartment figure wraps the provider's figure and also holds it as its only child
        // here.
        CompartmentShapeFigure cf = new CompartmentShapeFigure((org.eclipse.draw2d.Shape) childFigure);
        cf.add(childFigure);
        return cf;
    }

    /**
     * Returns the JavaBeans property source for the Figure's shape
     * 
     * @return the JavaBeans property source
     */
    @Override
    protected IPropertySource getPropertySource() {
        // Built once on first request and reused after that.
        if (propertySource == null) {
            propertySource = new SymbolInStartGraphPropertySource(getNodeSymbol(), getNodeSymbolComponents());
        }
        return propertySource;
    }

    protected List getModelChildren() {
        List<Object> list = new ArrayList<Object>();

        // all own and secondary layout components(Note)
        list.addAll(getShape().getConstraintToChild());

        SymbolType type = getSymbol().getSymbolType();

        // A contained child is any node component in the same graph layout whose symbol's
        // container is this node symbol, e.g. a layout with nodes A, B and C where only B's
        // container is this symbol yields just B in addition to the constraint children.
        if (type.isContainerNode() && VLSpecUtil.getContentPaneFigure(type) == shapeFigure) {
            GraphLayout gl = getNodeSymbolComponents().getGraphLayout();
            for (NodeSymbolComponents nsc : gl.getNodeSymbolComponents()) {
                if (nsc.getSymbol().getContainer() == getNodeSymbol()) {
                    list.add(nsc);
                }
            }
            return list;
        }

        return list;
    }

    /**
     * Responds to changes of the observed model objects.
     * 
     * @param notification
     *            the change notification
     */
    public void notifyChanged(Notification notification) {
        Object notifier = notification.getNotifier();
        if (notifier instanceof GraphLayout) {
            // Symbol added or removed from graph while graph is visible
            if (notification.getFeatureID(ModelPackage.class) == ModelPackage.GRAPH_LAYOUT__NODE_SYMBOL_COMPONENTS) {
                if (getNodeSymbolComponents().getGraphLayout() != null) {
                    refreshChildren();
                    refreshVisuals();
                }
            }
        }

        // Shape features are read by LayoutPackage IDs and forwarded to the matching provider
        // update.
        if (notifier instanceof vlspec.layout.Figure) {
            switch (notification.getFeatureID(LayoutPackage.class)) {
            case LayoutPackage.SHAPE__BORDER_COLOR:
                shapeProvider.changeBorderColor(getShape());
                break;
            case LayoutPackage.SHAPE__BORDER_WIDTH:
                shapeProvider.changeBorderWidth(getShape());
                break;
            case LayoutPackage.SHAPE__OPAQUE:
                shapeProvider.changeOpaque(getShape());
                break;
            case LayoutPackage.SHAPE__BORDER_STYLE:
                shapeProvider.changeBorderStyle(getShape());
                // Target connections are refreshed as well when the border style changes.
                refreshTargetConnections();
                break;
            case LayoutPackage.SHAPE__FILL_COLOR:
                shapeProvider.changeFillColor(getShape());
                break;
            case LayoutPackage.SHAPE__CONSTRAINT_TO_CHILD:
                refreshChildren();
                refreshVisuals();
                break;
            case LayoutPackage.SHAPE__DEFAULT_SIZE:
                refreshVisuals();
                break;
            case LayoutPackage.SHAPE__LAYOUT_MANAGER:
                shapeProvider.changeLayoutManager(getShape());
                break;
            case LayoutPackage.SHAPE__ANCHOR:
                // Children are refreshed before the provider gets the shape's full anchor set
                // again.
                refreshChildren();
                shapeProvider.addAllAnchor(getShape());
                break;
            case LayoutPackage.SHAPE__CORNER_DIMENSION:
                shapeProvider.changeCornerDimension(getShape());
                break;
            }
        } else if (notifier instanceof NodeSymbolComponents) {
            // Edge lists drive the connection refreshes, while location and size changes both fall
            // through to a refresh of the visuals.
            switch (notification.getFeatureID(ModelPackage.class)) {
            case ModelPackage.NODE_SYMBOL_COMPONENTS__TARGET_EDGE:
                refreshTargetConnections();
                break;
            case ModelPackage.NODE_SYMBOL_COMPONENTS__SOURCE_EDGE:
                refreshSourceConnections();
                break;
            case ModelPackage.NODE_SYMBOL_COMPONENTS__LOCATION:
            case ModelPackage.NODE_SYMBOL_COMPONENTS__SIZE:
                refreshVisuals();
                break;
            }
        } else if (notifier instanceof Symbol) {
            // Only a change to the contained feature of the symbol matters here, and it changes
            // the child list.
            if (notification.getFeatureID(RulesPackage.class) == RulesPackage.SYMBOL__CONTAINED) {
                refreshChildren();
            }
        }
    }

    /**
     * Returns the figure that holds the figures of the children.
     * 
     * @return the contents IFigure
     */
    public IFigure getContentPane() {
        // Children are laid out in the provider's shape figure, not in the wrapping compartment
        // figure.
        return childFigure;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getModelSourceConnections()
     */
    @Override
    protected List getModelSourceConnections() {
        return getNodeSymbolComponents().getSourceEdge();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getModelTargetConnections()
     */
    protected List getModelTargetConnections() {
        return getNodeSymbolComponents().getTargetEdge();
    }

    /**
     * 
     * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
     */
    @Override
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
        // A null connection yields no anchor.
        if (connection == null)
            return null;
        Connection con = getConnection(connection);
        // Picks the first begin anchor of the edge type's connection figure that belongs to this
        // shape; if none matches, falls back to the anchor closest to the point (0,0).
        for (Anchor anchor : con.getBeginAnchor()) {
            if (getShape().getAnchor().contains(anchor))
                return shapeProvider.getConnectionAnchor(anchor);
        }
        return shapeProvider.getClosestAnchor(new org.eclipse.draw2d.geometry.Point(0, 0));
    }

    /**
     * Returns the connection figure of the edge symbol's type.
     */
    private Connection getConnection(ConnectionEditPart connection) {
        EdgeSymbolComponents esc = (EdgeSymbolComponents) connection.getModel();
        // Uses the first figure of the edge symbol's type and treats it as the connection figure.
        return (Connection) esc.getSymbol().getSymbolType().getFigure().get(0);
    }

    /**
     * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
     */
    @Override
    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
        if (connection == null)
            return null;
        Connection con = getConnection(connection);
        // Same lookup as for sources, but checks the connection's end anchors.
        for (Anchor anchor : con.getEndAnchor()) {
            if (getShape().getAnchor().contains(anchor))
                return shapeProvider.getConnectionAnchor(anchor);
        }
        return shapeProvider.getClosestAnchor(new org.eclipse.draw2d.geometry.Point(0, 0));
    }

    /**
     * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
     */
    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        // The request must be a DropRequest; the anchor closest to its location is used, the same
        // way as for targets below.
        return shapeProvider.getClosestAnchor(((DropRequest) request).getLocation());
    }

    /**
     * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
     */
    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return shapeProvider.getClosestAnchor(((DropRequest) request).getLocation());
    }

    /**
     * Returns the layout anchor for the location of the create request.
     */
    public Anchor getVLAnchor(Request request) {
        // The request must be a CreateRequest; the provider maps its location to a layout anchor.
        return shapeProvider.getAnchor(((CreateRequest) request).getLocation());
    }

    /**
     * @see org.eclipse.gef.EditPart#understandsRequest(org.eclipse.gef.Request)
     */
    @Override
    public boolean understandsRequest(Request req) {
        // Requests of type "candelete" are always understood; any other type is left to the
        // superclass.
        if (req.getType().equals("candelete"))
            return true;
        return super.understandsRequest(req);
    }
}
