package designer;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.part.IPageBookViewPage;

/**
 * A page of the rule view or of the spec editor. It shows one model object and is the selection
 * provider of its page site.
 */
public interface IExtendedPage extends IPageBookViewPage, ISelectionProvider {

	/**
	 * The object the page shows (the Rule of a rule page), or null when it shows no single object.
	 */
	EObject getContent();
}
