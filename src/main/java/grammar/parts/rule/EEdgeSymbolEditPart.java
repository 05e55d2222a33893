/*
 * Shows an edge symbol of a rule graph as a GEF connection whose look comes from the Connection
 * that is the first figure of the symbol's type. On activate one shared ConnectionAdapter is
 * attached to the EdgeSymbolComponents model, its Symbol and that Connection, and its
 * notifyChanged sends each change to an anchor refresh, a restyle of the existing figure, a policy
 * reinstall or a child refresh. Anchors come from the source or target NodeEditPart when one gives
 * an anchor, and otherwise from the stored source and target locations. The Symbol is entered in
 * the viewer's reference map on activate and removed on deactivate, and refreshVisuals writes
 * parameter and mapping indices into a label at the edge's midpoint.
 */
package grammar.parts.rule;

import designer.figures.ConnectionProvider;
import designer.parts.ISynchronizerEditPart;
import designer.viewers.ITViewer;

import grammar.parts.policies.DesignerConnectionEndpointEditPolicy;
import grammar.parts.policies.DesignerConnectionLayoutEditPolicy;
import grammar.parts.policies.DesignerConnectionSelectionHandlesEditPolicy;
import grammar.parts.policies.EdgeSymbolEditPolicy;
import grammar.parts.policies.EdgeSymbolMappingEditPolicy;
import grammar.parts.policies.EdgeSymbolUnmappingEditPolicy;
import grammar.parts.policies.SymbolPolicy;
import grammar.parts.startgraph.IConnectionLayoutEditPart;
import grammar.properties.SymbolPropertySource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import model.ConnectionLayout;
import model.EdgeSymbolComponents;
import model.LayoutContainer;
import model.ModelPackage;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.XYAnchor;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.ui.views.properties.IPropertySource;

import vlspec.layout.Connection;
import vlspec.layout.ConnectionRouter;
import vlspec.layout.LayoutPackage;
import vlspec.rules.Graph;
import vlspec.rules.LHS;
import vlspec.rules.RulesPackage;
import vlspec.rules.Symbol;

public class EEdgeSymbolEditPart extends AbstractConnectionEditPart implements
		IConnectionLayoutEditPart, ISynchronizerEditPart ,ISymbolPart
{
	/**
	 * Fallback anchors for ends with no node anchor; createFigure and the anchor getters move them
	 * to the stored locations, so these starting points stay only while no location is set.
	 */
	private ConnectionAnchor DEFAULT_SOURCE_ANCHOR = new XYAnchor(new Point(10,10));
    private ConnectionAnchor DEFAULT_TARGET_ANCHOR = new XYAnchor(new Point(100,100));
    /**
     * Blue label fixed to the figure in createFigure whose text refreshVisuals rebuilds.
     */
    private Label indexLabel=new Label();
    /**
     * A single adapter instance is added to all three notifiers, so deactivate can detach it from
     * each with remove(adapter).
     */
    ConnectionAdapter adapter=new ConnectionAdapter();
    protected IPropertySource propertySource = null;
    /**
     * Set in createFigure; the adapter uses it to apply colour, stroke style, stroke width and
     * router changes to the figure already shown.
     */
    private ConnectionProvider provider ;
    // the connection figure activate listened to; deactivate leaves it even if the type has changed
    private Connection connection;
    @Override
	public void activate(){
        // The isActive guard keeps a repeated activate from attaching the adapter a second time.
        if(!isActive())
        {
            getEdgeSymbolComponents().eAdapters().add(adapter);
            getEdgeSymbol().eAdapters().add(adapter);
            connection = getConnection();
            connection.eAdapters().add(adapter);

            // Registration casts the viewer to ITViewer, so the part must sit in such a viewer
            // before it is activated.
            registerEditPart();
        }
        super.activate();
    }
    public Symbol getEdgeSymbol(){
    	return getEdgeSymbolComponents().getSymbol();
   }
    @Override
	public void deactivate(){
        // Each notifier is null-checked; the connection figure is the one activate listened to.
        if(isActive())
        {	if (getEdgeSymbolComponents()!=null)
        		getEdgeSymbolComponents().eAdapters().remove(adapter);
               	if (connection!=null)
				connection.eAdapters().remove(adapter);
			if (getEdgeSymbol()!=null)
				getEdgeSymbol().eAdapters().remove(adapter);  

			unregisterEditPart();
        }
        super.deactivate();
     }
    
    public Object getContentsForRuleSetting(){
    	// Gives the object that contains the graph holding this edge symbol.
    	return getSymbol().getGraph().eContainer();
    }
	public EdgeSymbolComponents getEdgeSymbolComponents() {
		return (EdgeSymbolComponents)getModel();
	}

	public EEdgeSymbolEditPart(EdgeSymbolComponents edgeSymbolComponents,LayoutContainer lc){
		setModel(edgeSymbolComponents);
	}

	/**
	 * The Connection is the first entry of the symbol type's figure list; with no symbol type the
	 * result is null.
	 */
	public Connection getConnection() {
		if(getEdgeSymbolComponents().getSymbol().getSymbolType()!=null)
			return (Connection)getEdgeSymbolComponents().getSymbol().getSymbolType().getFigure().get(0);
		return null;
	}
	/**
	 * The endpoint, mapping and unmapping policies each get the current stroke width; the adapter
	 * reinstalls the endpoint policy when the width changes.
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE,
				new DesignerConnectionEndpointEditPolicy(getConnection().getStrokeWidth()));
		installEditPolicy(EditPolicy.CONNECTION_ROLE,new EdgeSymbolEditPolicy());
		installEditPolicy(EditPolicy.CONTAINER_ROLE,new DesignerConnectionLayoutEditPolicy());
		installEditPolicy("morphism",new EdgeSymbolMappingEditPolicy(getConnection().getStrokeWidth()));
		installEditPolicy("unmapping",new EdgeSymbolUnmappingEditPolicy(getConnection().getStrokeWidth())); 
		installEditPolicy("SYMBOL",new SymbolPolicy());
		refreshBendpointEditPolicy();  
	}
	public void refreshBendpointEditPolicy()
    {
        // With any router other than BENDPOINT the role is given null, so no bendpoint handles are
        // offered; the adapter calls this again when the router changes.
        if(getConnection().getRouter() == ConnectionRouter.BENDPOINT)
            installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new DesignerConnectionSelectionHandlesEditPolicy());
        else
            installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, null);
    }
	protected IFigure createFigure() {
		// The provider builds the PolylineConnection from the Connection layout and is kept for
		// later restyling.
		provider=new ConnectionProvider(getConnection());
		PolylineConnection pol=provider.getFigure();
		// Each location is copied into its default anchor only when set, so a missing location
		// leaves the anchor where it was.
		if (getEdgeSymbolComponents().getSourceLoc()!=null){
    		Point s = new Point();
            s.x = getEdgeSymbolComponents().getSourceLoc().getX();
            s.y = getEdgeSymbolComponents().getSourceLoc().getY();
            ((XYAnchor)DEFAULT_SOURCE_ANCHOR).setLocation(s);
		}
		if (getEdgeSymbolComponents().getTargetLoc()!=null){
	  		Point t = new Point();
	        t.x = getEdgeSymbolComponents().getTargetLoc().getX();
	        t.y = getEdgeSymbolComponents().getTargetLoc().getY();
	        ((XYAnchor)DEFAULT_TARGET_ANCHOR).setLocation(t);
			}
		indexLabel.setForegroundColor(ColorConstants.blue);
		// MidpointLocator with index 0 puts the label at the middle of the first segment of the
		// polyline.
		pol.add(indexLabel,  new MidpointLocator(pol, 0));
		return pol;
	}
 

public Object getAdapter(Class key)
{
    if( IPropertySource.class == key )
        return getPropertySource();
    return super.getAdapter(key);
}

/**
 * A source NodeEditPart's anchor wins when it is not null; otherwise the stored source location,
 * e.g. (40,25), becomes the position of DEFAULT_SOURCE_ANCHOR.
 */
protected ConnectionAnchor getSourceConnectionAnchor()
{	if (getSource()!=null&&getSource() instanceof NodeEditPart){
		NodeEditPart editPart=(NodeEditPart)getSource();
		if (editPart.getSourceConnectionAnchor(this)!=null)
			return editPart.getSourceConnectionAnchor(this);}
	Point s = new Point();
    s.x = getEdgeSymbolComponents().getSourceLoc().getX();
    s.y = getEdgeSymbolComponents().getSourceLoc().getY();
    ((XYAnchor)DEFAULT_SOURCE_ANCHOR).setLocation(s);
      return DEFAULT_SOURCE_ANCHOR;
}


/**
 * Same rule for the target end: the node's target anchor first, else the stored target location.
 */
protected ConnectionAnchor getTargetConnectionAnchor()
{
	
	if (getTarget()!=null&&getTarget() instanceof NodeEditPart){
		NodeEditPart editPart=(NodeEditPart)getTarget();
		if (editPart.getTargetConnectionAnchor(this)!=null)
			return editPart.getTargetConnectionAnchor(this);}
    
	Point t = new Point();
    t.x = getEdgeSymbolComponents().getTargetLoc().getX();
    t.y = getEdgeSymbolComponents().getTargetLoc().getY();
    ((XYAnchor)DEFAULT_TARGET_ANCHOR).setLocation(t);
	 return DEFAULT_TARGET_ANCHOR;
}
protected IPropertySource getPropertySource()
{
    // Each call builds a new SymbolPropertySource on the edge symbol and keeps it in the field.
    propertySource = new SymbolPropertySource(getEdgeSymbol());
    return propertySource;
}
   /**
    * Builds the label: in an LHS it adds "in=<input index> " when a parameter is set and
    * "m=<position>" when out mappings exist; in any other graph it shows "m=" with the position of
    * the first in-mapping's origin in its own graph. Example: an LHS symbol at position 2 with
    * input index 0 and one out mapping gives "in=0 m=2".
    */
   protected void refreshVisuals()
    {
	   String index="";
	   // Position of this symbol within its graph's symbol list.
	   String s =  new String(new Integer(getSymbol().getGraph().getSymbol().indexOf(getSymbol())).toString());	
	   if(getSymbol().getGraph() instanceof LHS){ 
	   	if(getSymbol().getParameter() != null){
	   		index=index.concat("in="+ getSymbol().getInputParamIdx()+" ");
	   	}
	   	if((getSymbol().getOutMapping().size()>0)){	
	   		index=index.concat("m="+s);
	   	} 
	   	
	   }else {
	   	if(getSymbol().getInMapping().size()>0) {
	   		Symbol symb=getSymbol().getInMapping().get(0).getOrigin();
	   		// s is replaced by the origin's position in the origin's own graph.
	   		s =  new String(new Integer(symb.getGraph().getSymbol().indexOf(symb)).toString());
	   		index=index.concat("m="+s);
	   	}
	   }	
	   indexLabel.setText(index); 
    }
   protected List getModelChildren(){
	   // Children are the connection's constraint children; with no connection the list is empty.
	   if (getConnection()!=null)
		      return getConnection().getConstraintToChild();
	
	   return new Vector();
   }
	

 /**
  * One instance listens to three model objects and picks the handling by the notifier's class.
  */
 private class ConnectionAdapter implements Adapter {

     // Adapter interface
     private Notifier target;
     public boolean isAdapterForType(Object type) {
    		// Matches only the exact class of the edge part's model.
    		return type.equals(EEdgeSymbolEditPart.this.getModel().getClass());
     }
     public void setTarget(Notifier newTarget) {
         target = newTarget;
     }
     
     public void notifyChanged(Notification notification) {
     	Object notifier = notification.getNotifier();
     	if(notifier instanceof EdgeSymbolComponents){
     		// Feature IDs are read relative to ModelPackage, so only these four cases act; other
     		// features are ignored.
     		int feature=notification.getFeatureID(ModelPackage.class);
        		switch(feature){
    				case ModelPackage.EDGE_SYMBOL_COMPONENTS__SOURCE:
    				case ModelPackage.EDGE_SYMBOL_COMPONENTS__SOURCE_LOC:
    					refreshSourceAnchor();
    					break;
    				case ModelPackage.EDGE_SYMBOL_COMPONENTS__TARGET:
    				case ModelPackage.EDGE_SYMBOL_COMPONENTS__TARGET_LOC:
    					refreshTargetAnchor();
    					break;
    		
     		}
     	}else if(notifier instanceof Symbol){		
				// Symbol feature IDs are read relative to RulesPackage; case 6 restyles the
				// stroke, case 7 changes the router and reinstalls the bendpoint policy, and 8 and
				// 11 only relabel.
				int feature=notification.getFeatureID(RulesPackage.class);

				 switch(feature){
				 case 6:
					 provider.setStrokeStyle(getConnection(),(PolylineConnection) getFigure());
					 refreshVisuals();
					 break;
				 case 7:
					
					 provider.setRouter(getConnection(),(PolylineConnection) getFigure());
					 refreshBendpointEditPolicy();
					 refreshVisuals();
					 
					 break;
				 case 8:
				 case 11:
					 refreshVisuals();
					 break;
				 }
				
		 }else if(notifier instanceof Connection){
			int feature=notification.getFeatureID(LayoutPackage.class);
			switch(feature){
				case LayoutPackage.CONNECTION__COLOR:
					provider.setColor(getConnection(), (PolylineConnection)getFigure());
				
					break;
				case LayoutPackage.CONNECTION__STROKE_WIDTH:
					provider.setStrokeWidth(getConnection(), (PolylineConnection)getFigure());
					// The endpoint policy takes the width when built, so it is replaced to pick up
					// the new width.
					installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE,
							new DesignerConnectionEndpointEditPolicy(getConnection().getStrokeWidth()));
					break;
				case LayoutPackage.CONNECTION__END_ANCHOR:
					refreshTargetAnchor();
					break;	
				// refreshChildren reads getModelChildren again, so child parts follow the changed
				// constraint list.
				case LayoutPackage.CONNECTION__CONSTRAINT_TO_CHILD:
					refreshChildren(); 
					break;
			}
			
		}
     }


 	public Notifier getTarget(){	
		return target;
	};

	 
 } 


public ITViewer getITViewer() {
	return (ITViewer)getViewer();  
}
public void registerEditPart() {
	// The map is keyed by Symbol, so a later registration for the same Symbol replaces this part.
	Map<Object,EditPart> map=getITViewer().getRefrencesEditParts();
	map.put(getSymbol(), this);
}
public void unregisterEditPart() {
	Map<Object,EditPart> map=getITViewer().getRefrencesEditParts();
	map.remove(getSymbol());
}
/**
 * The one key is the Symbol under which registerEditPart stores this part.
 */
public List<Object> getKeys() {
	List<Object> list=new ArrayList<Object>();
	list.add(getSymbol());
	return list;
}

public ConnectionLayout getConnectionLayout() {
	return null;
}

/**
 * Like the two Request variants below, this lookup returns null, so the edge supplies no anchors
 * to other connections.
 */
public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
	return null;
}
public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
	return null;
}
public ConnectionAnchor getSourceConnectionAnchor(Request request) {
	return null;
}
public ConnectionAnchor getTargetConnectionAnchor(Request request) {
	return null;
}
public Symbol getSymbol() {
	return getEdgeSymbol();
}
public boolean understandsRequest(Request req) {
	// A "candelete" request is answered true here, before the inherited check.
	if (req.getType().equals("candelete"))
        return true;
    return super.understandsRequest(req);
}
public Graph getGraph() {
	return getEdgeSymbol().getGraph();
}
}
