package app.res;

/**
 * Holds a resource identifier.
 */
public abstract class ResourceIds {
    public static final int boxStroke;

    static {
        // It is assigned in the static block, so it is not a compile-time constant and callers
        // read it at run time.
        boxStroke = 2131165276;
    }
}
