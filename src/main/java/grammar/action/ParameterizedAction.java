package grammar.action;

import grammar.parts.rule.ISymbolPart;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPart;

import vlspec.rules.Symbol;

/*
 * Check box action that requests a command of its command type from
 * the single selected symbol edit part.
 */
public class ParameterizedAction extends SelectionAction {

	// the command type, also used as id and text of the action
	protected final String commandType;
	
	/**
	 * Rebuilt on every enablement check. run executes whatever the last check produced, which may
	 * be null.
	 */
	protected Command command = null;

	/**
	 * Set only when a single symbol part is selected. Other selections leave the previous symbol
	 * in place, and isChecked reads it.
	 */
	private Symbol symbol;
	
	public ParameterizedAction(IWorkbenchPart part, String commandType) {
		super(part, IAction.AS_CHECK_BOX);
		this.commandType = commandType;
		setId(commandType);
		setText(commandType);
		setToolTipText(commandType);
	}
	
	@Override
	protected boolean calculateEnabled() {
		// Building the command here keeps it in step with the selection the enablement is computed
		// for.
		createCommand(getSelectedObjects());
		if (command == null)
			return false;
		return command.canExecute();
	}
	
	/**
	 * Checked when the selected symbol has a parameter.
	 */
	public boolean isChecked() {
		if (symbol == null) {
			return false;
		}
		return symbol.getParameter() != null;
	}

	/**
	 * Create the command this action executes.
	 */
	protected void createCommand(List selectedEditParts) {
		// Cleared first so that an empty, multiple or non-symbol selection leaves no command and
		// the action disabled.
		command = null;
		if (selectedEditParts.size() > 1 || selectedEditParts.isEmpty()) {
			return;
		}
		
		if (selectedEditParts.get(0) instanceof EditPart) {
			EditPart editPart = (EditPart)selectedEditParts.get(0);
			if (!(editPart instanceof ISymbolPart)) { 
				return;
			}
			
			symbol = ((ISymbolPart)editPart).getSymbol();
			// The command type string is the request type the edit part must understand.
			Request req = new Request(getCommandType());
			if (editPart.understandsRequest(req)) {
				command = editPart.getCommand(req);
			}
		}
	}
	
	public String getCommandType() {
		return commandType;
	}
	
	public void run() {
		execute(command);
	}

	/**
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#init()
	 */
	protected void init() {
		super.init();
		setText(getCommandType());
		setToolTipText(getCommandType());
		setId(getCommandType());
		setEnabled(false);
	}
}
