package designer.property;

import org.eclipse.jface.viewers.ICellEditorValidator;

import vlspec.ModelElement;
import vlspec.abstractsyntax.Alphabet;
import vlspec.abstractsyntax.AttributeType;
import vlspec.abstractsyntax.LinkType;
import vlspec.abstractsyntax.SymbolType;

/**
 * Refuses a name that is already used in an alphabet: the alphabet's own name or that of one of
 * its symbol types, link types or attribute types. The edited element itself does not count.
 */
public class AlphabetCellEditorValidator implements ICellEditorValidator {

	private Alphabet alphabet;

	private ModelElement element;

	/**
	 * @param alphabet the alphabet whose names are taken
	 * @param element the element being named
	 */
	public AlphabetCellEditorValidator(Alphabet alphabet, ModelElement element) {
		this.alphabet = alphabet;
		this.element = element;
	}

	/**
	 * Returns a message when the value is a name of the alphabet, null otherwise.
	 */
	public String isValid(Object value) {
		String message = "the name \"" + value + "\" is already used in the alphabet";
		if (isTaken(alphabet, value))
			return message;
		for (SymbolType symbolType : alphabet.getSymbolType()) {
			if (isTaken(symbolType, value))
				return message;
			for (AttributeType attributeType : symbolType.getAttributeType())
				if (isTaken(attributeType, value))
					return message;
		}
		for (LinkType linkType : alphabet.getLinkType())
			if (isTaken(linkType, value))
				return message;
		return null;
	}

	private boolean isTaken(ModelElement named, Object value) {
		return named != element && value.equals(named.getName());
	}
}
