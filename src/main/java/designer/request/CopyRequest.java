package designer.request;

import org.eclipse.gef.Request;

/**
 * Request of type "copy" sent to the selected parts. The first part that understands it claims
 * it by setting its kind; parts of another kind then decline it.
 */
public class CopyRequest extends Request {

	/** Kind of parts the request has been claimed by; -1 while nobody has claimed it. */
	private int kind = -1;

	public CopyRequest() {
		super("copy");
	}

	/**
	 * @return the kind of parts the request belongs to, -1 if not yet claimed
	 */
	public int getKind() {
		return kind;
	}

	/**
	 * Claims the request for a kind of parts.
	 * 
	 * @param kind
	 */
	public void setKind(int kind) {
		this.kind = kind;
	}
}
