/*
 * Exposes one fixed integer constant as a static field.
 */
package res;

public abstract class ResourceIds
{
	public static final int id = 2131231353;

	public ResourceIds()
	{
		super();
	}
}
