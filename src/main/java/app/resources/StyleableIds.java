/*
 * Holds styleable constants: five small int values and seven int arrays of attribute ids, all
 * assigned once in the static initializer.
 */
package app.resources;

public abstract class StyleableIds {

    /**
     * The values 0, 1 and 2, plus a second pair 0 and 1; nothing shown here links them to a
     * particular array.
     */
    public static final int zeroValue;

    public static final int oneValue;

    public static final int twoValue;

    public static final int altZeroValue;

    public static final int altOneValue;

    /**
     * Every array here is in ascending numeric order. attrsFourth and attrsFifth share their first
     * and last values, and attrsFirst and attrsSeventh share their first value. The fields are
     * final, but the array elements can still be changed.
     */
    public static final int[] attrsFirst;

    public static final int[] attrsSecond;

    public static final int[] attrsThird;

    public static final int[] attrsFourth;

    public static final int[] attrsFifth;

    public static final int[] attrsSixth;

    public static final int[] attrsSeventh;

    static {
        zeroValue = 0;
        oneValue = 1;
        twoValue = 2;
        altZeroValue = 0;
        altOneValue = 1;
        attrsFirst = new int[]{
                16843173, 16843551, 16844359, 2130903088, 2130903231
        };
        attrsSecond = new int[]{
                2130903195, 2130903196, 2130903197, 2130903198, 2130903199,
                2130903200, 2130903201
        };
        attrsThird = new int[]{
                16844082, 16844083, 16844095, 16844143, 16844144,
                2130903193, 2130903202, 2130903203, 2130903204, 2130903371
        };
        attrsFourth = new int[]{
                16842755, 16842960, 16842961
        };
        attrsFifth = new int[]{
                16842755, 16842961
        };
        attrsSixth = new int[]{
                16843165, 16843166, 16843169, 16843170,
                16843171, 16843172, 16843265, 16843275,
                16844048, 16844049, 16844050, 16844051
        };
        attrsSeventh = new int[]{
                16843173, 16844052
        };
    }

}
