/*
 * Tests drive a rule view that is opened for a rule of the loaded specification and check what its
 * definition page shows and how it reacts. Each test reaches the page's NAC, LHS and RHS viewers
 * through rulePage and checks titles, edit parts, sash layout, undo and redo, context menus and
 * how selections reach the editor's setting pages. The helpers read private widgets with field and
 * fire SWT events straight at menus and controls, or post real key events to the display, then
 * call flush so that the listeners run before anything is asserted.
 */
package designer.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.Page;
import org.junit.jupiter.api.Test;

import designer.DesignerPlugin;
import designer.VlspecTreeEditor;
import grammar.editor.AbstractRulePage;
import grammar.editor.DGraphScrollingGraphicalViewer;
import grammar.editor.RuleDefinitionPage;
import grammar.editor.RuleView;
import grammar.properties.RulePropertySource;
import model.NodeSymbolComponents;
import vlspec.rules.NAC;

/** The rule view as the user opens it from the tree and works in it. */
class RuleViewTest extends EditorTestCase {

	/** Titles, the three graphs with their symbols and edges, the palette; a rename retitles the view. */
	@Test
	void doubleClickOpensRuleViewOfTheRule() throws Exception {
		RuleView view = openRule(rule(0));
		RuleDefinitionPage page = rulePage(view);
		assertEquals("definition of AddState", view.getContentDescription());
		assertEquals("stateExists", title(page.getNacViewer()));
		assertEquals("LHS", title(page.getLhsViewer()));
		assertEquals("RHS", title(page.getRhsViewer()));
		// Before anything is chosen in the tree, the NAC viewer shows the rule's first NAC.
		assertSame(rule(0).getNac().get(0), page.getNacViewer().getContents().getModel());
		// RHS: a Region holding a State
		assertEquals(1, page.getRhsViewer().getContents().getChildren().size());
		// Layout component 1 gets a part even though the RHS has only one top-level child, so that
		// State part is nested inside the Region part.
		assertNotNull(part(page.getRhsViewer(), container.getGraphLayout(rule(0).getRhs()).getNodeSymbolComponents().get(1)));
		// The comparison is ordered, so reordering the palette entries fails this test as well as
		// adding or dropping one.
		assertEquals(List.of("Select", "Marquee", "Mapping", "Unmapping", "Region", "State", "Choice", "Group", "Transition"),
				labels(page.getPaletteRoot()));

		// Property id 0 of the rule's property source is the name, and the open view retitles
		// itself without being reopened.
		new RulePropertySource(rule(0)).setPropertyValue(0, "Add");
		assertEquals("Add", view.getPartName());
		assertEquals("definition of Add", view.getContentDescription());

		// Rule 1's RHS has two top-level parts, and the registry holds exactly one connection part
		// among all of its parts.
		GraphicalViewer rhs = rulePage(openRule(rule(1))).getRhsViewer();
		assertEquals(2, rhs.getContents().getChildren().size());
		assertEquals(1, rhs.getEditPartRegistry().values().stream().filter(p -> p instanceof AbstractConnectionEditPart).count());
	}

	/** A NAC selected in the tree takes the NAC viewer; an unnamed one is titled by its index. */
	@Test
	void nacSelectedInTreeIsShownTitledByIndex() throws Exception {
		RuleDefinitionPage page = rulePage(openRule(rule(0)));
		NAC nac = rule(0).getNac().get(1);
		((TreeViewer) field(editor, VlspecTreeEditor.class, "treeViewer")).setSelection(new StructuredSelection(nac));
		// The tree selection reaches the rule view through listeners, which only run once pending
		// events are flushed.
		flush();
		assertSame(nac, page.getNacViewer().getContents().getModel());
		// The number in the title is the NAC's position in getNac, so the second NAC, at index 1,
		// is titled "NAC #1".
		assertEquals("NAC #1", title(page.getNacViewer()));
		assertEquals(1, page.getNacViewer().getContents().getChildren().size());
	}

	/** A dragged sash lays the panes out again and its width is stored for rule views opened later. */
	@Test
	void draggedSashWidthIsKeptForLaterViews() throws Exception {
		IPreferenceStore store = DesignerPlugin.getDefault().getPreferenceStore();
		try {
			RuleDefinitionPage page = rulePage(openRule(rule(0)));
			// nacSash is a private field of AbstractRulePage and is read by reflection.
			Sash sash = (Sash) field(page, AbstractRulePage.class, "nacSash");
			Event drag = new Event();
			drag.x = 300;
			drag.width = sash.getBounds().width;
			drag.height = sash.getBounds().height;
			// A Selection event with x 300 stands for letting go of the sash at x 300; the width
			// and height are copied so that the listener sees the sash's real size.
			sash.notifyListeners(SWT.Selection, drag);
			assertEquals(300, ((Composite) field(page, AbstractRulePage.class, "naccomposite")).getBounds().width);
			// The LHS pane starts 3 pixels to the right of the 300-wide NAC pane.
			assertEquals(303, ((Composite) field(page, AbstractRulePage.class, "lhscomposite")).getBounds().x);
			int stored = store.getInt("NAC width");
			// The width is stored as a whole percentage of the client area; with a client area
			// 1000 wide this is 300 * 100 / 1000 = 30.
			assertEquals(300 * 100 / ((Composite) page.getControl()).getClientArea().width, stored);

			RuleDefinitionPage later = rulePage(openRule(rule(1)));
			// A later view takes its NAC width from the stored percentage of its client width less
			// 9; with 1000 and 30 this gives (int) (991 * 0.30) = 297.
			int width = ((Composite) later.getControl()).getClientArea().width - 9;
			assertEquals((int) (width * (stored / 100.0)),
					((Composite) field(later, AbstractRulePage.class, "naccomposite")).getBounds().width);
		} finally {
			// Resetting the key keeps the dragged width out of every test that runs afterwards.
			store.setToDefault("NAC width");
		}
	}

	/** A rule view whose secondary id names no rule shows the default page. */
	@Test
	void unknownSecondaryIdShowsDefaultPage() throws Exception {
		// The secondary id "noRule" matches no rule of the specification.
		RuleView view = (RuleView) page().showView("grammar.editor.RuleView", "noRule", IWorkbenchPage.VIEW_ACTIVATE);
		flush();
		assertSame(view.getDefaultPage(), view.getCurrentPage());
	}

	/** Edit > Undo / Redo and Ctrl+Z / Ctrl+Y in the rule view act on the editor's command stack. */
	@Test
	void undoAndRedoFromEditMenuAndKeys() throws Exception {
		GraphicalViewer lhs = rulePage(openRule(rule(0))).getLhsViewer();
		EditPart node = (EditPart) lhs.getContents().getChildren().get(0);
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		move.setEditParts(node);
		move.setMoveDelta(new Point(10, 5));
		// The move runs as a command, so it lands on the stack that Undo and Redo use; x is read
		// after it has been applied.
		execute(node, move);
		NodeSymbolComponents model = (NodeSymbolComponents) node.getModel();
		int x = model.getLocation().getX();
		// The Edit menu and the keys act on the editor's stack only while the rule viewer has the
		// focus.
		lhs.getControl().setFocus();

		editMenu("&Undo");
		assertEquals(x - 10, model.getLocation().getX());
		editMenu("&Redo");
		assertEquals(x, model.getLocation().getX());
		press('z');
		assertEquals(x - 10, model.getLocation().getX());
		// Once Ctrl+Z has undone the move nothing is left to undo, which shows that the move was
		// the only command on the stack.
		assertFalse(stack().canUndo());
		press('y');
		assertEquals(x, model.getLocation().getX());
	}

	/** The context menu offers the registry's actions that apply to the selection. */
	@Test
	void contextMenuOffersActionsForSelection() throws Exception {
		GraphicalViewer lhs = rulePage(openRule(rule(0))).getLhsViewer();
		lhs.getControl().setFocus();
		lhs.select((EditPart) lhs.getContents().getChildren().get(0));
		flush();
		assertTrue(contextMenu(lhs).containsAll(List.of("undo", "redo", "copy", "delete", "parameterize")));
		// With the diagram itself selected, only undo and redo stay in the menu.
		lhs.select(lhs.getContents());
		flush();
		List<String> offered = contextMenu(lhs);
		assertTrue(offered.containsAll(List.of("undo", "redo")));
		assertFalse(offered.contains("copy") || offered.contains("delete") || offered.contains("parameterize"));
	}

	/** A primary selection in a rule viewer shows that rule's parameters and variables in the editor. */
	@Test
	void primarySelectionHandsRuleToSettingPages() throws Exception {
		GraphicalViewer lhs = rulePage(openRule(rule(1))).getLhsViewer();
		((TreeViewer) field(editor, VlspecTreeEditor.class, "treeViewer")).setSelection(new StructuredSelection(rule(0)));
		assertEquals(List.of("0: Region"), items(editor.getParameterPage()));
		lhs.select((EditPart) lhs.getContents().getChildren().get(0));
		flush();
		// A selection in rule 1's LHS switches the pages to rule 1, which has no parameters and
		// has the variables a and b.
		assertEquals(List.of(), items(editor.getParameterPage()));
		assertEquals(List.of("a", "b"), items(editor.getVariablePage()));
	}

	private static String title(GraphicalViewer viewer) throws Exception {
		return ((Label) field(viewer, DGraphScrollingGraphicalViewer.class, "label")).getText();
	}

	private static List<String> items(Object settingPage) {
		// The setting page's control is an SWT List, and its items are the shown strings.
		return Arrays.asList(((org.eclipse.swt.widgets.List) ((Page) settingPage).getControl()).getItems());
	}

	/** Opens the viewer's context menu and returns the ids of the actions it shows. */
	private static List<String> contextMenu(GraphicalViewer viewer) {
		MenuManager menu = (MenuManager) viewer.getContextMenu();
		// Sending SWT.Show makes the menu manager fill the menu as it does when the menu opens, so
		// the items reflect the current selection.
		menu.getMenu().notifyListeners(SWT.Show, new Event());
		List<String> ids = new ArrayList<String>();
		for (IContributionItem item : menu.getItems()) {
			// Only action items are collected; separators and group markers are skipped.
			if (item instanceof ActionContributionItem) {
				ids.add(item.getId());
			}
		}
		menu.getMenu().notifyListeners(SWT.Hide, new Event());
		return ids;
	}

	/** Chooses the item of the window's Edit menu whose label starts with the text. */
	private static void editMenu(String label) {
		for (MenuItem menu : page().getWorkbenchWindow().getShell().getMenuBar().getItems()) {
			if (menu.getText().equals("&Edit")) {
				menu.getMenu().notifyListeners(SWT.Show, new Event());
				for (MenuItem item : menu.getMenu().getItems()) {
					// Every item whose text begins with the label must be enabled, and it is then
					// chosen.
					if (item.getText().startsWith(label)) {
						assertTrue(item.getEnabled());
						item.notifyListeners(SWT.Selection, new Event());
					}
				}
				menu.getMenu().notifyListeners(SWT.Hide, new Event());
			}
		}
		flush();
	}

	/** Types Ctrl and the key on the keyboard. */
	private static void press(char key) throws InterruptedException {
		Display display = Display.getCurrent();
		// Ctrl goes down, the key goes down and up, then Ctrl is released; Ctrl is sent as a
		// keyCode and the letter as a character.
		int[][] strokes = { { SWT.KeyDown, SWT.CTRL }, { SWT.KeyDown, key }, { SWT.KeyUp, key }, { SWT.KeyUp, SWT.CTRL } };
		for (int[] stroke : strokes) {
			Event event = new Event();
			event.type = stroke[0];
			if (stroke[1] == SWT.CTRL) {
				event.keyCode = SWT.CTRL;
			} else {
				event.character = (char) stroke[1];
			}
			// Display.post puts the event on the system queue, so it reaches the focused control
			// the way a real keystroke does, but later.
			display.post(event);
		}
		// Ten rounds of flushing with 20 ms pauses give the posted events time to arrive and be
		// handled.
		for (int i = 0; i < 10; i++) {
			flush();
			Thread.sleep(20);
		}
	}
}
