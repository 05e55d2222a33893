/*
 * Edit policy on symbol parts that answers copy and parameterize requests. A parameterize request
 * yields a ToggleSymbolParameterCommand for the host symbol. A copy request is only claimed here,
 * and its command comes from the superclass.
 */
package grammar.parts.policies;

import designer.command.vlspec.ToggleSymbolParameterCommand;
import designer.model.DesignerHelper;
import designer.request.CopyRequest;

import grammar.parts.rule.ISymbolPart;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

import vlspec.rules.Graph;
import vlspec.rules.LHS;
import vlspec.rules.Symbol;

public class SymbolPolicy extends AbstractEditPolicy {
    @Override
    public boolean understandsRequest(Request request) {
        // A copy request whose kind is -1 is claimed by setting the kind to 2. After that, kind 2
        // is accepted and any other kind is refused.
        if (request.getType().equals("copy")) {
            CopyRequest r = (CopyRequest) request;
            if (r.getKind() == -1) {
                r.setKind(2);
                return true;
            }
            if (r.getKind() != 2) {
                return false;
            }
            return true;
        }
        else if (request.getType().equals(DesignerHelper.PARAMETERIZE)) {
            // Parameterizing is accepted only for symbols in an LHS graph.
            if (getGraph() instanceof LHS) {
                return true;
            }
            return false;
        }
        return super.understandsRequest(request);
    }

    @Override
    public Command getCommand(Request request) {
        // No graph check is made here; understandsRequest decides whether the request applies.
        if (request.getType().equals(DesignerHelper.PARAMETERIZE)) {
            ToggleSymbolParameterCommand command = new ToggleSymbolParameterCommand("");
            command.setSymbol(getSymbol());
            return command;
        }
        // Copy and all other requests fall through to AbstractEditPolicy, which returns null.
        return super.getCommand(request);
    }

    private Symbol getSymbol() {
        return ((ISymbolPart) getHost()).getSymbol();
    }

    private Graph getGraph() {
        return ((ISymbolPart) getHost()).getGraph();
    }
}
