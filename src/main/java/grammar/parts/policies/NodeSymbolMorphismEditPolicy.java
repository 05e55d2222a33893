/*
 * Draws a symbol mapping between two symbols in two steps. The create step, on a symbol inside an
 * LHS, builds a CreateSymbolMappingCommand with source, rule and mapping and stores it on the
 * request. The complete step, on the host symbol, runs type and uniqueness checks before it sets
 * that symbol as the target.
 */
package grammar.parts.policies;

import designer.command.vlspec.CreateSymbolMappingCommand;

import grammar.parts.rule.ISymbolPart;
import grammar.request.MappingRequest;

import org.eclipse.gef.commands.Command;

import vlspec.abstractsyntax.SymbolType;
import vlspec.rules.LHS;
import vlspec.rules.Symbol;
import vlspec.rules.SymbolMapping;

public class NodeSymbolMorphismEditPolicy extends AbstractNodeMappingEditPolicy {
    @Override
    protected Command getMappingCompleteCommand(MappingRequest request) {
        // Only a request started by getMappingCreateCommand can complete here.
        if (!(request.getStartCommand() instanceof CreateSymbolMappingCommand)) {
            return null;
        }

        CreateSymbolMappingCommand command = (CreateSymbolMappingCommand) request.getStartCommand();
        Symbol source = command.getSource();
        Symbol target = getSymbolPart().getSymbol();

        SymbolType superS = null;
        boolean valid = false;
        // Walks the target's type and its supertypes to the root. If the target type is B with
        // super A, a source of type A is valid; if the target type is A, a source of type B is
        // not.
        for (superS = target.getSymbolType(); superS != null; superS = superS.getSuper()) {
            if (superS.equals(source.getSymbolType())) {
                valid = true;
                break;
            }
        }

        if (!valid) {
            return null;
        }
        // Refused if the source already has an outgoing mapping into the target's graph.
        for (SymbolMapping m : source.getOutMapping()) {
            if (m.getImage().getGraph().equals(target.getGraph())) {
                return null;
            }
        }

        // Refused if the target already receives a mapping from the source's graph.
        for (SymbolMapping m : target.getInMapping()) {
            if (m.getOrigin().getGraph().equals(source.getGraph())) {
                return null;
            }
        }
        // The target is set only after all three checks pass, so a refused request leaves the
        // command untouched.
        command.setTarget(target);
        return command;
    }

    private ISymbolPart getSymbolPart() {
        return (ISymbolPart) getHost();
    }

    @Override
    protected Command getMappingCreateCommand(MappingRequest request) {
        // Mappings may only start from symbols in an LHS graph.
        if (!(getSymbolPart().getGraph() instanceof LHS)) {
            return null;
        }
        if (request.getNewObjectType() == SymbolMapping.class) {
            LHS lhs = (LHS) getSymbolPart().getGraph();
            CreateSymbolMappingCommand command = new CreateSymbolMappingCommand("morphism");
            command.setSource(getSymbolPart().getSymbol());
            command.setRule(lhs.getRule());
            command.setMapping((SymbolMapping) request.getNewObject());
            request.setStartCommand(command);
            return command;
        }
        return null;
    }
}
