// Stand-in: org.eclipse.ui.internal.DragCursors of the 3.x workbench, gone with the e4 workbench; the GEF 3.2
// flyout palette calls getCursor(int) while the palette is dragged to a side (0 invalid, 1 left, 2 right).
package org.eclipse.ui.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/** Gives the drag cursor for a dock position, taken from the system cursors. */
public final class DragCursors {
    private DragCursors() {
    }

    /** Cursor for the position: "no" for invalid (0), west-east arrows for the left (1) or right (2) side. */
    public static Cursor getCursor(int position) {
        return Display.getCurrent().getSystemCursor(position == 0 ? SWT.CURSOR_NO : SWT.CURSOR_SIZEWE);
    }
}
