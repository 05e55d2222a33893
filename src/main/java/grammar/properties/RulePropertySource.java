/*
 * Shows a rule's name and kind in the Eclipse properties view. It builds two descriptors, both in
 * the "rule" category, and reads and writes the matching rule fields through the integer ids 0 and
 * 13 that those descriptors carry.
 */
package grammar.properties;

import designer.property.AlphabetCellEditorValidator;

import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

import vlspec.rules.Rule;
import vlspec.rules.RuleKind;

public class RulePropertySource implements IPropertySource {
	protected IPropertyDescriptor[] propertyDescriptors;
	private Rule rule;

	/**
	 * A static array of all selectable rule kinds.
	 */
	private static String[] kindValues = { "create", "delete", "edit", "move",
			"relocate" };

	public RulePropertySource(Rule rule) {
		this.rule = rule;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		CopyOnWriteArrayList<IPropertyDescriptor> pr = new CopyOnWriteArrayList<IPropertyDescriptor>();

		if (propertyDescriptors == null) {

			PropertyDescriptor descriptor = new TextPropertyDescriptor(
					0, "name");
			descriptor.setCategory("rule");
			// Typed names are checked against the specification's alphabet together with the rule
			// being edited.
			descriptor
					.setValidator(new AlphabetCellEditorValidator(rule
							.getRuleSet().getVlSpec().getAlphabet(), rule));
			pr.add(descriptor);
			descriptor = new ComboBoxPropertyDescriptor(13, "kind",
					kindValues);
			descriptor.setCategory("rule");
			pr.add(descriptor);
		}
		return pr.toArray(new IPropertyDescriptor[0]);
	}

	public Object getEditableValue() {
		return rule;
	}

	public Object getPropertyValue(Object id) {
		int index = ((Integer) id).intValue();
		switch (index) {
		case 0:
			return rule.getName();
		case 13:
			// The kind's numeric value selects the combo entry at that index; for example, 1
			// displays "delete".
			return new Integer(rule.getKind().getValue());
		default:
			return null;
		}
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	public void setPropertyValue(Object id, Object value) {
		int index = ((Integer) id).intValue();
		switch (index) {
		case 0:
			rule.setName((String) value);
			break;
		case 13:
			// The chosen combo index is turned back into a kind with RuleKind.get.
			rule.setKind(RuleKind.get(((Integer) value).intValue()));
			break;
		}
	}
}
