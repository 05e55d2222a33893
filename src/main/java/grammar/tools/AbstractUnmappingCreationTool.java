/*
 * A GEF targeting tool whose press-and-drag gesture builds requests for removing a mapping between
 * symbols. A left click in the initial state records the part under the mouse as the source symbol
 * and asks for a command; only a returned command moves the tool into
 * STATE_DELETE_MORPHISM_STARTED. Moves then refresh the shared MappingRequest, its feedback and
 * the current command. Deactivating the source part aborts the gesture, and a command-stack change
 * during it resets the tool.
 */
package grammar.tools;

import grammar.request.MappingRequest;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartListener;
import org.eclipse.gef.Request;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.gef.tools.TargetingTool;
import org.eclipse.swt.graphics.Cursor;

public abstract class AbstractUnmappingCreationTool extends TargetingTool {

	/**
	 * A state bit tested with isInState; MAX_STATE marks it as the highest state so subclasses can
	 * add bits above it.
	 */
	protected static final int STATE_DELETE_MORPHISM_STARTED = 64;
	protected static final int MAX_STATE = STATE_DELETE_MORPHISM_STARTED;

	/**
	 * Flag bit telling whether source feedback is shown on symbolPart.
	 */
	private static final int FLAG_SOURCE_FEEDBACK = 64;

	protected static final int MAX_FLAG = FLAG_SOURCE_FEEDBACK;

	/**
	 * Source symbol of the ongoing gesture, changed only through setSymbolPart so the listener
	 * moves with it.
	 */
	private EditPart symbolPart;

	private CreationFactory factory;

	/**
	 * Deactivation of the source part cancels the gesture.
	 */
	private EditPartListener.Stub deactivationListener = new EditPartListener.Stub() {
		public void partDeactivated(EditPart editpart) {
			handleSourceDeactivated();
		}
	};

	public AbstractUnmappingCreationTool() {
		setDefaultCursor(SharedCursors.HAND);
		setDisabledCursor(SharedCursors.NO);
	}

	public AbstractUnmappingCreationTool(CreationFactory factory) {
		this();
		setFactory(factory);
	}

	protected Cursor calculateCursor() {
		// A pending command in the initial state shows the hand cursor.
		if (isInState(STATE_INITIAL) && getCurrentCommand() != null)
			return getDefaultCursor();
		return super.calculateCursor();
	}

	protected Request createTargetRequest() {
		CreateRequest req = new MappingRequest();
		req.setFactory(getFactory());
		return req;
	}

	public void deactivate() {
		// Feedback must be erased while symbolPart is still set, because erasing uses it.
		eraseSourceFeedback();
		setSymbolPart(null);
		super.deactivate();
		setState(STATE_TERMINAL);
	}

	protected void eraseSourceFeedback() {
		if (!isShowingSourceFeedback())
			return;
		setFlag(FLAG_SOURCE_FEEDBACK, false);
		if (symbolPart != null)
			symbolPart.eraseSourceFeedback(getSourceRequest());
	}

	protected String getCommandName() {
		// The type is "unmapping end" after the gesture starts and "unmapping start" before it.
		if (isInState(STATE_DELETE_MORPHISM_STARTED
				| STATE_ACCESSIBLE_DRAG_IN_PROGRESS)) {
			return "unmapping end";
		} else {
			return "unmapping start";
		}
	}

	protected String getDebugName() {
		return "Morphism Creation Tool";
	}

	protected String getDebugNameForState(int state) {
		if (state == STATE_DELETE_MORPHISM_STARTED || state == STATE_ACCESSIBLE_DRAG_IN_PROGRESS)
			return "Morphism Started";
		else
			return super.getDebugNameForState(state);
	}

	protected CreationFactory getFactory() {
		return factory;
	}

	protected Request getSourceRequest() {
		// A single request serves both source and target feedback.
		return getTargetRequest();
	}

	protected boolean handleButtonDown(int button) {
		if (isInState(STATE_INITIAL) && button == 1) {
			updateTargetRequest();
			updateTargetUnderMouse();
			setSymbolPart(getTargetEditPart());
			// The command is asked for before the source part is stored on the request, while the
			// type is still "unmapping start".
			Command command = getCommand();
			((MappingRequest) getTargetRequest())
					.setSourceEditPart(getTargetEditPart());
			// A null command leaves the tool idle in its initial state.
			if (command != null) {

				setState(STATE_DELETE_MORPHISM_STARTED);
				setCurrentCommand(command);
			}
		}

		// A non-left button at the start makes the input invalid.
		if (isInState(STATE_INITIAL) && button != 1) {
			setState(STATE_INVALID);
			handleInvalidInput();
		}

		return true;
	}

	protected boolean handleButtonUp(int button) {
		// The gesture finishes only after it ends or fails; a plain release in the started state
		// does not end it.
		if (isInState(STATE_TERMINAL | STATE_INVALID))
			handleFinished();
		return true;
	}

	protected boolean handleCommandStackChanged() {
		if (!isInState(STATE_INITIAL)) {
			// A held button turns the rest of the drag into invalid input; otherwise the tool goes
			// back to its initial state.
			if (getCurrentInput().isMouseButtonDown(1))
				setState(STATE_INVALID);
			else
				setState(STATE_INITIAL);
			handleInvalidInput();
			return true;
		}
		return false;
	}

	protected boolean handleCreateMorphism() {
		// Recomputes and executes the command for the current target, completing the unmapping.
		eraseSourceFeedback();
		Command endCommand = getCommand();
		setCurrentCommand(endCommand);
		executeCurrentCommand();
		return true;
	}

	protected boolean handleDrag() {
		if (isInState(STATE_DELETE_MORPHISM_STARTED))
			return handleMove();
		return false;
	}

	protected boolean handleDragInProgress() {
		if (isInState(STATE_ACCESSIBLE_DRAG_IN_PROGRESS))
			return handleMove();
		return false;
	}

	protected boolean handleHover() {
		if (isInState(STATE_DELETE_MORPHISM_STARTED))
			updateAutoexposeHelper();
		return true;
	}

	protected boolean handleInvalidInput() {
		eraseSourceFeedback();
		setSymbolPart(null);
		return super.handleInvalidInput();
	}

	protected boolean handleMove() {
		// The initial state is included so that hovering already yields a command for
		// calculateCursor.
		if (isInState(STATE_DELETE_MORPHISM_STARTED
				| STATE_ACCESSIBLE_DRAG_IN_PROGRESS | STATE_INITIAL)) {
			updateTargetRequest();
			updateTargetUnderMouse();
			showSourceFeedback();
			showTargetFeedback();
			setCurrentCommand(getCommand());
		}
		return true;
	}

	protected void handleSourceDeactivated() {
		setState(STATE_INVALID);
		handleInvalidInput();
		handleFinished();
	}

	protected boolean isShowingSourceFeedback() {
		return getFlag(FLAG_SOURCE_FEEDBACK);
	}

	protected void setSymbolPart(EditPart source) {
		// Detaches the listener from the previous part before observing the new one.
		if (symbolPart != null)
			symbolPart.removeEditPartListener(deactivationListener);
		symbolPart = source;
		if (symbolPart != null)
			symbolPart.addEditPartListener(deactivationListener);
	}

	public void setFactory(CreationFactory factory) {
		this.factory = factory;
	}

	protected void showSourceFeedback() {
		if (symbolPart != null) {
			symbolPart.showSourceFeedback(getSourceRequest());
		}
		// The flag is raised even when no part exists, so a later erase only resets it.
		setFlag(FLAG_SOURCE_FEEDBACK, true);
	}

	protected void updateTargetRequest() {
		MappingRequest request = (MappingRequest) getTargetRequest();
		request.setType(getCommandName());
		request.setLocation(getLocation());
	}

}
