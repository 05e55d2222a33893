package designer.tests;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.draw2d.Label;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import designer.model.DesignerHelper;
import grammar.editor.RuleDefinitionPage;
import grammar.figures.CompartmentShapeFigureWithInscr;
import grammar.parts.rule.EEdgeSymbolEditPart;
import grammar.parts.rule.ISymbolPart;
import grammar.parts.rule.NNodeSymbolEditPart;
import grammar.request.MappingRequest;
import vlspec.rules.Rule;
import vlspec.rules.Symbol;
import vlspec.rules.SymbolMapping;

/** The mapping and unmapping tools and the parameterize action, on the rule Connect of the example. */
class MappingTest extends EditorTestCase {

	private Rule rule;
	private RuleDefinitionPage page;
	private EditPartViewer lhs, rhs;
	private Symbol lhsA, lhsB, rhsA, rhsB;

	@BeforeEach
	void openConnect() throws Exception {
		rule = rule(1);
		page = rulePage(openRule(rule));
		lhs = page.getLhsViewer();
		rhs = page.getRhsViewer();
		lhsA = rule.getLhs().getSymbol().get(0);
		lhsB = rule.getLhs().getSymbol().get(1);
		rhsA = rule.getRhs().getSymbol().get(0);
		rhsB = rule.getRhs().getSymbol().get(1);
	}

	/** The unmapping tool removes the mapping of LHS b, the mapping tool makes it again; labels, undo, redo. */
	@Test
	void unmapAndMapNodeSymbols() throws Exception {
		SymbolMapping old = (SymbolMapping) rule.getMappings().get(1);
		execute(part(rhs, rhsB), start("unmapping", lhs, lhsB));
		assertEquals(1, rule.getMappings().size());
		assertTrue(lhsB.getOutMapping().isEmpty());
		assertEquals("", label(lhs, lhsB) + label(rhs, rhsB));
		stack().undo();
		flush();
		assertSame(old, rule.getMappings().get(1));
		assertEquals("m=1 m=1", label(lhs, lhsB) + " " + label(rhs, rhsB));
		stack().redo();
		flush();
		assertEquals("", label(lhs, lhsB) + label(rhs, rhsB));

		execute(part(rhs, rhsB), start("morphism", lhs, lhsB));
		SymbolMapping mapping = (SymbolMapping) rule.getMappings().get(1);
		assertNotSame(old, mapping);
		assertSame(lhsB, mapping.getOrigin());
		assertSame(rhsB, mapping.getImage());
		assertEquals("m=1 m=1", label(lhs, lhsB) + " " + label(rhs, rhsB));
		stack().undo();
		flush();
		assertEquals(1, rule.getMappings().size());
		assertEquals("", label(lhs, lhsB) + label(rhs, rhsB));
		stack().redo();
		flush();
		assertEquals("m=1 m=1", label(lhs, lhsB) + " " + label(rhs, rhsB));
	}

	/** On edges: a new LHS transition a->b is mapped to the RHS transition and unmapped again. */
	@Test
	void mapAndUnmapEdgeSymbols() throws Exception {
		Symbol lhsEdge = connectLhs(), rhsEdge = rule.getRhs().getSymbol().get(2);

		execute(part(rhs, rhsEdge), start("morphism", lhs, lhsEdge));
		SymbolMapping mapping = (SymbolMapping) rule.getMappings().get(2);
		assertSame(lhsEdge, mapping.getOrigin());
		assertSame(rhsEdge, mapping.getImage());
		assertEquals("m=2 m=2", label(lhs, lhsEdge) + " " + label(rhs, rhsEdge));
		execute(part(rhs, rhsEdge), start("unmapping", lhs, lhsEdge));
		assertEquals(2, rule.getMappings().size());
		assertEquals("", label(lhs, lhsEdge) + label(rhs, rhsEdge));
	}

	/** "Parameterize" on one LHS symbol makes it the next input parameter ("in=<index>"), checked; undo. */
	@Test
	void parameterizeLhsSymbol() throws Exception {
		IAction action = select(lhs, lhsA);
		assertTrue(action.isEnabled());
		assertFalse(action.isChecked());
		action.run();
		flush();
		assertEquals("in=0 m=0", label(lhs, lhsA));
		assertTrue(select(lhs, lhsA).isChecked());

		action = select(lhs, lhsB);
		ContextMenuProvider menu = (ContextMenuProvider) lhs.getContextMenu();
		menu.menuAboutToShow(menu);
		assertSame(action, ((ActionContributionItem) menu.find(DesignerHelper.PARAMETERIZE)).getAction());
		action.run();
		flush();
		assertNotNull(lhsB.getParameter());
		assertEquals(1, lhsB.getInputParamIdx());
		assertEquals("in=1 m=1", label(lhs, lhsB));
		stack().undo();
		flush();
		assertNull(lhsB.getParameter());
		assertEquals("m=1", label(lhs, lhsB));
		assertFalse(select(lhs, lhsB).isChecked());
	}

	/** The refusals: starts outside the LHS, images of another type, second mappings, no mapping to remove, parameterize off the LHS or on two parts. */
	@Test
	void refusals() throws Exception {
		Symbol rhsEdge = rule.getRhs().getSymbol().get(2);
		assertNull(start("morphism", rhs, rhsA));
		assertNull(start("unmapping", rhs, rhsA));
		assertNull(part(rhs, rhsEdge).getCommand(start("morphism", lhs, lhsA)));
		assertNull(part(rhs, rhsB).getCommand(start("unmapping", lhs, lhsA)));
		execute(part(rhs, rhsB), start("unmapping", lhs, lhsB));
		// a is mapped into the RHS already, RHS a has its origin in the LHS already; an edge does not fit RHS b
		assertNull(part(rhs, rhsB).getCommand(start("morphism", lhs, lhsA)));
		assertNull(part(rhs, rhsA).getCommand(start("morphism", lhs, lhsB)));
		assertNull(part(rhs, rhsB).getCommand(start("morphism", lhs, connectLhs())));

		assertFalse(select(rhs, rhsA).isEnabled());
		assertFalse(select(lhs, lhsA, lhsB).isEnabled());
	}

	/** Draws a new transition from LHS a to LHS b with the palette's edge tool; its symbol. */
	private Symbol connectLhs() {
		CreateConnectionRequest connect = new CreateConnectionRequest();
		connect.setFactory(factory("Transition"));
		connect.setType(RequestConstants.REQ_CONNECTION_START);
		connect.setTargetEditPart(part(lhs, lhsA));
		part(lhs, lhsA).getCommand(connect);
		connect.setSourceEditPart(part(lhs, lhsA));
		connect.setType(RequestConstants.REQ_CONNECTION_END);
		connect.setTargetEditPart(part(lhs, lhsB));
		execute(part(lhs, lhsB), connect);
		return rule.getLhs().getSymbol().get(2);
	}

	/** The first click of the mapping or unmapping tool on the symbol's part, ready for the second; null if refused. */
	private MappingRequest start(String tool, EditPartViewer viewer, Symbol symbol) {
		MappingRequest request = new MappingRequest();
		request.setFactory(factory(tool.equals("morphism") ? "Mapping" : "Unmapping"));
		request.setType(tool + " start");
		EditPart part = part(viewer, symbol).getTargetEditPart(request);
		boolean started = part.getCommand(request) != null;
		request.setSourceEditPart(part);
		request.setType(tool + " end");
		return started ? request : null;
	}

	/** Selects the parts of the symbols in the focused viewer; the parameterize action then updated. */
	private IAction select(EditPartViewer viewer, Symbol... symbols) {
		viewer.getControl().forceFocus();
		Object[] parts = new Object[symbols.length];
		for (int i = 0; i < symbols.length; i++) {
			parts[i] = part(viewer, symbols[i]);
		}
		viewer.setSelection(new StructuredSelection(parts));
		flush();
		return editor.getAdapter(ActionRegistry.class).getAction(DesignerHelper.PARAMETERIZE);
	}

	private CreationFactory factory(String entry) {
		return factory(page.getPaletteRoot(), entry);
	}

	/** The node or edge part of the symbol (its nested figures' parts answer getSymbol() too). */
	private static EditPart part(EditPartViewer viewer, Symbol symbol) {
		for (Object part : viewer.getEditPartRegistry().values()) {
			if ((part instanceof NNodeSymbolEditPart || part instanceof EEdgeSymbolEditPart)
					&& ((ISymbolPart) part).getSymbol() == symbol) {
				return (EditPart) part;
			}
		}
		return null;
	}

	/** The index label the symbol's part draws. */
	private static String label(EditPartViewer viewer, Symbol symbol) throws Exception {
		EditPart part = part(viewer, symbol);
		if (part instanceof EEdgeSymbolEditPart) {
			return ((Label) field(part, EEdgeSymbolEditPart.class, "indexLabel")).getText();
		}
		return ((CompartmentShapeFigureWithInscr) ((GraphicalEditPart) part).getFigure()).getIndex().getLabel();
	}
}
