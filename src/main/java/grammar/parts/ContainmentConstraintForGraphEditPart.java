/*
 * Base edit part for a figure placed inside a graph symbol through a containment constraint: the
 * model is the constraint, the shown figure is its child, and the symbol is kept alongside.
 * refreshVisuals turns the constraint into a layout constraint on the parent edit part. When the
 * parent figure is a connection it builds a ConnectionConstraint; otherwise it asks shapeProvider.
 * shapeProvider is not assigned here, so a subclass must set it before refreshVisuals runs.
 * Notifications from the designer package with selected layout feature IDs trigger that refresh,
 * and targeting and selection feedback go to the parent edit part.
 */
package grammar.parts;

import designer.figures.ConnectionConstraint;
import designer.figures.ShapeProvider;
import designer.model.DesignerHelper;
import designer.parts.policies.ModelEditPolicy;
import designer.util.VLSpecUtil;

import grammar.parts.policies.ContainerIndexLayoutEditPolicy;
import grammar.parts.policies.ContainerXYLayoutEditPolicy;
import grammar.parts.policies.NoCommandLayoutEditPolicy;
import grammar.parts.rule.ISymbolPart;

import model.LayoutContainer;

import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;

import vlspec.abstractsyntax.SymbolType;
import vlspec.layout.CompartmentFigure;
import vlspec.layout.Connection;
import vlspec.layout.ContainmentConstraint;
import vlspec.layout.Figure;
import vlspec.layout.LayoutKind;
import vlspec.layout.LayoutPackage;
import vlspec.rules.Graph;
import vlspec.rules.StartGraph;
import vlspec.rules.Symbol;

public abstract class ContainmentConstraintForGraphEditPart extends LayoutGraphicalEditPart implements ISymbolPart {

	protected ShapeProvider shapeProvider;
	protected Figure vlFigure;
	protected Symbol symbol;

	public ContainmentConstraintForGraphEditPart(ContainmentConstraint obj,
			LayoutContainer layoutModel, Symbol symbol) {
		super(obj, layoutModel);
		this.vlFigure = obj.getChild();
		this.symbol = symbol;
	}

	protected ContainmentConstraint getContainmentConstraint() {
		return (ContainmentConstraint) getModel();
	}

	/**
	 * Start graphs give null; for any other graph the object containing the symbol's graph is
	 * returned.
	 */
	public Object getContentsForRuleSetting() {
		if (getSymbol().getGraph() instanceof StartGraph) {
			return null;
		}
		return getSymbol().getGraph().eContainer();
	}
	
	public Symbol getSymbol() {
		return symbol;
	}
	
	/**
	 * Always null for this part.
	 */
	public Graph getGraph() {
		return null;
	}

	protected void refreshVisuals() {
		CompartmentFigure parentShapeFigure = getContainmentConstraint()
				.getParent();

		Object constraint = null;

		if (parentShapeFigure instanceof Connection) {
			// The dimension shapeProvider gives for the child figure becomes the minimum size, and
			// the constraint's reference point becomes the offset.
			Dimension minimum = shapeProvider
					.getDimension(getContainmentConstraint().getChild());

			Point offset = new Point(getContainmentConstraint()
					.getReferencePoint().getX(), getContainmentConstraint()
					.getReferencePoint().getY());

			// Relies on the parent edit part's figure being a PolylineConnection whenever the
			// parent layout figure is a Connection; otherwise this cast throws.
			GraphicalEditPart parent = (GraphicalEditPart) getParent();
			PolylineConnection connFigure = (PolylineConnection) parent
					.getFigure();

			constraint = new ConnectionConstraint(minimum, getContainmentConstraint()
					.getAlign(), offset, connFigure);
		} else {
			constraint = shapeProvider.getConstraint(getContainmentConstraint());
		}

		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), constraint);
	}

	/**
	 * Each later install under the layout role replaces the one before. With XY layout, only
	 * the content pane figure gets the XY policy. With any other layout kind, every figure of a
	 * container node gets the index policy.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new ModelEditPolicy());
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new NoCommandLayoutEditPolicy());
		
		// ContentPaneFigure is asked in case of ContainerNode
		SymbolType type = getSymbol().getSymbolType();
		// Only container node types change the layout policy; for any other type, the no-command
		// policy installed above stays.
		if (type.isContainerNode()) {
		if (VLSpecUtil.getContentPaneFigure(type).getLayoutManager().getKind() == LayoutKind.XY) {
				if (VLSpecUtil.getContentPaneFigure(type) == vlFigure) {
					installEditPolicy(EditPolicy.LAYOUT_ROLE, new ContainerXYLayoutEditPolicy());
				}
		}
		else	
			installEditPolicy(EditPolicy.LAYOUT_ROLE, new ContainerIndexLayoutEditPolicy());
		}		
	}

	/**
	 * Hands every request to the parent, so this part is never chosen as a target unless a
	 * subclass overrides this.
	 */
	public EditPart getTargetEditPart(Request request) {
		return getParent().getTargetEditPart(request);
	}

	/**
	 * Sets the selected feedback for a container/shape.
	 * 
	 */
	public void setSelected(int value) {
		// must pass the feedback to the parent of current container
		getParent().setSelected(value);
	}

	/**
	 * The notifier's class name is cut at its first dot to get its top-level package, and a null
	 * notifier keeps the designer package name. Only notifications from that package are handled.
	 */
	public void notifyChanged(Notification notification) {
		String packageName = DesignerHelper.PACKAGE_NAME;
		if (notification.getNotifier() != null) {
			packageName = notification.getNotifier().getClass().getName();
			packageName = packageName
					.substring(0, packageName.indexOf("."));
		}
		if (packageName.equals(DesignerHelper.PACKAGE_NAME)) {
			int feature = notification
					.getFeatureID(LayoutPackage.class);
			// A null new value for feature 3 or 4 ends handling here, so feature 3 triggers a
			// refresh only when set to a non-null value.
			if((feature == 3
					|| feature == 4)
					&& notification.getNewValue() == null) {
				return;
			}
			// The listed feature IDs refresh the layout constraint; all other IDs are ignored.
			switch (feature) {

			case 1:
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 9:
			case 12:
			case 16:
			case 18:
				refreshVisuals();
				break;
			default:
				break;
			}
		}
	}
}
