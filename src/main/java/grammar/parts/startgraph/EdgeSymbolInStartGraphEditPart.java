/*
 * Builds the GEF connection edit part for an edge symbol in a start graph; its model is an
 * EdgeSymbolComponents, and its look comes from the first Connection figure of the symbol's type.
 * That Connection drives the draw2d figure through a ConnectionProvider, the installed edit
 * policies and the child edit parts, which are its constraint-to-child entries. One inner adapter
 * listens to the model, the edge symbol and the Connection between activate and deactivate, and it
 * updates the figure, policies, children or anchors according to which feature changed. While
 * active, the part is also recorded in the viewer's reference map under its Connection.
 */
package grammar.parts.startgraph;

import designer.figures.ConnectionProvider;
import designer.model.DesignerHelper;
import designer.parts.ISynchronizerEditPart;
import designer.viewers.ITViewer;

import grammar.parts.policies.DesignerConnectionEndpointEditPolicy;
import grammar.parts.policies.DesignerConnectionLayoutEditPolicy;
import grammar.parts.policies.DesignerConnectionSelectionHandlesEditPolicy;
import grammar.parts.policies.EdgeSymbolEditPolicy;
import grammar.parts.rule.ISymbolPart;
import grammar.properties.SymbolPropertySource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.ConnectionLayout;
import model.EdgeSymbolComponents;
import model.LayoutContainer;
import model.ModelPackage;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.ui.views.properties.IPropertySource;

import vlspec.layout.CompartmentFigure;
import vlspec.layout.Connection;
import vlspec.layout.ConnectionRouter;
import vlspec.layout.LayoutPackage;
import vlspec.rules.Graph;
import vlspec.rules.Symbol;

public class EdgeSymbolInStartGraphEditPart extends AbstractConnectionEditPart
		implements IConnectionLayoutEditPart, ISynchronizerEditPart,
		ISymbolPart {
	ConnectionAdapter adapter = new ConnectionAdapter();
	protected IPropertySource propertySource = null;
	private ConnectionProvider provider;

	/**
	 * The isActive guard stops the shared adapter from being added twice. The same adapter goes on
	 * all three notifiers, so a single notifyChanged serves model, symbol and layout changes.
	 */
	public void activate() {
		if (!isActive()) {
			((Notifier) getModel()).eAdapters().add(adapter);
			if (getEdgeSymbol() != null) {
				getEdgeSymbol().eAdapters().add(adapter);
			}
			getConnection().eAdapters().add(adapter);
			registerEditPart();
		}
		super.activate();
	}

	/**
	 * Takes the adapter off the same three notifiers that activate used and drops the viewer map
	 * entry before GEF deactivation.
	 */
	public void deactivate() {
		if (isActive()) {
			getConnection().eAdapters().remove(adapter);
			((Notifier) getModel()).eAdapters().remove(adapter);
			if (getEdgeSymbol() != null) {
				getEdgeSymbol().eAdapters().remove(adapter);
			}
			unregisterEditPart();
		}
		super.deactivate();
	}

	/**
	 * Creates a new EdgeEditPart.
	 */
	public EdgeSymbolInStartGraphEditPart(EdgeSymbolComponents edgeSymbolComponents,
			LayoutContainer layoutModel) {
		setModel(edgeSymbolComponents);
	}

	public Symbol getEdgeSymbol() {
		return getEdgeSymbolComponents().getSymbol();
	}

	/**
	 * Scans the symbol type's figures in order and returns the first one that is a Connection, or
	 * null when there is none.
	 */
	public Connection getConnection() {
		Iterator iterator = getEdgeSymbolComponents().getSymbol().getSymbolType().getFigure().iterator();
		while(iterator.hasNext()) {
			CompartmentFigure figure = (CompartmentFigure)iterator.next();
			if(figure instanceof Connection) {
				return (Connection)figure;
			}
		}
		return null;
	}


	/**
	 * Returns this editpart's model asserted as being an EdgeSymbolComponents.
	 * 
	 * @return EdgeSymbolComponents this editpart's model
	 */
	public EdgeSymbolComponents getEdgeSymbolComponents() {
		return (EdgeSymbolComponents) getModel();
	}

	/**
	 * @see grammar.parts.startgraph.IConnectionLayoutEditPart#getConnectionLayout()
	 */
	public ConnectionLayout getConnectionLayout() {
		return null;
	}

	public Symbol getSymbol() {
		return getEdgeSymbol();
	}

	public Graph getGraph() {
		return getEdgeSymbolComponents().getGraphLayout().getGraph();
	}

	/**
	 * The endpoint policy is given the current stroke width; notifyChanged rebuilds it when that
	 * width changes.
	 */
	protected void createEditPolicies() {
		// Selection handle edit policy.
		// Makes the connection show a feedback, when selected by the user.
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE,
				new DesignerConnectionEndpointEditPolicy(getConnection()
						.getStrokeWidth()));
		installEditPolicy(EditPolicy.CONNECTION_ROLE,
				new EdgeSymbolEditPolicy());
		installEditPolicy(EditPolicy.CONTAINER_ROLE,
				new DesignerConnectionLayoutEditPolicy());
		refreshBendpointEditPolicy();
	}

	/**
	 * A handles policy for bendpoints is installed only for the BENDPOINT router; for any other
	 * router the role is cleared by installing null. The ROUTER case calls this again.
	 */
	public void refreshBendpointEditPolicy() {
		// Bendpoint selection feedback.
		// Shows the bendpoints in a connection, when selected by the user.

		if (getConnection().getRouter() == ConnectionRouter.BENDPOINT) {
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE,
					new DesignerConnectionSelectionHandlesEditPolicy());
		} else
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, null);
	}

	/**
	 * The provider is kept in a field because the adapter later uses it to restyle this same
	 * figure, so the figure has to exist before color, stroke or router notifications are handled.
	 */
	protected IFigure createFigure() {
		provider = new ConnectionProvider(getConnection());
		PolylineConnection pol = provider.getFigure();
		return pol;
	}

	public Object getAdapter(Class key) {
		if (IPropertySource.class == key)
			return getPropertySource();
		return super.getAdapter(key);
	}

	/**
	 * Created lazily on first request and then cached, so every later call returns the same source
	 * for the edge symbol.
	 */
	protected IPropertySource getPropertySource() {
		if (propertySource == null) {
			propertySource = new SymbolPropertySource(getEdgeSymbol());
		}
		return propertySource;
	}

	/**
	 * Each ContainmentConstraint returned here becomes a child part through the factory, with this
	 * part as its ISymbolPart context.
	 */
	protected List getModelChildren() {
		return getConnection().getConstraintToChild();
	}

	private class ConnectionAdapter implements Adapter {
		/* target of this Adapter */
		private Notifier target;

		/**
		 * @see org.eclipse.emf.common.notify.Adapter#isAdapterForType(java.lang.Object)
		 */
		public boolean isAdapterForType(Object type) {
			return type.equals(getModel().getClass());
		}

		/**
		 * @see org.eclipse.emf.common.notify.Adapter#setTarget(org.eclipse.emf.common.notify.Notifier)
		 */
		public void setTarget(Notifier newTarget) {
			target = newTarget;
		}

		/**
		 * React to changes on the model objects. Which feature has changed
		 * determines the reaction.
		 * 
		 * @param notification
		 *            the notification
		 */
		public void notifyChanged(Notification notification) {
			// The notifier's top-level package name decides how the feature ID is read. For a
			// class named a.b.C it is "a". A null notifier keeps the default, so the notification
			// is read as a layout one.
			int feature;
			String packageName = DesignerHelper.PACKAGE_NAME;

			if (notification.getNotifier() != null) {
				packageName = notification.getNotifier().getClass().getName();
				packageName = packageName
						.substring(0, packageName.indexOf("."));
			}

			if (packageName.equals(DesignerHelper.PACKAGE_NAME)) {
				feature = notification.getFeatureID(LayoutPackage.class);
				switch (feature) {
				// Stroke width also rebuilds the endpoint policy, so the selection handles match
				// the new width.
				case LayoutPackage.CONNECTION__CONSTRAINT_TO_CHILD:
					// contained children changed
					refreshChildren();
					break;
				case LayoutPackage.CONNECTION__COLOR:
					provider.setColor(
							getConnection(),
							(PolylineConnection) getFigure());
					break;
				case LayoutPackage.CONNECTION__STROKE_STYLE:
					provider.setStrokeStyle(
							getConnection(),
							(PolylineConnection) getFigure());
					break;
				case LayoutPackage.CONNECTION__STROKE_WIDTH:
					provider.setStrokeWidth(
							getConnection(),
							(PolylineConnection) getFigure());
					// refresh handles
					installEditPolicy(
							EditPolicy.CONNECTION_ENDPOINTS_ROLE,
							new DesignerConnectionEndpointEditPolicy(
									getConnection().getStrokeWidth()));
					break;
				case LayoutPackage.CONNECTION__ROUTER:
					provider.setRouter(
							getConnection(),
							(PolylineConnection) getFigure());
					refreshBendpointEditPolicy();
					break;
				case LayoutPackage.CONNECTION__BEGIN_ANCHOR:
					refreshTargetAnchor();
					break;
				case LayoutPackage.CONNECTION__END_ANCHOR:
					refreshTargetAnchor();
					break;
				}
			} else {
				// Notifications that are not from the layout package are read against
				// ModelPackage. IDs 7 and 9 refresh the source anchor, and 8 and 10 refresh the
				// target anchor.
				feature = notification.getFeatureID(ModelPackage.class);
				switch (feature) {
				case 7:
				case 9:
					refreshSourceAnchor();
					break;
				case 8:
				case 10:
					refreshTargetAnchor();
					break;
				}
			}
		}

		/**
		 * @see org.eclipse.emf.common.notify.Adapter#getTarget()
		 */
		public Notifier getTarget() {
			return target;
		}
	}

	public ITViewer getITViewer() {
		return (ITViewer) getViewer();
	}

	/**
	 * Maps this part under its Connection in the viewer's shared map. That key matches what
	 * getKeys returns, and unregisterEditPart removes it.
	 */
	public void registerEditPart() {
		Map<Object, EditPart> map = getITViewer().getRefrencesEditParts();
		map.put(getConnection(), this);

	}

	public void unregisterEditPart() {
		Map<Object, EditPart> map = getITViewer().getRefrencesEditParts();

		map.remove(getConnection());
	}

	public List<Object> getKeys() {
		List<Object> list = new ArrayList<Object>();
		list.add(getConnection());
		return list;
	}

	/**
	 * These anchor methods offer no anchors for other connections.
	 */
	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart connection) {
		return null;
	}

	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection) {
		return null;
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return null;
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return null;
	}

	/**
	 * The "candelete" request type is always accepted; every other type is left to the superclass.
	 */
	public boolean understandsRequest(Request req) {
		if (req.getType().equals("candelete")) {
			return true;
		} else {
			return super.understandsRequest(req);
		}
	}

}
