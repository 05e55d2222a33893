/*
 * Tests edit the start graph through the viewer and palette of the editor's start page and through
 * the Properties view, then check both the model and the figures. Requests are built the way GEF
 * tools build them: create requests take their factory from a palette entry, bounds requests carry
 * a move or size delta, and a connection request goes through a start phase and then an end phase.
 * target finds the part a tool would hit at the request's location and asserts that it is the
 * expected one; execute then runs the command, so that undo and redo on the editor's stack can be
 * checked afterwards. connect leaves its request and start command in the connection and
 * startCommand fields, and callers use those fields after it returns. Points are compared in
 * absolute viewer coordinates.
 */
package designer.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.handles.BendpointCreationHandle;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.PropertySheet;
import org.eclipse.ui.views.properties.PropertySheetPage;
import org.junit.jupiter.api.Test;

import designer.VlspecTreeEditor;
import grammar.editor.StartgraphPage;
import grammar.parts.ContainmentShapeFigureForGraphEditPart;
import grammar.parts.TextFigureForGraphEditPart;
import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.NodeSymbolComponents;
import vlspec.abstractsyntax.Alphabet;
import vlspec.abstractsyntax.SymbolType;
import vlspec.rules.StartGraph;
import vlspec.rules.Symbol;

/** Editing the start graph through its page's viewer, palette and the Properties view. */
class StartGraphTest extends EditorTestCase {

	@Test
	void nodeIsCreatedNestedMovedResizedAndDeletedWithUndo() throws Exception {
		GraphicalViewer viewer = startViewer();
		StartGraph graph = container.getVlspec().getStartGraph();
		GraphLayout layout = container.getGraphLayout(graph);
		// Node component 2 is the State named Busy, which later checks show at x 320 with size
		// 90x45.
		NodeSymbolComponents busy = layout.getNodeSymbolComponents().get(2);
		GraphicalEditPart busyPart = (GraphicalEditPart) part(viewer, busy);

		// a click on the empty canvas: a State of at least 5x5 where the click was
		Point click = absolute(busyPart.getFigure(), 0, 150);
		CreateRequest create = create("State", click);
		// Because target asserts the contents part, the click is known to land on empty canvas and
		// not on Busy.
		execute(target(viewer, create, viewer.getContents()), create);
		// The new node is appended after the five that the start graph already has, at index 5.
		NodeSymbolComponents made = layout.getNodeSymbolComponents().get(5);
		assertEquals("State", made.getSymbol().getSymbolType().getName());
		assertSame(graph, made.getSymbol().getGraph());
		IFigure madeFigure = ((GraphicalEditPart) part(viewer, made)).getFigure();
		assertEquals(click, absolute(madeFigure, 0, 0));
		// The request carries no size, so the node gets the 5x5 minimum.
		assertEquals(new Dimension(5, 5), madeFigure.getSize());

		// dragged out inside the Region's pane: nested in the Region
		GraphicalEditPart pane = (GraphicalEditPart) part(viewer, layout.getNodeSymbolComponents().get(0))
				.getChildren().stream().filter(p -> p instanceof ContainmentShapeFigureForGraphEditPart).findFirst().get();
		Point drop = absolute(pane.getFigure(), 120, 60);
		create = create("Choice", drop);
		// Setting a size stands for a drag-out, unlike the plain click above.
		create.setSize(new Dimension(30, 30));
		// The pane, not the Region part, must be the target, because that makes the new node its
		// child.
		execute(target(viewer, create, pane), create);
		NodeSymbolComponents nested = layout.getNodeSymbolComponents().get(6);
		// The symbol's container in the model is the Region's symbol, and in the viewer the part's
		// parent is the pane.
		assertSame(layout.getNodeSymbolComponents().get(0).getSymbol(), nested.getSymbol().getContainer());
		assertSame(pane, part(viewer, nested).getParent());
		assertEquals(drop, absolute(((GraphicalEditPart) part(viewer, nested)).getFigure(), 0, 0));

		// Busy moved, then resized
		Point before = absolute(busyPart.getFigure(), 0, 0);
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE);
		move.setEditParts(busyPart);
		move.setMoveDelta(new Point(10, 20));
		execute(busyPart, move);
		// A move by (10, 20) takes Busy from (320, 60) to (330, 80).
		assertEquals(330, busy.getLocation().getX());
		assertEquals(80, busy.getLocation().getY());
		assertEquals(before.getTranslated(10, 20), absolute(busyPart.getFigure(), 0, 0));
		ChangeBoundsRequest resize = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE);
		resize.setEditParts(busyPart);
		resize.setSizeDelta(new Dimension(30, 15));
		resize.setResizeDirection(PositionConstants.SOUTH_EAST);
		execute(busyPart, resize);
		// Growing to the south east by (30, 15) turns 90x45 into 120x60.
		assertEquals(new Dimension(120, 60), busyPart.getFigure().getSize());

		// the Delete key removes Busy with its Transition and the Transition's links
		Symbol transition = graph.getSymbol().get(4);
		viewer.select(busyPart);
		flush();
		pressDelete(viewer);
		assertFalse(layout.getNodeSymbolComponents().contains(busy));
		// The layout had a single edge, the Transition attached to Busy, so deleting Busy leaves
		// no edges at all.
		assertTrue(layout.getEdgeSymbolComponents().isEmpty());
		assertFalse(graph.getSymbol().contains(transition));
		assertTrue(graph.getLink().isEmpty());
		assertNull(part(viewer, busy));

		// undo restores each step, parts included; redo does them again
		stack().undo();
		assertSame(graph.getSymbol().get(2).getEndLink().get(0).getBegin(), transition);
		assertNotNull(part(viewer, layout.getEdgeSymbolComponents().get(0)));
		busyPart = (GraphicalEditPart) part(viewer, busy);
		assertEquals(new Dimension(120, 60), busyPart.getFigure().getSize());
		stack().undo();
		stack().undo();
		// The next two undos reverse the resize and the move; flush lets the figure take the old
		// bounds back.
		flush();
		assertEquals(before, absolute(busyPart.getFigure(), 0, 0));
		assertEquals(new Dimension(90, 45), busyPart.getFigure().getSize());
		stack().undo();
		stack().undo();
		// Undoing both creations leaves five nodes and six symbols, the five nodes plus the
		// Transition.
		assertEquals(5, layout.getNodeSymbolComponents().size());
		assertEquals(6, graph.getSymbol().size());
		assertTrue(pane.getChildren().stream().noneMatch(p -> ((EditPart) p).getModel() == nested));
		// Redo runs every undone step again, so at the end both new nodes exist and Busy is
		// deleted.
		while (stack().canRedo()) {
			stack().redo();
		}
		flush();
		assertSame(pane, part(viewer, nested).getParent());
		assertNotNull(part(viewer, made));
		assertNull(part(viewer, busy));
	}

	@Test
	void edgeIsConnectedBetweenAllowedNodesAndDeletedWithUndo() throws Exception {
		GraphicalViewer viewer = startViewer();
		StartGraph graph = container.getVlspec().getStartGraph();
		GraphLayout layout = container.getGraphLayout(graph);
		NodeSymbolComponents busy = layout.getNodeSymbolComponents().get(2);
		NodeSymbolComponents choice = layout.getNodeSymbolComponents().get(3);

		// Busy (a State) begins it, the Choice (a State subtype) ends it
		execute(connect(viewer, busy, choice), connection);
		// The start graph already has one edge, so the new one is at index 1.
		EdgeSymbolComponents edge = layout.getEdgeSymbolComponents().get(1);
		assertSame(busy, edge.getSource());
		assertSame(choice, edge.getTarget());
		Symbol symbol = edge.getSymbol();
		// The Transition symbol is the end of a "from" link that begins at Busy and the beginning
		// of a "to" link that ends at the Choice.
		assertEquals("from", symbol.getEndLink().get(0).getLinkType().getName());
		assertSame(busy.getSymbol(), symbol.getEndLink().get(0).getBegin());
		assertEquals("to", symbol.getBeginLink().get(0).getLinkType().getName());
		assertSame(choice.getSymbol(), symbol.getBeginLink().get(0).getEnd());
		ConnectionEditPart edgePart = (ConnectionEditPart) part(viewer, edge);
		assertSame(part(viewer, busy), edgePart.getSource());
		assertSame(part(viewer, choice), edgePart.getTarget());

		// selected, the BENDPOINT routed edge shows a bendpoint handle; the context menu's Delete removes it with its links
		viewer.select(edgePart);
		flush();
		IFigure handles = LayerManager.Helper.find(edgePart).getLayer(LayerConstants.HANDLE_LAYER);
		assertTrue(handles.getChildren().stream().anyMatch(h -> h instanceof BendpointCreationHandle));
		ContextMenuProvider menu = (ContextMenuProvider) viewer.getContextMenu();
		// The menu is cleared and rebuilt so that it holds the actions for the edge now selected;
		// Delete is then found by its workbench id.
		menu.removeAll();
		menu.buildContextMenu(menu);
		((ActionContributionItem) menu.find(ActionFactory.DELETE.getId())).getAction().run();
		flush();
		assertEquals(1, layout.getEdgeSymbolComponents().size());
		assertFalse(graph.getSymbol().contains(symbol));
		// Deleting the edge removes its two links, which brings the count from 4 down to 2.
		assertEquals(2, graph.getLink().size());
		assertTrue(busy.getSourceEdge().isEmpty());
		assertNull(part(viewer, edge));

		stack().undo();
		assertEquals(4, graph.getLink().size());
		assertSame(part(viewer, choice), ((ConnectionEditPart) part(viewer, edge)).getTarget());
		// The second undo takes back the creation: the edge, its part and both of its links are
		// gone again.
		stack().undo();
		assertEquals(1, layout.getEdgeSymbolComponents().size());
		assertEquals(2, graph.getLink().size());
		assertTrue(symbol.getBeginLink().isEmpty() && symbol.getEndLink().isEmpty());
	}

	@Test
	void propertiesShowTheSelectedSymbolsAttributesAndSetThem() throws Exception {
		GraphicalViewer viewer = startViewer();
		NodeSymbolComponents busy = container.getGraphLayout(container.getVlspec().getStartGraph())
				.getNodeSymbolComponents().get(2);
		GraphicalEditPart busyPart = (GraphicalEditPart) part(viewer, busy);
		Tree tree = properties(viewer, busyPart);
		// The rows are sorted before the comparison because the sheet groups them under
		// categories.
		assertEquals(List.of("name", "x", "y"), items(tree).map(TreeItem::getText).sorted().collect(Collectors.toList()));
		assertEquals("\"Busy\"", item(tree, "name").getText(1));

		Point before = absolute(busyPart.getFigure(), 0, 0);
		// set returns null when the value is accepted; moving x from 320 to 350 moves the figure
		// 30 pixels to the right.
		assertNull(set(tree, "x", "350"));
		assertEquals(350, busy.getLocation().getX());
		assertEquals(before.getTranslated(30, 0), absolute(busyPart.getFigure(), 0, 0));
		assertNull(set(tree, "name", "\"Waiting\""));
		// The first child of Busy's part is its text, and its label shows the new expression.
		assertEquals("\"Waiting\"", ((Label) ((GraphicalEditPart) busyPart.getChildren().get(0)).getFigure()).getText());
	}

	@Test
	void refusals() throws Exception {
		GraphicalViewer viewer = startViewer();
		GraphLayout layout = container.getGraphLayout(container.getVlspec().getStartGraph());
		// a Region may not begin a Transition, a Group may not end one
		connect(viewer, layout.getNodeSymbolComponents().get(0), layout.getNodeSymbolComponents().get(2));
		assertNull(startCommand);
		// Busy to the Group at index 4: Busy's start command is kept, but the Group's part gives
		// no end command.
		assertNull(connect(viewer, layout.getNodeSymbolComponents().get(2), layout.getNodeSymbolComponents().get(4))
				.getCommand(connection));
		assertEquals(1, layout.getEdgeSymbolComponents().size());

		// x must be a number, an expression must not be empty
		NodeSymbolComponents busy = layout.getNodeSymbolComponents().get(2);
		Tree tree = properties(viewer, part(viewer, busy));
		// Both values are refused with an error text, and the checks below show that the model
		// keeps x 320 and the name expression "\"Busy\"".
		assertNotNull(set(tree, "x", "left"));
		assertNotNull(set(tree, "name", ""));
		assertEquals(320, busy.getLocation().getX());
		assertEquals("\"Busy\"", busy.getSymbol().getAttribute().get(2).getExpression());
	}

	@Test
	void paletteFollowsAddedAndRenamedNodeTypes() throws Exception {
		Alphabet alphabet = container.getVlspec().getAlphabet();
		// Type 1 is State; a copy named Final is added and the original is renamed Node, so the
		// palette has to add one entry and retitle another.
		SymbolType added = EcoreUtil.copy(alphabet.getSymbolType().get(1));
		added.setName("Final");
		alphabet.getSymbolType().add(added);
		alphabet.getSymbolType().get(1).setName("Node");
		flush();
		assertNotNull(entry("Final"));
		assertNotNull(entry("Node"));
		assertNull(entry("State"));
		PaletteViewer palette = ((StartgraphPage) field(editor, VlspecTreeEditor.class, "startPage")).getEditDomain()
				.getPaletteViewer();
		// The palette viewer has a part for the new entry, which means the entry is actually shown
		// and not only present in the palette model.
		assertNotNull(palette.getEditPartRegistry().get(entry("Final")));
	}

	@Test
	void nestedTextsAndShapesAreDrawnWhereTheirConstraintsPutThem() throws Exception {
		GraphicalViewer viewer = startViewer();
		GraphLayout layout = container.getGraphLayout(container.getVlspec().getStartGraph());
		GraphicalEditPart region = (GraphicalEditPart) part(viewer, layout.getNodeSymbolComponents().get(0));
		GraphicalEditPart busy = (GraphicalEditPart) part(viewer, layout.getNodeSymbolComponents().get(2));
		IFigure busyText = ((GraphicalEditPart) busy.getChildren().get(0)).getFigure();
		assertEquals("\"Busy\"", ((Label) busyText).getText());
		// Busy's text sits 8 to the right of and 14 below Busy's top left.
		assertEquals(absolute(busy.getFigure(), 8, 14), absolute(busyText, 0, 0));
		// a change of the text figure's font is drawn at once
		((TextFigureForGraphEditPart) busy.getChildren().get(0)).getText().setFontSize(14);
		assertEquals(14, busyText.getFont().getFontData()[0].getHeight());

		IFigure regionText = ((GraphicalEditPart) region.getChildren().get(0)).getFigure();
		assertEquals("\"main\"", ((Label) regionText).getText());
		// The Region's text sits at (4, 2) and its pane at (4, 20) within the Region figure, and
		// the pane is 212x124.
		assertEquals(absolute(region.getFigure(), 4, 2), absolute(regionText, 0, 0));
		GraphicalEditPart pane = (GraphicalEditPart) region.getChildren().get(1);
		assertEquals(absolute(region.getFigure(), 4, 20), absolute(pane.getFigure(), 0, 0));
		assertEquals(new Dimension(212, 124), pane.getFigure().getSize());
		GraphicalEditPart idle = (GraphicalEditPart) part(viewer, layout.getNodeSymbolComponents().get(1));
		assertSame(pane, idle.getParent());
		// Idle sits in the pane at (20, 40) from the pane's top left.
		assertEquals(absolute(pane.getFigure(), 20, 40), absolute(idle.getFigure(), 0, 0));
		assertEquals(new Dimension(90, 45), idle.getFigure().getSize());
	}

	/**
	 * connect sets this request, and callers later ask the target part for its command.
	 */
	private CreateConnectionRequest connection;
	/**
	 * Null when the source refuses to begin a connection.
	 */
	private Command startCommand;

	/**
	 * Clicks the Transition tool's first end on one node and moves to the other, as the connection tool does; the
	 * start command is kept in startCommand. Returns the part under the second end.
	 */
	private EditPart connect(GraphicalViewer viewer, NodeSymbolComponents begin, NodeSymbolComponents end)
			throws Exception {
		connection = new CreateConnectionRequest();
		// The factory is the one the Transition palette entry hands to its tool.
		connection.setFactory((CreationFactory) entry("Transition").getToolProperty(CreationTool.PROPERTY_CREATION_FACTORY));
		connection.setType(RequestConstants.REQ_CONNECTION_START);
		GraphicalEditPart source = (GraphicalEditPart) part(viewer, begin);
		connection.setLocation(absolute(source.getFigure(), 10, 10));
		// In the start phase the target is checked to be the source part itself.
		connection.setTargetEditPart(target(viewer, connection, source));
		connection.setSourceEditPart(source);
		startCommand = source.getCommand(connection);
		connection.setStartCommand(startCommand);
		// The same request object is reused for the end phase, as the connection tool does,
		// keeping the start command with it.
		connection.setType(RequestConstants.REQ_CONNECTION_END);
		GraphicalEditPart targetPart = (GraphicalEditPart) part(viewer, end);
		connection.setLocation(absolute(targetPart.getFigure(), 10, 10));
		connection.setTargetEditPart(target(viewer, connection, targetPart));
		return targetPart;
	}

	/** The Delete key pressed in the viewer. */
	private static void pressDelete(GraphicalViewer viewer) {
		Event key = new Event();
		key.character = SWT.DEL;
		key.keyCode = SWT.DEL;
		// The key is sent straight to the control's KeyDown listeners, with DEL both as the
		// character and as the keyCode.
		viewer.getControl().notifyListeners(SWT.KeyDown, key);
		flush();
	}

	/** Selects the part in the viewer and returns the tree of the Properties view that shows it. */
	private static Tree properties(GraphicalViewer viewer, EditPart part) throws Exception {
		viewer.select(part);
		flush();
		// The view is opened without activating it, and its current page shows the viewer's
		// selection.
		PropertySheet sheet = (PropertySheet) page().showView(IPageLayout.ID_PROP_SHEET, null, IWorkbenchPage.VIEW_VISIBLE);
		flush();
		Tree tree = (Tree) ((PropertySheetPage) sheet.getCurrentPage()).getControl();
		// Expanding each category makes its property rows available as child items.
		for (TreeItem item : tree.getItems()) {
			item.setExpanded(true);
		}
		return tree;
	}

	/** The property rows, under their categories. */
	private static Stream<TreeItem> items(Tree tree) {
		return Arrays.stream(tree.getItems()).flatMap(category -> Arrays.stream(category.getItems()));
	}

	private static TreeItem item(Tree tree, String name) {
		// get throws when no row has that name, so a misspelt property fails the test straight
		// away.
		return items(tree).filter(item -> name.equals(item.getText())).findFirst().get();
	}

	/** Types the value into the property's cell editor and applies it; returns the error shown, if any. */
	private static String set(Tree tree, String name, String value) {
		IPropertySheetEntry entry = (IPropertySheetEntry) item(tree, name).getData();
		CellEditor cellEditor = entry.getEditor(tree);
		((Text) cellEditor.getControl()).setText(value);
		// applyEditorValue runs the validation; when the value is refused, getErrorText holds the
		// message and the model is left unchanged.
		entry.applyEditorValue();
		flush();
		return entry.getErrorText();
	}

	/** The request the palette entry's tool makes at the point (absolute viewer coordinates). */
	private CreateRequest create(String label, Point where) throws Exception {
		CreateRequest request = new CreateRequest();
		request.setFactory((CreationFactory) entry(label).getToolProperty(CreationTool.PROPERTY_CREATION_FACTORY));
		request.setLocation(where);
		return request;
	}

	private ToolEntry entry(String label) throws Exception {
		return entry(((StartgraphPage) field(editor, VlspecTreeEditor.class, "startPage")).getPaletteRoot(), label);
	}

	/** The part a tool targets under the request's location, as GEF's tools look it up; checked to be the expected one. */
	private static EditPart target(GraphicalViewer viewer, Request request, EditPart expected) {
		// The lookup finds the part under the point that answers the request with a target; the
		// cast holds for connection requests too, since CreateConnectionRequest extends
		// CreateRequest.
		EditPart found = viewer.findObjectAtExcluding(((CreateRequest) request).getLocation(), Collections.EMPTY_LIST,
				part -> part.getTargetEditPart(request) != null);
		EditPart target = found.getTargetEditPart(request);
		assertSame(expected, target);
		return target;
	}

	/** A point given relative to the figure's top left, in absolute viewer coordinates. */
	private static Point absolute(IFigure figure, int dx, int dy) {
		Point point = figure.getBounds().getTopLeft().getTranslated(dx, dy);
		// translateToAbsolute changes the point in place, turning figure coordinates into viewer
		// coordinates.
		figure.translateToAbsolute(point);
		return point;
	}
}
