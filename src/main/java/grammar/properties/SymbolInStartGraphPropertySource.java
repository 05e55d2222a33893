/*
 * Lets the properties view edit the attributes of a symbol in a start graph, and keeps the
 * attributes named x and y in step with the node's location. getPropertyDescriptors refills a
 * shared attribute list and gives each attribute one text descriptor, numbered by its list
 * position. getPropertyValue and setPropertyValue look attributes up by that number, so
 * descriptors must be fetched before values are read or written. Coordinates get a number
 * validator; every other attribute gets the expression validator.
 */
package grammar.properties;

import designer.model.DesignerModelManager;
import designer.property.NumberCellEditorValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import model.NodeSymbolComponents;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

import vlspec.layout.Point;
import vlspec.rules.Attribute;
import vlspec.rules.Symbol;

public class SymbolInStartGraphPropertySource implements IPropertySource {
	protected IPropertyDescriptor[] propertyDescriptors;
	/**
	 * A snapshot of the symbol's attributes, rebuilt on each descriptor request; its positions are
	 * the property ids.
	 */
	private List<Attribute> list = new ArrayList<Attribute>();
	private NodeSymbolComponents nodeSymbolComponenets;
	private Symbol symbol;

	/**
	 * A static array of all possible boolean values.
	 */
	protected static String[] booleanValues = { "true", "false" }; //$NON-NLS-2$//$NON-NLS-1$

	public SymbolInStartGraphPropertySource(Symbol symbol,
			NodeSymbolComponents nodeSymbolComponenets) {
		this.symbol = symbol;
		this.nodeSymbolComponenets = nodeSymbolComponenets;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		list.clear();
		list.addAll(symbol.getAttribute());

		Collection<IPropertyDescriptor> descriptors = new Vector<IPropertyDescriptor>();
		int i = 0;
		// i advances with the iterator, so each descriptor id equals that attribute's index in
		// list.
		for (Iterator it = list.iterator(); it.hasNext(); i++) {
			Attribute attribute = (Attribute) it.next();
			PropertyDescriptor descriptor = new TextPropertyDescriptor(i,
					attribute.getName());
			descriptor.setCategory("attributes");

			if (!attribute.getName().equals("x")
					&& !attribute.getName().equals("y")) {
				descriptor
						.setValidator(new ExpressionCellEditorValidator(symbol,
								attribute.getAttributeType().getType()));
			} else {
				descriptor.setValidator(NumberCellEditorValidator.instance());
			}

			descriptors.add(descriptor);
		}
		return descriptors.toArray(new IPropertyDescriptor[0]);
	}

	public Object getEditableValue() {
		return symbol;
	}

	public Object getPropertyValue(Object id) {
		int index = ((Integer) id).intValue();
		// Id -1 yields the symbol type's name instead of an attribute.
		if (index == -1) {
			return new String(symbol.getSymbolType().getName());
		} else {
			Attribute attr = list.get(index);
			if (attr.getExpression() != null) {
				return attr.getExpression();
			} else {
				// A missing expression shows as empty text.
				return new String("");
			}
		}
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
		int index = ((Integer) id).intValue();
		Attribute attr = list.get(index);
		String expr = (String) value;
		// Clearing the cell removes the expression rather than storing empty text, and the
		// location is left unchanged.
		if (expr.equals("")) {
			attr.setExpression(null);
		} else {
			// A new point is built from the typed x and the current y, so the node moves only
			// horizontally; typing "40" at (10, 20) gives (40, 20). Text that is not an integer
			// makes new Integer throw NumberFormatException.
			if (attr.getName().equals("x")) {
				Point p = DesignerModelManager.getVLSpecLayoutFactory()
						.createPoint();
				p.setX(new Integer(expr).intValue());
				p.setY((nodeSymbolComponenets.getLocation().getY()));
				nodeSymbolComponenets.setLocation(p);
			}
			if (attr.getName().equals("y")) {
				Point p = DesignerModelManager.getVLSpecLayoutFactory()
						.createPoint();
				p.setY(new Integer(expr).intValue());
				p.setX((nodeSymbolComponenets.getLocation().getX()));
				nodeSymbolComponenets.setLocation(p);
			}
			// The text is stored as the expression for x and y just as it is for every other
			// attribute.
			attr.setExpression(expr);
		}
	}
}
