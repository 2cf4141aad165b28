/*
 * Holds fixed lists of integers as public static final int arrays, one list per field name, so
 * other code can reach a list through a class-qualified field with no lookup or setup call.
 * Nothing here computes or changes a value, and no field refers to another, so the order in which
 * the fields are initialized when the class loads has no effect on their contents. Each array
 * lists its values in ascending order; where a list holds both eight-digit values starting 168 and
 * ten-digit values starting 2130903, the eight-digit ones come first. Many values recur across
 * lists, and two pairs of lists hold identical contents.
 */
package app.ui.layout;

/**
 * The class is abstract but declares no abstract methods, so it cannot be created with new and its
 * fields are read as StyleableIds.name. The final modifier fixes each array reference, not the
 * elements, so a write such as mainStyleable[0] = x would change that element for every reader for
 * the rest of the process.
 */
public abstract class StyleableIds {

    /**
     * Holds 29 values, from 2130903100 at index 0 to 2130903360 at index 28. Its run 2130903152 to
     * 2130903157 also appears in menuItemStyleable, and most of pressedStyleable repeats values
     * from here, but each initializer builds its own array, so editing one list does not carry
     * over to another.
     */
    public static final int[] mainStyleable  = {
            2130903100, 2130903101, 2130903102, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 
            2130903157, 2130903160, 2130903168, 2130903169, 2130903188, 2130903208, 2130903209, 2130903210, 
            2130903211, 2130903212, 2130903220, 2130903225, 2130903250, 2130903260, 2130903273, 2130903277, 
            2130903278, 2130903316, 2130903319, 2130903350, 2130903360        };

    /**
     * A one-element array: index 0 is the only valid position, and index 1 throws
     * ArrayIndexOutOfBoundsException. The same value also opens gridStyleable.
     */
    public static final int[] enabledStyleable  = {
            16842931        };

    public static final int[] checkedStyleable  = {
            16843071        };

    /**
     * Length zero, so a loop over it runs no iterations and any index access throws
     * ArrayIndexOutOfBoundsException. It is a separate object from emptyArrayStyleable, so the two
     * compare unequal with == even though Arrays.equals treats them as equal.
     */
    public static final int[] emptyStyleable  = {
        };

    /**
     * Five of its six values also occur in mainStyleable; the exception is 2130903135 at index 2,
     * which mainStyleable lacks.
     */
    public static final int[] pressedStyleable  = {
            2130903100, 2130903101, 2130903135, 2130903208, 2130903319, 2130903360        };

    public static final int[] anchorStyleable  = {
            2130903190, 2130903221        };

    public static final int[] colorStyleable  = {
            2130903078, 2130903079, 2130903080        };

    /**
     * Its single eight-digit value, 16842994, sits at index 0 ahead of the ten-digit ones, which
     * keeps the ascending order; listStyleable holds the same value at index 1.
     */
    public static final int[] compoundButtonStyleable  = {
            16842994, 2130903115, 2130903116, 2130903239, 2130903240, 2130903257, 2130903300, 2130903302        };

    /**
     * Holds the same six values in the same order as focusStyleable, yet the two are distinct
     * arrays, so a change made to one leaves the other as it was.
     */
    public static final int[] dialogStyleable  = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533        };

    public static final int[] dividerStyleable  = {
            16842960, 16843161        };

    public static final int[] expandableStyleable  = {
            16843161, 16843849, 16843850, 16843851        };

    public static final int[] fragmentStyleable  = {
            2130903040, 2130903041        };

    public static final int[] emptyArrayStyleable  = {
        };

    public static final int[] gradientStyleable  = {
            16843033, 2130903312, 2130903348, 2130903349        };

    public static final int[] imageStyleable  = {
            16843074, 2130903345, 2130903346, 2130903347        };

    public static final int[] linearStyleable  = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667        };

    /**
     * Holds 22 values; its index 0, 16842804, is also index 0 of linearStyleable. It contains all
     * four of the ten-digit values that end snackbarStyleable: 2130903194, 2130903203, 2130903326
     * and 2130903338.
     */
    public static final int[] layoutStyleable  = {
            16842804, 2130903095, 2130903096, 2130903097, 2130903098, 2130903099, 2130903173, 2130903174, 
            2130903175, 2130903176, 2130903178, 2130903179, 2130903180, 2130903181, 2130903189, 2130903192,
            2130903194, 2130903203, 2130903232, 2130903234, 2130903326, 2130903338        };

    /**
     * The longest list here; only its first two values, 16842839 and 16842926, are eight-digit, so
     * the ten-digit run starts at index 2. Its index 1 value, 16842926, also opens
     * animationStyleable.
     */
    public static final int[] menuStyleable  = {
            16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047, 
            2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056, 
            2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064, 
            2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 
            2130903073, 2130903074, 2130903077, 2130903081, 2130903082, 2130903083, 2130903084, 2130903094, 
            2130903107, 2130903108, 2130903109, 2130903110, 2130903111, 2130903112, 2130903118, 2130903119, 
            2130903130, 2130903131, 2130903139, 2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 
            2130903145, 2130903146, 2130903147, 2130903149, 2130903158, 2130903164, 2130903165, 2130903166, 
            2130903170, 2130903172, 2130903183, 2130903184, 2130903185, 2130903186, 2130903187, 2130903210, 
            2130903219, 2130903235, 2130903236, 2130903237, 2130903238, 2130903241, 2130903242, 2130903243, 
            2130903244, 2130903245, 2130903246, 2130903247, 2130903248, 2130903249, 2130903269, 2130903270, 
            2130903271, 2130903272, 2130903274, 2130903282, 2130903283, 2130903284, 2130903285, 2130903289, 
            2130903293, 2130903294, 2130903295, 2130903309, 2130903310, 2130903323, 2130903327, 2130903328, 
            2130903329, 2130903330, 2130903331, 2130903332, 2130903333, 2130903334, 2130903336, 2130903337, 
            2130903363, 2130903364, 2130903365, 2130903366, 2130903376, 2130903378, 2130903379, 2130903380, 
            2130903381, 2130903382, 2130903383, 2130903384, 2130903385, 2130903386, 2130903387        };

    public static final int[] pagerStyleable  = {
            2130903124        };

    public static final int[] progressStyleable  = {
            2130903092, 2130903093, 2130903167        };

    public static final int[] radioStyleable  = {
            2130903087        };

    public static final int[] ratingStyleable  = {
            2130903281, 2130903296        };

    public static final int[] scrollStyleable  = {
            16843016, 2130903127, 2130903128, 2130903129        };

    public static final int[] searchStyleable  = {
            16843173, 16843551, 16844359, 2130903088, 2130903231        };

    public static final int[] seekStyleable  = {
            16843015, 2130903113, 2130903122, 2130903123        };

    public static final int[] spinnerStyleable  = {
            2130903224        };

    public static final int[] switchStyleable  = {
            2130903159        };

    public static final int[] tabStyleable  = {
            2130903090, 2130903091, 2130903106, 2130903138, 2130903177, 2130903205, 2130903308, 2130903341        };

    public static final int[] textStyleable  = {
            2130903191        };

    public static final int[] textAppearanceStyleable  = {
            2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903200, 2130903201        };

    /**
     * Five eight-digit values fill indices 0 to 4, so the first ten-digit entry, 2130903193, is at
     * index 5. The value at index 7, 2130903203, also appears in layoutStyleable and
     * snackbarStyleable.
     */
    public static final int[] themeStyleable  = {
            16844082, 16844083, 16844095, 16844143, 16844144, 2130903193, 2130903202, 2130903203, 
            2130903204, 2130903371        };

    public static final int[] toolbarStyleable  = {
            16842755, 16842960, 16842961        };

    /**
     * Holds toolbarStyleable's values without its middle one, so positions differ between the two
     * lists: 16842961 is index 2 in toolbarStyleable but index 1 here.
     */
    public static final int[] viewStyleable  = {
            16842755, 16842961        };

    public static final int[] windowStyleable  = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 
            16844048, 16844049, 16844050, 16844051        };

    public static final int[] actionStyleable  = {
            16843173, 16844052        };

    public static final int[] bannerStyleable  = {
            2130903226, 2130903227, 2130903228, 2130903229, 2130903230        };

    public static final int[] chipStyleable  = {
            2130903207        };

    public static final int[] colorGroupStyleable  = {
            16842927, 16842948, 16843046, 16843047, 16843048, 2130903169, 2130903171, 2130903254, 
            2130903298        };

    public static final int[] gridStyleable  = {
            16842931, 16842996, 16842997, 16843137        };

    public static final int[] flowStyleable  = {
            16843436, 16843437        };

    public static final int[] sliderStyleable  = {
            2130903132, 2130903217, 2130903218        };

    public static final int[] buttonBarStyleable  = {
            16842766, 16842960, 16843156, 16843230, 16843231, 16843232        };

    /**
     * Thirteen eight-digit values fill indices 0 to 12, so the first ten-digit entry, 2130903055,
     * is at index 13. Five of buttonBarStyleable's six values occur here; its 16843232 does not.
     */
    public static final int[] styledTextStyleable  = {
            16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 
            16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903076, 
            2130903089, 2130903151, 2130903213, 2130903214, 2130903263, 2130903297, 2130903367        };

    public static final int[] animationStyleable  = {
            16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130903276, 
            2130903314        };

    public static final int[] stripStyleable  = {
            2130903262        };

    public static final int[] fontStyleable  = {
            16843126, 16843465, 2130903264        };

    public static final int[] badgeStyleable  = {
            2130903313        };

    public static final int[] timeStyleable  = {
            2130903265, 2130903268        };

    public static final int[] recyclerStyleable  = {
            16842970, 16843039, 16843296, 16843364, 2130903134, 2130903150, 2130903161, 2130903206, 
            2130903215, 2130903233, 2130903279, 2130903280, 2130903287, 2130903288, 2130903315, 2130903320, 
            2130903377        };

    public static final int[] hintStyleable  = {
            2130903372        };

    public static final int[] dateStyleable  = {
            2130903304, 2130903305        };

    public static final int[] numberStyleable  = {
            2130903335, 2130903357        };

    public static final int[] cardStyleable  = {
            2130903162, 2130903163, 2130903212        };

    public static final int[] slideStyleable  = {
            2130903085, 2130903290, 2130903291, 2130903292        };

    public static final int[] calendarStyleable  = {
            2130903125, 2130903126, 2130903133, 2130903253, 2130903256, 2130903307, 2130903373        };

    public static final int[] pickerStyleable  = {
            2130903275, 2130903303        };

    public static final int[] sheetStyleable  = {
            2130903306, 2130903374, 2130903375        };

    public static final int[] drawerStyleable  = {
            2130903223, 2130903362        };

    public static final int[] stepStyleable  = {
            2130903117, 2130903148, 2130903286        };

    public static final int[] tooltipStyleable  = {
            2130903120, 2130903121        };

    public static final int[] pulseStyleable  = {
            2130903086, 2130903301, 2130903325, 2130903339        };

    public static final int[] cropStyleable  = {
            16842930, 16843126, 16843131, 16843362, 2130903273        };

    public static final int[] focusStyleable  = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533        };

    /**
     * Its only value, 16843161, also appears at index 1 of dividerStyleable and index 0 of
     * expandableStyleable.
     */
    public static final int[] labelStyleable  = {
            16843161        };

    public static final int[] preferenceStyleable  = {
            16843044, 16843045, 16843074, 2130903299, 2130903311, 2130903321, 2130903322, 2130903324, 
            2130903342, 2130903343, 2130903344, 2130903368, 2130903369, 2130903370        };

    /**
     * Holds 16 values: twelve eight-digit ones at indices 0 to 11, then four ten-digit ones
     * starting with 2130903194 at index 12.
     */
    public static final int[] snackbarStyleable  = {
            16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 
            16843107, 16843108, 16843692, 16844165, 2130903194, 2130903203, 2130903326, 2130903338        };

    public static final int[] overlayStyleable  = {
            2130903105, 2130903216, 2130903350, 2130903361        };

    /**
     * Holds 30 values, with its first ten-digit entry, 2130903114, at index 2. It shares ten
     * values with mainStyleable, including 2130903250, 2130903273 and 2130903350, but the two
     * lists are separate arrays.
     */
    public static final int[] menuItemStyleable  = {
            16842927, 16843072, 2130903114, 2130903136, 2130903137, 2130903152, 2130903153, 2130903154, 
            2130903155, 2130903156, 2130903157, 2130903250, 2130903251, 2130903252, 2130903255, 2130903258, 
            2130903259, 2130903273, 2130903316, 2130903317, 2130903318, 2130903350, 2130903351, 2130903352, 
            2130903353, 2130903354, 2130903355, 2130903356, 2130903358, 2130903359        };

    public static final int[] swipeStyleable  = {
            16842752, 16842970, 2130903266, 2130903267, 2130903340        };

    public static final int[] spacingStyleable  = {
            16842964, 2130903103, 2130903104        };

    /**
     * All three values are eight-digit and ascending; its first value, 16842960, recurs in
     * dividerStyleable, toolbarStyleable, buttonBarStyleable and styledTextStyleable.
     */
    public static final int[] listStyleable  = {
            16842960, 16842994, 16842995        };

}
