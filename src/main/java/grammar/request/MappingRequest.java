/*
 * A creation request that also holds the source and target edit parts of a mapping and a start
 * command; the mapping tools set the source part when the first click is pressed.
 */
package grammar.request;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.TargetRequest;

public class MappingRequest extends CreateRequest implements TargetRequest {
	private Command startCommand;
	private EditPart targetEditPart;
	private EditPart sourceEditPart;

	public EditPart getSourceEditPart() {
		return sourceEditPart;
	}

	public EditPart getTargetEditPart() {
		return targetEditPart;
	}

	public Command getStartCommand() {
		return startCommand;
	}

	public void setSourceEditPart(EditPart part) {
		sourceEditPart = part;
	}

	public void setTargetEditPart(EditPart part) {
		targetEditPart = part;
	}

	public void setStartCommand(Command c) {
		startCommand = c;
	}
}
