package designer;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite;
import org.eclipse.gef.ui.palette.FlyoutPaletteComposite.FlyoutPreferences;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;

/**
 * A page of the spec editor holding one graphical viewer beside a flyout palette. The viewer
 * works on the editor's command stack; subclasses create and fill it and give the palette root.
 */
public abstract class GraphicalPageWithFlyoutPalette extends Page implements IExtendedPage {

  private static final String PALETTE_DOCK = "Flyout palette dock"; //$NON-NLS-1$
  private static final String PALETTE_STATE = "Flyout palette state"; //$NON-NLS-1$
  private static final String PALETTE_SIZE = "Flyout palette size"; //$NON-NLS-1$

  private final VlspecTreeEditor editor;
  private EditDomain editDomain;
  private GraphicalViewer graphicalViewer;
  private FlyoutPaletteComposite splitter;

  public GraphicalPageWithFlyoutPalette(VlspecTreeEditor editor) {
    this.editor = editor;
  }

  /**
   * The editor the page belongs to; it answers the adapters the page needs.
   */
  public VlspecTreeEditor getEditorPart() {
    return editor;
  }

  /**
   * Created on first use, with the editor's command stack and this page's palette root.
   */
  public EditDomain getEditDomain() {
    if (editDomain == null) {
      editDomain = new DefaultEditDomain(editor);
      editDomain.setCommandStack(editor.getAdapter(CommandStack.class));
      editDomain.setPaletteRoot(getPaletteRoot());
    }
    return editDomain;
  }

  /**
   * Records the page's viewer and adds it to the edit domain.
   */
  public void setGraphicalViewer(GraphicalViewer viewer) {
    getEditDomain().addViewer(viewer);
    this.graphicalViewer = viewer;
  }

  /**
   * The entries of the flyout palette.
   */
  protected abstract PaletteRoot getPaletteRoot();

  /**
   * Fills the viewer; runs after createGraphicalViewer.
   */
  protected abstract void initializeGraphicalViewer();

  /**
   * The control to show beside the palette; a child of the composite handed to
   * createGraphicalViewer.
   */
  protected Control getGraphicalViewerCotrol() {
    return graphicalViewer.getControl();
  }

  /**
   * Creates the viewer and its control in the given parent and calls setGraphicalViewer.
   */
  protected abstract void createGraphicalViewer(Composite parent);

  /**
   * Builds the flyout palette (its viewer joins the edit domain), then the graphical viewer.
   */
  public void createControl(Composite parent) {
    splitter = new FlyoutPaletteComposite(parent, SWT.NONE, editor.getSite().getPage(),
        new PaletteViewerProvider(getEditDomain()), getPalettePreferences());
    createGraphicalViewer(splitter);
    initializeGraphicalViewer();
    splitter.setGraphicalControl(getGraphicalViewerCotrol());
  }

  /**
   * Dock side, state and width of the flyout palette, kept in the plug-in's preference store.
   */
  private FlyoutPreferences getPalettePreferences() {
    final IPreferenceStore store = DesignerPlugin.getDefault().getPreferenceStore();
    return new FlyoutPreferences() {
      public int getDockLocation() {
        return store.getInt(PALETTE_DOCK);
      }

      public int getPaletteState() {
        return store.getInt(PALETTE_STATE);
      }

      public int getPaletteWidth() {
        return store.getInt(PALETTE_SIZE);
      }

      public void setDockLocation(int location) {
        store.setValue(PALETTE_DOCK, location);
      }

      public void setPaletteState(int state) {
        store.setValue(PALETTE_STATE, state);
      }

      public void setPaletteWidth(int width) {
        store.setValue(PALETTE_SIZE, width);
      }
    };
  }

  public Control getControl() {
    return splitter;
  }

  public void setFocus() {
    graphicalViewer.getControl().setFocus();
  }

  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    graphicalViewer.addSelectionChangedListener(listener);
  }

  public ISelection getSelection() {
    return graphicalViewer.getSelection();
  }

  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    graphicalViewer.removeSelectionChangedListener(listener);
  }

  public void setSelection(ISelection selection) {
    graphicalViewer.setSelection(selection);
  }
}
