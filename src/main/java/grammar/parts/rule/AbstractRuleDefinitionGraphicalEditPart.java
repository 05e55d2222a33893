package grammar.parts.rule;

import designer.DesignerPlugin;
import designer.IParameterSettingPage;
import designer.IVariableSettingPage;
import designer.VlspecTreeEditor;
import designer.parts.ILayoutContainer;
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

@SuppressWarnings("restriction")
public abstract class AbstractRuleDefinitionGraphicalEditPart extends AbstractGraphicalEditPart implements Adapter, ILayoutContainer, ISynchronizerEditPart
{

	
	/** The notifier this adapter is attached to */
    private Notifier target;

    /** This is the EMF element that serves as a model for this EditPart's layout */
    protected LayoutContainer layoutModel;

    protected IPropertySource propertySource = null;
    
    /**
     * This abstract class provides much useful data and behaviour common
     * to many graphical edit parts.
     *
     * @param obj The Vlspec element for which to create an EditPart
     * @param l	  The EMF element that contains layout information about this edit part
     */
    public AbstractRuleDefinitionGraphicalEditPart(Object obj, LayoutContainer l)
    {
        super();
        setModel(obj);
        layoutModel = l;
        // On primary selection, hands this part's rule contents to the parameter and variable
        // pages of the active VlspecTreeEditor. Each page is updated only if it exists, and other
        // editors are ignored.
        this.addEditPartListener(new EditPartListener.Stub(){
            public void selectedStateChanged(EditPart editpart) {
                if (editpart.getSelected()==EditPart.SELECTED_PRIMARY){
                    IEditorPart activeEditorPart =DesignerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                     if(activeEditorPart!=null&&activeEditorPart instanceof VlspecTreeEditor)
                    {
                     IParameterSettingPage pp=((VlspecTreeEditor)activeEditorPart).getParameterPage();
                      if(pp!=null)
                      pp.setContens(getContentsForRuleSetting());
                      IVariableSettingPage vp=((VlspecTreeEditor)activeEditorPart).getVariablePage();
                      if(vp!=null)
                      vp.setContens(getContentsForRuleSetting());
                      
                    }

                }
                super.selectedStateChanged(editpart);
            }});
    }
    /**
     * Returns null here. Subclasses override it to supply what the parameter and variable pages
     * show when this part is selected.
     */
    public Object getContentsForRuleSetting(){
        return null;
    }
    
    
    
    
    
    /**
     * This constructor sets no model, no layoutModel and no selection listener, so activate()
     * cannot run until a model is set.
     */
    public AbstractRuleDefinitionGraphicalEditPart(){
    	
    }
    
	/**
	 * Create EditPolicies as needed. In addition to the ones provided here, derived classes
	 * should install their own policies. If such policies have to be installed before these, they may
	 * override the method and install them before the call to super().
	 */
	protected void createEditPolicies()
	{
        
	}


	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#activate()
	 */
	public void activate() {
        // The guard keeps this part from being added twice to the model's eAdapters. The adapter
        // is attached and the part registered before super.activate() activates the children.
        if( isActive() )
            return;
             
        ( (Notifier)getModel() ).eAdapters().add(this);
       registerEditPart();
        super.activate();
		
    }
    
	
	/**
	 * The model must be an EObject, or this throws ClassCastException.
	 */
	protected EObject getEObject(){
		return (EObject)getModel();
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.gef.EditPart#deactivate()
     */
    public void deactivate() {
        // Mirrors activate(), so a second call does not detach or unregister again.
        if( !isActive() )
            return;

        ( (Notifier)getModel() ).eAdapters().remove( this );
       unregisterEditPart();
        super.deactivate();
    }

	/**
	 * Matches only the model's exact runtime class, not supertypes. The type must be non-null.
	 */
	public boolean isAdapterForType(Object type) {
		return type.equals(getModel().getClass());  
	}
	
	protected ITViewer getRulePartViewer(){
		return (ITViewer)getViewer();
	}
	
    
    public void setTarget(Notifier newTarget) {
        target = newTarget;
    }
    
    public Notifier getTarget() {
        return target;
    }

    
    /**
     * The properties view asks for IPropertySource and gets the subclass's source. Other keys go
     * to GEF.
     */
    public Object getAdapter(Class key)
    {
        if( IPropertySource.class == key )
            return getPropertySource();
        return super.getAdapter(key);
    }
    
    /**
     * @return	The IPropertySource for this EditPart
     */
    protected abstract IPropertySource getPropertySource();

     
	public LayoutContainer getLayoutContainer() {
		return layoutModel;
	}
	
	public Object getSynchronizerObject(ITViewer viewer){
		return getModel();
	}
	
	public Object getSecondSynchronizerObject(ITViewer viewer){
		return getModel();
	}
	public ITViewer getITViewer(){
		return (ITViewer)getViewer();
	}
	/**
	 * Empty by default. Subclasses override it to put their keys into the viewer's reference map.
	 */
	public void registerEditPart() {
	}	
	public void unregisterEditPart() {
	}
	/**
	 * Returns a new empty list on every call, so callers may modify it.
	 */
	public List<Object> getKeys(){
		List<Object> list=new ArrayList<Object>();		
		return list;
	}
}
