/*
 * Drives the Properties view and the rule view through the workbench, as a user would. A test
 * selects a rule in the editor's tree or symbol parts in a rule viewer, types into property cell
 * editors, and runs copy and paste as workbench commands. It then checks the model, the dirty
 * flag, the saved file and undo. Entries are found by display name under the root entry of the
 * sheet's current page. UI steps are followed by flush, so queued events run before the
 * assertions.
 */
package designer.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.junit.jupiter.api.Test;

import designer.VlspecTreeEditor;
import grammar.editor.RuleView;
import grammar.parts.rule.ISymbolPart;
import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.NodeSymbolComponents;
import vlspec.rules.Graph;
import vlspec.rules.RuleKind;
import vlspec.rules.Symbol;

/**
 * Rule and attribute properties in the Properties view, saved with the spec; copy and paste in the rule view.
 */
class PropertiesTest extends EditorTestCase {

	/**
	 * Checks that rule and symbol properties show in the sheet, that edits reach the model, and
	 * that the edited values are written to the saved file.
	 */
	@Test
	void ruleAndSymbolPropertiesShowAndChange() throws Exception {
		PropertySheet sheet = sheet();
		// Selecting an element alone must leave the editor clean.
		selectInTree(rule(0).getNac().get(0));
		assertFalse(editor.isDirty());
		selectInTree(rule(1));
		assertEquals("Connect", entry(sheet, "name").getValueAsString());
		assertEquals("create", entry(sheet, "kind").getValueAsString());
		type(sheet, "name", "Link");
		// The kind entry edits through a combo. Selecting the fourth item and sending
		// DefaultSelection applies it as Enter would, and the assertion below expects that item to
		// be MOVE.
		CCombo combo = (CCombo) entry(sheet, "kind").getEditor((Composite) sheet.getCurrentPage().getControl()).getControl();
		combo.select(3);
		combo.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals("Link", rule(1).getName());
		assertEquals(RuleKind.MOVE, rule(1).getKind());
		assertTrue(editor.isDirty());

		Symbol transition = rule(1).getRhs().getSymbol().get(2);
		// Opening the rule view and selecting the RHS transition makes it the sheet's input in
		// place of the tree selection.
		select(rulePage(openRule(rule(1))).getRhsViewer(), transition);
		assertEquals("Transition", entry(sheet, "type").getValueAsString());
		assertEquals("a + \"to\" + b", entry(sheet, "event").getValueAsString());
		type(sheet, "event", "b + \" from \" + (a)");
		assertEquals("b + \" from \" + (a)", transition.getAttribute().get(0).getExpression());

		// Saves with a null progress monitor, which must clear the dirty flag.
		editor.doSave(null);
		assertFalse(editor.isDirty());
		// Reads the saved file from the editor input's path, so the checks see what is on disk.
		String saved = Files.readString(((IPathEditorInput) editor.getEditorInput()).getPath().toFile().toPath());
		assertTrue(saved.contains("name=\"Link\"") && saved.contains("kind=\"move\""), saved);
		// The quotes of the new expression appear as &quot; because the file stores the expression
		// in an XML attribute.
		assertTrue(saved.contains("b + &quot; from &quot; + (a)"), saved);
	}

	/**
	 * Checks that symbols copied from the RHS paste into the LHS with their links, attributes and
	 * layout, and that one undo removes the whole paste.
	 */
	@Test
	void copiedSymbolsPasteIntoAnotherGraphAndUndo() throws Exception {
		RuleView view = openRule(rule(1));
		Graph lhs = rule(1).getLhs();
		// Selects every RHS symbol, nodes and the edge alike.
		select(rulePage(view).getRhsViewer(), rule(1).getRhs().getSymbol().toArray());
		command(view, IWorkbenchCommandConstants.EDIT_COPY);
		GraphicalViewer lhsViewer = rulePage(view).getLhsViewer();
		// The graph's own contents part is selected, so the LHS graph is the paste target.
		select(lhsViewer, lhs);
		command(view, IWorkbenchCommandConstants.EDIT_PASTE);

		// The LHS holds 2 symbols before the paste (undo below returns to 2), so 3 pasted symbols
		// give 5, and both RHS links come along.
		assertEquals(5, lhs.getSymbol().size());
		assertEquals(2, lhs.getLink().size());
		Symbol state = lhs.getSymbol().get(2), edge = lhs.getSymbol().get(4);
		assertEquals("b", lhs.getSymbol().get(3).getAttribute().get(2).getExpression());
		assertEquals("a + \"to\" + b", edge.getAttribute().get(0).getExpression());
		// The pasted edge's end link must begin at the pasted state, not at the RHS original, so
		// links are rewired to the copies.
		assertSame(state, edge.getEndLink().get(0).getBegin());
		GraphLayout layout = container.getGraphLayout(lhs);
		NodeSymbolComponents node = layout.getNodeSymbolComponents().get(2);
		assertSame(state, node.getSymbol());
		assertEquals(List.of(40, 50, 90), List.of(node.getLocation().getX(), node.getLocation().getY(), node.getSize().getWidth()));
		EdgeSymbolComponents edgeLayout = layout.getEdgeSymbolComponents().get(0);
		assertSame(node, edgeLayout.getSource());
		assertNotNull(part(lhsViewer, edgeLayout));
		// Two original and two pasted nodes. The pasted edge is a connection part, so it is not
		// among the contents' children.
		assertEquals(4, lhsViewer.getContents().getChildren().size());

		stack().undo();
		flush();
		assertEquals(2, lhs.getSymbol().size());
		assertEquals(0, lhs.getLink().size());
		assertEquals(2, layout.getNodeSymbolComponents().size());
		assertNull(part(lhsViewer, edgeLayout));
		assertEquals(2, lhsViewer.getContents().getChildren().size());
	}

	/**
	 * Checks refused edits. A name already used in the alphabet is refused, an unparsable or empty
	 * RHS expression leaves the old value in place, and an empty LHS name is accepted.
	 */
	@Test
	void alphabetNamesUnparsableAndEmptyRhsExpressionsAreRefused() throws Exception {
		PropertySheet sheet = sheet();
		selectInTree(rule(1));
		// type returns the error text, so non-null means the edit was refused and the old name
		// stays.
		assertNotNull(type(sheet, "name", "State"));
		assertEquals("Connect", rule(1).getName());

		RuleView view = openRule(rule(1));
		Symbol transition = rule(1).getRhs().getSymbol().get(2);
		select(rulePage(view).getRhsViewer(), transition);
		type(sheet, "event", "a + ");
		type(sheet, "event", "\"to");
		assertEquals("a + \"to\" + b", transition.getAttribute().get(0).getExpression());
		assertNotNull(type(sheet, "event", ""));
		assertEquals("a + \"to\" + b", transition.getAttribute().get(0).getExpression());

		Symbol state = rule(1).getLhs().getSymbol().get(0);
		select(rulePage(view).getLhsViewer(), state);
		// An empty name on an LHS symbol gives no error and is stored as a null expression, unlike
		// the RHS case above.
		assertNull(type(sheet, "name", ""));
		assertNull(state.getAttribute().get(2).getExpression());
	}

	private PropertySheet sheet() throws Exception {
		// VIEW_VISIBLE shows the view without activating it, so the part that was active stays
		// active.
		return (PropertySheet) page().showView(IPageLayout.ID_PROP_SHEET, null, IWorkbenchPage.VIEW_VISIBLE);
	}

	private void selectInTree(Object element) throws Exception {
		// Activates the editor first so its tree selection reaches the sheet; the tree viewer is
		// read through its private field.
		page().activate(editor);
		((TreeViewer) field(editor, VlspecTreeEditor.class, "treeViewer")).setSelection(new StructuredSelection(element));
		flush();
	}

	/** Focuses the viewer, as a click does, and selects the parts of the models (symbols or the graph). */
	private void select(GraphicalViewer viewer, Object... models) {
		viewer.getControl().setFocus();
		List<EditPart> parts = new ArrayList<EditPart>();
		for (Object model : models) {
			// Any model that is not a Symbol selects the viewer's contents part, the graph itself,
			// whatever that model is.
			parts.add(model instanceof Symbol ? symbolPart(viewer, model) : viewer.getContents());
		}
		viewer.setSelection(new StructuredSelection(parts));
		flush();
	}

	/** The node or edge part of the symbol (its layout is the part's model). */
	private EditPart symbolPart(GraphicalViewer viewer, Object symbol) {
		// The registry is keyed by layout components, not by symbols, so the node and edge
		// components of the symbol's graph layout are searched for the part showing the symbol;
		// null if none does.
		GraphLayout layout = container.getGraphLayout(((Symbol) symbol).getGraph());
		List<Object> components = new ArrayList<Object>(layout.getNodeSymbolComponents());
		components.addAll(layout.getEdgeSymbolComponents());
		for (Object component : components) {
			if (((ISymbolPart) part(viewer, component)).getSymbol() == symbol) {
				return part(viewer, component);
			}
		}
		return null;
	}

	/** Runs a workbench command (as Edit menu and key binding do) in the view. */
	private static void command(RuleView view, String id) throws Exception {
		// Executes the command through the view's handler service with no trigger event, so the
		// view's active handler runs.
		view.getSite().getService(IHandlerService.class).executeCommand(id, null);
		flush();
	}

	private static IPropertySheetEntry entry(PropertySheet sheet, String name) throws Exception {
		// rootEntry is private to PropertySheetPage and is read reflectively. Its children are the
		// top-level entries; a missing name fails the test with an AssertionError.
		IPropertySheetEntry root = (IPropertySheetEntry) field(sheet.getCurrentPage(), PropertySheetPage.class, "rootEntry");
		for (IPropertySheetEntry entry : root.getChildEntries()) {
			if (entry.getDisplayName().equals(name)) {
				return entry;
			}
		}
		throw new AssertionError("no property " + name);
	}

	/** Types the text into the property's cell editor and presses Enter; returns the error shown, if any. */
	private static String type(PropertySheet sheet, String name, String text) throws Exception {
		IPropertySheetEntry entry = entry(sheet, name);
		CellEditor editor = entry.getEditor((Composite) sheet.getCurrentPage().getControl());
		((Text) editor.getControl()).setText(text);
		// applyEditorValue applies the typed text as Enter does. A refused value leaves the model
		// alone and sets the entry's error text, which is null when the value is accepted.
		entry.applyEditorValue();
		flush();
		return entry.getErrorText();
	}
}
