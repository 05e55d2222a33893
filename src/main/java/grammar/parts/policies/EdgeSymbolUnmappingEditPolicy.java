/*
 * Deletes a symbol mapping in a rule in two steps. The step starting on a symbol in the left-hand
 * side creates an empty DeleteSymbolMappingCommand and stores it in the request. The completing
 * step on the other symbol searches the rule for a SymbolMapping whose origin is the source part's
 * symbol and whose image is the host's symbol. It hands that mapping to the command, or returns
 * null when none exists, which refuses the gesture.
 */
package grammar.parts.policies;

import designer.command.vlspec.DeleteSymbolMappingCommand;

import grammar.parts.rule.ISymbolPart;
import grammar.request.MappingRequest;

import org.eclipse.gef.commands.Command;

import vlspec.rules.LHS;
import vlspec.rules.Mapping;
import vlspec.rules.Rule;
import vlspec.rules.Symbol;
import vlspec.rules.SymbolMapping;

/**
 * This policy provides the behavior to remove symbol mappings in a Rule
 */
public class EdgeSymbolUnmappingEditPolicy extends AbstractEdgeUnMappingEditPolicy
{

    public EdgeSymbolUnmappingEditPolicy( int connectionWidth )
    {
        super( connectionWidth );
    }

    /**
     * Returns a command which deletes the mapping between the source symbol
     * and this symbol, or null if there is none.
     */
    protected Command getDeleteMorphismCompleteCommand( MappingRequest request )
    {
        Command command = request.getStartCommand();
        if ( command instanceof DeleteSymbolMappingCommand )
        {
            // The request's source edit part must implement ISymbolPart.
            Symbol outSymbol = ( ( ISymbolPart ) request
                    .getSourceEditPart() ).getSymbol();
            Symbol inSymbol = getSymbolEditPart().getSymbol();
            SymbolMapping m = findMapping(outSymbol, inSymbol);
            if ( m != null )            
            {
                ((DeleteSymbolMappingCommand) command).setMapping( m );
                return command;
            }
        }
        return null;
    }

    /**
     * Scans the mappings of the rule that contains the out symbol's graph and returns the first
     * SymbolMapping whose origin and image are equal to the given symbols. Mappings of other kinds
     * are skipped.
     */
    private SymbolMapping findMapping( Symbol outSymbol, Symbol inSymbol )
    {
        Rule rule = ( Rule )outSymbol.getGraph().eContainer();
        for (Mapping m: rule.getMappings())
        {
            if (m instanceof SymbolMapping)
            {
                SymbolMapping sm = ( SymbolMapping )m;
                if ( sm.getOrigin().equals(outSymbol) && sm.getImage().equals(inSymbol) )
                    return sm;
            }
        }
        return null;
    }

    private ISymbolPart getSymbolEditPart()
    {
        return ( ISymbolPart) getHost();
    }

    /**
     * The command starts without a mapping. Only the completing step knows both ends, so it fills
     * the mapping in.
     */
    protected Command getDeleteMorphismCreateCommand( MappingRequest request )
    {
        if ( getSymbolEditPart().getGraph() instanceof LHS )
        {
            DeleteSymbolMappingCommand command = new DeleteSymbolMappingCommand("delete marring");
            request.setStartCommand( command );
            return command;
        }
        return null;
    }

}
