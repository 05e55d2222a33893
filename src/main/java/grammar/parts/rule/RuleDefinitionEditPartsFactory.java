/*
 * Maps each rule-editor model object to its edit part, passing the shared layout container to the
 * parts that take one. Rules, graphs, node and edge symbol components, and containment constraints
 * each get a dedicated part; any other object gets a TemporerEditPart.
 */
package grammar.parts.rule;

import designer.parts.TemporerEditPart;

import grammar.parts.ContainmentShapeFigureForGraphEditPart;
import grammar.parts.TextFigureForGraphEditPart;

import model.EdgeSymbolComponents;
import model.LayoutContainer;
import model.NodeSymbolComponents;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

import vlspec.layout.ContainmentConstraint;
import vlspec.layout.Shape;
import vlspec.rules.Graph;
import vlspec.rules.Rule;

public class RuleDefinitionEditPartsFactory implements EditPartFactory {

	private LayoutContainer layoutModel;
	
	public RuleDefinitionEditPartsFactory(LayoutContainer layoutModel) {
		super();
		this.layoutModel = layoutModel;
	}

	@Override
	public EditPart createEditPart(EditPart context, Object obj) {
		if(obj instanceof Rule)
			return new TemplateGraphGraphicalEditPart((Rule)obj,layoutModel);
		else if(obj instanceof Graph)
			return new GraphGraphicalEditPart((Graph)obj,layoutModel);
		else if (obj instanceof NodeSymbolComponents) {
			// A node component without a symbol becomes a template node, which takes its layout
			// container from its own graph layout rather than from the factory.
			if(((NodeSymbolComponents)obj).getSymbol()==null)
				return new TemplateNodeEditPart((NodeSymbolComponents)obj);
			else
				return new NNodeSymbolEditPart((NodeSymbolComponents)obj,layoutModel);
		} else if (obj instanceof EdgeSymbolComponents)
				return new EEdgeSymbolEditPart((EdgeSymbolComponents)obj,layoutModel);
		else if (obj instanceof ContainmentConstraint){
			// The context must implement ISymbolPart, because its symbol is passed to the new
			// part. A shape child gets a shape figure part, and any other child gets a text figure
			// part.
			ISymbolPart symbolPart=(ISymbolPart)context;
			 if(((ContainmentConstraint)obj).getChild() instanceof Shape)
				 return new ContainmentShapeFigureForGraphEditPart((ContainmentConstraint)obj,layoutModel,symbolPart.getSymbol());
			 else
				 return new TextFigureForGraphEditPart((ContainmentConstraint)obj,layoutModel,symbolPart.getSymbol());
		}
		else 
			return new TemporerEditPart();
	}
	
}
