/*
 * Exercises node and edge editing in the NAC, LHS and RHS viewers of a rule. It builds GEF
 * requests by hand, as the palette tools would, and sends them to the edit part that would receive
 * them. State is checked through the GraphLayout of each viewer's graph, the registry of edit
 * parts, and the figures' bounds. snapshot renders the layout lists, edge ends, links and mappings
 * to one string, so the state after undo can be compared with the state before. Commands go
 * through execute and the shared command stack, and most tests undo and redo each change.
 */
package designer.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.handles.BendpointHandle;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.junit.jupiter.api.Test;

import grammar.editor.RuleDefinitionPage;
import grammar.figures.CompartmentShapeFigureWithInscr;
import grammar.parts.ContainmentShapeFigureForGraphEditPart;
import grammar.parts.TextFigureForGraphEditPart;
import grammar.parts.rule.EEdgeSymbolEditPart;
import grammar.parts.rule.NNodeSymbolEditPart;
import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.NodeSymbolComponents;
import vlspec.rules.Graph;
import vlspec.rules.Link;
import vlspec.rules.Symbol;

/** Editing the graphs of a rule in the NAC, LHS and RHS viewers of the rule view. */
class RuleGraphTest extends EditorTestCase {

	/**
	 * Set by each test when it opens a rule; factory reads the palette from it, so it must be set
	 * before create or connection is called.
	 */
	private RuleDefinitionPage page;

	/** A node type clicked from the palette onto the empty canvas of each viewer is created there at 5x5; undo, redo. */
	@Test
	void createNodeInEachViewer() throws Exception {
		// Creates a State in each of the three viewers in turn and checks it with undo and redo.
		page = rulePage(openRule(rule(0)));
		for (GraphicalViewer viewer : new GraphicalViewer[] { page.getNacViewer(), page.getLhsViewer(), page.getRhsViewer() }) {
			GraphLayout layout = layout(viewer);
			// The new node is appended, so it is found at the old count.
			int n = layout.getNodeSymbolComponents().size();
			CreateRequest request = create("State", 400, 300, null);
			execute(target(viewer, request), request);
			NodeSymbolComponents node = layout.getNodeSymbolComponents().get(n);
			assertSame(layout.getGraph(), node.getSymbol().getGraph());
			assertEquals("State", node.getSymbol().getSymbolType().getName());
			// No size was dragged, so the stored size is 5x5. The figure below is 13 taller (18
			// against 5), the room of the index label, as in the move test (58 against 45).
			assertEquals(new Rectangle(400, 300, 5, 5), bounds(node));
			GraphicalEditPart part = (GraphicalEditPart) part(viewer, node);
			assertSame(viewer.getContents(), part.getParent());
			assertEquals(new Rectangle(400, 300, 5, 18), part.getFigure().getBounds());
			// Undo is checked without flush: the part is already gone from the registry.
			stack().undo();
			assertEquals(n, layout.getNodeSymbolComponents().size());
			assertFalse(layout.getGraph().getSymbol().contains(node.getSymbol()));
			assertNull(part(viewer, node));
			stack().redo();
			assertNotNull(part(viewer, node));
		}
	}

	/** Dropped on the XY pane of a Region, a State is nested in the Region, at the drop point in the pane. */
	@Test
	void createNodeInXYContainer() throws Exception {
		// Drops a State on a Region's XY pane in the LHS and checks it is nested there.
		page = rulePage(openRule(rule(0)));
		GraphicalViewer viewer = page.getLhsViewer();
		Symbol region = rule(0).getLhs().getSymbol().get(0);
		CreateRequest request = create("State", 100, 120, null);
		// The part under the drop point that takes the request is the Region's XY pane, not the
		// canvas.
		EditPart pane = target(viewer, request);
		execute(pane, request);
		NodeSymbolComponents node = layout(viewer).getNodeSymbolComponents().get(1);
		assertSame(region, node.getSymbol().getContainer());
		// The stored location is relative to the pane, while the figure's absolute top-left is the
		// drop point. Here that puts the pane's client origin at (100-76, 120-64) = (24, 56) on
		// the canvas.
		assertEquals(new Rectangle(76, 64, 5, 5), bounds(node));
		GraphicalEditPart part = (GraphicalEditPart) part(viewer, node);
		assertSame(pane, part.getParent());
		assertEquals(new Point(100, 120), absolute(part.getFigure()));
	}

	/** Dropped on a Group (flow layout), a State is nested in the Group, placed by its order. */
	@Test
	void createNodeInIndexContainer() throws Exception {
		// Adds a Group in rule 1's LHS, then drops a State into it.
		page = rulePage(openRule(rule(1)));
		GraphicalViewer viewer = page.getLhsViewer();
		// The Group spans x 200..360 and y 20..90, so the State dropped at (250, 60) lands inside
		// it. The LHS already has two nodes, so the group is node 2.
		CreateRequest request = create("Group", 200, 20, new Dimension(160, 70));
		execute(target(viewer, request), request);
		GraphicalEditPart group = (GraphicalEditPart) part(viewer, layout(viewer).getNodeSymbolComponents().get(2));
		request = create("State", 250, 60, null);
		assertSame(group, target(viewer, request));
		execute(group, request);
		NodeSymbolComponents node = layout(viewer).getNodeSymbolComponents().get(3);
		assertSame(((NodeSymbolComponents) group.getModel()).getSymbol(), node.getSymbol().getContainer());
		// In a flow container the stored bounds do not follow the drop point; the child is placed
		// by its order.
		assertEquals(new Rectangle(0, 0, 100, 100), bounds(node));
		GraphicalEditPart part = (GraphicalEditPart) part(viewer, node);
		assertSame(group, part.getParent());
		assertSame(group.getContentPane(), part.getFigure().getParent());
	}

	/** Moving and resizing a node stores its new bounds, the height less the index label; undo and redo. */
	@Test
	void moveAndResizeNode() throws Exception {
		// Resizes LHS node 0 of rule 1 and follows its stored and drawn bounds through undo and
		// redo.
		page = rulePage(openRule(rule(1)));
		GraphicalViewer viewer = page.getLhsViewer();
		NodeSymbolComponents node = layout(viewer).getNodeSymbolComponents().get(0);
		GraphicalEditPart part = (GraphicalEditPart) part(viewer, node);
		ChangeBoundsRequest request = new ChangeBoundsRequest(RequestConstants.REQ_RESIZE);
		request.setEditParts(part);
		request.setMoveDelta(new Point(5, 7));
		request.setSizeDelta(new Dimension(10, 20));
		execute(part, request);
		// From (20, 30, 90, 45): moved by (5, 7) to (25, 37), and resized by (10, 20) to 100 by
		// 65. The figure's height is 65 + 13 = 78.
		assertEquals(new Rectangle(25, 37, 100, 65), bounds(node));
		assertEquals(new Rectangle(25, 37, 100, 78), part.getFigure().getBounds());
		stack().undo();
		// flush before the figure checks so the restored model bounds reach the figure.
		flush();
		assertEquals(new Rectangle(20, 30, 90, 45), bounds(node));
		assertEquals(new Rectangle(20, 30, 90, 58), part.getFigure().getBounds());
		stack().redo();
		assertEquals(new Rectangle(25, 37, 100, 65), bounds(node));
	}

	/** Deleting a node deletes its edges, links and mappings; undo restores them, redo deletes again. */
	@Test
	void deleteNode() throws Exception {
		// Deletes RHS node 0 of rule 1 and checks that its edge, links and mapping go with it,
		// then undo and redo.
		page = rulePage(openRule(rule(1)));
		GraphicalViewer viewer = page.getRhsViewer();
		GraphLayout layout = layout(viewer);
		NodeSymbolComponents node = layout.getNodeSymbolComponents().get(0);
		EdgeSymbolComponents edge = layout.getEdgeSymbolComponents().get(0);
		String before = snapshot(layout);
		GroupRequest request = new GroupRequest(RequestConstants.REQ_DELETE);
		request.setEditParts(part(viewer, node));
		execute(part(viewer, node), request);
		Graph rhs = rule(1).getRhs();
		// The edge attached to the deleted node goes too, so only the other node's symbol is left.
		// Of the two mappings, one remains.
		assertEquals(List.of(layout.getNodeSymbolComponents().get(0).getSymbol()), rhs.getSymbol());
		assertEquals(0, rhs.getLink().size());
		assertEquals(1, rule(1).getMappings().size());
		assertNull(part(viewer, node));
		assertNull(part(viewer, edge));
		stack().undo();
		// Undo must give back the same objects in the same order, as snapshot compares their
		// printed identities.
		assertEquals(before, snapshot(layout));
		assertNotNull(part(viewer, node));
		// The restored connection must attach again to the restored node part, not to a stale one.
		assertSame(part(viewer, node), ((ConnectionEditPart) part(viewer, edge)).getSource());
		stack().redo();
		assertEquals(1, rhs.getSymbol().size());
	}

	/** A Transition drawn from State to State gets its "from" and "to" links and joins the two parts. */
	@Test
	void connectNodes() throws Exception {
		// Draws a Transition between the two LHS States of rule 1 and checks its links and parts.
		page = rulePage(openRule(rule(1)));
		GraphicalViewer viewer = page.getLhsViewer();
		GraphLayout layout = layout(viewer);
		EditPart a = part(viewer, layout.getNodeSymbolComponents().get(0));
		EditPart b = part(viewer, layout.getNodeSymbolComponents().get(1));
		// The two points lie on node a and node b, the clicks the connection tool would make.
		connect(a, new Point(60, 50), b, new Point(60, 170));
		EdgeSymbolComponents edge = layout.getEdgeSymbolComponents().get(0);
		Symbol symbol = edge.getSymbol();
		assertEquals("Transition", symbol.getSymbolType().getName());
		assertSame(a.getModel(), edge.getSource());
		assertSame(b.getModel(), edge.getTarget());
		// The edge's end link is its "from" link, which begins at state a. Its begin link is "to",
		// which ends at state b.
		Link from = symbol.getEndLink().get(0);
		Link to = symbol.getBeginLink().get(0);
		assertEquals("from", from.getLinkType().getName());
		assertSame(rule(1).getLhs().getSymbol().get(0), from.getBegin());
		assertEquals("to", to.getLinkType().getName());
		assertSame(rule(1).getLhs().getSymbol().get(1), to.getEnd());
		ConnectionEditPart part = (ConnectionEditPart) part(viewer, edge);
		assertSame(a, part.getSource());
		assertSame(b, part.getTarget());
	}

	/** Started or ended on the empty canvas, an edge keeps a free end at that point. */
	@Test
	void connectWithFreeEnds() throws Exception {
		// The canvas as source gives an incoming edge with a free start, and as target an outgoing
		// edge with a free end.
		page = rulePage(openRule(rule(1)));
		GraphicalViewer viewer = page.getLhsViewer();
		GraphLayout layout = layout(viewer);
		EditPart graph = viewer.getContents();
		EditPart a = part(viewer, layout.getNodeSymbolComponents().get(0));
		connect(graph, new Point(300, 40), a, new Point(60, 50));
		connect(a, new Point(60, 50), graph, new Point(300, 200));
		EdgeSymbolComponents in = layout.getEdgeSymbolComponents().get(0);
		EdgeSymbolComponents out = layout.getEdgeSymbolComponents().get(1);
		// A free end keeps a null node and stores the click point instead. No link is made on that
		// side, so the link list is empty.
		assertNull(in.getSource());
		assertEquals(new Point(300, 40), point(in.getSourceLoc()));
		assertSame(a.getModel(), in.getTarget());
		assertEquals(List.of(), in.getSymbol().getEndLink());
		assertNull(out.getTarget());
		assertEquals(new Point(300, 200), point(out.getTargetLoc()));
		assertEquals(List.of(), out.getSymbol().getBeginLink());
		// The drawn polyline starts and ends at the stored free points.
		assertEquals(new Point(300, 40), line(viewer, in).getPoints().getFirstPoint());
		assertEquals(new Point(300, 200), line(viewer, out).getPoints().getLastPoint());
	}

	/** Each end of an edge dragged node to free, free to free, free to node and node to node; each undone exactly. */
	@Test
	void reconnectEdgeEnds() throws Exception {
		// Drags each end of the RHS edge through four cases in turn, with reconnect checking undo
		// and redo of each.
		page = rulePage(openRule(rule(1)));
		GraphicalViewer viewer = page.getRhsViewer();
		GraphLayout layout = layout(viewer);
		EditPart graph = viewer.getContents();
		EditPart a = part(viewer, layout.getNodeSymbolComponents().get(0));
		EditPart b = part(viewer, layout.getNodeSymbolComponents().get(1));
		EdgeSymbolComponents edge = layout.getEdgeSymbolComponents().get(0);
		for (String type : new String[] { RequestConstants.REQ_RECONNECT_SOURCE, RequestConstants.REQ_RECONNECT_TARGET }) {
			// == compares the string constants by identity, which holds because type is taken from
			// the same constants.
			boolean source = type == RequestConstants.REQ_RECONNECT_SOURCE;
			// Node to canvas, canvas to canvas, canvas to node b, then node b to node a: each step
			// starts where the previous one left the end.
			reconnect(viewer, edge, type, graph, new Point(300, 100), "NtoT");
			assertEquals(new Point(300, 100), source ? line(viewer, edge).getPoints().getFirstPoint() : line(viewer, edge).getPoints().getLastPoint());
			reconnect(viewer, edge, type, graph, new Point(320, 120), "TtoT");
			assertEquals(new Point(320, 120), point(source ? edge.getSourceLoc() : edge.getTargetLoc()));
			reconnect(viewer, edge, type, b, new Point(60, 170), "TtoN");
			reconnect(viewer, edge, type, a, new Point(60, 50), "NtoN");
		}
		// After both passes the target end was last dragged onto node a.
		assertSame(a.getModel(), edge.getTarget());
		assertSame(rule(1).getRhs().getSymbol().get(0), edge.getSymbol().getBeginLink().get(0).getEnd());
	}

	/** Deleting an edge removes it with its links; undo restores it. */
	@Test
	void deleteEdge() throws Exception {
		// Deletes the RHS edge of rule 1 and checks that its links go with it, then undo.
		page = rulePage(openRule(rule(1)));
		GraphicalViewer viewer = page.getRhsViewer();
		GraphLayout layout = layout(viewer);
		EdgeSymbolComponents edge = layout.getEdgeSymbolComponents().get(0);
		String before = snapshot(layout);
		GroupRequest request = new GroupRequest(RequestConstants.REQ_DELETE);
		request.setEditParts(part(viewer, edge));
		execute(part(viewer, edge), request);
		assertEquals(List.of(), layout.getEdgeSymbolComponents());
		// Only the edge symbol goes: 3 symbols become the 2 nodes, and both links go with the
		// edge.
		assertEquals(2, rule(1).getRhs().getSymbol().size());
		assertEquals(List.of(), rule(1).getRhs().getLink());
		assertNull(part(viewer, edge));
		stack().undo();
		assertEquals(before, snapshot(layout));
		assertNotNull(part(viewer, edge));
	}

	/** A selected edge routed with BENDPOINT shows bendpoint handles; a node dropped on an edge is refused. */
	@Test
	void bendpointHandlesOnSelectedEdge() throws Exception {
		// Selects the RHS edge, looks for bendpoint handles, then offers it a State creation.
		page = rulePage(openRule(rule(1)));
		GraphicalViewer viewer = page.getRhsViewer();
		EditPart edge = part(viewer, layout(viewer).getEdgeSymbolComponents().get(0));
		viewer.select(edge);
		flush();
		// Handles are drawn on the handle layer of the edge's own viewer, so that layer is
		// searched.
		IFigure handles = LayerManager.Helper.find(edge).getLayer(LayerConstants.HANDLE_LAYER);
		assertTrue(handles.getChildren().stream().anyMatch(h -> h instanceof BendpointHandle));
		CreateRequest request = create("State", 60, 100, null);
		// Target feedback is shown and erased first, as a drag over the edge would; then the null
		// command shows the drop is refused.
		edge.showTargetFeedback(request);
		edge.eraseTargetFeedback(request);
		assertNull(edge.getCommand(request));
	}

	/** Nested shapes and texts of rule symbols, and texts on edges, sit where their containment constraints put them. */
	@Test
	void nestedFiguresPlacedByConstraints() throws Exception {
		// Checks where a Region's text, pane and nested State, and an edge's text, are drawn.
		page = rulePage(openRule(rule(0)));
		GraphicalViewer viewer = page.getRhsViewer();
		NNodeSymbolEditPart region = (NNodeSymbolEditPart) part(viewer, layout(viewer).getNodeSymbolComponents().get(0));
		// Offsets are traced from the region's content pane: title at +4,+2, pane at +4,+20 sized
		// 212x124, and the State at +30,+40 inside the pane.
		Point origin = region.getContentPane().getBounds().getTopLeft();
		TextFigureForGraphEditPart text = (TextFigureForGraphEditPart) region.getChildren().get(0);
		assertEquals("r", ((Label) text.getFigure()).getText());
		assertEquals(origin.getTranslated(4, 2), text.getFigure().getBounds().getTopLeft());
		ContainmentShapeFigureForGraphEditPart pane = (ContainmentShapeFigureForGraphEditPart) region.getChildren().get(1);
		assertEquals(new Rectangle(origin.getTranslated(4, 20), new Dimension(212, 124)), pane.getFigure().getBounds());
		NNodeSymbolEditPart state = (NNodeSymbolEditPart) pane.getChildren().get(0);
		assertEquals(new Rectangle(pane.getFigure().getBounds().getTopLeft().getTranslated(30, 40), new Dimension(90, 58)),
				state.getFigure().getBounds());
		TextFigureForGraphEditPart name = (TextFigureForGraphEditPart) state.getChildren().get(0);
		assertEquals("s", ((Label) name.getFigure()).getText());
		assertEquals(state.getContentPane().getBounds().getTopLeft().getTranslated(8, 14), name.getFigure().getBounds().getTopLeft());
		// the titles share one font
		assertSame(field(region.getFigure(), CompartmentShapeFigureWithInscr.class, "font"),
				field(state.getFigure(), CompartmentShapeFigureWithInscr.class, "font"));

		page = rulePage(openRule(rule(1)));
		viewer = page.getRhsViewer();
		EEdgeSymbolEditPart edge = (EEdgeSymbolEditPart) part(viewer, layout(viewer).getEdgeSymbolComponents().get(0));
		IFigure event = ((GraphicalEditPart) edge.getChildren().get(0)).getFigure();
		assertEquals("a + \"to\" + b", ((Label) event).getText());
		// The edge's text sits 12 pixels above the midpoint of the drawn polyline.
		assertEquals(((PolylineConnection) edge.getFigure()).getPoints().getMidpoint().getTranslated(0, -12), event.getBounds().getTopLeft());
	}

	/** Refusals: a Transition neither starts nor ends at a Region, which its link types do not allow; only node symbols move. */
	@Test
	void refusals() throws Exception {
		// Tries connections that start or end at a Region and a move of a non-node child, all of
		// which must be refused.
		page = rulePage(openRule(rule(0)));
		GraphicalViewer viewer = page.getRhsViewer();
		EditPart region = part(viewer, layout(viewer).getNodeSymbolComponents().get(0));
		EditPart state = part(viewer, layout(viewer).getNodeSymbolComponents().get(1));
		// A connection start on the Region gets no command at all.
		assertNull(region.getCommand(connection(region, new Point(30, 30))));
		CreateConnectionRequest request = connection(state, new Point(60, 80));
		// The start on the State is accepted, and its command rides on the request as the tool
		// would carry it, so only the end at the Region is refused.
		request.setStartCommand(state.getCommand(request));
		request.setType(RequestConstants.REQ_CONNECTION_END);
		request.setTargetEditPart(region);
		assertNull(region.getCommand(request));

		// The Region's first child is its title text, not a node. The contents part still answers
		// a move with a command, but that command cannot execute.
		ChangeBoundsRequest move = new ChangeBoundsRequest(RequestConstants.REQ_MOVE_CHILDREN);
		move.setEditParts((EditPart) region.getChildren().get(0));
		move.setMoveDelta(new Point(5, 5));
		assertFalse(viewer.getContents().getCommand(move).canExecute());
	}

	// ---------------------------------------------------------------------------------------------

	private GraphLayout layout(EditPartViewer viewer) {
		// Each viewer's contents model is the Graph, whose layout is looked up in the container.
		return container.getGraphLayout((Graph) viewer.getContents().getModel());
	}

	/**
	 * The stored location and size, relative to the parent the node sits in.
	 */
	private static Rectangle bounds(NodeSymbolComponents node) {
		return new Rectangle(node.getLocation().getX(), node.getLocation().getY(), node.getSize().getWidth(), node.getSize()
				.getHeight());
	}

	private static Point absolute(IFigure figure) {
		Point p = figure.getBounds().getTopLeft();
		// translateToAbsolute changes the point in place, turning figure coordinates into canvas
		// coordinates.
		figure.translateToAbsolute(p);
		return p;
	}

	private static PolylineConnection line(EditPartViewer viewer, EdgeSymbolComponents edge) {
		return (PolylineConnection) ((GraphicalEditPart) part(viewer, edge)).getFigure();
	}

	private static Point point(vlspec.layout.Point p) {
		return new Point(p.getX(), p.getY());
	}

	/** The layout's node and edge lists, the edges' ends, the graph's symbols, links and mappings. */
	private static String snapshot(GraphLayout layout) {
		// Compares by toString. EMF objects print their class and identity hash, so equal
		// snapshots mean the same instances are back in the same order, not just equal copies.
		StringBuilder s = new StringBuilder(layout.getNodeSymbolComponents() + " " + layout.getEdgeSymbolComponents());
		for (EdgeSymbolComponents e : layout.getEdgeSymbolComponents())
			s.append(e.getSource()).append(e.getTarget()).append(point(e.getSourceLoc())).append(point(e.getTargetLoc()));
		for (Link link : layout.getGraph().getLink())
			s.append(link.getBegin()).append(link.getEnd()).append(link.getLinkType());
		for (Symbol symbol : layout.getGraph().getSymbol())
			s.append(symbol).append(symbol.getBeginLink()).append(symbol.getEndLink()).append(symbol.getInMapping())
					.append(symbol.getOutMapping());
		return s.toString();
	}

	/** A creation request of the palette entry, at a point of the viewer's canvas, with the dragged size or none. */
	private CreateRequest create(String label, int x, int y, Dimension size) {
		// A null size stands for a plain click with no drag, which leads to the 5x5 default seen
		// above.
		CreateRequest request = new CreateRequest();
		request.setFactory(factory(label));
		request.setLocation(new Point(x, y));
		request.setSize(size);
		return request;
	}

	private CreationFactory factory(String label) {
		return factory(page.getPaletteRoot(), label);
	}

	/** The start request of the Transition tool clicked on the part at the point. */
	private CreateConnectionRequest connection(EditPart source, Point at) {
		CreateConnectionRequest request = new CreateConnectionRequest();
		request.setFactory(factory("Transition"));
		request.setType(RequestConstants.REQ_CONNECTION_START);
		request.setLocation(at);
		request.setSourceEditPart(source);
		// The starting click lands on the source, so it is the target of the start request as
		// well.
		request.setTargetEditPart(source);
		return request;
	}

	/** Draws a Transition as the connection tool does: a click on the source, a click on the target. */
	private void connect(EditPart source, Point from, EditPart target, Point to) {
		CreateConnectionRequest request = connection(source, from);
		// The start command is stored on the request, as the connection tool does, and the end
		// command is built from it at the target.
		Command start = source.getCommand(request);
		assertNotNull(start);
		request.setStartCommand(start);
		request.setType(RequestConstants.REQ_CONNECTION_END);
		request.setLocation(to);
		request.setTargetEditPart(target);
		execute(target, request);
	}

	/**
	 * Drags an end of the edge onto the part at the point with the command of the given kind; the edge part
	 * follows, undo restores the graph exactly and redo repeats.
	 */
	private void reconnect(EditPartViewer viewer, EdgeSymbolComponents edge, String type, EditPart target, Point at,
			String kind) {
		GraphLayout layout = edge.getGraphLayout();
		String before = snapshot(layout);
		// Sends the reconnect to the part being dropped on, with the edge's connection part and
		// the drop point set on the request.
		ReconnectRequest request = new ReconnectRequest(type);
		request.setConnectionEditPart((ConnectionEditPart) part(viewer, edge));
		request.setTargetEditPart(target);
		request.setLocation(at);
		Command command = execute(target, request);
		// The command class is identified by name: kind "NtoT" expects a class whose simple name
		// ends in "NtoTCommand".
		assertTrue(command.getClass().getSimpleName().endsWith(kind + "Command"), command.getClass().getSimpleName());
		ConnectionEditPart part = (ConnectionEditPart) part(viewer, edge);
		assertSame(target, type == RequestConstants.REQ_RECONNECT_SOURCE ? part.getSource() : part.getTarget());
		// Dropped on the canvas, the moved end must hold no node; dropped on a node part, it must
		// hold that part's model.
		assertSame(target == viewer.getContents() ? null : target.getModel(),
				type == RequestConstants.REQ_RECONNECT_SOURCE ? edge.getSource() : edge.getTarget());
		// Taken after the change, so redo can be checked against it as well as undo against the
		// state before.
		String after = snapshot(layout);
		stack().undo();
		flush();
		assertEquals(before, snapshot(layout), kind);
		stack().redo();
		flush();
		assertEquals(after, snapshot(layout), kind);
	}

	/** The part the tool would send the request to: the one under its location that takes it. */
	private static EditPart target(EditPartViewer viewer, Request request) {
		// Only requests that carry a location reach here. The search walks the parts under the
		// point, skips those that return no target, and then asks the one found for the final
		// target, as a tool does.
		Point location = ((DropRequest) request).getLocation();
		return viewer.findObjectAtExcluding(location, Collections.EMPTY_LIST,
				part -> part.getTargetEditPart(request) != null).getTargetEditPart(request);
	}
}
