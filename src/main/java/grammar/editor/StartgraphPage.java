/*
 * Hosts the start graph of the vlspec in a scrolling graphical viewer beside a flyout palette
 * whose entries come from the alphabet. The constructor hooks a content adapter onto the alphabet,
 * and dispose unhooks it. Alphabet changes rebuild the palette entries and refresh all palette
 * edit parts, once the palette exists. createGraphicalViewer must run before
 * initializeGraphicalViewer and makeContributions, which use the viewer it stores.
 */
package grammar.editor;

import designer.GraphicalPageWithFlyoutPalette;
import designer.VlspecTreeEditor;
import designer.viewers.DScrollingGraphicalViewer;

import grammar.action.RuleDefinitionMenuProvider;
import grammar.parts.startgraph.EditPartsFactory;

import java.util.Iterator;
import java.util.List;

import model.LayoutContainer;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EContentAdapter;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import vlspec.abstractsyntax.Alphabet;

public class StartgraphPage extends GraphicalPageWithFlyoutPalette  implements Adapter{

  private DScrollingGraphicalViewer viewer;
  private CreationPaletteRoot paletteRoot;
  private Composite graphicalcomposite;
  private Notifier target;
  private Alphabet alphabet;

  /**
   * Hands every change inside the alphabet (a type added, renamed or given a figure) on to
   * notifyChanged; the page itself would see only changes of the alphabet object.
   */
  private final EContentAdapter alphabetContents = new EContentAdapter() {
    public void notifyChanged(Notification notification) {
      // super runs first so that EContentAdapter also attaches itself to objects just added.
      // REMOVING_ADAPTER events are not forwarded, because they report the adapter being detached
      // rather than a model change.
      super.notifyChanged(notification);
      if (notification.getEventType() != Notification.REMOVING_ADAPTER)
        StartgraphPage.this.notifyChanged(notification);
    }
  };
  
  public StartgraphPage(VlspecTreeEditor parent) {
    super(parent);
    LayoutContainer con = (LayoutContainer) super.getEditorPart().getAdapter(LayoutContainer.class);
    this.alphabet = con.getVlspec().getAlphabet();
    this.alphabet.eAdapters().add(alphabetContents);
  }
  
  public PaletteRoot getPaletteRoot() {
    // Built once, on first request; until then notifyChanged does nothing.
    if (this.paletteRoot == null) {
      this.paletteRoot = new StartGraphCreationPaletteRoot(this.alphabet);
      this.paletteRoot.createPaletteRoot();
    }
    return this.paletteRoot;
  }
  
  public void notifyChanged(Notification notification) {
    if(this.paletteRoot != null) {
      this.paletteRoot.refreshChildren();
      // Walks the palette viewer's edit part tree from its root so every entry, nested ones
      // included, is refreshed after refreshChildren.
      this.refreshAllEditParts(this.getEditDomain().getPaletteViewer().getRootEditPart());
    }
  }
  
  /**
   * Depth first: a part is refreshed before its children are read, so the children visited are the
   * current ones.
   */
  private void refreshAllEditParts(EditPart part) {
    part.refresh();
    List children = part.getChildren();
    for(Iterator iter = children.iterator(); iter.hasNext(); ) {
      EditPart child = (EditPart) iter.next();
      this.refreshAllEditParts(child);
    }
  }

  public Notifier getTarget() {
    return this.target;
  }

  public void setTarget(Notifier newTarget) {
    this.target = newTarget;
  }

  public boolean isAdapterForType(Object type) {
    return type.equals(Alphabet.class);
  }
  
  protected void initializeGraphicalViewer() {
    KeyHandler kh = (KeyHandler) super.getEditorPart().getAdapter(KeyHandler.class);
    this.viewer.setKeyHandler(kh);
    // The root edit part comes before the factory and the contents, since setContents builds the
    // start graph's edit parts through the factory under that root.
    viewer.setRootEditPart(new ScalableFreeformRootEditPart());
    LayoutContainer con = (LayoutContainer) super.getEditorPart().getAdapter(LayoutContainer.class);
    viewer.setEditPartFactory(new EditPartsFactory(con));
    viewer.setContents(con.getVlspec().getStartGraph());
    ActionRegistry reg = (ActionRegistry) super.getEditorPart().getAdapter(ActionRegistry.class);
    ContextMenuProvider provider = new RuleDefinitionMenuProvider(viewer,reg);
    viewer.setContextMenu(provider);
    // Because the menu is registered under this id, menu contributions declared for it also appear
    // in the start graph menu.
    this.getSite().registerContextMenu("designer.pages.AbstractsyntaxPage", provider, viewer);
  }

  protected Control getGraphicalViewerCotrol() {
    return this.graphicalcomposite;
  }

  protected void createGraphicalViewer(Composite parent) {
    // Bordered composite that fills its grid cell; getGraphicalViewerCotrol hands it out as the
    // viewer's control.
    this.graphicalcomposite = new Composite(parent, SWT.BORDER);
    this.graphicalcomposite.setLayout(new FillLayout());
    this.graphicalcomposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    this.graphicalcomposite.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    this.graphicalcomposite.setLayoutData(new GridData(GridData.FILL_BOTH));

    viewer = new DScrollingGraphicalViewer();
    viewer.setEditDomain(this.getEditDomain());
    viewer.createControl(graphicalcomposite);
    viewer.getControl().setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    viewer.getControl().setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
    // Makes the superclass treat this viewer as the page's graphical viewer.
    super.setGraphicalViewer(viewer);
  }
  
  public void dispose() {
    // Detaches the same adapter instance the constructor added, so the alphabet no longer reports
    // to this page.
    this.alphabet.eAdapters().remove(alphabetContents);
    super.dispose();
  }
  
  /**
   * No single model object backs this page.
   */
  public EObject getContent() {
    return null;
  }
  

  public void makeContributions(IMenuManager menuManager, IToolBarManager toolBarManager,
      IStatusLineManager statusLineManager) {
    super.makeContributions(menuManager, toolBarManager, statusLineManager);
    // The viewer must already exist here, since it is handed the status line.
    this.viewer.setStatusLineManager(statusLineManager);
  }

  
  
}
