/*
 * Removes a symbol mapping when the user drags from its origin symbol to its image symbol. The
 * create step, on an LHS symbol, puts an empty DeleteSymbolMappingCommand on the request. The
 * complete step finds the matching mapping and hands it to that command.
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

public class NodeSymbolUnmappingEditPolicy extends AbstractUnMappingEditPolicy
{

    @Override
    protected Command getDeleteMorphismCompleteCommand(MappingRequest request) 
    {

        Command command = request.getStartCommand();
        if (command instanceof DeleteSymbolMappingCommand) 
        {  
            // The request's source part holds the origin symbol, and the host holds the image
            // symbol.
            Symbol outSymbol = ((ISymbolPart) request.getSourceEditPart()).getSymbol();
            Symbol inSymbol = getSymbolEditPart().getSymbol();
            SymbolMapping m = findMapping(outSymbol, inSymbol);
            // If no mapping links the two symbols, null is returned and the drag completes
            // nothing.
            if (m != null) {
                ((DeleteSymbolMappingCommand) command).setMapping(m);
                return command;
            }
        }
        return null;
    }

    private SymbolMapping findMapping(Symbol outSymbol, Symbol inSymbol) {
        // The cast assumes the origin's graph is contained directly in a Rule. The rule's mappings
        // are scanned in order, and the first SymbolMapping with this exact origin and image is
        // returned.
        Rule rule = (Rule) outSymbol.getGraph().eContainer();
        for (Mapping m : rule.getMappings()) {
            if (m instanceof SymbolMapping) {
                SymbolMapping sm = (SymbolMapping) m;
                if (sm.getOrigin().equals(outSymbol) && sm.getImage().equals(inSymbol)) {
                    return sm;
                }
            }
        }
        return null;
    }

    private ISymbolPart getSymbolEditPart() {
        return (ISymbolPart) getHost();
    }

    @Override
    protected Command getDeleteMorphismCreateCommand(MappingRequest request) {
        // Only symbols in an LHS graph can start a delete drag.
        if (getSymbolEditPart().getGraph() instanceof LHS) {
            DeleteSymbolMappingCommand command = new DeleteSymbolMappingCommand("delete marring");
            request.setStartCommand(command);
            return command;
        }
        return null;
    }

}
