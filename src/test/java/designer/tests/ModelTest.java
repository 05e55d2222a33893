/*
 * Loads the example spec through EMF and checks that its rules, graph layouts and alphabet
 * resolve, then pins the feature IDs that notifications from the generated model classes report.
 * The id helper hooks a temporary content adapter onto one object, runs a change, and records the
 * ID of the first notification whose notifier is that object. The ID is read relative to the
 * package class passed in. The tests compare those IDs with fixed numbers. Each load call builds
 * its own resource set, so loaded objects are never shared between calls.
 */
package designer.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.jupiter.api.Test;

import model.EdgeSymbolComponents;
import model.GraphLayout;
import model.LayoutContainer;
import model.ModelFactory;
import model.ModelPackage;
import model.NodeSymbolComponents;
import vlspec.VlspecPackage;
import vlspec.layout.Connection;
import vlspec.layout.ConnectionRouter;
import vlspec.layout.LayoutFactory;
import vlspec.layout.LayoutKind;
import vlspec.layout.LayoutPackage;
import vlspec.layout.Shape;
import vlspec.layout.Text;
import vlspec.rules.Rule;
import vlspec.rules.RulesFactory;
import vlspec.rules.RulesPackage;
import vlspec.rules.Symbol;
import vlspec.rules.SymbolMapping;

/** The example loads into the generated model, and the model fires the feature numbers the grammar code compares. */
class ModelTest {

	/**
	 * A relative path resolves against the working directory, so the tests must run from the
	 * directory that holds example/.
	 */
	static final File EXAMPLE = new File("example/example.vlspec");

	/** Loads the example file into a new resource set. */
	static LayoutContainer load(File file) {
		// A fresh set per call, with the vlspec extension mapped to the XMI factory in this set's
		// own registry, so loading does not rest on any global registration.
		ResourceSetImpl set = new ResourceSetImpl();
		set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("vlspec", new XMIResourceFactoryImpl());
		// Loading on demand reads the file now and throws if it cannot be read. The first root
		// object is taken to be the LayoutContainer; any other root fails with a
		// ClassCastException.
		return (LayoutContainer) set.getResource(URI.createFileURI(file.getAbsolutePath()), true).getContents().get(0);
	}

	/** The feature number that the change fires on the object, read as the code reads it. */
	static int id(EObject notifier, Class<?> pkg, Runnable change) {
		// -2 means no notification seen yet, and the array lets the anonymous adapter write it. It
		// stays apart from -1, which EMF uses for no feature. If the change fires nothing on the
		// notifier, -2 comes back and the assertion reports it.
		int[] id = { -2 };
		// A content adapter also hears notifications from contained objects. The notifier test
		// keeps only those raised on the watched object, and the -2 test keeps only the first one.
		EContentAdapter adapter = new EContentAdapter() {
			public void notifyChanged(Notification n) {
				if (n.getNotifier() == notifier && id[0] == -2) {
					id[0] = n.getFeatureID(pkg);
				}
			}
		};
		// The adapter is on the object only while the change runs, so later changes in the same
		// test are not recorded.
		notifier.eAdapters().add(adapter);
		change.run();
		notifier.eAdapters().remove(adapter);
		return id[0];
	}

	@Test
	void exampleLoadsAndResolves() {
		LayoutContainer container = load(EXAMPLE);
		Resource resource = container.eResource();
		assertTrue(resource.getErrors().isEmpty());
		// Resolves the first rule again through its own URI fragment, so the name check also
		// covers fragment lookup on the loaded resource.
		Rule rule = (Rule) resource.getEObject(resource.getURIFragment(container.getVlspec().getRuleSet().getRules().get(0)));
		assertEquals("AddState", rule.getName());
		assertEquals(2, rule.getNac().size());
		assertNotNull(rule.getLhs().getSymbol().get(0).getParameter());
		// Each layout must point at a graph, and looking that graph up in the container must give
		// back the same layout.
		for (GraphLayout layout : container.getGraphLayouts()) {
			assertNotNull(layout.getGraph());
			assertSame(layout, container.getGraphLayout(layout.getGraph()));
		}
		// The first figure of the fourth symbol type must be a Connection whose symbol reference
		// leads back to that type once loaded.
		assertSame(container.getVlspec().getAlphabet().getSymbolType().get(3),
				((Connection) container.getVlspec().getAlphabet().getSymbolType().get(3).getFigure().get(0)).getSymbol());
		assertEquals(1, container.getVlspec().getStartGraph().getSymbol().get(0).getContained().size());
	}

	@Test
	void layoutModelFeatureNumbers() {
		ModelFactory f = ModelFactory.eINSTANCE;
		GraphLayout layout = f.createGraphLayout();
		NodeSymbolComponents node = f.createNodeSymbolComponents();
		EdgeSymbolComponents edge = f.createEdgeSymbolComponents();
		Class<?> p = ModelPackage.class;
		assertEquals(2, id(layout, p, () -> layout.getNodeSymbolComponents().add(node)));
		assertEquals(3, id(layout, p, () -> layout.getEdgeSymbolComponents().add(edge)));
		assertEquals(0, id(node, p, () -> node.setSymbol(RulesFactory.eINSTANCE.createSymbol())));
		// Watches the node, not the edge: setting an edge's target or source is expected to fire
		// on the node's side of the reference as well.
		assertEquals(2, id(node, p, () -> edge.setTarget(node)));
		assertEquals(3, id(node, p, () -> edge.setSource(node)));
		assertEquals(4, id(node, p, () -> node.setLocation(LayoutFactory.eINSTANCE.createPoint())));
		assertEquals(5, id(node, p, () -> node.setSize(LayoutFactory.eINSTANCE.createDimension())));
		// With null, only the edge side changes, so the edge is watched here.
		assertEquals(2, id(edge, p, () -> edge.setTarget(null)));
		assertEquals(3, id(edge, p, () -> edge.setSource(null)));
		assertEquals(5, id(edge, p, () -> edge.setTargetLoc(LayoutFactory.eINSTANCE.createPoint())));
		assertEquals(6, id(edge, p, () -> edge.setSourceLoc(LayoutFactory.eINSTANCE.createPoint())));
	}

	@Test
	void rulesAndVlspecFeatureNumbers() {
		RulesFactory f = RulesFactory.eINSTANCE;
		Rule rule = f.createRule();
		rule.setLhs(f.createLHS());
		Symbol symbol = f.createSymbol();
		Symbol image = f.createSymbol();
		SymbolMapping mapping = f.createSymbolMapping();
		Class<?> p = RulesPackage.class;
		// Read against ModelPackage rather than RulesPackage, so this pins the ID as code
		// comparing with ModelPackage sees it.
		assertEquals(2, id(rule.getLhs(), ModelPackage.class, () -> rule.getLhs().getSymbol().add(symbol)));
		// Setting a mapping's origin or image is watched on the symbol, which receives the
		// notification for its side of the reference.
		assertEquals(7, id(symbol, p, () -> mapping.setOrigin(symbol)));
		assertEquals(6, id(image, p, () -> mapping.setImage(image)));
		assertEquals(8, id(symbol, p, () -> symbol.setParameter(f.createParameter())));
		// The container change fires on the container symbol, which is the object watched here.
		assertEquals(9, id(symbol, p, () -> image.setContainer(symbol)));
		assertEquals(11, id(symbol, p, () -> symbol.setInputParamIdx(3)));
		vlspec.rules.Attribute attribute = f.createAttribute();
		assertEquals(3, id(attribute, p, () -> attribute.setExpression("1")));
		// Names are checked against VlspecPackage, the package the grammar code compares names
		// with.
		assertEquals(0, id(rule, VlspecPackage.class, () -> rule.setName("r")));
		rule.getNac().add(f.createNAC());
		assertEquals(0, id(rule.getNac().get(0), VlspecPackage.class, () -> rule.getNac().get(0).setName("n")));
	}

	@Test
	void layoutFeatureNumbers() {
		LayoutFactory f = LayoutFactory.eINSTANCE;
		Shape shape = f.createShape();
		Connection line = f.createConnection();
		Text text = f.createText();
		Class<?> p = LayoutPackage.class;
		assertEquals(1, id(shape, p, () -> shape.setBorderColor("1,2,3")));
		assertEquals(2, id(shape, p, () -> shape.setBorderWidth(2)));
		assertEquals(3, id(shape, p, () -> shape.setOpaque(true)));
		assertEquals(6, id(shape, p, () -> shape.setBorderStyle(2)));
		assertEquals(7, id(shape, p, () -> shape.setFillColor("1,2,3")));
		assertEquals(8, id(shape, p, () -> shape.getConstraintToChild().add(f.createContainmentConstraint())));
		assertEquals(12, id(shape, p, () -> shape.setDefaultSize(f.createDimension())));
		assertEquals(16, id(shape, p, () -> shape.setLayoutManager(f.createLayoutManager())));
		assertEquals(17, id(shape, p, () -> shape.getAnchor().add(f.createAnchor())));
		assertEquals(18, id(shape, p, () -> shape.setCornerDimension(f.createDimension())));
		assertEquals(1, id(line, p, () -> line.getConstraintToChild().add(f.createContainmentConstraint())));
		assertEquals(4, id(line, p, () -> line.setStrokeWidth(2)));
		assertEquals(5, id(line, p, () -> line.setColor("1,2,3")));
		assertEquals(6, id(line, p, () -> line.setStrokeStyle(2)));
		assertEquals(7, id(line, p, () -> line.setRouter(ConnectionRouter.BENDPOINT)));
		assertEquals(8, id(line, p, () -> line.getBeginAnchor().add(f.createAnchor())));
		assertEquals(9, id(line, p, () -> line.getEndAnchor().add(f.createAnchor())));
		assertEquals(5, id(text, p, () -> text.setForegroundColor("1,2,3")));
		assertEquals(8, id(text, p, () -> text.setFontName("Sans")));
		assertEquals(9, id(text, p, () -> text.setFontSize(9)));
		assertEquals(10, id(text, p, () -> text.setFontStyle(1)));
		// The layout manager set above was created without a kind, so XY is its default.
		assertEquals(LayoutKind.XY, shape.getLayoutManager().getKind());
	}
}
