/*
 * Closes a resource at the end of a block so that a failure in close cannot replace an error
 * already pending.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;

import exceptions.ExceptionHelper;

public abstract class IoUtils {

    /**
     * A null resource is ignored. With no pending error, an IOException from close propagates.
     * With a pending error, any Throwable from close is added to it as suppressed and goes no
     * further.
     */
    public static final void closeAndSuppress(Closeable closableArg, Throwable errorArg) throws IOException {
        if (closableArg != null) {
            if (errorArg == null) {
                closableArg.close();
            } else {
                try {
                    closableArg.close();
                } catch (Throwable closeError) {
                    ExceptionHelper.addSuppressed(errorArg, closeError);
                }
            }
        }
    }

}
