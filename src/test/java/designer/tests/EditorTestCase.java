package designer.tests;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.CreationTool;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import designer.GraphicalPageWithFlyoutPalette;
import designer.VlspecTreeEditor;
import designer.app.FileEditorInput;
import grammar.editor.RuleDefinitionPage;
import grammar.editor.RuleView;
import model.LayoutContainer;
import vlspec.rules.Rule;

/**
 * Opens a copy of the example in the VlspecTreeEditor before each test and closes the editor and the rule views
 * after it; reaches the viewers and parts the user works with.
 */
abstract class EditorTestCase {

	protected VlspecTreeEditor editor;
	protected LayoutContainer container;
	private File file;

	@BeforeEach
	void openEditor() throws Exception {
		file = File.createTempFile("example", ".vlspec");
		Files.copy(ModelTest.EXAMPLE.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		editor = (VlspecTreeEditor) page().openEditor(new FileEditorInput(file), "designer.VlspecTreeEditor");
		container = editor.getLayoutModel();
		flush();
	}

	@AfterEach
	void closeAll() {
		for (IViewReference view : page().getViewReferences()) {
			if (view.getId().equals("grammar.editor.RuleView")) {
				page().hideView(view);
			}
		}
		page().closeAllEditors(false);
		file.delete();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Runs the pending UI events. */
	static void flush() {
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	/** A private field's value, for the parts the program keeps to itself. */
	static Object field(Object object, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	protected Rule rule(int index) {
		return container.getVlspec().getRuleSet().getRules().get(index);
	}

	protected CommandStack stack() {
		return editor.getAdapter(CommandStack.class);
	}

	/** The viewer of the start graph page. */
	protected GraphicalViewer startViewer() throws Exception {
		return (GraphicalViewer) field(field(editor, VlspecTreeEditor.class, "startPage"),
				GraphicalPageWithFlyoutPalette.class, "graphicalViewer");
	}

	/** Double-clicks the tree item of the element, as the user opens a rule. */
	protected void doubleClick(Object element) throws Exception {
		TreeViewer viewer = (TreeViewer) field(editor, VlspecTreeEditor.class, "treeViewer");
		viewer.expandAll();
		Tree tree = viewer.getTree();
		TreeItem item = (TreeItem) viewer.testFindItem(element);
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
		tree.notifyListeners(SWT.DefaultSelection, event);
		flush();
	}

	/** Opens the rule view of the rule by a double-click in the tree. */
	protected RuleView openRule(Rule rule) throws Exception {
		doubleClick(rule);
		return (RuleView) page().getActivePart();
	}

	protected static RuleDefinitionPage rulePage(RuleView view) {
		return (RuleDefinitionPage) view.getCurrentPage();
	}

	protected static EditPart part(EditPartViewer viewer, Object model) {
		return (EditPart) viewer.getEditPartRegistry().get(model);
	}

	/** The labels of the palette's tool entries, drawers included, in order. */
	static List<String> labels(PaletteContainer container) {
		List<String> labels = new ArrayList<String>();
		for (Object entry : container.getChildren()) {
			if (entry instanceof ToolEntry) {
				labels.add(((ToolEntry) entry).getLabel());
			} else if (entry instanceof PaletteContainer) {
				labels.addAll(labels((PaletteContainer) entry));
			}
		}
		return labels;
	}

	/** The palette's tool entry with the label, or null. */
	static ToolEntry entry(PaletteContainer container, String label) {
		for (Object child : container.getChildren()) {
			ToolEntry found = child instanceof PaletteContainer ? entry((PaletteContainer) child, label) : null;
			if (found != null || child instanceof ToolEntry && ((ToolEntry) child).getLabel().equals(label)) {
				return found != null ? found : (ToolEntry) child;
			}
		}
		return null;
	}

	/** The creation factory of the palette's entry with the label. */
	static CreationFactory factory(PaletteContainer container, String label) {
		return (CreationFactory) entry(container, label).getToolProperty(CreationTool.PROPERTY_CREATION_FACTORY);
	}

	/** Asks the part for the request's command and executes it on the editor's command stack. */
	protected Command execute(EditPart part, Request request) {
		Command command = part.getCommand(request);
		assertNotNull(command);
		assertTrue(command.canExecute());
		stack().execute(command);
		flush();
		return command;
	}
}
