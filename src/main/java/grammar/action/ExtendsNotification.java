package grammar.action;

import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * The notification created on an extends event.
 * 
 */
public class ExtendsNotification extends ENotificationImpl {

	/**
	 * The node the inheriting node is at.
	 */
	private Object atNotifier = null;
	
	/**
	 * Creates a new ExtendsNotification.
	 */
	public ExtendsNotification(Object atNotifier, int eventType, int featureID, Object oldValue, Object newValue, InternalEObject notifier) {
		// The EMF notifier is the object raising the event. atNotifier is kept in its own field
		// and is not passed to the base notification.
		super(notifier, eventType, featureID, oldValue, newValue);
		this.atNotifier = atNotifier;
	}
	
	public Object getAtNotifier() {
		return atNotifier;
	}

	public void setAtNotifier(Object atNotifier) {
		this.atNotifier = atNotifier;
	}
}
