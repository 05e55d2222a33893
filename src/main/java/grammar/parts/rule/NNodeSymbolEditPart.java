package grammar.parts.rule;

import designer.figures.PolygonShape;
import designer.figures.ShapeProvider;
import designer.figures.VLShape;
import designer.model.DesignerHelper;
import designer.parts.policies.ModelEditPolicy;
import designer.util.VLSpecUtil;

import grammar.figures.CompartmentShapeFigureWithInscr;
import grammar.parts.INodeSymbolPart;
import grammar.parts.LayoutGraphicalEditPart;
import grammar.parts.policies.ConnectNodeSymbolRuleEditPolicy;
import grammar.parts.policies.ContainerIndexLayoutEditPolicy;
import grammar.parts.policies.ContainerXYLayoutEditPolicy;
import grammar.parts.policies.NoCommandLayoutEditPolicy;
import grammar.parts.policies.NodeSymbolComponentEditPolicy;
import grammar.parts.policies.NodeSymbolMorphismEditPolicy;
import grammar.parts.policies.NodeSymbolUnmappingEditPolicy;
import grammar.parts.policies.SymbolPolicy;
import grammar.properties.SymbolPropertySource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.LayoutContainer;
import model.ModelPackage;
import model.NodeSymbolComponents;

import org.eclipse.draw2d.BorderLayout;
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
import vlspec.layout.LayoutKind;
import vlspec.layout.LayoutPackage;
import vlspec.layout.Point;
import vlspec.layout.Shape;
import vlspec.layout.ShapeState;
import vlspec.rules.Graph;
import vlspec.rules.LHS;
import vlspec.rules.RulesPackage;
import vlspec.rules.Symbol;

/**
 * The visual representation of the symbol of a node of a graph.
 */
public class NNodeSymbolEditPart extends LayoutGraphicalEditPart
		implements NodeEditPart, ISymbolPart,
		INodeSymbolPart {

	private ShapeProvider shapeProvider;

	private Shape shapeFigure;

	private Figure childFigure;

	public NNodeSymbolEditPart(NodeSymbolComponents obj, LayoutContainer layoutModel) {
		super(obj, layoutModel);
		childFigure = null;
	}

// ======================================================================================================
// extension point methods
// ======================================================================================================

	/*
	 * (non Javadoc)
	 * 
	 * @see ISymbolPart#getContentsForRuleSetting()
	 */
	public Object getContentsForRuleSetting() {
		// Returns the object that contains the symbol's graph.
		return getSymbol().getGraph().eContainer();
	}

	public NodeSymbolComponents getNodeSymbolComponents() {
		return (NodeSymbolComponents)getModel();
	}

	public Symbol getSymbol() {
		return getNodeSymbol();
	}
// ======================================================================================================
// support methods
// ======================================================================================================

	public Graph getGraph() {
		return getNodeSymbolComponents().getGraphLayout().getGraph();
	}

	/**
	 * Found through the symbol's graph: when a node is deleted or its creation undone, its
	 * components leave the layout before its parts are deactivated and stop listening to it.
	 */
	public GraphLayout getGraphLayout() {
		return getLayoutContainer().getGraphLayout(getSymbol().getGraph());
	}

	public Symbol getNodeSymbol() {
		return getNodeSymbolComponents().getSymbol();
	}

	/**
	 * Lazily caches the primary shape; if none is found the null is not cached, so every later
	 * call searches again.
	 */
	private Shape getShape() {
		if (shapeFigure == null)
			shapeFigure = this.searchShapeFigure();
		return shapeFigure;
	}

	/**
	 * Returns the first figure of the symbol type whose state is PRIMARY, cast to Shape, or null
	 * if there is none. A primary figure that is not a Shape makes the cast throw
	 * ClassCastException.
	 */
	public Shape searchShapeFigure() {
		// Get symbol type of node symbol
		SymbolType nst = getNodeSymbol().getSymbolType();

		// Return appropriate shape of symbol
		for (CompartmentFigure sf : nst.getFigure())
			if (sf.getState() == ShapeState.PRIMARY)
				return (Shape)sf;
		return null;
	}

// ======================================================================================================
// graphical methods
// ======================================================================================================

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {

		installEditPolicy(EditPolicy.CONTAINER_ROLE, new ModelEditPolicy());

		// Select layout edit policy used for resizing or rearranging children
		// of this edit part
		SymbolType type = getSymbol().getSymbolType();
		// A container whose content pane is this shape gets the XY policy for XY layouts and the
		// index policy for every other kind. Any other symbol gets a policy that produces no
		// commands.
		if (type.isContainerNode()
				&& VLSpecUtil.getContentPaneFigure(type) == shapeFigure)
			if (shapeFigure.getLayoutManager().getKind() == LayoutKind.XY)
				installEditPolicy(EditPolicy.LAYOUT_ROLE,
						new ContainerXYLayoutEditPolicy());
			else
				installEditPolicy(EditPolicy.LAYOUT_ROLE,
						new ContainerIndexLayoutEditPolicy());
		else
			installEditPolicy(EditPolicy.LAYOUT_ROLE,
					new NoCommandLayoutEditPolicy());

		// Set request of kind connection rule
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
				new ConnectNodeSymbolRuleEditPolicy());
		// Set morphism of node symbol
		installEditPolicy("mapping", new NodeSymbolMorphismEditPolicy());

		// Set unmapping of node symbol
		installEditPolicy("unmapping", new NodeSymbolUnmappingEditPolicy());

		// Manage component edit policy of node symbol
		installEditPolicy(EditPolicy.COMPONENT_ROLE,
				new NodeSymbolComponentEditPolicy());

		installEditPolicy("SYMBOL", new SymbolPolicy());
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#refreshVisuals()
	 */
	protected void refreshVisuals() {
		org.eclipse.draw2d.geometry.Rectangle r;
		org.eclipse.draw2d.geometry.PointList pointList;

		// The model size is pushed onto the inner figure only when a primary shape exists.
		if (getShape() != null) {
			((VLShape)childFigure).setWidth(getNodeSymbolComponents().getSize().getWidth());
			((VLShape)childFigure).setHeight(getNodeSymbolComponents().getSize().getHeight());
		}
		new org.eclipse.draw2d.geometry.Rectangle(
				childFigure.getBounds().x, childFigure.getBounds().y,
				childFigure.getPreferredSize().width,
				childFigure.getPreferredSize().height);

		// refresh the numeric index
		if (getSymbol() != null && getSymbol().getGraph() != null) {
			Symbol symbol = getSymbol();
			Graph graph = symbol
					.getGraph();
			// The label is built from zero-based positions in the graph's symbol list. For
			// example, an LHS symbol at position 2 with input parameter index 1 and an outgoing
			// mapping shows "in=1 m=2".
			String index = new String();
			String s = (new Integer(graph.getSymbol().indexOf(
					symbol)))
					.toString();
			if (graph instanceof LHS) {
				if (symbol.getParameter() != null) {
					index = index.concat("in=" + symbol.getInputParamIdx() + " ");
				}
				if (symbol.getOutMapping().size() > 0) {
					index = index.concat("m=" + s);
				}
			} else {
				// Outside the LHS, the number shown is the position of the first incoming
				// mapping's origin within that origin's own graph, so mapped symbols on both sides
				// display the same m value.
				if (symbol.getInMapping().size() > 0) {
					Symbol symb = symbol.getInMapping().get(0).getOrigin();
					s = new String((new Integer(symb.getGraph().getSymbol().indexOf(symb)))
									.toString());
					index = index.concat("m=" + s);
				}
			}
			((CompartmentShapeFigureWithInscr) getFigure()).getIndex()
					.setLabel(index);
		}

		// The layout constraint is the model size plus the title height (13). For example, location (10,20)
		// with size 80x40 gives the bounds (10,20,80,53).
		r = new org.eclipse.draw2d.geometry.Rectangle(
				getNodeSymbolComponents().getLocation().getX(),
				getNodeSymbolComponents().getLocation().getY(),
				getNodeSymbolComponents().getSize().getWidth(),
				getNodeSymbolComponents().getSize().getHeight() + CompartmentShapeFigureWithInscr.TITLE_HEIGHT);
		// With no parent yet, only the figure size is set and no constraint is recorded.
		if (getParent() != null)
			((GraphicalEditPart) getParent()).setLayoutConstraint(this,
					getFigure(), r);
		getFigure().setSize(r.getSize());
		childFigure.repaint();

		// Refresh template if shape is a polygon
		if (childFigure instanceof PolygonShape) {

			// The polygon template is rebuilt from the shape's points on every refresh, keeping
			// their order.
			pointList = new org.eclipse.draw2d.geometry.PointList();
			for (Point p : getShape().getPoints())
				pointList.addPoint(p.getX(), p.getY());
			((PolygonShape)childFigure).setTemplate(pointList);

		}

		getFigure().repaint();
	}

	/**
	 * The guard keeps adapters from being added twice. getShape() must not be null here; the graph
	 * layout is optional.
	 */
	public void activate() {
		if (isActive())
			return;
		getShape().eAdapters().add(this);
		getSymbol().eAdapters().add(this);

		if (getGraphLayout() != null)
			getGraphLayout().eAdapters().add(this);
		super.activate();
	}

	/**
	 * Removes exactly the adapters that activate() added, and is skipped when the part is not
	 * active.
	 */
	public void deactivate() {
		if (!isActive())
			return;
		if (getGraphLayout() != null)
			getGraphLayout().eAdapters().remove(this);
		getShape().eAdapters().remove(this);
		getSymbol().eAdapters().remove(this);
		super.deactivate();
	}

// ======================================================================================================
// edit part registers methods
// ======================================================================================================

	/*
	 * (non Javadoc)
	 * 
	 * @see ISymbolPart#registerEditPart()
	 */
	public void registerEditPart() {
		// The map is keyed by symbol, so registering another part for the same symbol replaces
		// this one.
		Map<Object, EditPart> map = getITViewer()
				.getRefrencesEditParts();
		map.put(getSymbol(), this);
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see ISymbolPart#unregisterEditPart()
	 */
	public void unregisterEditPart() {
		Map<Object, EditPart> map = getITViewer()
				.getRefrencesEditParts();
		map.remove(getSymbol());
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see ISymbolPart#getKeys()
	 */
	public List<Object> getKeys() {
		// This is the single key that registerEditPart() uses.
		List<Object> list = new ArrayList<Object>();
		list.add(getSymbol());
		return list;
	}

// ======================================================================================================
// figures methods
// ======================================================================================================

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	protected IFigure createFigure() {

		// childFigure stays null until this runs, and both refreshVisuals() and getContentPane()
		// depend on it being set.
		shapeProvider = new ShapeProvider(getShape());
		shapeProvider.addAllAnchor(getShape());
		childFigure = shapeProvider.getFigure();

		CompartmentShapeFigureWithInscr cf = new CompartmentShapeFigureWithInscr(
				(org.eclipse.draw2d.Shape) childFigure);
		// Children are added to childFigure, since getContentPane() returns it, and not to the
		// outer compartment figure.
		cf.add(childFigure, BorderLayout.CENTER);

		return cf;
	}

// ======================================================================================================
// property source method
// ======================================================================================================

	/*
	 * (non Javadoc)
	 * 
	 * @see LayoutGraphicalEditPart#getPropertySource()
	 */
	protected IPropertySource getPropertySource() {
		// A new property source is created on every call and also stored in the inherited field.
		propertySource = new SymbolPropertySource(getNodeSymbol());
		return propertySource;
	}

// ======================================================================================================
// children and connections methods
// ======================================================================================================

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
	 */
	protected List getModelChildren() {

		// Create children list
		List<Object> list = new ArrayList<Object>();

		// Calling getShape() here fills the shapeFigure field, which the content-pane comparison
		// below reads directly.
		list.addAll(getShape().getConstraintToChild());

		// If this shape is the content pane of a container node, add the
		// node symbols contained in this symbol
		if (getGraphLayout() != null) {
			SymbolType type = getSymbol().getSymbolType();
			if (type != null) {
				// Contained node symbols become children only when this shape is the content pane
				// of a container node type, and only those whose container is this symbol.
				if (type.isContainerNode()
						&& VLSpecUtil.getContentPaneFigure(type) == shapeFigure)
					for (NodeSymbolComponents nsc : getGraphLayout()
							.getNodeSymbolComponents())
						if (nsc.getSymbol().getContainer() == getSymbol())
							list.add(nsc);
			}
		}

		return list;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.emf.common.notify.Adapter#notifyChanged(org.eclipse.emf.common.notify.Notification)
	 */
	public void notifyChanged(Notification notification) {

		Object notifier = notification.getNotifier();

		// Manage graph layout
		if (notifier instanceof GraphLayout) {
			// The blocks below are not exclusive, so a single notification can trigger several
			// refreshes.
			int feature = notification.getFeatureID(ModelPackage.class);
			switch (feature) {
				case ModelPackage.GRAPH_LAYOUT__NODE_SYMBOL_COMPONENTS:
				refreshVisuals();
				refreshChildren();
				break;
			}
		}

		// Manage Shape
		if (notifier instanceof Shape) {
			int feature = notification.getFeatureID(LayoutPackage.class);
			switch (feature) {
				case LayoutPackage.SHAPE__BORDER_COLOR:
					shapeProvider.changeBorderColor(getShape());
				break;
				case LayoutPackage.SHAPE__BORDER_WIDTH:
					shapeProvider.changeBorderWidth(getShape());
				break;
				case LayoutPackage.SHAPE__OPAQUE:
					shapeProvider.changeOpaque(getShape());
				break;
				case LayoutPackage.SHAPE__FOREGROUND_COLOR:
					refreshSourceConnections();
				break;
				case LayoutPackage.SHAPE__BORDER_STYLE:
					shapeProvider.changeBorderStyle(getShape());
					refreshTargetConnections();
					refreshVisuals();
				break;
				case LayoutPackage.SHAPE__FILL_COLOR:
					shapeProvider.changeFillColor(getShape());
					refreshVisuals();
				break;
				case LayoutPackage.SHAPE__CONSTRAINT_TO_CHILD:
					refreshChildren();
					refreshVisuals();
				break;
				case LayoutPackage.SHAPE__DEFAULT_SIZE:
					shapeProvider.changeDefaultSize(getShape());
					refreshVisuals();
				break;
				case LayoutPackage.SHAPE__LAYOUT_MANAGER:
					shapeProvider.changeLayoutManager(getShape());
				break;
				case LayoutPackage.SHAPE__ANCHOR:
					refreshChildren();
					shapeProvider.addAllAnchor(getShape());
				break;
				case LayoutPackage.SHAPE__CORNER_DIMENSION:
					shapeProvider.changeCornerDimension(getShape());
				break;
			}

			// Manage Node Symbol
		} else if (notifier instanceof Symbol) {
			int feature = notification.getFeatureID(RulesPackage.class);
			switch (feature) {
				case RulesPackage.SYMBOL__IN_MAPPING:
				case RulesPackage.SYMBOL__OUT_MAPPING:
				case RulesPackage.SYMBOL__PARAMETER:
				case RulesPackage.SYMBOL__INPUT_PARAM_IDX:
					refreshVisuals();
				break;
				case RulesPackage.SYMBOL__CONTAINED:
					refreshChildren();
					refreshVisuals();
				break;
			}
		}

		// Manage notifications from outside the designer package
		String packageName = DesignerHelper.PACKAGE_NAME;
		if (notification.getNotifier() != null) {
			packageName = notification.getNotifier().getClass().getName();
			// Keeps only the first segment of the notifier's class name, so "a.b.C" gives "a". A
			// class in the default package has no dot, so indexOf returns -1 and substring throws.
			packageName = packageName.substring(0, packageName.indexOf("."));
		}
		if (!packageName.equals(DesignerHelper.PACKAGE_NAME)) {
			// Feature IDs are read against ModelPackage here, whatever package the notifier comes
			// from.
			int feature = notification.getFeatureID(ModelPackage.class);
			switch (feature) {
				case ModelPackage.NODE_SYMBOL_COMPONENTS__SYMBOL:
				case ModelPackage.NODE_SYMBOL_COMPONENTS__LOCATION:
				case ModelPackage.NODE_SYMBOL_COMPONENTS__SIZE:
					refreshVisuals();
				break;
				case ModelPackage.NODE_SYMBOL_COMPONENTS__TARGET_EDGE:
					refreshTargetConnections();
				break;
				case ModelPackage.NODE_SYMBOL_COMPONENTS__SOURCE_EDGE:
					refreshSourceConnections();
				break;
			}
		}
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.GraphicalEditPart#getContentPane()
	 */
	public IFigure getContentPane() {
		return childFigure;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getModelSourceConnections()
	 */
	protected List getModelSourceConnections() {
		List<Object> list = new ArrayList<Object>();
		// Only edges whose source is this component are kept; any other entries in the list are
		// dropped.
		for (EdgeSymbolComponents cl : getNodeSymbolComponents()
				.getSourceEdge())
			// If source of connection is node edit part obtain source edge list
			if (cl.getSource() == getNodeSymbolComponents())
				list.add(cl);
		return list;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getModelTargetConnections()
	 */
	protected List getModelTargetConnections() {
		List<Object> list = new ArrayList<Object>();
		for (Iterator<EdgeSymbolComponents> itCL = getNodeSymbolComponents()
				.getTargetEdge().iterator(); itCL.hasNext();) {
			EdgeSymbolComponents cl = itCL.next();

			// If target of connection is node edit part obtain target edge list
			if (cl.getTarget() == getNodeSymbolComponents())
				list.add(cl);
		}
		return list;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart connection) {

		// Uses the first begin anchor of the edge's primary connection that belongs to this shape.
		// If none matches, it falls back to the anchor closest to (0,0).
		if (connection == null)
			return null;

		// Get the model connection
		Connection con = getConnection(connection);

		// Get vl begin anchor of model connection
		for (Anchor anchor : con.getBeginAnchor())
			// Returns the draw2d corresponding connection anchor
			if (getShape().getAnchor().contains(anchor))
				return shapeProvider
						.getConnectionAnchor(anchor);

		return shapeProvider.getClosestAnchor(new org.eclipse.draw2d.geometry.Point(0,
				0));
	}

	/*
	 * Returns the model connection corresponding to the connection edit part
	 * parameter
	 */
	private Connection getConnection(ConnectionEditPart connection) {
		// Retrieves the edge symbol components of the connection edit part
		EdgeSymbolComponents esc = (EdgeSymbolComponents) connection
				.getModel();

		// Retrieves the connection of model
		for (CompartmentFigure cf : esc.getSymbol().getSymbolType().getFigure())
			if (cf instanceof Connection)
				if (cf.getState() == ShapeState.PRIMARY)
					return (Connection)cf;

		return null;
	}

	/**
	 * This does the same lookup as the overload above, taking the edge components directly.
	 */
	private Connection getConnection(EdgeSymbolComponents esc) {
		// Retrieves the connection of model
		for (CompartmentFigure cf : esc.getSymbol().getSymbolType().getFigure())
			if (cf instanceof Connection)
				if (cf.getState() == ShapeState.PRIMARY)
					return (Connection)cf;

		return null;
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.ConnectionEditPart)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection) {

		if (connection == null)
			return null;

		// Get the model connection
		Connection con = getConnection(connection);

		// Get vl end anchor of model connection
		for (Anchor anchor : con.getEndAnchor())
			// Returns the draw2d corresponding connection anchor
			if (getShape().getAnchor().contains(anchor))
				return shapeProvider
						.getConnectionAnchor(anchor);

		return shapeProvider.getClosestAnchor(new org.eclipse.draw2d.geometry.Point(0,
				0));
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		// The request must be a DropRequest; any other type makes the cast throw.
		return shapeProvider.getClosestAnchor(((DropRequest) request)
				.getLocation());
	}

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
	 */
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {

		return shapeProvider.getClosestAnchor(((DropRequest) request)
				.getLocation());
	}

	/*
	 * Returns the vl anchor closest to the location of the create request
	 */
	public Anchor getVLAnchor(Request request) {
		// The request must be a CreateRequest. Unlike the two methods above, this returns the
		// model anchor rather than a draw2d anchor.
		return shapeProvider.getAnchor(((CreateRequest) request).getLocation());
	}

// ======================================================================================================
// request methods
// ======================================================================================================

	/*
	 * (non Javadoc)
	 * 
	 * @see org.eclipse.gef.EditPart#understandsRequest(org.eclipse.gef.Request)
	 */
	public boolean understandsRequest(Request req) {
		// Deletion-check requests are always accepted here without consulting any policy.
		if (req.getType().equals("candelete"))
			return true;
		else
			return super.understandsRequest(req);
	}

}
