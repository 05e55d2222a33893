/*
 * Creates shapes through GEF's standard creation tool; both constructors and command execution
 * simply defer to CreationTool unchanged.
 */
package grammar.tools;

import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.CreationTool;

public class ShapeCreationTool extends CreationTool {

	public ShapeCreationTool() 
	{
		
	}
	
	
	public ShapeCreationTool(CreationFactory aFactory) 
	{
		super(aFactory);
	}
	
	@Override
	protected void executeCurrentCommand()
	{
		super.executeCurrentCommand();
	}
	
	
}
