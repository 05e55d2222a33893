package designer.command.designer;

import designer.model.DesignerModelManager;

import model.GraphLayout;
import model.ModelFactory;
import model.NodeSymbolComponents;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

import vlspec.abstractsyntax.AttributeType;
import vlspec.abstractsyntax.SymbolType;
import vlspec.layout.Dimension;
import vlspec.layout.LayoutFactory;
import vlspec.layout.Point;
import vlspec.rules.Attribute;
import vlspec.rules.Graph;
import vlspec.rules.RulesFactory;
import vlspec.rules.Symbol;

/**
 * Creates a node symbol of a symbol type in the graph of a graph layout, optionally nested in a
 * container node symbol, together with its layout at the given rectangle.
 */
public class CreateNodeSymbolCommand extends Command {

	private static final String create_Label = "create node";

	private SymbolType symbolType;

	private GraphLayout graphLayout;

	private Symbol container;

	private Rectangle rectangle;

	private Graph graph;

	private Symbol symbol;

	private NodeSymbolComponents nodeSymbolComponents;

	public CreateNodeSymbolCommand() {
		super(create_Label);
	}

	/**
	 * Returns a new symbol of the type with one empty attribute per attribute type.
	 */
	static Symbol createSymbol(SymbolType type) {
		RulesFactory rulesFactory = DesignerModelManager.getRulesFactory();
		Symbol symbol = rulesFactory.createSymbol();
		symbol.setSymbolType(type);
		for (AttributeType attributeType : type.getAttributeType()) {
			Attribute attribute = rulesFactory.createAttribute();
			attribute.setAttributeType(attributeType);
			attribute.setName(attributeType.getName());
			symbol.getAttribute().add(attribute);
		}
		return symbol;
	}

	public boolean canExecute() {
		return symbolType != null && graphLayout != null && rectangle != null;
	}

	/**
	 * Builds the symbol and its layout once; redo adds the same objects again.
	 */
	public void execute() {
		graph = graphLayout.getGraph();
		symbol = createSymbol(symbolType);

		LayoutFactory layoutFactory = DesignerModelManager.getVLSpecLayoutFactory();
		Point location = layoutFactory.createPoint();
		location.setX(rectangle.x);
		location.setY(rectangle.y);
		Dimension size = layoutFactory.createDimension();
		size.setWidth(rectangle.width);
		size.setHeight(rectangle.height);

		nodeSymbolComponents = ModelFactory.eINSTANCE.createNodeSymbolComponents();
		nodeSymbolComponents.setSymbol(symbol);
		nodeSymbolComponents.setLocation(location);
		nodeSymbolComponents.setSize(size);
		redo();
	}

	/**
	 * The symbol goes into the graph (and its container) before its layout, so the parts that
	 * refresh on the layout find a complete symbol.
	 */
	public void redo() {
		graph.getSymbol().add(symbol);
		if (container != null)
			symbol.setContainer(container);
		graphLayout.getNodeSymbolComponents().add(nodeSymbolComponents);
	}

	public void undo() {
		graphLayout.getNodeSymbolComponents().remove(nodeSymbolComponents);
		if (container != null)
			symbol.setContainer(null);
		graph.getSymbol().remove(symbol);
	}

	/**
	 * Sets the symbol type of the new symbol.
	 * 
	 * @param symbolType
	 */
	public void setSymbolType(SymbolType symbolType) {
		this.symbolType = symbolType;
	}

	/**
	 * Sets the graph layout whose graph receives the symbol.
	 * 
	 * @param graphLayout
	 */
	public void setGraphLayout(GraphLayout graphLayout) {
		this.graphLayout = graphLayout;
	}

	/**
	 * Sets the node symbol the new symbol is nested in.
	 * 
	 * @param container
	 */
	public void setContainer(Symbol container) {
		this.container = container;
	}

	/**
	 * Sets the location and size of the new symbol.
	 * 
	 * @param rectangle
	 */
	public void setRectangle(Rectangle rectangle) {
		this.rectangle = rectangle;
	}
}
