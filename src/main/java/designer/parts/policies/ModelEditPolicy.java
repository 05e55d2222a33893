package designer.parts.policies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ContainerEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Container role of the graph and node parts. Children are created by the part's layout policy
 * and are never moved between containers, so create, add and orphan requests get no command here
 * and only the layout policy's command is executed.
 */
public class ModelEditPolicy extends ContainerEditPolicy {

  /**
   * No command: the creation command comes from the "LayoutEditPolicy" of the same part.
   */
  protected Command getCreateCommand(CreateRequest request) {
    return null;
  }
}
