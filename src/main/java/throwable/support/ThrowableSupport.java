/*
 * Attaches suppressed exceptions through reflection: a nested holder looks up Throwable's
 * addSuppressed and getSuppressed once, when that class is first initialized, and addSuppressed
 * invokes the found handle on the main exception. A null handle makes the call do nothing.
 * Failures, from the null-argument checks or from reflection, are rethrown unchecked through
 * rethrow.
 */
package throwable.support;

import java.lang.reflect.Method;

import arrays.ArrayUtils;
import intrinsics.KotlinIntrinsics;
import suppression.SuppressionSupport;
import suppression.SuppressionSupportImpl;

public class ThrowableSupport {

    /**
     * Record an exception to the main exception.
     *
     * @param cause     the main exception
     * @param exception the exception to be recorded as a suppressed exception
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            KotlinIntrinsics.requireNotNullParameter(cause, "cause");
            KotlinIntrinsics.requireNotNullParameter(exception, "exception");
            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException, so that wrapper, not the inner exception, is what
                // rethrow passes on.
                method.invoke(cause, exception);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public SuppressionSupport createSupport() {
        // A new SuppressionSupportImpl is built on every call; nothing is cached.
        return new SuppressionSupportImpl();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        // The cast to T is erased at runtime and T is inferred as RuntimeException at the call
        // site, so checked throwables escape without a throws clause; the return type only lets
        // callers write throw rethrow(e).
        throw (T) e;
    }

    /**
     * Reflective handles to {@code Throwable.addSuppressed(Throwable)} and {@code Throwable.getSuppressed()};
     * each is {@code null} when the method is not found.
     */
    private static final class ThrowableMethods {
        public static final ThrowableMethods INSTANCE = new ThrowableMethods();

        public static final Method addSuppressedMethod;

        public static final Method getSuppressedMethod;

        private ThrowableMethods() {
        }

        static {
            Method[] methods = Throwable.class.getMethods();
            KotlinIntrinsics.requireNotNullValue(methods, "throwableMethods");
            Method addSuppressed = null;
            for (Method method : methods) {
                if (KotlinIntrinsics.isEqual(method.getName(), "addSuppressed")) {
                    Class[] parameterTypes = method.getParameterTypes();
                    KotlinIntrinsics.requireNotNullValue(parameterTypes, "it.parameterTypes");
                    // Picks the overload whose parameter array's single element is Throwable.
                    if (KotlinIntrinsics.isEqual(ArrayUtils.singleOrNull(parameterTypes), Throwable.class)) {
                        addSuppressed = method;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressed;

            Method getSuppressed = null;
            // This lookup checks only the name and takes the first match.
            for (Method method : methods) {
                if (KotlinIntrinsics.isEqual(method.getName(), "getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }
}
