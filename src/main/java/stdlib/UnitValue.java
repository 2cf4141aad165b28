package stdlib;

/*
 * **************************************************************************************************
 * The single value of the Unit type. Corresponds to void in languages such as Java, C, C++, etc.
 * ************************************************************************************************
 */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    /**
     * The private constructor keeps INSTANCE the only value, so comparing by reference is enough.
     */
    private UnitValue() {}

    public String toString() {
        return "kotlin.Unit";
    }
}
