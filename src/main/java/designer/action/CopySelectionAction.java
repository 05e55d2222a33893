package designer.action;

import designer.request.CopyRequest;

import grammar.parts.rule.ISymbolPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

import vlspec.rules.Symbol;

/**
 * Copy action of the spec editor: puts the symbols of the selected symbol parts on the GEF
 * clipboard. A rule page adds it to its selection listeners, so it follows that page's selection.
 */
public class CopySelectionAction extends SelectionAction implements ISelectionChangedListener {

	public CopySelectionAction(IWorkbenchPart part) {
		super(part);
	}

	/**
	 * Takes the id of the workbench's copy action.
	 */
	protected void init() {
		super.init();
		setId(ActionFactory.COPY.getId());
		setText("Copy");
	}

	/**
	 * One copy request goes to all selected parts: the first part claims it for its kind, and every
	 * other part must accept that kind. An empty selection copies nothing.
	 */
	protected boolean calculateEnabled() {
		List<?> parts = getSelectedObjects();
		if (parts.isEmpty()) {
			return false;
		}
		CopyRequest request = new CopyRequest();
		for (Object part : parts) {
			if (!(part instanceof EditPart) || !((EditPart) part).understandsRequest(request)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The clipboard gets a list of the selected Symbols.
	 */
	public void run() {
		List<Symbol> symbols = new ArrayList<Symbol>();
		for (Object part : getSelectedObjects()) {
			symbols.add(((ISymbolPart) part).getSymbol());
		}
		Clipboard.getDefault().setContents(symbols);
	}

	/**
	 * The page that sends the event becomes the provider the selection is read from.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		setSelectionProvider(event.getSelectionProvider());
		update();
	}
}
