// Stand-in: org.eclipse.jface.util.Assert of JFace 3.2, removed from JFace since; GEF/Draw2d 3.2 call these four methods.
package org.eclipse.jface.util;

/** The checks GEF 3.2 calls, handed to the platform's own {@link org.eclipse.core.runtime.Assert}. */
public final class Assert {
    private Assert() {
    }

    /** Throws an AssertionFailedException when the object is null. */
    public static void isNotNull(Object object) {
        org.eclipse.core.runtime.Assert.isNotNull(object);
    }

    /** Throws an AssertionFailedException with the message when the object is null. */
    public static void isNotNull(Object object, String message) {
        org.eclipse.core.runtime.Assert.isNotNull(object, message);
    }

    /** Throws an AssertionFailedException when the expression is false. */
    public static boolean isTrue(boolean expression) {
        return org.eclipse.core.runtime.Assert.isTrue(expression);
    }

    /** Throws an AssertionFailedException with the message when the expression is false. */
    public static boolean isTrue(boolean expression, String message) {
        return org.eclipse.core.runtime.Assert.isTrue(expression, message);
    }
}
