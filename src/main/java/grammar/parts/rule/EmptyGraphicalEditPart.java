/*
 * Shows a Rule as an empty freeform layer with a 3-pixel margin and a FreeformLayout, gives
 * editing in the container role to a ModelEditPolicy, and answers both synchronizer queries with
 * the rule itself. It has no viewer of its own, registers nothing and returns no keys.
 */
package grammar.parts.rule;

import designer.parts.ISynchronizerEditPart;
import designer.parts.policies.ModelEditPolicy;
import designer.viewers.ITViewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

import vlspec.rules.Rule;

public class EmptyGraphicalEditPart extends AbstractGraphicalEditPart implements ISynchronizerEditPart
{
	
	Object obj = new Object();
	
	public EmptyGraphicalEditPart(Rule rule)
	{
		setModel(rule);
		
	}
		
	protected IFigure createFigure() {
		FreeformLayer layer = new FreeformLayer();
		layer.setBorder(new MarginBorder(3));
		layer.setLayoutManager(new FreeformLayout());
		return layer;
	}
	
	protected void createEditPolicies() {
		// ModelEditPolicy in the container role handles requests to change the layer's contents.
		installEditPolicy(EditPolicy.CONTAINER_ROLE, new ModelEditPolicy());
	}

	public Object getSynchronizerObject(ITViewer viewer) {
		return getModel();
	}
	
	public Object getSecondSynchronizerObject(ITViewer viewer) {
		return getModel();
	}
	public ITViewer getITViewer(){
		return null; 
	}
	public void registerEditPart() {
		
	}
	public void unregisterEditPart() {
		
	}
	
	/**
	 * A new empty list on each call, matching the empty register and unregister.
	 */
	public List<Object> getKeys(){
		List<Object> list=new ArrayList<Object>();	
		return list;
	}


}
