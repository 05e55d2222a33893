/*
 * Lets the properties view edit a symbol's attribute expressions, checking each non-empty value
 * with the shared expression parser before storing it. Descriptors are numbered by the attribute's
 * index in a list that is refilled on each descriptor request, and values are read and written by
 * that index. A failed parse is remembered and reported once through isPropertySet.
 */
package grammar.properties;

import designer.model.ExpressionParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

import vlspec.rules.Attribute;
import vlspec.rules.Symbol;

/**
 * Provides properties particular to an element.
 */
public class SymbolPropertySource implements IPropertySource {
	protected IPropertyDescriptor[] propertyDescriptors;
	private List<Attribute> list = new ArrayList<Attribute>();
	/**
	 * Set when the last value failed to parse; the next isPropertySet call clears it.
	 */
	private boolean issetting = false;
	private Symbol symbol;
	protected static String[] booleanValues = { "true", //$NON-NLS-2$
			"false" }; //$NON-NLS-1$

	public SymbolPropertySource(Symbol symbol) {
		this.symbol = symbol;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		list.clear();
		list.addAll(symbol.getAttribute());

		CopyOnWriteArrayList<IPropertyDescriptor> pr = new CopyOnWriteArrayList<IPropertyDescriptor>();
		if (propertyDescriptors == null) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				Attribute attr = (Attribute) it.next();
				PropertyDescriptor descriptor = new TextPropertyDescriptor(
						list.indexOf(attr), attr.getName());
				descriptor.setCategory("attibutes");
				descriptor
						.setValidator(new ExpressionCellEditorValidator(symbol,
								attr.getAttributeType().getType()));

				pr.add(descriptor);
			}
			// This read-only descriptor with id -1 shows the symbol type and is served by the -1
			// branch of getPropertyValue.
			PropertyDescriptor descriptor = new PropertyDescriptor(new Integer(
					-1), "type");
			descriptor.setCategory("type");
			pr.add(descriptor);
		}
		return pr.toArray(new IPropertyDescriptor[0]);
	}

	public Object getEditableValue() {
		return symbol;
	}

	public Object getPropertyValue(Object id) {
		int index = ((Integer) id).intValue();
		if (index == -1) {
			return new String(symbol.getSymbolType().getName());
		} else {
			Attribute attr = list.get(index);
			if (attr.getExpression() != null) {
				return attr.getExpression();
			} else {
				return new String("");
			}
		}
	}

	public boolean isPropertySet(Object id) {
		// Returns the failure flag and resets it, so only the first call after a failed parse sees
		// true.
		boolean b = issetting;
		issetting = false;
		return b;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
		int index = ((Integer) id).intValue();
		Attribute attr = list.get(index);
		String expr = (String) value;
		if (expr.equals("")) {
			attr.setExpression(null);
		} else {
			ExpressionParser parser = ExpressionParser.getDefault();
			// When parsing fails, the old expression stays and the flag is raised.
			if (!parser.parse(attr, expr)) {
				issetting = true;
				return;
			}
			attr.setExpression(expr);
		}
	}
}
