package grammar.tools;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Event;

public class UnmappingCreationTool extends AbstractUnmappingCreationTool
{
	public UnmappingCreationTool()
	{
		setUnloadWhenFinished(true);
	}

	public UnmappingCreationTool(CreationFactory creationFactory)
	{
		setFactory(creationFactory);
		// The tool unloads after one creation, so the palette falls back to its default tool.
		setUnloadWhenFinished(true);
	}

	boolean acceptConnectionFinish(KeyEvent e)
	{		
		if (isInState(STATE_ACCESSIBLE_DRAG_IN_PROGRESS) && e.character == SWT.CR)
			return true;
		
		return false;
	}

	boolean acceptConnectionStart(KeyEvent e)
	{
		// Enter starts a connection only from the initial state.
		if (isInState(STATE_INITIAL) && e.character == SWT.CR)
			return true;
		
		return false;
	}

	/**
	 * A first click in STATE_DELETE_MORPHISM_STARTED moves the tool to
	 * the terminal state and creates the morphism.
	 */
	@Override
	protected boolean handleButtonDown(int button)
	{
		if (button == 1 && stateTransition(STATE_DELETE_MORPHISM_STARTED, STATE_TERMINAL))
			return handleCreateMorphism();
		
		super.handleButtonDown(button);
		
		if (isInState(STATE_DELETE_MORPHISM_STARTED))
			handleDrag();
		
	    return true;
	}

	public void mouseWheelScrolled(Event e, EditPartViewer editpartviewer) {
		// The states are OR-ed as a mask, so scrolling passes through only in the initial state or
		// STATE_DELETE_MORPHISM_STARTED.
		if (isInState(STATE_INITIAL | STATE_DELETE_MORPHISM_STARTED))
			performViewerMouseWheel(e, editpartviewer);
	}
}
