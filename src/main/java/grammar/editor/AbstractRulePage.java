/*
 * Builds a rule editing page that shows three graph viewers side by side, labelled NAC, LHS and
 * RHS, plus a palette, all inside one composite whose children are placed by hand. Three vertical
 * sashes split the space, and each drag end re-lays out the panes and saves the new split as a
 * percentage in the plugin preference store; resizes rebuild the layout from those percentages.
 * Subclasses supply the viewers, palette root and setup through the abstract methods that
 * createControl calls in a fixed order. Selection from whichever viewer is current is forwarded to
 * this page's listeners, the copy action among them.
 */
package grammar.editor;

import designer.DesignerPlugin;
import designer.IExtendedPage;
import designer.action.CopySelectionAction;
import designer.model.DesignerHelper;

import grammar.action.ParameterizedAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.parts.SelectionSynchronizer;
import org.eclipse.gef.ui.rulers.RulerComposite;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;

public abstract class AbstractRulePage extends Page implements IExtendedPage {
   /**
    * The viewer whose selection is forwarded to listeners; changed only through setCurrentViewer,
    * null until a viewer is set.
    */
   protected EditPartViewer currentViewer;
   /**
    * Last selection passed to setSelection; starts as the empty selection so getSelection never
    * returns null before a viewer is chosen.
    */
   protected ISelection editorSelection = StructuredSelection.EMPTY;
   protected Collection <ISelectionChangedListener> selectionChangedListeners = new ArrayList <ISelectionChangedListener>();
   /**
    * Forwarding listener attached to the current viewer; created lazily on the first
    * setCurrentViewer call that gets past the same-viewer check.
    */
   protected ISelectionChangedListener selectionChangedListener;
   /**
    * Copy action taken from the editor's action registry; it becomes a selection listener of this
    * page so it follows the current viewer's selection.
    */
   protected final CopySelectionAction copy;
   private PaletteViewer paletteViewer;
   private Composite palettecomposite;
   private Composite lhscomposite;
   private Composite control;
   private Composite rhscomposite;
   private Composite naccomposite;
   private Sash paletteSash;
   private Sash nacSash;
   private Sash rhsSash;
   /**
    * Reads and writes the stored pane percentages; every layout computation goes through it.
    */
   private RulePartPreferences preference;
   
   /**
    * Preference keys for the stored percentages; the palette and NAC values are shares of the
    * client width, the RHS value a share of the space between the NAC and palette sashes.
    */
   protected static final String PALETTE_WIDTH = "Palette width"; //$NON-NLS-1$
   protected static final String RHS_WIDTH = "RHS width"; //$NON-NLS-1$
   protected static final String NAC_WIDTH = "NAC width"; //$NON-NLS-1$
   /**
    * Pixel width of each of the three sashes.
    */
   private static final int SASH_WIDTH = 3;
   private static final int DEFAULT_PALETTE_WIDTH = 10; //10%
   private static final int DEFAULT_GRAPH_WIDTH = 25; //25%
   
   static {
      // Defaults are registered when the class loads, so getInt on these keys returns 10 or 25
      // until a drag stores a value.
      DesignerPlugin.getDefault().getPreferenceStore().setDefault(
         PALETTE_WIDTH, DEFAULT_PALETTE_WIDTH);
      DesignerPlugin.getDefault().getPreferenceStore().setDefault(
         RHS_WIDTH, DEFAULT_GRAPH_WIDTH); //%
      DesignerPlugin.getDefault().getPreferenceStore().setDefault(
         NAC_WIDTH, DEFAULT_GRAPH_WIDTH); //%
   }

   private EditDomain domain;

   private final EditorPart editor;

   /**
    * Creates a new AbstractRulePage object.
    *
    * @param editor
    */
   public AbstractRulePage(EditorPart editor) {
      this.editor = editor;
      // Precondition: the editor must adapt to an ActionRegistry holding a CopySelectionAction
      // under the COPY id, otherwise this cast or lookup fails.
      this.copy = (CopySelectionAction) ((ActionRegistry) editor
            .getAdapter(ActionRegistry.class)).getAction(ActionFactory.COPY.getId());
      // getSashPreferences is overridable and runs here, before any subclass field initialisers,
      // so an override must not depend on subclass state.
      preference = getSashPreferences();
   }

   protected EditDomain getEditDomain() {
      // Built once on first use; the palette root comes from the subclass and the command stack is
      // the editor's own, so commands from these viewers share the editor's undo and redo history.
      if (domain == null) {
         domain = new EditDomain();
         domain.setPaletteRoot(getPaletteRoot());
         domain.setCommandStack((CommandStack) getEditorPart().getAdapter(
               CommandStack.class));
      }

      return domain;
   }

   public void addSelectionChangedListener(ISelectionChangedListener listener) {
      selectionChangedListeners.add(listener);
   }

   protected abstract DGraphScrollingGraphicalViewer createNACViewer(Composite parent, Label label);
   protected abstract DGraphScrollingGraphicalViewer createLHSViewer(Composite parent, Label label);
   protected abstract DGraphScrollingGraphicalViewer createRHSViewer(Composite parent, Label label);
   
   public void createControl(Composite parent) {
       // No layout is set on this composite, so the GridData given to its children does not place
       // them; their positions come only from setBounds in shellResized and the three sash
       // handlers.
       control = new Composite(parent,SWT.NONE);
       lhscomposite = new Composite(control, SWT.BORDER);
       GridLayout gridLayout = new GridLayout();
       gridLayout.numColumns = 1;
       gridLayout.makeColumnsEqualWidth = true;
       gridLayout.marginHeight = 0;
       gridLayout.marginWidth = 0;
       gridLayout.horizontalSpacing=0;
       gridLayout.verticalSpacing=0;
       lhscomposite.setLayout(gridLayout);
       lhscomposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
       lhscomposite.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
       lhscomposite.setLayoutData(new GridData(GridData.FILL_BOTH));
       naccomposite = new Composite(control, SWT.BORDER);
       gridLayout = new GridLayout();
       gridLayout.numColumns = 1;
       gridLayout.makeColumnsEqualWidth = true;
       gridLayout.marginHeight = 0;
       gridLayout.marginWidth = 0;
       gridLayout.horizontalSpacing=0;
       gridLayout.verticalSpacing=0;
       naccomposite.setLayout(gridLayout);
       naccomposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
       naccomposite.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
       naccomposite.setLayoutData(new GridData(GridData.FILL_BOTH));
       rhscomposite = new Composite(control, SWT.BORDER);
       gridLayout = new GridLayout();
       gridLayout.numColumns = 1;
       gridLayout.makeColumnsEqualWidth = true;
       gridLayout.marginHeight = 0;
       gridLayout.marginWidth = 0;
       gridLayout.horizontalSpacing=0;
       gridLayout.verticalSpacing=0;
       rhscomposite.setLayout(gridLayout);
       rhscomposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
       rhscomposite.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
       rhscomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
       palettecomposite = new Composite(control, SWT.BORDER);
       palettecomposite.setLayout(new FillLayout());
       palettecomposite.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
       palettecomposite.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
       palettecomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
       // Each sash listener acts only when the event is not a drag step, that is when the drag
       // ends: it moves the sash to the reported position and then re-lays out the panes around
       // it.
       nacSash = new Sash(control, SWT.SMOOTH | SWT.VERTICAL);
       nacSash.addSelectionListener(new SelectionAdapter(){
          public void widgetSelected(SelectionEvent event) {
             if (event.detail != SWT.DRAG) {
                nacSash.setBounds(event.x, event.y, event.width, event.height);
                handleNACSash();
             }
          }
       });
       rhsSash = new Sash(control, SWT.SMOOTH | SWT.VERTICAL);
       rhsSash.addSelectionListener(new SelectionAdapter(){
          public void widgetSelected(SelectionEvent event) {
             if (event.detail != SWT.DRAG) {
                rhsSash.setBounds(event.x, event.y, event.width, event.height);
                handleRHSSash();
             }
          }
       });

       paletteSash = new Sash(control, SWT.SMOOTH | SWT.VERTICAL);
       paletteSash.addSelectionListener(new SelectionAdapter(){
          @Override
          public void widgetSelected(SelectionEvent event) {
             if (event.detail != SWT.DRAG) {
                paletteSash.setBounds(event.x, event.y, event.width, event.height);
                handlePaletteSash();
             }
          }
       });
       // Every resize rebuilds the whole layout from the stored percentages, so sash positions
       // never need to be kept in pixels.
       control.addControlListener(new ControlAdapter(){
          public void controlResized(ControlEvent event) {
             shellResized();
          }
       });
       // Each pane gets an empty centred label above a ruler-wrapped canvas; the label is handed
       // to the subclass factory method, which may set its text.
       Label label = new Label(naccomposite, SWT.NONE);
       label.setText("");
       label.setAlignment(SWT.CENTER);
       GridData gd = new GridData(GridData.FILL_HORIZONTAL);
       label.setLayoutData(gd);
       Composite canvas = new Composite(naccomposite, SWT.NONE);
       canvas.setLayout(new FillLayout());
       gd = new GridData(GridData.FILL_BOTH);
       canvas.setLayoutData(gd);
       RulerComposite rulerComp = new RulerComposite(canvas,SWT.NONE);
       // The viewers are built here, before the calls below, because configureGraphicalViewer,
       // hookOutlineViewer and initializeGraphicalViewers read them back through getLhsViewer,
       // getRhsViewer and getNacViewer.
       rulerComp.setGraphicalViewer(createNACViewer(rulerComp,label));
       label = new Label(lhscomposite, SWT.NONE);
       label.setText("");
       label.setAlignment(SWT.CENTER);
       gd = new GridData(GridData.FILL_HORIZONTAL);
       label.setLayoutData(gd);
       canvas = new Composite(lhscomposite, SWT.NONE);
       canvas.setLayout(new FillLayout());
       gd = new GridData(GridData.FILL_BOTH);
       canvas.setLayoutData(gd);
       rulerComp = new RulerComposite(canvas,SWT.NONE);
       rulerComp.setGraphicalViewer(createLHSViewer(rulerComp,label));
       label = new Label(rhscomposite, SWT.NONE);
       label.setText("");
       label.setAlignment(SWT.CENTER);
       gd = new GridData(GridData.FILL_HORIZONTAL);
       label.setLayoutData(gd);
       canvas = new Composite(rhscomposite, SWT.NONE);
       canvas.setLayout(new FillLayout());
       gd = new GridData(GridData.FILL_BOTH);
       canvas.setLayoutData(gd);
       rulerComp = new RulerComposite(canvas,SWT.NONE);
       rulerComp.setGraphicalViewer(createRHSViewer(rulerComp,label));
       // The palette viewer is registered with the edit domain, so the domain is created here if
       // it does not exist yet.
       createPaletteViewer(palettecomposite);
       loadProperties();
       configureGraphicalViewer();
       hookOutlineViewer();
       initializeGraphicalViewers();
   }

   /**
    * Lays out left to right NAC, sash, LHS, sash, RHS, sash, palette; the 9 pixels removed from
    * the width are the three 3-pixel sashes, so the pieces sum to the client width. Example with
    * client width 1009 and the default percentages: width 1000, NAC 250, palette 100, leaving 650
    * for LHS and RHS; RHS is 25% of 650 = 162 after truncation, LHS 488. The NAC sash sits at 250,
    * LHS at 253, RHS sash at 741, RHS at 744, palette sash at 906 and palette at 909.
    */
   private void shellResized() {
      Rectangle clientArea = naccomposite.getParent().getClientArea();
      int width = clientArea.width-9;
      //adjust NAC
      double nacpart = (double)preference.getNACWidth()/100;
      // Percentages are applied with truncation and clamped by AssertWidthValue, so a tiny client
      // area yields 3-pixel panes instead of negative widths.
      int nacWidth = AssertWidthValue((int)(width*nacpart));
      
      //adjust palette
      double palettepart = (double)preference.getPaletteWidth()/100;
      int paletteWidth = AssertWidthValue((int)(width*palettepart));
      Rectangle nacArea = new Rectangle(0, 0, nacWidth,clientArea.height);
      // The palette is anchored to the right edge of the client area rather than placed after the
      // RHS pane; the palette sash position computed below meets it only because the widths add up
      // exactly.
      Rectangle paletteBounds = new Rectangle(clientArea.x+clientArea.width-paletteWidth, 0, 
         paletteWidth, nacArea.height);
      
      //adjust RHS and LHS
      width = clientArea.width-9-paletteWidth-nacWidth;
      double rhspart = (double)preference.getRHSWidth()/100;
      int rhsWidth = AssertWidthValue((int)(width*rhspart));
      int lhsWidth = AssertWidthValue(width - rhsWidth);
      Rectangle lhsBounds = new Rectangle(nacArea.width + SASH_WIDTH, 0, 
        lhsWidth, nacArea.height);
      Rectangle rhsBounds = new Rectangle(nacArea.width + lhsWidth + 2 * SASH_WIDTH, 0, 
        rhsWidth, nacArea.height);
      
      palettecomposite.setBounds(paletteBounds);
      naccomposite.setBounds(nacArea);
      lhscomposite.setBounds(lhsBounds);
      rhscomposite.setBounds(rhsBounds);
      nacSash.setBounds(nacArea.width, 0, SASH_WIDTH, nacArea.height);
      rhsSash.setBounds(nacArea.width + lhsWidth + SASH_WIDTH, 0, SASH_WIDTH, nacArea.height);
      paletteSash.setBounds(nacArea.width + rhsWidth+lhsWidth + 2 * SASH_WIDTH, 0, SASH_WIDTH, nacArea.height);
   }

   /**
    * Handles the end of a NAC sash drag: keeps the sash between the left edge and 9 pixels before
    * the palette sash, makes the NAC pane end at the sash, and splits the space up to the palette
    * sash between LHS and RHS using the stored RHS percentage.
    */
   private void handleNACSash() {
      Rectangle clientArea = naccomposite.getParent().getClientArea();
      Rectangle nacSashArea = nacSash.getBounds();
      Rectangle paletteSashArea = paletteSash.getBounds();
      
      if (nacSashArea.x < clientArea.x) {
         nacSashArea.x = clientArea.x;
      } else if (nacSashArea.x > paletteSashArea.x - 3 * SASH_WIDTH) {
         nacSashArea.x = paletteSashArea.x - 3 * SASH_WIDTH;
      }
      // The NAC pane's width becomes the sash's x, which the LHS and RHS bounds below read back
      // through getBounds.
      naccomposite.setBounds(0, 0, nacSashArea.x, clientArea.height);
      nacSash.setBounds(nacSashArea);
      // The space between the NAC sash and the palette sash, less the NAC and RHS sashes, is what
      // LHS and RHS share.
      int width = paletteSashArea.x - nacSashArea.x - 2 * SASH_WIDTH;
      double rhspart = (double)preference.getRHSWidth()/100;
      int rhsWidth = AssertWidthValue((int)(width*rhspart));
      int lhsWidth = AssertWidthValue(width - rhsWidth);
      Rectangle lhsBounds = new Rectangle(naccomposite.getBounds().width + SASH_WIDTH, 0, 
         lhsWidth, clientArea.height);
      Rectangle rhsBounds = new Rectangle(naccomposite.getBounds().width + lhsWidth + 2 * SASH_WIDTH, 0, 
         rhsWidth, clientArea.height);
      rhscomposite.setBounds(rhsBounds);
      lhscomposite.setBounds(lhsBounds);
      rhsSash.setBounds(naccomposite.getBounds().width + lhsWidth + SASH_WIDTH, 0, SASH_WIDTH, 
         clientArea.height);
      // The stored NAC share is relative to the whole client width and truncated; a sash dropped
      // at x 300 in a 1009-pixel area stores 29.
      width = (int)(((double)nacSashArea.x/(double)clientArea.width)*100);
      preference.setNACWidth(width);
   }

   /**
    * Handles the end of an RHS sash drag: only LHS and RHS change, and the RHS share is then
    * recomputed from the resulting RHS width.
    */
   private void handleRHSSash() {
      //adjust sashes
      Rectangle clientArea = naccomposite.getParent().getClientArea();
      Rectangle nacSashArea = nacSash.getBounds();
      Rectangle rhsSashArea = rhsSash.getBounds();
      Rectangle paletteSashArea = paletteSash.getBounds();
      // The clamp keeps the sash from crossing the NAC sash or the palette sash.
      if (rhsSashArea.x < nacSashArea.x + SASH_WIDTH) {
         rhsSashArea.x = nacSashArea.x + SASH_WIDTH;
      } else if (rhsSashArea.x > paletteSashArea.x - SASH_WIDTH) {
         rhsSashArea.x = paletteSashArea.x - SASH_WIDTH;
      }
      // RHS fills from the end of its sash to the palette sash and LHS from the end of the NAC
      // sash to the RHS sash. Example with the NAC sash at 250, palette sash at 906 and the RHS
      // sash dropped at 700: RHS is 703 to 906, 203 wide; LHS is 253 to 700, 447 wide.
      Rectangle rhsRect = new Rectangle(rhsSashArea.x + rhsSashArea.width, 0, paletteSashArea.x - 
         (rhsSashArea.x + rhsSashArea.width), 
         clientArea.height);
      rhscomposite.setBounds(rhsRect);
      Rectangle lhsRect = new Rectangle(nacSashArea.x + nacSashArea.width, 0, rhsSashArea.x - 
         (nacSashArea.x + nacSashArea.width), 
         clientArea.height);
      lhscomposite.setBounds(lhsRect);
      rhsSash.setBounds(rhsSashArea);
      // The stored RHS percentage is relative to the space between the NAC and palette sashes less
      // 9 pixels.
      int grWidth = paletteSashArea.x-nacSashArea.x-9;
      // Continuing the example, grWidth is 906 - 250 - 9 = 647, so 203/647 stores 31 after
      // truncation.
      int width = (int)(((double)rhscomposite.getBounds().width/(double)grWidth)*100);
      preference.setRHSWidth(width);
   }

   /**
    * Handles the end of a palette sash drag: keeps the sash between 9 pixels past the NAC sash and
    * the right edge, lets the palette fill the rest of the width, and re-splits LHS and RHS by the
    * stored RHS percentage.
    */
   private void handlePaletteSash() {
      Rectangle clientArea = naccomposite.getParent().getClientArea();
      Rectangle paletteSashArea = paletteSash.getBounds();
      Rectangle nacSashArea = nacSash.getBounds();
      if (paletteSashArea.x > clientArea.x + clientArea.width - paletteSashArea.width) {
         paletteSashArea.x = clientArea.x + clientArea.width - paletteSashArea.width;
      } else if (paletteSashArea.x < nacSashArea.x + 3 * SASH_WIDTH) {
         paletteSashArea.x = nacSashArea.x + 3 * SASH_WIDTH;
      }
      // The palette width is whatever is left of the client width after the sash, so it always
      // reaches the right edge.
      palettecomposite.setBounds(paletteSashArea.x + paletteSashArea.width, 0, clientArea.width - 
         (paletteSashArea.x + paletteSashArea.width), clientArea.height);
      paletteSash.setBounds(paletteSashArea);
      int width = paletteSashArea.x - nacSashArea.x - 2 * SASH_WIDTH;
      double rhspart = (double)preference.getRHSWidth()/100;
      int rhsWidth = AssertWidthValue((int)(width*rhspart));
      int lhsWidth = AssertWidthValue(width - rhsWidth);
      Rectangle lhsBounds = new Rectangle(nacSashArea.x + SASH_WIDTH, 0, 
         lhsWidth, clientArea.height);
      Rectangle rhsBounds = new Rectangle(nacSashArea.x + lhsWidth + 2 * SASH_WIDTH, 0, 
         rhsWidth, clientArea.height);
      rhscomposite.setBounds(rhsBounds);
      lhscomposite.setBounds(lhsBounds);
      rhsSash.setBounds(nacSashArea.x + lhsWidth + SASH_WIDTH, 0, SASH_WIDTH, clientArea.height);
      // The stored palette share is the palette's width as a truncated percentage of the client
      // width; a 100-pixel palette in 1009 pixels stores 9.
      width = (int)(((double)palettecomposite.getBounds().width/(double)clientArea.width)*100);
      preference.setPaletteWidth(width);
   }

   /**
    * Negative widths become the sash width; zero and positive widths pass through unchanged.
    */
   private int AssertWidthValue(int width) {
      if (width < 0) {
         width = SASH_WIDTH;
      }
      return width;
   }

   /**
    * Empty hook called from createControl after the palette viewer exists and before the viewers
    * are configured.
    */
   public void loadProperties() {}
   protected void createPaletteViewer(Composite parent) {
      paletteViewer = new PaletteViewer();
      paletteViewer.createControl(parent);
      paletteViewer.getControl().setBackground(parent.getBackground());
      getEditDomain().setPaletteViewer(paletteViewer);
      // The palette root is set again after the viewer is attached, so a fresh getPaletteRoot
      // result reaches the palette viewer.
      getEditDomain().setPaletteRoot(getPaletteRoot());
   }
   protected abstract void initializeGraphicalViewers();
   protected void configureGraphicalViewer() {
      getLhsViewer().getControl().setBackground(ColorConstants.listBackground);
      getRhsViewer().getControl().setBackground(ColorConstants.listBackground);
      getNacViewer().getControl().setBackground(ColorConstants.listBackground);
   }
   public EditPartViewer getCurrentGraphicalViewer() {
      return currentViewer;
   }
   @SuppressWarnings("unchecked")
   public void init(IPageSite pageSite) {
      // super.init must run first; the page site it stores is what supplies the action bars used
      // below.
      super.init(pageSite);
      ActionRegistry registry = (ActionRegistry) getEditorPart().getAdapter(
         ActionRegistry.class);
      IActionBars bars = pageSite.getActionBars();
      String id = ActionFactory.UNDO.getId();
      // Undo, redo, copy and paste in this page's action bars use the editor's registered actions.
      bars.setGlobalActionHandler(id, registry.getAction(id));
      id = ActionFactory.REDO.getId();
      bars.setGlobalActionHandler(id, registry.getAction(id));
      id = ActionFactory.COPY.getId();
      bars.setGlobalActionHandler(id, registry.getAction(id));
      id = ActionFactory.PASTE.getId();
      bars.setGlobalActionHandler(id, registry.getAction(id));
      bars.updateActionBars();
      // The editor's SelectionAction adapter is treated as a list of action ids; the parameterize
      // action is registered in the editor's registry and its id added there so the editor treats
      // it as a selection-dependent action.
      List list = (List) getEditorPart().getAdapter(SelectionAction.class);
      IAction action = new ParameterizedAction(getEditorPart(), DesignerHelper.PARAMETERIZE);
      registry.registerAction(action);
      list.add(action.getId());
   }
   public abstract PaletteRoot getPaletteRoot();

   protected EditorPart getEditorPart() {
      return editor;
   }

   private SelectionSynchronizer getSelectionSynchronizer() {
      return (SelectionSynchronizer) getEditorPart().getAdapter(SelectionSynchronizer.class);
   }
   /**
    * All three viewers join the editor's selection synchronizer, so selecting an element in one
    * viewer is mirrored in the other viewers registered with it.
    */
   protected void hookOutlineViewer() {
      getSelectionSynchronizer().addViewer(getLhsViewer());
      getSelectionSynchronizer().addViewer(getRhsViewer());
      getSelectionSynchronizer().addViewer(getNacViewer());
   }
   public void dispose() {
      // Removes the same three viewers hookOutlineViewer added, before the page itself is
      // disposed.
      getSelectionSynchronizer().removeViewer(getLhsViewer());
      getSelectionSynchronizer().removeViewer(getRhsViewer());
      getSelectionSynchronizer().removeViewer(getNacViewer());
      super.dispose();
   }
   public Control getControl() {
      return control;
   }

   public ISelection getSelection() {
      return editorSelection;
   }

   public void removeSelectionChangedListener(ISelectionChangedListener listener) {
      selectionChangedListeners.remove(listener);
   }
   public void setFocus() {
      // The control is null until createControl has run, so focus requests before that are
      // ignored.
      if (getControl() != null) {
         getControl().setFocus();
      }
   }
   /**
    * Each listener gets its own event carrying this page as the source; the selection is stored
    * first so a listener calling getSelection sees the new value.
    */
   public void setSelection(ISelection selection) {
      editorSelection = selection;

      for (ISelectionChangedListener listener: selectionChangedListeners) {
         listener.selectionChanged(new SelectionChangedEvent(this, selection));
      }
   }
   @SuppressWarnings("unchecked")
   public void setCurrentViewer(EditPartViewer viewer) {
      // Setting the same viewer again does nothing, which also skips re-sending its selection.
      if (currentViewer == viewer) {
         return;
      }
      // The forwarding listener is created once, and the copy action is added to the listeners at
      // the same time, so it is registered only once however often the viewer changes.
      if (selectionChangedListener == null) {
         // Create only if needed.
         selectionChangedListener = new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
               AbstractRulePage.this.setSelection(selectionChangedEvent.getSelection());
            }
         };
         selectionChangedListeners.add(copy);
      }
      // The forwarding listener moves from the old viewer to the new one, so only one viewer feeds
      // the page at a time.
      if (currentViewer != null) {
         currentViewer.removeSelectionChangedListener(selectionChangedListener);
      }
      if (viewer != null) {
         viewer.addSelectionChangedListener(selectionChangedListener);
      }
      currentViewer = viewer;
      // The new viewer's current selection is pushed at once, or the empty selection when the
      // viewer is null, so listeners and the copy action match the newly current viewer without
      // waiting for a selection event.
      setSelection(currentViewer == null ? StructuredSelection.EMPTY : currentViewer
            .getSelection());
   }
   /**
    * Each accessor reads or writes the plugin preference store directly, so stored splits are
    * shared by every page that uses these keys.
    */
   protected RulePartPreferences getSashPreferences() {
      return new RulePartPreferences(){
         public void setPaletteWidth(int width) {
            DesignerPlugin.getDefault().getPreferenceStore().setValue(PALETTE_WIDTH, width);
         }
        
         public int getPaletteWidth() {
            return DesignerPlugin.getDefault().getPreferenceStore().getInt(
               PALETTE_WIDTH);
         }
         public void setRHSWidth(int width) {
            DesignerPlugin.getDefault().getPreferenceStore().setValue(RHS_WIDTH, width);
         }
         public void setNACWidth(int width) {
            DesignerPlugin.getDefault().getPreferenceStore().setValue(NAC_WIDTH, width);
         }
         public int getRHSWidth() {
            return DesignerPlugin.getDefault().getPreferenceStore().getInt(
               RHS_WIDTH);
         }
         public int getNACWidth() {
            return DesignerPlugin.getDefault().getPreferenceStore().getInt(
               NAC_WIDTH);
         }
      };
   }
   /**
    * The returned viewers must be the ones built by the create methods, since layout setup,
    * configuration, synchronizer registration and disposal all go through these getters.
    */
   public abstract GraphicalViewer getLhsViewer();
   public abstract GraphicalViewer getNacViewer();
   public abstract GraphicalViewer getRhsViewer();
}
