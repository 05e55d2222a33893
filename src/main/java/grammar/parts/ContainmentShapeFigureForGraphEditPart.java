/*
 * Edit part for a shape inside a node symbol of a rule graph or start graph. It builds the draw2d
 * figure from the layout Shape through a ShapeProvider, sizes it from the shape's default size,
 * and lists as children the shape's own containment constraints plus, for a container node's
 * content pane, the node symbols contained in this symbol. Between activate and deactivate it
 * listens to the layout figure, the parent's NodeSymbolComponents and, for node symbols, the graph
 * layout, and its notifications drive ShapeProvider updates and refreshes. An edge is linked to
 * this shape when the primary Connection of the edge's type begins or ends at an anchor belonging
 * to this shape.
 */
package grammar.parts;

import designer.figures.PolygonShape;
import designer.figures.ShapeProvider;
import designer.figures.VLShape;
import designer.util.VLSpecUtil;

import grammar.parts.policies.ConnectNodeSymbolRuleEditPolicy;
import grammar.parts.rule.NNodeSymbolEditPart;
import grammar.parts.startgraph.NodeSymbolInStartGraphEditPart;
import grammar.parts.startgraph.VLNodeEditPart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.LayoutContainer;
import model.ModelPackage;
import model.NodeSymbolComponents;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.ui.views.properties.IPropertySource;

import vlspec.abstractsyntax.SymbolRole;
import vlspec.abstractsyntax.SymbolType;
import vlspec.layout.Anchor;
import vlspec.layout.CompartmentFigure;
import vlspec.layout.Connection;
import vlspec.layout.ContainmentConstraint;
import vlspec.layout.LayoutPackage;
import vlspec.layout.Point;
import vlspec.layout.Shape;
import vlspec.layout.ShapeState;
import vlspec.rules.Symbol;

/**
 * EditPart for a shape contained in a symbol of a graph
 *
 */
public class ContainmentShapeFigureForGraphEditPart extends ContainmentConstraintForGraphEditPart implements VLNodeEditPart, RequestConstants, INodeSymbolPart {

	public ContainmentShapeFigureForGraphEditPart(ContainmentConstraint obj, LayoutContainer layoutModel, Symbol symbol) {
		super(obj, layoutModel, symbol);
	}

	/**
	 * Connections can start or end here only when the figure containing this shape is a Shape, not
	 * a Connection.
	 */
	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		
		if (vlFigure.getConstraintToParent().getParent() instanceof Shape)
			installEditPolicy(EditPolicy.NODE_ROLE,	new ConnectNodeSymbolRuleEditPolicy());
	}

	/**
	 * Registers this part as an adapter so notifyChanged is called; the isActive guard keeps a
	 * second call from adding it twice.
	 */
	@Override
	public void activate() {
		if (isActive())
			return;

		vlFigure.eAdapters().add(this);
		
		if (getNodeSymbolComponents() != null )
			getNodeSymbolComponents().eAdapters().add(this);
		
		if (symbol.getSymbolType().getRole() == SymbolRole.NODE)
			getGraphLayout().eAdapters().add(this);
	
		super.activate();
	}
	
	/**
	 * Mirrors activate; the added null checks let it run after the symbol type or graph layout has
	 * gone.
	 */
	@Override
	public void deactivate() {
		if (!isActive())
			return;
		
		vlFigure.eAdapters().remove(this);
		
		if (getNodeSymbolComponents() != null )
			getNodeSymbolComponents().eAdapters().remove(this);

		if (symbol.getSymbolType() != null && symbol.getSymbolType().getRole() == SymbolRole.NODE 
				&& getGraphLayout() != null)
			getGraphLayout().eAdapters().remove(this);

		super.deactivate();
	}

    /**
     * This part offers no property source.
     */
    @Override
	protected IPropertySource getPropertySource() {
        return null;
    }

	/**
	 * Creates the shapeProvider that the base class's refreshVisuals and the anchor methods use,
	 * so it must run before them; GEF calls createFigure when the figure is first requested.
	 */
	protected IFigure createFigure() {
        shapeProvider = new ShapeProvider(getShape());		
		shapeProvider.addAllAnchor(getShape());	
		return shapeProvider.getFigure();
    }
	
	/**
	 * Walks up the edit part tree to the nearest rule node symbol part or start-graph node symbol
	 * part; the start-graph part gives the layout through its NodeSymbolComponents.
	 */
	private GraphLayout getGraphLayout () {
		EditPart parent = getParent();
		while (!(parent instanceof NNodeSymbolEditPart) && !(parent instanceof NodeSymbolInStartGraphEditPart)) {
			if (parent == null)
				System.err.println ();
			parent = parent.getParent();
		}
		
		if (parent instanceof NodeSymbolInStartGraphEditPart) {
			return ((NodeSymbolInStartGraphEditPart)parent).getNodeSymbolComponents().getGraphLayout();
		}
		return  ((NNodeSymbolEditPart)parent).getGraphLayout();
	}
	
	/**
	 * On every refresh the figure is reset to the shape's default size before the base class sets
	 * the layout constraint.
	 */
	@Override
	protected void refreshVisuals() {
		Dimension dim  = new Dimension (getShape().getDefaultSize().getWidth(),getShape().getDefaultSize().getHeight());
		VLShape sfl = ((VLShape)getFigure());
		sfl.setHeight(dim.height);
		sfl.setWidth(dim.width);
		getFigure().setSize(dim);
		if (getFigure() instanceof PolygonShape) {
			PointList pointList = new PointList();
			for (Point p : getShape().getPoints()) {
				pointList.addPoint(p.getX(), p.getY());
			}
			//The first point of the points of the layout editor has to be set at 0,0 
			//that's why the template points should be translated regarding the first point
			int dx = pointList.getFirstPoint().x;
			int dy = pointList.getFirstPoint().y;
			pointList.performTranslate(-dx, -dy);
			((PolygonShape) getFigure()).setTemplate(pointList);
		}

       super.refreshVisuals();
	}
	
	/**
	 * Every child constraint of the shape is a child. Node symbols whose container is this symbol
	 * are added only when this shape is the content pane figure of a container node type.
	 */
	protected List getModelChildren() {
		List<Object> list = new ArrayList<Object>();
		list.addAll(getShape().getConstraintToChild());
		
		SymbolType type = getSymbol().getSymbolType();
		if (type.isContainerNode()) {
			EditPart parent = getParent();
			while (!(parent instanceof NNodeSymbolEditPart) && !(parent instanceof NodeSymbolInStartGraphEditPart)) {
				System.err.println("PARENT is a "+ parent.getClass().getName());
				parent = parent.getParent();
			}
			if (VLSpecUtil.getContentPaneFigure(type) == vlFigure) {
				for (NodeSymbolComponents nsc : getGraphLayout().getNodeSymbolComponents()) {
					if (nsc.getSymbol().getContainer() == symbol)
						list.add(nsc);
				}
				return list;
			}
		}

		return list;
	}

	/**
	 * Notifications from a layout Shape are decoded with LayoutPackage feature IDs; any other
	 * notifier is decoded with ModelPackage IDs.
	 */
	public void notifyChanged(Notification notification) {
		//if direct change of the shape

		Object notifier = notification.getNotifier();
		if (notifier instanceof Shape) {
			int feature = notification.getFeatureID(LayoutPackage.class);
			// Foreground colour changes refresh only the source connections. Opaque, fill colour,
			// layout manager, anchor and corner changes update the figure through shapeProvider
			// without a refresh.
			switch (feature) {
			case LayoutPackage.SHAPE__BORDER_COLOR:
				shapeProvider.changeBorderColor(getShape());
				refreshVisuals();
				break;
			case LayoutPackage.SHAPE__BORDER_WIDTH:
				shapeProvider.changeBorderWidth(getShape());
				refreshVisuals();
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
				break;
			case LayoutPackage.SHAPE__FILL_COLOR:
				shapeProvider.changeFillColor(getShape());
				break;
			case LayoutPackage.SHAPE__CONSTRAINT_TO_CHILD:
				refreshChildren();
				break;
			case LayoutPackage.SHAPE__DEFAULT_SIZE:
				shapeProvider.changeDefaultSize(getShape());
				refreshVisuals();
				break;
			case LayoutPackage.SHAPE__LAYOUT_MANAGER:
				shapeProvider.changeLayoutManager(getShape());
				break;
			case LayoutPackage.SHAPE__ANCHOR:
				shapeProvider.addAllAnchor(getShape());
				break;
			case LayoutPackage.SHAPE__CORNER_DIMENSION:
				shapeProvider.changeCornerDimension(getShape());
				break;
			default:
				break;
			}
		}
		//if direct change of the model
		else {
			int feature = notification.getFeatureID(ModelPackage.class);
			switch (feature) {
			// Connections and children are refreshed only while the NodeSymbolComponents still has
			// a graph layout.
			case 2:
				//if this feature change, it means the symbol change of graph
				if (getNodeSymbolComponents().getGraphLayout() != null) {
					refreshTargetConnections();
					refreshChildren();
				}
				break;
			case 3:
				refreshSourceConnections();
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Connection, reconnection, creation, move and add requests stop at this part; any other
	 * request type goes to the parent.
	 */
	public EditPart getTargetEditPart(Request request) {
		if (REQ_CONNECTION_START.equals(request.getType())) {			
			return this;
		}
		if (REQ_CONNECTION_END.equals(request.getType())) {
			return this;
		}
		if (REQ_RECONNECT_SOURCE.equals(request.getType())) {
			return this;
		}
		if (REQ_RECONNECT_TARGET.equals(request.getType())) {
			return this;
		}
		if (REQ_CREATE.equals(request.getType())) {
			return this;
		}
		if (REQ_MOVE.equals(request.getType())) {
			return this;
		}
		if (REQ_MOVE_CHILDREN.equals(request.getType())) {
			return this;
		}
		if (REQ_ADD.equals(request.getType())) {
			return this;
		}
		return getParent().getTargetEditPart(request);
	}

	public Shape getShape() {
		return (Shape) vlFigure;
	}

	/**
	 * An outgoing edge is added once for each begin anchor of its primary connection that belongs
	 * to this shape, so an edge whose connection begins at two anchors of this shape appears
	 * twice. When the shape sits inside a Connection, the base class list is used instead.
	 */
	protected List getModelSourceConnections() {
		List<Object> list = new ArrayList<Object>();
		//if the ContainmentShapeFigure is a not a child of a connection, normal NodeSymbol			
		if (!(vlFigure.getConstraintToParent().getParent() instanceof Connection))
			for (EdgeSymbolComponents cl: getNodeSymbolComponents().getSourceEdge()) {
				// gets the abstract connection associated with this
				// ConnectionEditPart
				Connection con = getConnection(cl);
				if (con != null) {
					for (Anchor anchor : con.getBeginAnchor()) {
						if (getShape().getAnchor().contains(anchor))
							list.add(cl);
					}
				}
			}
		else 
			return super.getModelSourceConnections();
		return list;
	}

	/**
	 * Follows the same rule as for source connections, using the incoming edges and the end
	 * anchors.
	 */
	protected List getModelTargetConnections() {
		List<Object> list = new ArrayList<Object>();
		if (!(vlFigure.getConstraintToParent().getParent() instanceof Connection))		
			for (Iterator<EdgeSymbolComponents> itCL = getNodeSymbolComponents().getTargetEdge().iterator(); itCL.hasNext();) {
				EdgeSymbolComponents cl = itCL.next();
				// gets the abstract connection associated with this ConnectionEditPart
				Connection con = getConnection(cl);		
				if (con != null) {
					for (Iterator<Anchor> it = con.getEndAnchor().iterator(); 		 it.hasNext();) {
						Anchor anchor = it.next();
						if (getShape().getAnchor().contains(anchor))
							list.add(cl);
					}
				}
			}
		else 
			return super.getModelTargetConnections();
		return list;
	}

	/**
	 * The first begin anchor that belongs to this shape gives the draw2d anchor; if none does, the
	 * anchor closest to point (0,0) is used.
	 */
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		if (connection == null) {
			return null;
		}
		// gets the abstract connection associated with this ConnectionEditPart
		Connection con = getConnection(connection);
		if (con == null)
			return null;
		for (Iterator<Anchor> it = con.getBeginAnchor().iterator(); it.hasNext();) {
			Anchor anchor = it.next();
			if (getShape().getAnchor().contains(anchor))
				return shapeProvider.getConnectionAnchor(anchor);
		}
		return shapeProvider.getClosestAnchor(new org.eclipse.draw2d.geometry.Point(
				0, 0));
	}
	
	/**
	 * Follows the same rule as the source anchor, using the connection's end anchors.
	 */
	@Override
	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection) {
		if (connection == null) {
			return null;
		}
		// gets the abstract connection associated with this ConnectionEditPart
		Connection con = getConnection(connection);
		if (con == null)
			return null;
		for (Iterator<Anchor> it = con.getEndAnchor().iterator(); it.hasNext();) {
			Anchor anchor = it.next();
			if (getShape().getAnchor().contains(anchor))
				return shapeProvider.getConnectionAnchor(anchor);
		}
		return shapeProvider.getClosestAnchor(new org.eclipse.draw2d.geometry.Point(
				0, 0));
	}

	/**
	 * Both overloads return the first figure of the edge symbol's type that is a Connection in the
	 * PRIMARY state, or null. This one reads the EdgeSymbolComponents from the connection part's
	 * model.
	 */
	private Connection getConnection(ConnectionEditPart connection) {
		EdgeSymbolComponents esc = (EdgeSymbolComponents) connection.getModel();
		for (Iterator<CompartmentFigure> it = esc.getSymbol().getSymbolType().getFigure().iterator(); it.hasNext();) {
			CompartmentFigure cf = it.next();
			if (cf instanceof Connection && cf.getState() == ShapeState.PRIMARY)
				return (Connection) cf;
		}
		return null;
	}
	
	private Connection getConnection(EdgeSymbolComponents esc) {
		for (Iterator<CompartmentFigure> it = esc.getSymbol().getSymbolType().getFigure().iterator(); it.hasNext();) {
			CompartmentFigure cf = it.next();
			if (cf instanceof Connection && cf.getState() == ShapeState.PRIMARY)
				return (Connection) cf;
		}
		return null;
	}


	/**
	 * While a connection is being created or moved, the anchor nearest the request location is
	 * used, and the request must be a DropRequest.
	 */
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return shapeProvider.getClosestAnchor(((DropRequest) request).getLocation());
	}

	@Override
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return shapeProvider.getClosestAnchor(((DropRequest) request).getLocation());
	}
	
	/**
	 * Returns the layout-model anchor at the request location rather than a draw2d anchor.
	 */
	public Anchor getVLAnchor(Request request) {
			return shapeProvider.getAnchor((((DropRequest) request)).getLocation());
	}
	
	/**
	 * Taken from the parent when it implements INodeSymbolPart, otherwise null.
	 */
	public NodeSymbolComponents getNodeSymbolComponents() {
		if (getParent() instanceof INodeSymbolPart)
			return ((INodeSymbolPart)getParent()).getNodeSymbolComponents();
		else 
			return null;
	}
}
