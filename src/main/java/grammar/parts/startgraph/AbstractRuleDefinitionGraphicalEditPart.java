package grammar.parts.startgraph;

import designer.parts.ILayoutContainer;
import designer.parts.ISynchronizerEditPart;
import designer.viewers.ITViewer;

import java.util.ArrayList;
import java.util.List;

import model.LayoutContainer;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This class is a common superclass for rule definition EditParts. It contains
 * several common methods for other EditParts.
 */
public abstract class AbstractRuleDefinitionGraphicalEditPart extends
		AbstractGraphicalEditPart implements Adapter, ILayoutContainer,
		ISynchronizerEditPart {
	/**
	 * Set by EMF when this part is added to a notifier's adapter list; activate adds it to the
	 * model.
	 */
	private Notifier target;

	protected LayoutContainer layoutModel;
	protected IPropertySource propertySource = null;

	/**
	 * Leaves the model unset, so setModel must run before activate, which casts the model to
	 * Notifier.
	 */
	public AbstractRuleDefinitionGraphicalEditPart() {

	}

	public AbstractRuleDefinitionGraphicalEditPart(Object model,
			LayoutContainer layoutModel) {
		setModel(model);
		this.layoutModel = layoutModel;
	}

	/**
	 * Installs no edit policies. Subclasses may override as needed.
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	protected void createEditPolicies() {
	}

	protected EObject getEObject() {
		return (EObject) getModel();
	}

	/**
	 * @see org.eclipse.gef.EditPart#activate()
	 */
	public void activate() {
		// The guard stops a repeated activate from adding this part to the model's adapters a
		// second time.
		if (isActive())
			return;
		((Notifier) getModel()).eAdapters().add(this);
		// The part registers after the adapter is attached and before the base class activates.
		registerEditPart();
		super.activate();
	}

	/**
	 * @see org.eclipse.gef.EditPart#deactivate()
	 */
	public void deactivate() {
		if (!isActive())
			return;
		((Notifier) getModel()).eAdapters().remove(this);
		unregisterEditPart();
		super.deactivate();
	}

	/**
	 * @see org.eclipse.emf.common.notify.Adapter#isAdapterForType
	 */
	public boolean isAdapterForType(Object type) {
		// Matches only the model's exact class, so subclasses and interfaces return false.
		return type.equals(getModel().getClass());
	}

	protected ITViewer getRulePartViewer() {
		return (ITViewer) getViewer();
	}

	public void setTarget(Notifier newTarget) {
		target = newTarget;
	}

	public Notifier getTarget() {
		return target;
	}

	/**
	 * @see org.eclipse.gef.editparts.AbstractEditPart#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class key) {
		if (IPropertySource.class == key)
			return getPropertySource();
		return super.getAdapter(key);
	}

	/**
	 * Returns an instance of IPropertySource that represents this model
	 * element in the Properties view.
	 * 
	 * @return IPropertySource
	 */
	protected abstract IPropertySource getPropertySource();

	public LayoutContainer getLayoutContainer() {
		return layoutModel;
	}

	public Object getSynchronizerObject(ITViewer activeTextViewer) {
		return getModel();
	}

	/**
	 * 
	 * @see designer.parts.ISynchronizerEditPart#getSecondSynchronizerObject(designer.viewers.ITViewer)
	 */
	public Object getSecondSynchronizerObject(ITViewer activeTextViewer) {
		return getModel();
	}

	public ITViewer getITViewer() {

		return (ITViewer) getViewer();
	}

	/**
	 * Hook called from activate; subclasses may override it to record themselves in the viewer.
	 */
	public void registerEditPart() {
		// do nothing

	}

	public void unregisterEditPart() {
		// do nothing
	}

	/**
	 * There are no registration keys by default, and a new empty list is built on each call.
	 */
	public List<Object> getKeys() {
		return new ArrayList<Object>();
	}

}
