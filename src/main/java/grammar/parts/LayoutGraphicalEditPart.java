/*
 * A base GEF graphical edit part whose model is an EMF notifier and which also carries a layout
 * container given at construction. While the part is active, it is in the model's adapter list, so
 * change notifications reach subclasses through the Adapter callbacks. activate and deactivate
 * pair this listener with the register and unregister hooks before calling the superclass. When
 * the part becomes the primary selection, it sends getContentsForRuleSetting to the parameter and
 * variable pages of the active tree editor. Requests for a property source go to the abstract
 * getPropertySource.
 */
package grammar.parts;

import designer.DesignerPlugin;
import designer.IParameterSettingPage;
import designer.IVariableSettingPage;
import designer.VlspecTreeEditor;
import designer.parts.ISynchronizerEditPart;
import designer.viewers.ITViewer;

import java.util.ArrayList;
import java.util.List;

import model.LayoutContainer;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.views.properties.IPropertySource;

public abstract class LayoutGraphicalEditPart extends AbstractGraphicalEditPart implements Adapter, designer.parts.ILayoutContainer, ISynchronizerEditPart {
	private Notifier target;

	private LayoutContainer layoutModel;

	public LayoutGraphicalEditPart(Object model, LayoutContainer layoutContainer) {
		super();
		setModel(model);
		this.layoutModel = layoutContainer;

		// The listener runs on every selection change, but only a move to primary selection
		// updates the pages; the superclass stub is still called in every case.
		this.addEditPartListener(new EditPartListener.Stub() {
			public void selectedStateChanged(final EditPart editpart) {
				if (editpart.getSelected() == EditPart.SELECTED_PRIMARY) {
					IEditorPart activeEditor = DesignerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
					// The setting pages are only found through the tree editor, so selection
					// inside any other kind of active editor leaves the pages unchanged.
					if (activeEditor != null && activeEditor instanceof VlspecTreeEditor) {
						IParameterSettingPage pp = ((VlspecTreeEditor) activeEditor).getParameterPage();
						// Each page gets its own call to getContentsForRuleSetting, so a subclass
						// override runs once per page that exists.
						if (pp != null)
							pp.setContens(getContentsForRuleSetting());
						IVariableSettingPage vp = ((VlspecTreeEditor) activeEditor).getVariablePage();
						if (vp != null)
							vp.setContens(getContentsForRuleSetting());
					}
				}
				super.selectedStateChanged(editpart);
			}
		});
	}

	/**
	 * The base version returns null, so selecting a part that does not override this hands null to
	 * both setting pages.
	 */
	public Object getContentsForRuleSetting() {
		return null;
	}

	protected void createEditPolicies() {
	}

	protected EObject getEObject() {
		return (EObject) getModel();
	}

	public void activate() {
		// The early return means a repeated activate adds no second adapter entry and does not
		// register again; the model must implement Notifier, or the cast below fails.
		if (isActive())
			return;
		((Notifier) getModel()).eAdapters().add(this);
		registerEditPart();
		super.activate();
	}

	public void deactivate() {
		// This mirrors activate, so a part that was never activated does not touch the model's
		// adapter list.
		if (!isActive())
			return;
		((Notifier) getModel()).eAdapters().remove(this);
		unregisterEditPart();
		super.deactivate();
	}

	public void registerEditPart() {
		// nothing to do
	}

	public void unregisterEditPart() {
		// nothing to do
	}

	public ITViewer getITViewer() {
		return (ITViewer) getViewer();
	}

	/**
	 * @see designer.parts.ISynchronizerEditPart#getKeys()
	 */
	public java.util.List<Object> getKeys() {
		// A new empty list is built on every call, so this base part reports no keys and callers
		// may change the result freely.
		java.util.List<Object> keyList = new ArrayList<Object>();
		return keyList;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.emf.common.notify.Adapter#isAdapterForType(java.lang.Object)
	 */
	public boolean isAdapterForType(Object type) {
		// Only the model's exact runtime class matches, so a supertype or interface gives false;
		// type must not be null, because equals is called on it.
		return type.equals(getModel().getClass());
	}

	protected abstract IPropertySource getPropertySource();

	/**
	 * Only the property source key is answered here, from the subclass; every other key falls back
	 * to GEF's default lookup.
	 */
	public Object getAdapter(Class key) {
		if (IPropertySource.class == key) {
			return getPropertySource();
		}
		return super.getAdapter(key);
	}

	/**
	 * EMF calls this when the part is added to a notifier's adapter list, so it holds the most
	 * recently attached notifier.
	 */
	public void setTarget(Notifier newTarget) {
		target = newTarget;
	}

	public Notifier getTarget() {
		return target;
	}


	public LayoutContainer getLayoutContainer() {
		return layoutModel;
	}

	protected IPropertySource propertySource = null;

}
