/*
 * Shows a layout Text element of a graph symbol as a label. The label's string is the expression
 * of the symbol attribute whose type lists this constraint's child among its text layouts. While
 * active, the part listens to the Text element and that attribute as well as to its model.
 * notifyChanged maps Text style changes to ShapeProvider updates and attribute expression changes
 * to a label refresh.
 */
package grammar.parts;

import designer.figures.ShapeProvider;

import model.LayoutContainer;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.ui.views.properties.IPropertySource;

import vlspec.layout.ContainmentConstraint;
import vlspec.layout.LayoutPackage;
import vlspec.layout.Text;
import vlspec.rules.Attribute;
import vlspec.rules.RulesPackage;
import vlspec.rules.Symbol;

public class TextFigureForGraphEditPart extends ContainmentConstraintForGraphEditPart {

	public TextFigureForGraphEditPart(ContainmentConstraint model, LayoutContainer layoutModel, Symbol graphSymbol) {
		super(model, layoutModel, graphSymbol);

		// The scan stops at the first attribute whose type's text layouts contain this
		// constraint's child; if none does, attribute stays null and the label is always empty.
		for (Attribute attribute : graphSymbol.getAttribute()) {
			if (attribute.getAttributeType().getTextLayout().contains(model.getChild())) {
				this.attribute = attribute;
				break;
			}
		}
	}

	public Text getText() {
		return (Text) this.vlFigure;
	}

	@Override
	public void activate() {
		if (isActive())
			return;
		// Listening to the Text element makes style edits arrive in notifyChanged; the attribute
		// is watched only when one was found.
		vlFigure.eAdapters().add(this);
		if (attribute != null)
			attribute.eAdapters().add(this);

		// The extra listeners are added before the superclass activation, and the isActive guard
		// above keeps a second activate from adding them twice.
		super.activate();
	}

	public void deactivate() {
		if (!isActive())
			return;
		// Removal mirrors activate, so the same two notifiers that were listened to are released.
		vlFigure.eAdapters().remove(this);
		if (attribute != null)
			attribute.eAdapters().remove(this);
		super.deactivate();
	}

	@Override
	protected IFigure createFigure() {
		// The provider builds the label from the Text element's style, and notifyChanged reuses
		// this same provider to restyle the figure later.
		shapeProvider = new ShapeProvider(getText());
		// An attribute with no expression shows as an empty string, the same as when no attribute
		// matched.
		if (attribute != null && attribute.getExpression() != null)
			((Label) shapeProvider.getFigure()).setText(attribute.getExpression());
		else
			((Label) shapeProvider.getFigure()).setText("");
		return shapeProvider.getFigure();
	}

	public Object getAdapter(Class key) {
		if (IPropertySource.class == key) {
			return getPropertySource();
		}
		return super.getAdapter(key);
	}

	protected IPropertySource getPropertySource() {
		return null;
	}

	protected void refreshVisuals() {
		// The label string is rebuilt from the current expression on every refresh, before the
		// superclass refresh runs.
		if (attribute != null && attribute.getExpression() != null)
			((Label) getFigure()).setText(attribute.getExpression());
		else
			((Label) getFigure()).setText("");
		super.refreshVisuals();
	}

	public void notifyChanged(Notification notification) {
		Object notifier = notification.getNotifier();

		if (notifier instanceof Text) {
			// Feature IDs are taken relative to the layout package; a feature not listed below
			// matches no case and is ignored.
			int featureId = notification.getFeatureID(LayoutPackage.class);
			switch (featureId) {
			case LayoutPackage.TEXT__BORDER_COLOR:
			case LayoutPackage.TEXT__BORDER_WIDTH:
			case LayoutPackage.TEXT__BORDER_STYLE:
				// Border changes and opaque changes also refresh the visuals, while fill and font
				// changes only update the provider.
				shapeProvider.changeBorder(getText());
				refreshVisuals();
				break;

			case LayoutPackage.TEXT__OPAQUE:
				shapeProvider.changeOpaque(getText());
				refreshVisuals();
				break;

			case LayoutPackage.TEXT__FOREGROUND_COLOR:
				refreshVisuals();
				break;

			case LayoutPackage.TEXT__FILL_COLOR:
				shapeProvider.changeFillColor(getText());
				break;
			case LayoutPackage.TEXT__FONT_NAME:
			case LayoutPackage.TEXT__FONT_SIZE:
			case LayoutPackage.TEXT__FONT_STYLE:
				shapeProvider.changeFont(getText());
				break;

			}
		} else if (notifier instanceof Attribute) {
			// Only an expression change refreshes the text.
			int featureId = notification.getFeatureID(RulesPackage.class);
			// The ID is taken relative to the rules package, so only the attribute's expression
			// feature reaches refreshVisuals.
			switch (featureId) {
			case RulesPackage.ATTRIBUTE__EXPRESSION:
				refreshVisuals();
				break;
			}
		}
	}

	private Attribute attribute;

}
