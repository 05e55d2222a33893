/*
 * Moves the free target end of an edge symbol to a new drawing position, with undo and redo. The
 * caller sets the edge and the new location before execute; execute saves the current target
 * location for undo, and each of execute, redo and undo writes a freshly created layout point
 * instead of editing the existing one.
 */
package grammar.commands;

import designer.model.DesignerModelManager;

import model.EdgeSymbolComponents;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

import vlspec.layout.LayoutFactory;

public class ReconnectTargetEdgeSymbolTtoTCommand extends Command {

	private static final String connection_Label = "move target";

	private EdgeSymbolComponents edgeSymbolComponents;

	/**
	 * Filled by execute from the edge's current target location and read by undo, so undo only
	 * works after execute has run.
	 */
	private Point oldLocation;
	
	private Point newLocation;

	private LayoutFactory vlLayoutFactory = DesignerModelManager.getVLSpecLayoutFactory();
	
	public ReconnectTargetEdgeSymbolTtoTCommand() {
		super(connection_Label);
	}
	
	public boolean canExecute() {
		
		if(edgeSymbolComponents != null) 
			return true;
		
		return false;
	}
	
	public void execute() {
		oldLocation = new Point(edgeSymbolComponents.getTargetLoc().getX(), edgeSymbolComponents.getTargetLoc().getY());
		
		vlspec.layout.Point loc = vlLayoutFactory.createPoint();
		loc.setX(newLocation.x);
		loc.setY(newLocation.y);
		edgeSymbolComponents.setTargetLoc(loc);
	}
	
	public void redo() {
		vlspec.layout.Point loc = vlLayoutFactory.createPoint();
		loc.setX(newLocation.x);
		loc.setY(newLocation.y);
		edgeSymbolComponents.setTargetLoc(loc);
	}

	public void undo() {
		vlspec.layout.Point loc = vlLayoutFactory.createPoint();
		loc.setX(oldLocation.x);
		loc.setY(oldLocation.y);
		edgeSymbolComponents.setTargetLoc(loc);
	}

	/**
	 * Set the model edge symbol of the connection.
	 * 
	 * @param edgeSymbolComponents
	 */
	public void setEdgeSymbolComponents(EdgeSymbolComponents edgeSymbolComponents) {
		this.edgeSymbolComponents = edgeSymbolComponents;
	}

	/**
	 * Must be called before execute or redo, because both read this point's x and y to build the
	 * new target location.
	 */
	public void setNewLocation(Point newLocation) {
		this.newLocation = newLocation;
	}
}
