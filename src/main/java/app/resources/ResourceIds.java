/*
 * Holds three resource id constants, each assigned once in the static initializer.
 */
package app.resources;

public abstract class ResourceIds {

    public static final int firstResId;

    public static final int secondResId;

    public static final int thirdResId;

    static {
        firstResId = 2131231152;
        secondResId = 2131231272;
        thirdResId = 2131231357;
    }

}
