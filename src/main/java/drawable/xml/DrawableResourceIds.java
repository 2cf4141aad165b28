/*
 * Exposes one fixed int constant, assigned once when the class initializes.
 */
package drawable.xml;

public abstract class DrawableResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2131165262;
    }
}
