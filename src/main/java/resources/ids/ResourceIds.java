/*
 * Exposes one fixed int constant, assigned once when the class initializes.
 */
package resources.ids;

public abstract class ResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131623991;
    }
}
