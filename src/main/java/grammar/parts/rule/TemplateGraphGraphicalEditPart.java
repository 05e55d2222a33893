/*
 * Root edit part for a Rule. It draws an empty Panel and installs only a container policy. When
 * notifyChanged sees an event of type -1 whose new value is a NAC, it remembers that NAC and sets
 * it as the viewer's contents, so the factory then builds a graph part for it.
 * getContentsForRuleSetting reports the rule itself.
 */
package grammar.parts.rule;

import designer.parts.policies.ModelEditPolicy;

import model.LayoutContainer;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Panel;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.gef.EditPolicy;
import org.eclipse.ui.views.properties.IPropertySource;

import vlspec.rules.NAC;
import vlspec.rules.Rule;

public class TemplateGraphGraphicalEditPart extends AbstractRuleDefinitionGraphicalEditPart {
	/**
	 * The last NAC placed in the viewer by notifyChanged; null until such a notification arrives.
	 */
	private NAC currentNAC=null;
	/** 
	 * default constructor
	 */public TemplateGraphGraphicalEditPart() {
	 	super();
	 }

	/** 
	 * overriding super class constructor
	 * @param obj the rule
	 * @param layoutModel the layout container
	 */
	 public TemplateGraphGraphicalEditPart(Rule obj,LayoutContainer layoutModel) {
	 	super(obj,layoutModel);
	 	
	 }
	 
	 public void activate() {
			// The early return keeps a repeated activate from running the superclass setup again.
			if (isActive()) {
				return;
			}
			super.activate();

		}
	 
	 
	@Override
	public Object getContentsForRuleSetting() {
		return getRule();
	}
	 
	 public void deactivate() {
			if (!isActive()) {
				return;
			}
			super.deactivate();
		}

	 public Rule getRule(){
		 return (Rule)getModel();
	 }

	/**
	 * return an empty panel
	 */
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setLayoutManager(new FreeformLayout());
		return new Panel();
	}

	/**
	 * install EditPolicies 
	 */
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new ModelEditPolicy());	
	}
	
	@Override
	public void notifyChanged(Notification notification) {
		// All other notifications are ignored by this part.
		if (notification.getEventType() == -1 &&
				notification.getNewValue() != null &&
				notification.getNewValue() instanceof NAC) {
			currentNAC=(NAC) notification.getNewValue();
			getViewer().setContents(currentNAC);
		}
	}
	
	@Override
	protected IPropertySource getPropertySource() {
		return null;
	}
}
