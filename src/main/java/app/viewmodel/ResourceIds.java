package app.viewmodel;

/** Resource id constant used by this package. */
public abstract class ResourceIds {
    public static final int resId;

    static {
        // Assigned once here; being final, it never changes afterward.
        resId = 2131231356;
    }
}
