package designer;

import designer.action.CopySelectionAction;
import designer.model.ExpressionParser;

import grammar.editor.StartgraphPage;
import grammar.properties.RulePropertySource;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import model.LayoutContainer;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.KeyStroke;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.DeleteAction;
import org.eclipse.gef.ui.actions.RedoAction;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.actions.UndoAction;
import org.eclipse.gef.ui.actions.UpdateAction;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertySheetPage;

import vlspec.ModelElement;
import vlspec.rules.Attribute;
import vlspec.rules.NAC;
import vlspec.rules.Rule;
import vlspec.rules.RuleSet;
import vlspec.rules.Symbol;

/**
 * Editor of a .vlspec file (XMI, root a LayoutContainer). Shows the rule set as a tree of rules and
 * their NACs beside tabs for the start graph and for the parameters and variables of the selected
 * rule. It owns the command stack and the actions that the rule views and the start graph share.
 */
public class VlspecTreeEditor extends EditorPart {

	private Resource resource;
	private LayoutContainer layoutModel;
	private final CommandStack commandStack = new CommandStack();
	private final ActionRegistry registry = new ActionRegistry();
	private final SelectionSynchronizer synchronizer = new SelectionSynchronizer();
	private final KeyHandler keyHandler = new KeyHandler();
	private final List<String> selectionActions = new ArrayList<String>();
	private TreeViewer treeViewer;
	private StartgraphPage startPage;
	private RuleSettingPage parameterPage;
	private RuleSettingPage variablePage;

	/**
	 * While this is the active editor, every selection change (also one in a rule view) updates the
	 * actions whose ids are in the selection action list.
	 */
	private final ISelectionListener selectionListener = (part, selection) -> {
		if (getSite().getPage().getActiveEditor() == this) {
			for (String id : selectionActions) {
				((UpdateAction) registry.getAction(id)).update();
			}
		}
	};

	/**
	 * Any change inside the rule set refreshes the tree labels and the two setting pages.
	 */
	private final EContentAdapter ruleSetAdapter = new EContentAdapter() {
		public void notifyChanged(Notification notification) {
			super.notifyChanged(notification);
			// Taking the adapter off (when the editor closes) notifies it too; that is no change.
			if (notification.getEventType() != Notification.REMOVING_ADAPTER) {
				treeViewer.refresh();
				parameterPage.setContens(parameterPage.content);
				variablePage.setContens(variablePage.content);
			}
		}
	};

	/**
	 * Loads the file and creates the command stack's listener, the actions and the key binding, all
	 * of which the pages ask for while they are built.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		ResourceSet resourceSet = new ResourceSetImpl();
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("vlspec", new XMIResourceFactoryImpl());
		resource = resourceSet.getResource(URI.createFileURI(((IPathEditorInput) input).getPath().toOSString()), true);
		layoutModel = (LayoutContainer) resource.getContents().get(0);
		// Any change of the model, also one made in the Properties view without a command, makes the editor dirty.
		resource.setTrackingModification(true);
		resource.eAdapters().add(new AdapterImpl() {
			public void notifyChanged(Notification notification) {
				if (notification.getFeatureID(Resource.class) == Resource.RESOURCE__IS_MODIFIED) {
					firePropertyChange(PROP_DIRTY);
				}
			}
		});
		commandStack.addCommandStackListener(event -> {
			((UpdateAction) registry.getAction(ActionFactory.UNDO.getId())).update();
			((UpdateAction) registry.getAction(ActionFactory.REDO.getId())).update();
		});
		registry.registerAction(new UndoAction(this));
		registry.registerAction(new RedoAction(this));
		registry.registerAction(new DeleteAction((IWorkbenchPart) this));
		registry.registerAction(new CopySelectionAction(this));
		registry.registerAction(new PasteAction(this));
		selectionActions.add(ActionFactory.DELETE.getId());
		selectionActions.add(ActionFactory.PASTE.getId());
		keyHandler.put(KeyStroke.getPressed(SWT.DEL, SWT.DEL, 0), registry.getAction(ActionFactory.DELETE.getId()));
		site.getPage().addSelectionListener(selectionListener);
	}

	/**
	 * The site's selection provider follows the tree or the start graph page, whichever the user
	 * worked in last. The start graph page gets a page site that hands everything to this editor's
	 * site.
	 */
	public void createPartControl(Composite parent) {
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		treeViewer = new TreeViewer(sash);
		treeViewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return ((RuleSet) input).getRules().toArray();
			}

			public Object[] getChildren(Object element) {
				return element instanceof Rule ? ((Rule) element).getNac().toArray() : new Object[0];
			}

			public Object getParent(Object element) {
				return element instanceof NAC ? ((NAC) element).getRule() : null;
			}

			public boolean hasChildren(Object element) {
				return getChildren(element).length > 0;
			}
		});
		treeViewer.setLabelProvider(new LabelProvider() {
			// An unnamed NAC is numbered like the rule view titles it: "NAC #0" is the first NAC.
			public String getText(Object element) {
				String name = ((ModelElement) element).getName();
				if (name != null && !name.trim().equals("")) {
					return name;
				}
				return element instanceof NAC ? "NAC #" + ((NAC) element).getRule().getNac().indexOf(element) : "";
			}
		});
		treeViewer.setInput(layoutModel.getVlspec().getRuleSet());
		treeViewer.addDoubleClickListener(event -> openRuleView(((IStructuredSelection) event.getSelection()).getFirstElement()));
		treeViewer.addSelectionChangedListener(event -> treeSelected(((IStructuredSelection) event.getSelection()).getFirstElement()));
		SelectionMediator mediator = new SelectionMediator(treeViewer);
		getSite().setSelectionProvider(mediator);

		TabFolder folder = new TabFolder(sash, SWT.NONE);
		startPage = new StartgraphPage(this);
		startPage.init(new EditorPageSite());
		parameterPage = new RuleSettingPage(false);
		variablePage = new RuleSettingPage(true);
		Page[] pages = { startPage, parameterPage, variablePage };
		String[] titles = { "Start graph", "Parameters", "Variables" };
		for (int i = 0; i < pages.length; i++) {
			pages[i].createControl(folder);
			TabItem item = new TabItem(folder, SWT.NONE);
			item.setText(titles[i]);
			item.setControl(pages[i].getControl());
		}
		startPage.setActionBars(getEditorSite().getActionBars());
		mediator.follow(treeViewer, treeViewer.getControl());
		mediator.follow(startPage, startPage.getControl());
		sash.setWeights(new int[] { 1, 3 });
		layoutModel.getVlspec().getRuleSet().eAdapters().add(ruleSetAdapter);
		IActionBars bars = getEditorSite().getActionBars();
		bars.setGlobalActionHandler(ActionFactory.UNDO.getId(), registry.getAction(ActionFactory.UNDO.getId()));
		bars.setGlobalActionHandler(ActionFactory.REDO.getId(), registry.getAction(ActionFactory.REDO.getId()));
		bars.setGlobalActionHandler(ActionFactory.DELETE.getId(), registry.getAction(ActionFactory.DELETE.getId()));
	}

	/**
	 * Opens the rule view of a Rule; its secondary id is the rule's URI fragment in the resource.
	 */
	private void openRuleView(Object element) {
		if (element instanceof Rule) {
			try {
				getSite().getPage().showView("grammar.editor.RuleView", resource.getURIFragment((Rule) element),
						IWorkbenchPage.VIEW_ACTIVATE);
			} catch (PartInitException e) {
				DesignerPlugin.getDefault().getLog().log(e.getStatus());
			}
		}
	}

	/**
	 * The setting pages show the selected rule (the NAC's rule for a NAC). A selected NAC is
	 * announced to its rule by a notification of event type -1, which makes an open rule view show
	 * that NAC; the announcement leaves the editor as dirty as it was.
	 */
	private void treeSelected(Object element) {
		Rule rule = null;
		if (element instanceof NAC) {
			rule = ((NAC) element).getRule();
			boolean modified = resource.isModified();
			rule.eNotify(new ENotificationImpl((InternalEObject) rule, -1, Notification.NO_FEATURE_ID, null, element));
			resource.setModified(modified);
		} else if (element instanceof Rule) {
			rule = (Rule) element;
		}
		parameterPage.setContens(rule);
		variablePage.setContens(rule);
	}

	public LayoutContainer getLayoutModel() {
		return layoutModel;
	}

	public IParameterSettingPage getParameterPage() {
		return parameterPage;
	}

	public IVariableSettingPage getVariablePage() {
		return variablePage;
	}

	/**
	 * Answers the objects the pages share. SelectionAction.class gives the mutable list of ids of
	 * the actions to update on selection changes. The properties page shows a Rule selected in the
	 * tree, and anything else (a selected edit part) by its own IPropertySource adapter.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> type) {
		if (type == LayoutContainer.class) {
			return (T) layoutModel;
		}
		if (type == CommandStack.class) {
			return (T) commandStack;
		}
		if (type == ActionRegistry.class) {
			return (T) registry;
		}
		if (type == SelectionSynchronizer.class) {
			return (T) synchronizer;
		}
		if (type == KeyHandler.class) {
			return (T) keyHandler;
		}
		if (type == SelectionAction.class) {
			return (T) selectionActions;
		}
		if (type == IPropertySheetPage.class) {
			PropertySheetPage page = new PropertySheetPage();
			page.setPropertySourceProvider(object -> object instanceof Rule ? new RulePropertySource((Rule) object)
					: Adapters.adapt(object, IPropertySource.class));
			return (T) page;
		}
		return super.getAdapter(type);
	}

	/**
	 * Saves the whole resource, which makes the editor clean again.
	 */
	public void doSave(IProgressMonitor monitor) {
		try {
			resource.save(null);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Never called: save as is not allowed.
	 */
	public void doSaveAs() {
	}

	/**
	 * Dirty after any change of the model since the last save, also one undone since.
	 */
	public boolean isDirty() {
		return resource.isModified();
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
		treeViewer.getControl().setFocus();
	}

	public void dispose() {
		getSite().getPage().removeSelectionListener(selectionListener);
		layoutModel.getVlspec().getRuleSet().eAdapters().remove(ruleSetAdapter);
		startPage.dispose();
		registry.dispose();
		super.dispose();
	}

	/**
	 * Page site of the start graph page. A PageSite needs the site of a view, so this one passes
	 * everything to the editor's site except the selection provider, which stays the page's own.
	 */
	private class EditorPageSite implements IPageSite {
		private ISelectionProvider selectionProvider;

		public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider provider) {
			getSite().registerContextMenu(menuId, menuManager, provider);
		}

		public IActionBars getActionBars() {
			return getEditorSite().getActionBars();
		}

		public IWorkbenchPage getPage() {
			return getSite().getPage();
		}

		public ISelectionProvider getSelectionProvider() {
			return selectionProvider;
		}

		public Shell getShell() {
			return getSite().getShell();
		}

		public IWorkbenchWindow getWorkbenchWindow() {
			return getSite().getWorkbenchWindow();
		}

		public void setSelectionProvider(ISelectionProvider provider) {
			selectionProvider = provider;
		}

		public <T> T getAdapter(Class<T> adapter) {
			return getSite().getAdapter(adapter);
		}

		public <T> T getService(Class<T> api) {
			return getSite().getService(api);
		}

		public boolean hasService(Class<?> api) {
			return getSite().hasService(api);
		}
	}

	/**
	 * Selection provider of the site: hands on the selection of whichever of its providers last
	 * changed its selection or got the focus into its control (or a child of it).
	 */
	private static class SelectionMediator implements ISelectionProvider {
		private final ListenerList<ISelectionChangedListener> listeners = new ListenerList<ISelectionChangedListener>();
		private ISelectionProvider current;

		SelectionMediator(ISelectionProvider first) {
			current = first;
		}

		/**
		 * Makes the provider the current one on each of its selection changes and whenever its
		 * control becomes active, and tells the listeners its selection.
		 */
		void follow(ISelectionProvider provider, Control control) {
			Runnable select = () -> {
				current = provider;
				SelectionChangedEvent event = new SelectionChangedEvent(this, provider.getSelection());
				for (ISelectionChangedListener listener : listeners) {
					listener.selectionChanged(event);
				}
			};
			provider.addSelectionChangedListener(event -> select.run());
			control.addListener(SWT.Activate, event -> select.run());
		}

		public void addSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.add(listener);
		}

		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			listeners.remove(listener);
		}

		public ISelection getSelection() {
			return current.getSelection();
		}

		public void setSelection(ISelection selection) {
			current.setSelection(selection);
		}
	}

	/**
	 * Tab page listing, for the Rule handed to setContens, either its parameters (LHS symbols with a
	 * parameter, as "index: symbol type") or its variables (identifiers in the attribute expressions
	 * of its LHS symbols). The last content is kept so the list can be shown again after a change.
	 */
	private static class RuleSettingPage extends Page implements IParameterSettingPage, IVariableSettingPage {
		private final boolean variables;
		private org.eclipse.swt.widgets.List list;
		private Object content;

		RuleSettingPage(boolean variables) {
			this.variables = variables;
		}

		public void createControl(Composite parent) {
			list = new org.eclipse.swt.widgets.List(parent, SWT.V_SCROLL);
		}

		public Control getControl() {
			return list;
		}

		public void setFocus() {
			list.setFocus();
		}

		public void setContens(Object content) {
			this.content = content;
			list.removeAll();
			if (!(content instanceof Rule)) {
				return;
			}
			// Parameters keep the LHS order; variables are listed once each, sorted.
			Collection<String> items = variables ? new TreeSet<String>() : new ArrayList<String>();
			for (Symbol symbol : ((Rule) content).getLhs().getSymbol()) {
				if (!variables && symbol.getParameter() != null) {
					items.add(symbol.getInputParamIdx() + ": " + symbol.getSymbolType().getName());
				}
				if (variables) {
					for (Attribute attribute : symbol.getAttribute()) {
						items.addAll(ExpressionParser.getDefault().getVariables(attribute.getExpression()));
					}
				}
			}
			for (String item : items) {
				list.add(item);
			}
		}
	}

	/**
	 * Paste action: sends a "paste" request to the contents part of the viewer the selected part
	 * belongs to and runs the answer on the editor's command stack.
	 */
	private static class PasteAction extends SelectionAction {

		PasteAction(IWorkbenchPart part) {
			super(part);
			setId(ActionFactory.PASTE.getId());
			setText("Paste");
		}

		private Command createPasteCommand() {
			List<?> selection = getSelectedObjects();
			if (selection.isEmpty() || !(selection.get(0) instanceof EditPart)) {
				return null;
			}
			return ((EditPart) selection.get(0)).getViewer().getContents().getCommand(new Request("paste"));
		}

		protected boolean calculateEnabled() {
			Command command = createPasteCommand();
			return command != null && command.canExecute();
		}

		public void run() {
			execute(createPasteCommand());
		}
	}
}
