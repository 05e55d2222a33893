/*
 * Exposes a part's symbol and its rule graph to callers such as the factory.
 */
package grammar.parts.rule;

import vlspec.rules.Graph;
import vlspec.rules.Symbol;

public interface ISymbolPart {
	public Symbol getSymbol();
	public Graph getGraph();
}
