package grammar.editor;

import designer.VlspecTreeEditor;

import grammar.action.RuleDefinitionMenuProvider;
import grammar.parts.rule.RuleDefinitionEditPartsFactory;

import model.LayoutContainer;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import vlspec.rules.Rule;

/**
 * Page of the rule view showing one rule: NAC, LHS and RHS viewers beside a palette of the rule
 * set's alphabet.
 */
public class RuleDefinitionPage extends AbstractRulePage {
   private final Rule rule;
   private CreationPaletteRoot paletteRoot;
   private DGraphScrollingGraphicalViewer nacViewer;
   private DGraphScrollingGraphicalViewer lhsViewer;
   private DGraphScrollingGraphicalViewer rhsViewer;

   public RuleDefinitionPage(VlspecTreeEditor editor, Rule rule) {
      super(editor);
      this.rule = rule;
   }

   protected DGraphScrollingGraphicalViewer createNACViewer(Composite parent, Label label) {
      nacViewer = createViewer(parent, label);
      return nacViewer;
   }

   protected DGraphScrollingGraphicalViewer createLHSViewer(Composite parent, Label label) {
      lhsViewer = createViewer(parent, label);
      return lhsViewer;
   }

   protected DGraphScrollingGraphicalViewer createRHSViewer(Composite parent, Label label) {
      rhsViewer = createViewer(parent, label);
      return rhsViewer;
   }

   /**
    * A viewer with its control in parent, titled by label, on the page's edit domain, with the
    * editor's key handler and actions; focusing it makes it the page's current viewer.
    */
   private DGraphScrollingGraphicalViewer createViewer(Composite parent, Label label) {
      final DGraphScrollingGraphicalViewer viewer = new DGraphScrollingGraphicalViewer(label);
      viewer.createControl(parent);
      viewer.setEditDomain(getEditDomain());
      viewer.setRootEditPart(new ScalableFreeformRootEditPart());
      LayoutContainer con = (LayoutContainer) getEditorPart().getAdapter(LayoutContainer.class);
      viewer.setEditPartFactory(new RuleDefinitionEditPartsFactory(con));
      viewer.setKeyHandler((KeyHandler) getEditorPart().getAdapter(KeyHandler.class));
      ActionRegistry reg = (ActionRegistry) getEditorPart().getAdapter(ActionRegistry.class);
      viewer.setContextMenu(new RuleDefinitionMenuProvider(viewer, reg));
      viewer.getControl().addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent e) {
            setCurrentViewer(viewer);
         }
      });
      return viewer;
   }

   /**
    * LHS and RHS show their graphs. The NAC viewer shows the first NAC, or the rule itself until a
    * NAC is announced to the rule.
    */
   protected void initializeGraphicalViewers() {
      lhsViewer.setContents(rule.getLhs());
      rhsViewer.setContents(rule.getRhs());
      nacViewer.setContents(rule.getNac().isEmpty() ? rule : rule.getNac().get(0));
   }

   /**
    * The creation palette of the alphabet of the rule's spec, built on first use.
    */
   public PaletteRoot getPaletteRoot() {
      if (paletteRoot == null) {
         paletteRoot = new CreationPaletteRoot(rule.getRuleSet().getVlSpec().getAlphabet());
         paletteRoot.createPaletteRoot();
      }
      return paletteRoot;
   }

   public GraphicalViewer getLhsViewer() {
      return lhsViewer;
   }

   public GraphicalViewer getNacViewer() {
      return nacViewer;
   }

   public GraphicalViewer getRhsViewer() {
      return rhsViewer;
   }

   /**
    * The rule shown.
    */
   public EObject getContent() {
      return rule;
   }
}
