/*
 * Builds symbol mappings between a rule's sides in two steps. The step starting on a symbol in the
 * left-hand side creates a CreateSymbolMappingCommand holding the source symbol, the new mapping
 * and the containing rule, and stores it in the request. The completing step on the target symbol
 * accepts only if the target's symbol type or one of its supertypes equals the source's type, and
 * then sets the target.
 */
package grammar.parts.policies;

import designer.command.vlspec.CreateSymbolMappingCommand;

import grammar.parts.rule.ISymbolPart;
import grammar.request.MappingRequest;

import org.eclipse.gef.commands.Command;

import vlspec.abstractsyntax.SymbolType;
import vlspec.rules.LHS;
import vlspec.rules.Rule;
import vlspec.rules.Symbol;
import vlspec.rules.SymbolMapping;

public class EdgeSymbolMappingEditPolicy extends AbstractEdgeMappingEditPolicy
{

	public EdgeSymbolMappingEditPolicy( int connectionWidth )
	{
		super( connectionWidth );
	}


	private ISymbolPart getSymbolPart()
	{
		return ( ISymbolPart)getHost();
	}

	protected Command getMorphismCompleteCommand( MappingRequest request )
	{
		if (!(request.getStartCommand() instanceof CreateSymbolMappingCommand))
			return null;
		CreateSymbolMappingCommand command = ( CreateSymbolMappingCommand )request.getStartCommand();
        Symbol source = command.getSource();
        Symbol target = getSymbolPart().getSymbol();
        // The walk goes upward from the target's type only. For example, target type B with super
        // A matches source type A, but source B with target A does not.
        SymbolType superS = target.getSymbolType();
        boolean valid = false;
        while ( superS != null )
        {
            if (superS.equals(source.getSymbolType())){
                valid = true;
                break;
            }
            superS = superS.getSuper();
        }
        if (!valid)
            return null;
        command.setTarget( target );
		return command;
	}

	protected Command getMorphismCreateCommand( MappingRequest request )
	{		
		// Mappings can only start from a symbol whose graph is an LHS.
		if ( !(getSymbolPart().getGraph() instanceof LHS) )
			return null;
		if (request.getNewObjectType() == SymbolMapping.class)
		{
			CreateSymbolMappingCommand command = new CreateSymbolMappingCommand("mapping");
			command.setSource( getSymbolPart().getSymbol() );
			command.setMapping( ( SymbolMapping )request.getNewObject() );
			
			// The source's graph must be held directly by a Rule for this cast to succeed.
			command.setRule( ( Rule )command.getSource().getGraph().eContainer() );
			request.setStartCommand( command );
			return command;
		}
		return null;
	}

}
