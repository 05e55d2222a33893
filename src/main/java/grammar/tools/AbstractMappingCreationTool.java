/*
 * A GEF targeting tool for drawing a mapping between symbols with a press and drag. A left click
 * in the initial state records the part under the mouse as the source symbol and asks for a
 * command; only if one is returned does the tool enter STATE_MORPHISM_STARTED. Later moves refresh
 * the shared MappingRequest, both feedbacks and the current command. Deactivating the source part
 * aborts the gesture, and a command-stack change mid-gesture resets the tool.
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

public abstract class AbstractMappingCreationTool extends TargetingTool {

	/**
	 * A state bit tested with isInState; MAX_STATE names it as the highest state so subclasses can
	 * define further bits above it.
	 */
	protected static final int STATE_MORPHISM_STARTED = 64;
	protected static final int MAX_STATE = STATE_MORPHISM_STARTED;

	/**
	 * Flag bit recording whether source feedback is currently shown on symbolPart.
	 */
	private static final int FLAG_SOURCE_FEEDBACK = 64;

	protected static final int MAX_FLAG = FLAG_SOURCE_FEEDBACK;

	/**
	 * The source symbol of the current gesture; it changes only through setSymbolPart, so the
	 * deactivation listener follows it.
	 */
	private EditPart symbolPart;

	private CreationFactory factory;

	private EditPartListener.Stub deactivationListener = new EditPartListener.Stub() {
		public void partDeactivated(EditPart editpart) {
			handleSourceDeactivated();
		}
	};

	public AbstractMappingCreationTool() {
		setDefaultCursor(SharedCursors.HAND);
		setDisabledCursor(SharedCursors.NO);
	}

	public AbstractMappingCreationTool(CreationFactory factory) {
		this();
		setFactory(factory);
	}

	protected Cursor calculateCursor() {
		// In the initial state with a command available, the hand cursor shows; otherwise the
		// inherited choice applies.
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
		// Feedback is erased before symbolPart is cleared, because erasing needs the part.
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
		// The request type is "morphism end" once the gesture has started and "morphism start"
		// before, so the two phases send requests of different types.
		if (isInState(STATE_MORPHISM_STARTED | STATE_ACCESSIBLE_DRAG_IN_PROGRESS)) {
			return "morphism end";
		} else {
			return "morphism start";
		}
	}

	protected String getDebugName() {
		return "Morphism Creation Tool";
	}

	protected String getDebugNameForState(int state) {
		if (state == STATE_MORPHISM_STARTED || state == STATE_ACCESSIBLE_DRAG_IN_PROGRESS)
			return "Morphism Started";
		else
			return super.getDebugNameForState(state);
	}

	protected CreationFactory getFactory() {
		return factory;
	}

	protected Request getSourceRequest() {
		// Source and target share one request, so source feedback sees the current type and
		// location.
		return getTargetRequest();
	}

	protected boolean handleButtonDown(int button) {
		if (isInState(STATE_INITIAL) && button == 1) {
			updateTargetRequest();
			updateTargetUnderMouse();
			setSymbolPart(getTargetEditPart());
			// The start command is computed while the type is still "morphism start" and before
			// the source part is stored on the request.
			Command command = getCommand();
			((MappingRequest) getTargetRequest())
					.setSourceEditPart(getTargetEditPart());
			// Without a command the tool stays in its initial state and nothing starts.
			if (command != null) {

				setState(STATE_MORPHISM_STARTED);
				setCurrentCommand(command);
			}
		}

		// Any other button in the initial state cancels the gesture.
		if (isInState(STATE_INITIAL) && button != 1) {
			setState(STATE_INVALID);
			handleInvalidInput();
		}

		return true;
	}

	protected boolean handleButtonUp(int button) {
		// The tool finishes only after it ends or gets invalid input; a release in the started
		// state leaves the gesture open.
		if (isInState(STATE_TERMINAL | STATE_INVALID))
			handleFinished();
		return true;
	}

	protected boolean handleCommandStackChanged() {
		if (!isInState(STATE_INITIAL)) {
			// If the button is still down, the rest of the drag is ignored as invalid; otherwise
			// the tool returns to its initial state.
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
		// Recomputes the command against the current target and executes it as the end of the
		// mapping.
		eraseSourceFeedback();
		Command endCommand = getCommand();
		setCurrentCommand(endCommand);
		executeCurrentCommand();
		return true;
	}

	protected boolean handleDrag() {
		if (isInState(STATE_MORPHISM_STARTED))
			return handleMove();
		return false;
	}

	protected boolean handleDragInProgress() {
		if (isInState(STATE_ACCESSIBLE_DRAG_IN_PROGRESS))
			return handleMove();
		return false;
	}

	protected boolean handleHover() {
		if (isInState(STATE_MORPHISM_STARTED))
			updateAutoexposeHelper();
		return true;
	}

	protected boolean handleInvalidInput() {
		eraseSourceFeedback();
		setSymbolPart(null);
		return super.handleInvalidInput();
	}

	protected boolean handleMove() {
		// This also runs in the initial state, so hovering before a click updates the target and
		// command that calculateCursor checks.
		if (isInState(STATE_MORPHISM_STARTED | STATE_ACCESSIBLE_DRAG_IN_PROGRESS
				| STATE_INITIAL)) {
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
		// Moving the listener keeps at most one part observed at a time.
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
		// The flag is set even without a symbol part, so eraseSourceFeedback then only clears it.
		setFlag(FLAG_SOURCE_FEEDBACK, true);
	}

	protected void updateTargetRequest() {
		MappingRequest request = (MappingRequest) getTargetRequest();
		request.setType(getCommandName());
		request.setLocation(getLocation());
	}

}
