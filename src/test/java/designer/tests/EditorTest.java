/*
 * Checks that the example file opens in the editor as the user would see it. The start graph page
 * must show one part per top-level node symbol and exactly one connection part, and its palette
 * must list the expected tools in order. Opening the first rule from the tree must then bring up a
 * rule view named after it, showing that same rule.
 */
package designer.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.junit.jupiter.api.Test;

import designer.VlspecTreeEditor;
import grammar.editor.RuleView;
import grammar.editor.StartgraphPage;
import grammar.parts.startgraph.EdgeSymbolInStartGraphEditPart;
import grammar.parts.startgraph.NodeSymbolInStartGraphEditPart;
import vlspec.abstractsyntax.SymbolRole;
import vlspec.rules.Symbol;

/** The example opens in the editor, its start graph and palette are shown, a rule opens in a rule view. */
class EditorTest extends EditorTestCase {

	@Test
	void exampleOpensWithStartGraphPaletteAndRuleView() throws Exception {
		GraphicalViewer viewer = startViewer();
		EditPart graph = viewer.getContents();
		int nodes = 0;
		for (Symbol symbol : container.getVlspec().getStartGraph().getSymbol()) {
			// Only node symbols with no container are counted, because the assertion below
			// compares with the graph part's direct children.
			if (symbol.getSymbolType().getRole() == SymbolRole.NODE && symbol.getContainer() == null) {
				nodes++;
			}
		}
		assertEquals(nodes, graph.getChildren().size());
		assertTrue(graph.getChildren().stream().allMatch(p -> p instanceof NodeSymbolInStartGraphEditPart));
		List<Object> edges = new ArrayList<Object>();
		// Connection parts are not children of the graph part, so they are collected from the
		// viewer's whole registry.
		for (Object part : viewer.getEditPartRegistry().values()) {
			if (part instanceof AbstractConnectionEditPart) {
				edges.add(part);
			}
		}
		assertEquals(1, edges.size());
		assertTrue(edges.get(0) instanceof EdgeSymbolInStartGraphEditPart);

		// labels walks into the drawers, so this is the flat order of every tool entry in the
		// start page's palette.
		assertEquals(List.of("Select", "Marquee", "Region", "State", "Choice", "Group", "Transition"),
				labels(((StartgraphPage) field(editor, VlspecTreeEditor.class, "startPage")).getPaletteRoot()));

		// openRule double-clicks the rule in the tree, then takes the workbench's active part as
		// the view.
		RuleView view = openRule(rule(0));
		assertEquals("AddState", view.getPartName());
		// assertSame requires the page to hold the very rule object, not an equal copy.
		assertSame(rule(0), rulePage(view).getContent());
	}
}
