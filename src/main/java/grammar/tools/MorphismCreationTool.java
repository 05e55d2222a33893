package grammar.tools;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;

public class MorphismCreationTool extends AbstractMappingCreationTool
{
	public MorphismCreationTool()
	{
		// The tool unloads after one creation, so the palette returns to its default tool.
		setUnloadWhenFinished(true);
	}

	public MorphismCreationTool(CreationFactory creationFactory)
	{
		setFactory(creationFactory);
		setUnloadWhenFinished(true);
	}

	boolean acceptConnectionFinish(KeyEvent e)
	{		
		// Enter finishes only a keyboard-driven drag that is already in progress.
		if (isInState(STATE_ACCESSIBLE_DRAG_IN_PROGRESS) && e.character == SWT.CR)
			return true;
		
		return false;
	}

	boolean acceptConnectionStart(KeyEvent e)
	{
		if (isInState(STATE_INITIAL) && e.character == SWT.CR)
			return true;
		
		return false;
	}

	/**
	 * A first click in STATE_MORPHISM_STARTED moves the tool to
	 * the terminal state and creates the morphism.
	 */
	@Override
	protected boolean handleButtonDown(int button)
	{
		if (button == 1 && stateTransition(STATE_MORPHISM_STARTED, STATE_TERMINAL))
			return handleCreateMorphism();
		
		super.handleButtonDown(button);
		
		if (isInState(STATE_MORPHISM_STARTED))
			handleDrag();
		
	    return true;
	}

	public void mouseWheelScrolled(Event e, EditPartViewer editpartviewer) {
		// This is a bitmask test, so the wheel scrolls the viewer in the initial state or
		// STATE_MORPHISM_STARTED and in no other state.
		if (isInState(STATE_INITIAL | STATE_MORPHISM_STARTED))
			performViewerMouseWheel(e, editpartviewer);
	}
}
