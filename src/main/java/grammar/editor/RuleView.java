/*
 * Shows a definition page for one Rule, found by using the view's secondary id as a URI fragment
 * into the layout model resource of the active VlspecTreeEditor. Other parts get a message page
 * instead. While a rule page is current, the view sits in that rule's adapter list, so renaming
 * the rule retitles the view. showPageRec moves the adapter from the old page's content to the new
 * one, and dispose removes it. Selection calls go to the page-book view's own selection provider.
 */
package grammar.editor;

import designer.IExtendedPage;
import designer.VlspecTreeEditor;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

import vlspec.ModelElement;
import vlspec.VlspecPackage;
import vlspec.rules.Rule;

public class RuleView extends PageBookView implements ISelectionProvider, ISelectionChangedListener, Adapter {

  private Notifier target;
  public static final String PREFIX = "org.eclipse.ui."; //$NON-NLS-1$
  public static final String CONTENT_OUTLINE_VIEW_HELP_CONTEXT_ID = PREFIX + "layout_setting_context"; //$NON-NLS-1$
  /**
   * Message of the default page, shown whenever doCreatePage yields no rule page.
   */
  private String defaultText = "not provides";

  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    getSelectionProvider().addSelectionChangedListener(listener);
  }

  protected IPage createDefaultPage(PageBook book) {
    MessagePage page = new MessagePage();
    initPage(page);
    page.createControl(book);
    page.setMessage(defaultText);
    return page;
  }

  public void createPartControl(Composite parent) {
    super.createPartControl(parent);
    PlatformUI.getWorkbench().getHelpSystem().setHelp(getPageBook(), CONTENT_OUTLINE_VIEW_HELP_CONTEXT_ID);
  }

  /**
   * Each failed check returns null, and the part then gets the default message page; for example,
   * a fragment that resolves to some object other than a Rule stops at the instanceof test.
   */
  protected PageRec doCreatePage(IWorkbenchPart part) {
    if (!(part instanceof VlspecTreeEditor)) {
      return null;
    }

    VlspecTreeEditor editor = (VlspecTreeEditor) part;
    String secondaryId = getViewSite().getSecondaryId();
    if (secondaryId == null) {
      return null;
    }
    EObject model = editor.getLayoutModel().eResource().getEObject(secondaryId);
    if (model == null) {
      return null;
    }
    if (!(model instanceof Rule)) {
      return null;
    }
    Rule content = (Rule) model;
    IExtendedPage page = new RuleDefinitionPage(editor,content);
    initPage(page);
    page.createControl(getPageBook());
    return new PageRec(part, page);
  }

  /**
   * Must run while the old page is still current, since getIExtendedPage reads getCurrentPage.
   */
  private void deactivatePage() {
    if (this.getIExtendedPage() != null) {
      if (this.getIExtendedPage().getContent() != null) {
        EObject content = this.getIExtendedPage().getContent();
        content.eAdapters().remove(this);
      }
    }
  }

  /**
   * Puts the view in the new current content's adapter list so later name changes reach
   * notifyChanged, then sets the title from the rule at once.
   */
  private void activatePage() {
    if (this.getIExtendedPage() != null) {
      if (this.getIExtendedPage().getContent() != null) {
        EObject content = this.getIExtendedPage().getContent();
        content.eAdapters().add(this);
      }
    }
    refreshViewPage();
  }

  private IExtendedPage getIExtendedPage() {
    if (this.getCurrentPage() instanceof IExtendedPage) {
      return (IExtendedPage) this.getCurrentPage();
    }
    return null;
  }

  /**
   * Example: a rule named Connect gives part name Connect and description definition of Connect;
   * content that is not a Rule leaves the title as it was.
   */
  private void refreshViewPage() {
    if (this.getIExtendedPage() != null) {
      if (this.getIExtendedPage().getContent() != null) {
        if (this.getIExtendedPage().getContent() instanceof Rule) {
          Rule content = (Rule) this.getIExtendedPage().getContent();
          String description = "definition of " + content.getName();
          this.setPartName(content.getName());
          this.setContentDescription(description);
        }
      }
    }
  }

  protected void doDestroyPage(IWorkbenchPart part, PageRec rec) {
    IExtendedPage page = (IExtendedPage) rec.page;
    page.dispose();
    rec.dispose();
  }

  /**
   * Lets other workbench parts ask which editor supplies this view's contents; the answer is the
   * part whose page is current.
   */
  public Object getAdapter(Class key) {
    if (key == IContributedContentsView.class)
      return new IContributedContentsView() {
        public IWorkbenchPart getContributingPart() {
          return getContributingEditor();
        }
      };
    return super.getAdapter(key);
  }

  /**
   * Picks the editor whose page is shown when the view opens, or null if the site has no workbench
   * page.
   */
  protected IWorkbenchPart getBootstrapPart() {
    IWorkbenchPage page = getSite().getPage();
    if (page != null) {
      return page.getActiveEditor();
    }
    return null;
  }

  private IWorkbenchPart getContributingEditor() {
    return getCurrentContributingPart();
  }

  public ISelection getSelection() {
    return getSelectionProvider().getSelection();
  }

  /**
   * Only editors get pages, so activating another view keeps the current rule page.
   */
  protected boolean isImportant(IWorkbenchPart part) {
    return part instanceof IEditorPart;
  }

  /**
   * Treats an editor brought to the front as activated, so the page follows it even without focus.
   */
  public void partBroughtToTop(IWorkbenchPart part) {
    partActivated(part);
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    getSelectionProvider().removeSelectionChangedListener(listener);
  }

  public void selectionChanged(SelectionChangedEvent event) {
    getSelectionProvider().selectionChanged(event);
  }

  public void setSelection(ISelection selection) {
    getSelectionProvider().setSelection(selection);
  }

  /**
   * Detaches from the content first, while the current page is still known.
   */
  public void dispose() {
    deactivatePage();
    super.dispose();
  }

  /**
   * Only a real page switch moves the adapter: deactivatePage reads the old current page before
   * super changes it, and activatePage reads the new one afterwards. A page whose site has no
   * selection provider becomes its own, so the view's forwarded selection calls reach it.
   */
  protected void showPageRec(PageRec pageRec) {
    boolean change = false;
    if (this.getCurrentPage() != pageRec.page) {
      deactivatePage();
      change = true;
    }
    IPageSite pageSite = getPageSite(pageRec.page);
    ISelectionProvider provider = pageSite.getSelectionProvider();
    if (provider == null) {
      if (pageRec.page instanceof IExtendedPage) {
        pageSite.setSelectionProvider((IExtendedPage) pageRec.page);
      }
    }
    super.showPageRec(pageRec);
    if (change) {
      activatePage();
    }
  }

  /**
   * Only a name change updates the title. The content must be a ModelElement for
   * the cast.
   */
  public void notifyChanged(Notification notification) {
    if (this.getIExtendedPage() != null) {
      if (this.getIExtendedPage().getContent() != null) {
        int featureID = notification.getFeatureID(VlspecPackage.class);
        switch (featureID) {
        case VlspecPackage.MODEL_ELEMENT__NAME: {
          this.setContentDescription("definition of " + ((ModelElement) this.getIExtendedPage().getContent()).getName());
          this.setPartName(((ModelElement) this.getIExtendedPage().getContent()).getName());
        }
        }
      }
    }
  }

  /**
   * Compared with equals against the exact runtime class of the current content, so a supertype or
   * interface does not match; the answer is false when there is no extended page or no content.
   */
  public boolean isAdapterForType(Object type) {
    if (this.getIExtendedPage() != null) {
      if (this.getIExtendedPage().getContent() != null) {
        return type.equals(this.getIExtendedPage().getContent().getClass());
      }
    }
    return false;
  }

  public void setTarget(Notifier newTarget) {
    target = newTarget;

  }

  public Notifier getTarget() {
    return target;
  }
}
