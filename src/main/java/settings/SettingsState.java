/*
 * Keeps the app's settings in one shared object and stores them in a private Android
 * SharedPreferences file. init() builds the single instance once: setDefaults() fills every stored
 * field and the file name, then load() replaces each field with its stored value, using the
 * field's current value as the fallback. save() writes the same keys back through one editor and
 * commit(). Some values live outside this object: static fields here, RealNumber.instanceCount and
 * LayoutNode.currentMode. Loading and saving therefore also change shared state elsewhere.
 * getInstance() returns null until init() has run, and prefs() and edit() need the name that
 * setDefaults() sets.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import contour.LanguageHelper;
import contour.ThemeColors;
import exact.RealNumber;
import formula.LayoutNode;
import zaltara.graphmaker.R;

public class SettingsState {
    /**
     * Static, so the one value is shared by every user of the class. It is saved under "volume",
     * and setDefaults() resets it to 7 before load() reads the stored value over it.
     */
    static public int volume = 7;
    /**
     * Stored with putLong/getLong under "vibLength". setDefaults() sets it back to 0 before
     * loading.
     */
    static public long vibLength = 0l;

    /**
     * Fixed at 20 for every instance. It is not part of load() or save().
     */
    public final long sampleLimit = 20l;

    /**
     * setDefaults() copies this into fullKeyHotSpot. Changing it affects only installs with no
     * stored "fullKeyHotSpot", because load() overwrites the copy whenever the key exists.
     */
    public static int defaultFullKeyHotSpot = 1;
    // Keyboard modes in which a key is hit over its alternate area: always, or only when the key
    // asks for it.
    public static int alternateHitAreaMode = 1;
    public static int optionalHitAreaMode = 2;
    /**
     * setDefaults() sets this to 12. It is saved under the key of the same name.
     */
    public int newCurrentButton;

    /**
     * Not used by setDefaults(), which sets every coordType field to 0 rather than to this value.
     */
    public static int defaultCoordType = 2;

    /**
     * Final and not stored. It stays 15 whatever load() reads.
     */
    public final int maxCoordinates = 15;
    /**
     * The initializer and setDefaults() both give 15, and the saved "precision" value then
     * replaces it.
     */
    public int precision = 15;

    /**
     * setDefaults() gives 2 and load() reads over it.
     */
    public int defaultOutputState;
    /**
     * A static flag kept in preferences like the instance fields. setDefaults() makes it true, so
     * a fresh install has it on even though the initializer gives false.
     */
    public static boolean autoBracket;

    /**
     * Not read or written by load(), save() or setDefaults(), so it holds 0 until other code
     * changes it and is not kept across restarts.
     */
    public static int spareIntA = 0;

    /**
     * Like spareIntA, it is outside the saved set and starts at 0.
     */
    public static int spareIntB = 0;

    /**
     * The initializer gives false, but setDefaults() runs during init() and sets true. With no
     * stored key, the value after init() is true.
     */
    public static boolean hiddenMultiplier = false;

    /**
     * Static and saved under "customNumber". setDefaults() resets it to 0.
     */
    public static int customNumber = 0;
    /**
     * The initializer 2 never survives init(): setDefaults() sets 0, and load() then uses 0 as the
     * fallback. A fresh install therefore reads 0.
     */
    public int decimalOutput = 2;
    /**
     * Saved as a boolean and reset to false by setDefaults().
     */
    public boolean defaultCompPolOutput = false;
    /**
     * Saved with putFloat. setDefaults() makes it 0.3f.
     */
    public float screenHeightMultiplier;

    /**
     * Opens the same private file that load() and save() use, so edits here change what the next
     * load() sees. Each call returns a new editor, and its changes stay unstored until the caller
     * applies or commits it. prefsName must already be set by setDefaults().
     */
    public SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns the store that load() reads and save() writes. It depends on prefsName, which is set
     * in setDefaults().
     */
    public SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Read from a string resource in setDefaults(). It is null until that runs, so call prefs()
     * and edit() only after init().
     */
    private String prefsName;

    // >>> Singleton
    private static SettingsState instance = null;
    /**
     * Private, so init() is the only place an instance is made.
     */
    private SettingsState() { }

    /**
     * No lazy creation: before init() this returns null, and callers that use the result right
     * away fail.
     */
    public static SettingsState getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the object; later calls ignore their Context and do not reload.
     * setDefaults() must come before load(), because load() uses each current field as its
     * fallback and needs prefsName. With the order reversed, missing keys would fall back to Java
     * zero values and prefs() would get no file name.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SettingsState();
            instance.setDefaults(context);
            instance.load(context);
        }
    }
    // <<< Singleton

    // >>> Settings variables that are saveable.

    public int screenTextSize;
    /**
     * Taken from the static defaultFullKeyHotSpot in setDefaults() and saved under
     * "fullKeyHotSpot".
     */
    public int fullKeyHotSpot;

    /**
     * Saved with putLong. setDefaults() sets 0.
     */
    public long rewardTime;
    /**
     * setDefaults() sets this to System.currentTimeMillis(). When nothing is stored, it holds the
     * time of the first init() in this process.
     */
    public long interTime;
    /**
     * Saved and loaded as a boolean. setDefaults() gives false.
     */
    public boolean rewarded;
    /**
     * setDefaults() gives true before load() reads over it.
     */
    public boolean interBlock;
    /**
     * setDefaults() gives true. Stored under the same name.
     */
    public boolean coordSysShow;
    public boolean fracHelpShow;
    /**
     * Five flags, a to e, for each of three groups: plain, 3D and Comp. Each has its own key, and
     * setDefaults() sets all fifteen true.
     */
    public boolean checkeda;
    public boolean checkedb;
    public boolean checkedc;
    public boolean checkedd;
    public boolean checkede;
    public boolean checkeda3D;
    public boolean checkedb3D;
    public boolean checkedc3D;
    public boolean checkedd3D;
    public boolean checkede3D;
    public boolean checkedaComp;
    public boolean checkedbComp;
    public boolean checkedcComp;
    public boolean checkeddComp;
    public boolean checkedeComp;
    /**
     * Saved under "rNegative". setDefaults() gives false.
     */
    public boolean rNegative;
    public boolean shadeIn;
    public boolean xHorizontal;
    /**
     * setDefaults() gives 2. Stored with putInt.
     */
    public int lineWidth;
    public boolean complexOffHelp;
    /**
     * The keys end in a lowercase letter ("coordTypea" … "coordType3De") while the fields end in
     * uppercase. Renaming a key to match its field would lose the stored value.
     */
    public int coordTypeA;
    public int coordTypeB;
    public int coordTypeC;
    public int coordTypeD;
    public int coordTypeE;
    public int coordType3DA;
    public int coordType3DB;
    public int coordType3DC;
    public int coordType3DD;
    public int coordType3DE;
    /**
     * setDefaults() gives true. Saved as a boolean.
     */
    public boolean screenLockOn;
    public boolean keepScreenOn;
    public boolean fadeCalculation;
    /**
     * Holds an index, not the stored code. load() turns the stored locale code into an index with
     * indexOfLocaleCode, and save() turns it back through localeCodes, so it must stay a valid
     * index into that array.
     */
    public int languageCodeNew;
    public boolean compPolGraph;
    public int compGraphOutput;
    /**
     * setDefaults() gives 0. Stored under "graphBoxType".
     */
    public int graphBoxType;
    /**
     * The 2D default window and the current window (x1…y2) both start at −11 to 11 in
     * setDefaults(). They are stored as raw double bits under separate keys, so resetting to the
     * defaults is possible after panning.
     */
    public double x1Def;
    public double x2Def;
    public double y1Def;
    public double y2Def;
    public double x1;
    public double x2;
    public double y1;
    public double y2;

    /**
     * The 3D default box spans −12 to 12 on all three axes. load() reads these before the fZ
     * defaults, which fall back to them.
     */
    public double x13DDef;
    public double x23DDef;
    public double y13DDef;
    public double y23DDef;
    public double z13DDef;
    public double z23DDef;
    /**
     * The current 3D bounds, kept apart from the 3D defaults. setDefaults() also starts them at
     * −12 to 12.
     */
    public double x13D;
    public double x23D;
    public double y13D;
    public double y23D;
    public double z13D;
    public double z23D;

    /**
     * fZ defaults. With no stored key they take the loaded 3D default of the same axis, not these
     * fields.
     */
    public double x1fZDef;
    public double x2fZDef;
    public double y1fZDef;
    public double y2fZDef;
    public double z1fZDef;
    public double z2fZDef;
    /**
     * The current fZ bounds. Unlike the fZ defaults, each falls back to its own field when its key
     * is absent.
     */
    public double x1fZ;
    public double x2fZ;
    public double y1fZ;
    public double y2fZ;
    public double z1fZ;
    public double z2fZ;

    /**
     * An index into ThemeColors.themeCodes. The stored value is the code, so save() indexes the
     * array with this and it must be in range.
     */
    public int colorScheme;
    /**
     * One switch and one type per screen: plain, 3D and fZ. setDefaults() gives true and 0 for all
     * three.
     */
    public boolean showActionButton;
    public boolean showActionButton3D;
    public boolean showActionButtonfZ;
    public int actionButtonType;
    public int actionButtonType3D;
    public int actionButtonTypefZ;
    /**
     * Saved with putFloat. setDefaults() gives 0.1f for both ambient fields.
     */
    public float ambientLight;
    public float ambientLightfZ;
    /**
     * setDefaults() gives false. Saved under "polarAxis".
     */
    public boolean polarAxis;
    // The 2D view keeps equal x and y scales while zooming when this is set; it is not saved.
    public boolean lockAspectRatio;
    // Read by the 2D screen (inequality type swap, intersection search); no setting changes them.
    public boolean reversedOrientation;
    /**
     * Not in setDefaults(), load() or save(), so it starts false and is not kept across restarts.
     */
    public boolean intersectionAccuracy;

    /**
     * 0 or 1, chosen in setDefaults() from a string resource and then replaced by any stored
     * value.
     */
    public int decimalMarker;
    /**
     * setDefaults() sets isSeparator false and separatorType 0. Both are saved.
     */
    public boolean isSeparator;
    public int separatorType;
    public boolean secFuncHelp;
    /**
     * setDefaults() gives 1.
     */
    public int longPressFabAction;
    public boolean showAreaSelect;

    /**
     * setDefaults() gives true for the status bar and false for the navigation bar.
     */
    public boolean hideStatusBar;
    public boolean hideNavigationBar;

    /**
     * setDefaults() gives 0. Stored under "currentActivity".
     */
    public int currentActivity;

    // >>
    // Constants, Deltas etc.
    public int currentKeypadButton;
    /**
     * Five constants (a–e) and five matching deltas for the 2D screen, kept as strings with one
     * key each. setDefaults() gives every constant "41" and every delta "1".
     */
    public String constaStr2D,
        constbStr2D,
        constcStr2D,
        constdStr2D,
        consteStr2D,
        deltaaStr2D,
        deltabStr2D,
        deltacStr2D,
        deltadStr2D,
        deltaeStr2D;

    /**
     * The 3D set. It has the same shape and the same default strings as the 2D set, under keys
     * ending in "3D".
     */
    public String constaStr3D;
    public String constbStr3D;
    public String constcStr3D;
    public String constdStr3D;
    public String consteStr3D;
    public String deltaaStr3D;
    public String deltabStr3D;
    public String deltacStr3D;
    public String deltadStr3D;
    public String deltaeStr3D;

    /**
     * The Z set has twenty strings: a–e constants and a–e deltas, each in a plain form and a form
     * with "i" in its name. Every constant defaults to "41" and every delta to "1".
     */
    public String constaStrZ;
    public String constbStrZ;
    public String constcStrZ;
    public String constdStrZ;
    public String consteStrZ;
    public String constaiStrZ, constbiStrZ, constciStrZ, constdiStrZ, consteiStrZ;
    public String deltaaStrZ;
    public String deltabStrZ;
    public String deltacStrZ;
    public String deltadStrZ;
    public String deltaeStrZ;
    public String deltaaiStrZ;
    public String deltabiStrZ;
    public String deltaciStrZ;
    public String deltadiStrZ;
    public String deltaeiStrZ;
    // <<

    // >> Distribution graph variables
    public int popDistribution;
    /**
     * Stored under "popN". The next field is stored under "poplittlen", whose final letter is
     * lowercase, unlike the field name.
     */
    public String popN;
    public String poplittleN;
    /**
     * The distribution parameters are kept as text under keys equal to their field names.
     * setDefaults() gives each a starting string.
     */
    public String norm1;
    public String norm2;
    public String binom1;
    public String binom2;
    public String poisson1;
    public String exponen1;
    public String unicont1;
    public String unicont2;
    public String unidisc1;
    public String unidisc2;
    public String sequent1;
    public String sequent2;
    // << Distribution graph variables
    // <<< Settings variables that are saveable.

    // This function reads prefs
    public void load(Context context)  {
        // Every read below passes the field's current value as the default. A key missing from the
        // file therefore leaves the value set by setDefaults() in place.
        SharedPreferences sharedPreferences = prefs(context);
            // The stored value is a theme code, not a position. It is turned back into an index
            // here, and save() maps it back through themeCodes. Storing the code keeps saved data
            // valid if the order of themes changes. This needs ThemeColors to be ready
            // before init().
            colorScheme         = ThemeColors.getInstance().indexOfThemeCode(sharedPreferences.getInt("colorScheme", colorScheme));
            // Read after colorScheme, with no dependence between the two, so the order of these
            // plain reads does not matter.
            currentActivity     = sharedPreferences.getInt("currentActivity", currentActivity);

            // Writes the shared static field, not an instance field.
            volume              = sharedPreferences.getInt("volume", volume);
            vibLength           = sharedPreferences.getLong("vibLength", vibLength);

            // Reads one boolean and one int. Each falls back to the value setDefaults() just set.
            defaultCompPolOutput = sharedPreferences.getBoolean("defaultCompPolOutput", defaultCompPolOutput);
            decimalOutput        = sharedPreferences.getInt("decimalOutput", decimalOutput);

            // The key "DRG" does not match the field name. It must stay equal to the key save()
            // uses, or the value resets to 0 on each start.
            RealNumber.instanceCount  = sharedPreferences.getInt("DRG", RealNumber.instanceCount);

            // Reads two ints; customNumber is a static field.
            newCurrentButton    = sharedPreferences.getInt("newCurrentButton", newCurrentButton);
            customNumber        = sharedPreferences.getInt("customNumber", customNumber);
            precision           = sharedPreferences.getInt("precision", precision);
            defaultOutputState  = sharedPreferences.getInt("defaultOutputState", defaultOutputState);
            decimalMarker       = sharedPreferences.getInt("decimalMarker", decimalMarker);
            isSeparator          = sharedPreferences.getBoolean("isSeparator", isSeparator);
            separatorType        = sharedPreferences.getInt("separatorType", separatorType);
            // Writes the static flag, so the loaded value is seen by all code that reads
            // SettingsState.autoBracket.
            autoBracket         = sharedPreferences.getBoolean("autoBracket", autoBracket);
            // The key "shrinkType" is stored into LayoutNode.currentMode. The key must stay in
            // step with save().
            LayoutNode.currentMode = sharedPreferences.getInt("shrinkType", LayoutNode.currentMode);
            // Both fall back to the values setDefaults() gave: true for complexOffHelp and 0 for
            // graphBoxType.
            complexOffHelp      = sharedPreferences.getBoolean("complexOffHelp", complexOffHelp);
            graphBoxType        = sharedPreferences.getInt("graphBoxType", graphBoxType);

            // Doubles are stored as their raw long bits
            x1Def = Double.longBitsToDouble(
                        sharedPreferences.getLong("x1Def",
                                Double.doubleToLongBits(x1Def)));
            // The fallback is converted to bits and back, so a missing key returns the field
            // unchanged. For example, with no "x2Def" stored, 11.0 becomes its bits and then 11.0
            // again. Bits keep the value exact, which a float key would not.
            x2Def = Double.longBitsToDouble(
                    sharedPreferences.getLong("x2Def",
                        Double.doubleToLongBits(x2Def)));
            y1Def = Double.longBitsToDouble(
                    sharedPreferences.getLong("y1Def",
                        Double.doubleToLongBits(y1Def)));
            y2Def = Double.longBitsToDouble(
                    sharedPreferences.getLong("y2Def",
                        Double.doubleToLongBits(y2Def)));
            // The current window is read separately from its defaults, so the last view comes back
            // as it was left, not reset to −11…11.
            x1 = Double.longBitsToDouble(
                    sharedPreferences.getLong("x1",
                        Double.doubleToLongBits(x1)));
            x2 = Double.longBitsToDouble(
                    sharedPreferences.getLong("x2",
                        Double.doubleToLongBits(x2)));
            y1 = Double.longBitsToDouble(
                    sharedPreferences.getLong("y1",
                        Double.doubleToLongBits(y1)));
            y2 = Double.longBitsToDouble(
                    sharedPreferences.getLong("y2",
                        Double.doubleToLongBits(y2)));

            // These must be read before the fZ defaults below, whose fallbacks use the 3D default
            // values.
            x13DDef = Double.longBitsToDouble(
                    sharedPreferences.getLong("x13DDef",
                        Double.doubleToLongBits(x13DDef)));
            x23DDef = Double.longBitsToDouble(
                    sharedPreferences.getLong("x23DDef",
                        Double.doubleToLongBits(x23DDef)));
            y13DDef = Double.longBitsToDouble(
                    sharedPreferences.getLong("y13DDef",
                        Double.doubleToLongBits(y13DDef)));
            y23DDef = Double.longBitsToDouble(
                    sharedPreferences.getLong("y23DDef",
                        Double.doubleToLongBits(y23DDef)));
            z13DDef = Double.longBitsToDouble(
                    sharedPreferences.getLong("z13DDef",
                        Double.doubleToLongBits(z13DDef)));
            z23DDef = Double.longBitsToDouble(
                    sharedPreferences.getLong("z23DDef",
                        Double.doubleToLongBits(z23DDef)));

        // The current 3D bounds, each falling back to the −12/12 from setDefaults().
        x13D = Double.longBitsToDouble(
                sharedPreferences.getLong("x13D",
                        Double.doubleToLongBits(x13D)));
        x23D = Double.longBitsToDouble(
                sharedPreferences.getLong("x23D",
                        Double.doubleToLongBits(x23D)));
        y13D = Double.longBitsToDouble(
                sharedPreferences.getLong("y13D",
                        Double.doubleToLongBits(y13D)));
        y23D = Double.longBitsToDouble(
                sharedPreferences.getLong("y23D",
                        Double.doubleToLongBits(y23D)));
        z13D = Double.longBitsToDouble(
                sharedPreferences.getLong("z13D",
                        Double.doubleToLongBits(z13D)));
        z23D = Double.longBitsToDouble(
                sharedPreferences.getLong("z23D",
                        Double.doubleToLongBits(z23D)));

        // The fZ defaults fall back to the 3D defaults
        x1fZDef = Double.longBitsToDouble(
                sharedPreferences.getLong("x1fZDef",
                        Double.doubleToLongBits(x13DDef)));
        // Because the 3D defaults were just loaded, a store with "x23DDef" set to 20 and no
        // "x2fZDef" gives x2fZDef 20. With neither key present, both are 12.
        x2fZDef = Double.longBitsToDouble(
                sharedPreferences.getLong("x2fZDef",
                        Double.doubleToLongBits(x23DDef)));
        y1fZDef = Double.longBitsToDouble(
                sharedPreferences.getLong("y1fZDef",
                        Double.doubleToLongBits(y13DDef)));
        y2fZDef = Double.longBitsToDouble(
                sharedPreferences.getLong("y2fZDef",
                        Double.doubleToLongBits(y23DDef)));
        z1fZDef = Double.longBitsToDouble(
                sharedPreferences.getLong("z1fZDef",
                        Double.doubleToLongBits(z13DDef)));
        z2fZDef = Double.longBitsToDouble(
                sharedPreferences.getLong("z2fZDef",
                        Double.doubleToLongBits(z23DDef)));

        // These fall back to their own fields, not to the 3D current bounds. A missing "x1fZ"
        // therefore keeps −12.
        x1fZ = Double.longBitsToDouble(
                sharedPreferences.getLong("x1fZ",
                        Double.doubleToLongBits(x1fZ)));
        x2fZ = Double.longBitsToDouble(
                sharedPreferences.getLong("x2fZ",
                        Double.doubleToLongBits(x2fZ)));
        y1fZ = Double.longBitsToDouble(
                sharedPreferences.getLong("y1fZ",
                        Double.doubleToLongBits(y1fZ)));
        y2fZ = Double.longBitsToDouble(
                sharedPreferences.getLong("y2fZ",
                        Double.doubleToLongBits(y2fZ)));
        z1fZ = Double.longBitsToDouble(
                sharedPreferences.getLong("z1fZ",
                        Double.doubleToLongBits(z1fZ)));
        z2fZ = Double.longBitsToDouble(
                sharedPreferences.getLong("z2fZ",
                        Double.doubleToLongBits(z2fZ)));

        // Plain settings, each falling back to the value setDefaults() gave.
        lineWidth           = sharedPreferences.getInt("lineWidth", lineWidth);
            xHorizontal         = sharedPreferences.getBoolean("xHorizontal", xHorizontal);
            shadeIn             = sharedPreferences.getBoolean("shadeIn", shadeIn);

            // Fifteen boolean reads, one per flag and group, each falling back to true from
            // setDefaults().
            checkeda            = sharedPreferences.getBoolean("checkeda", checkeda);
            checkedb            = sharedPreferences.getBoolean("checkedb", checkedb);
            checkedc            = sharedPreferences.getBoolean("checkedc", checkedc);
            checkedd            = sharedPreferences.getBoolean("checkedd", checkedd);
            checkede            = sharedPreferences.getBoolean("checkede", checkede);
            checkeda3D           = sharedPreferences.getBoolean("checkeda3D", checkeda3D);
            checkedb3D           = sharedPreferences.getBoolean("checkedb3D", checkedb3D);
            checkedc3D           = sharedPreferences.getBoolean("checkedc3D", checkedc3D);
            checkedd3D           = sharedPreferences.getBoolean("checkedd3D", checkedd3D);
            checkede3D           = sharedPreferences.getBoolean("checkede3D", checkede3D);
            checkedaComp         = sharedPreferences.getBoolean("checkedaComp", checkedaComp);
            checkedbComp         = sharedPreferences.getBoolean("checkedbComp", checkedbComp);
            checkedcComp         = sharedPreferences.getBoolean("checkedcComp", checkedcComp);
            checkeddComp         = sharedPreferences.getBoolean("checkeddComp", checkeddComp);
            checkedeComp         = sharedPreferences.getBoolean("checkedeComp", checkedeComp);
            rNegative           = sharedPreferences.getBoolean("rNegative", rNegative);

            // The lowercase-letter keys must match those in save() exactly.
            coordTypeA           = sharedPreferences.getInt("coordTypea", coordTypeA);
            coordTypeB           = sharedPreferences.getInt("coordTypeb", coordTypeB);
            coordTypeC           = sharedPreferences.getInt("coordTypec", coordTypeC);
            coordTypeD           = sharedPreferences.getInt("coordTyped", coordTypeD);
            coordTypeE           = sharedPreferences.getInt("coordTypee", coordTypeE);
            coordType3DA         = sharedPreferences.getInt("coordType3Da", coordType3DA);
            coordType3DB         = sharedPreferences.getInt("coordType3Db", coordType3DB);
            coordType3DC         = sharedPreferences.getInt("coordType3Dc", coordType3DC);
            coordType3DD         = sharedPreferences.getInt("coordType3Dd", coordType3DD);
            coordType3DE         = sharedPreferences.getInt("coordType3De", coordType3DE);

            screenLockOn        = sharedPreferences.getBoolean("screenLockOn", screenLockOn);
            // The only float read in this part. It falls back to 0.3f.
            screenHeightMultiplier = sharedPreferences.getFloat("screenHeightMultiplier", screenHeightMultiplier);
            hiddenMultiplier    = sharedPreferences.getBoolean("hiddenMultiplier", hiddenMultiplier);

            keepScreenOn        = sharedPreferences.getBoolean("keepScreenOn", keepScreenOn);

            fadeCalculation     = sharedPreferences.getBoolean("fadeCalculation", fadeCalculation);
            // Unlike the other reads, the fallback is the literal 0 given as a stored code, not
            // the current field. A missing key gives whatever index indexOfLocaleCode returns for
            // code 0.
            languageCodeNew     = LanguageHelper.getInstance().indexOfLocaleCode(sharedPreferences.getInt("languageCodeNew", 0));

            compPolGraph        = sharedPreferences.getBoolean("compPolGraph", compPolGraph);
            compGraphOutput     = sharedPreferences.getInt("compGraphOutput", compGraphOutput);

            showActionButton    = sharedPreferences.getBoolean("showActionButton", showActionButton);
            showActionButton3D    = sharedPreferences.getBoolean("showActionButton3D", showActionButton3D);
            showActionButtonfZ    = sharedPreferences.getBoolean("showActionButtonfZ", showActionButtonfZ);
            actionButtonType    = sharedPreferences.getInt("actionButtonType", actionButtonType);
            actionButtonType3D    = sharedPreferences.getInt("actionButtonType3D", actionButtonType3D);
            actionButtonTypefZ    = sharedPreferences.getInt("actionButtonTypefZ", actionButtonTypefZ);
            // Float reads for the two light levels, both falling back to 0.1f.
            ambientLight        = sharedPreferences.getFloat("ambientLight", ambientLight);
            ambientLightfZ        = sharedPreferences.getFloat("ambientLightfZ", ambientLightfZ);
            polarAxis           = sharedPreferences.getBoolean("polarAxis", polarAxis);

            screenTextSize      = sharedPreferences.getInt("screenTextSize", screenTextSize);
            longPressFabAction  = sharedPreferences.getInt("longPressFabAction", longPressFabAction);

            showAreaSelect      = sharedPreferences.getBoolean("showAreaSelect", showAreaSelect);

            secFuncHelp         = sharedPreferences.getBoolean("secFuncHelp", secFuncHelp);
            fullKeyHotSpot       = sharedPreferences.getInt("fullKeyHotSpot", fullKeyHotSpot);

            // A reward flag and its time, read as a boolean and a long.
            rewarded            = sharedPreferences.getBoolean("rewarded", rewarded);
            rewardTime          = sharedPreferences.getLong("rewardTime", rewardTime);

            // If no "interTime" is stored, this keeps the time set by setDefaults() during this
            // init().
            interTime           = sharedPreferences.getLong("interTime", interTime);
            interBlock          = sharedPreferences.getBoolean("interBlock", interBlock);

            coordSysShow         = sharedPreferences.getBoolean("coordSysShow", coordSysShow);

            hideStatusBar       = sharedPreferences.getBoolean("hideStatusBar", hideStatusBar);
            hideNavigationBar   = sharedPreferences.getBoolean("hideNavigationBar", hideNavigationBar);

            fracHelpShow        = sharedPreferences.getBoolean("fracHelpShow", fracHelpShow);

            popDistribution     = sharedPreferences.getInt("popDistribution", popDistribution);
            // String reads return the fallback string when the key is absent.
            popN                = sharedPreferences.getString("popN", popN);
            // The key is "poplittlen", lowercase n. It must match save(), not the field name.
            poplittleN          = sharedPreferences.getString("poplittlen", poplittleN);

            // Both normal-distribution strings fall back to "0" and "1".
            norm1 = sharedPreferences.getString("norm1", norm1);
            norm2 = sharedPreferences.getString("norm2", norm2);

            // Each distribution string keeps its setDefaults() text when its key is absent.
            binom1 = sharedPreferences.getString("binom1", binom1);
            binom2 = sharedPreferences.getString("binom2", binom2);
            poisson1 = sharedPreferences.getString("poisson1", poisson1);
            exponen1 = sharedPreferences.getString("exponen1", exponen1);
            unicont1 = sharedPreferences.getString("unicont1", unicont1);
            unicont2 = sharedPreferences.getString("unicont2", unicont2);
            unidisc1 = sharedPreferences.getString("unidisc1", unidisc1);
            unidisc2 = sharedPreferences.getString("unidisc2", unidisc2);
            sequent1 = sharedPreferences.getString("sequent1", sequent1);
            sequent2 = sharedPreferences.getString("sequent2", sequent2);

            // Falls back to 14 from setDefaults().
            currentKeypadButton = sharedPreferences.getInt("currentKeypadButton", currentKeypadButton);

            // The 2D constant and delta strings. Each key equals its field name.
            constaStr2D = sharedPreferences.getString("constaStr2D", constaStr2D);
            constbStr2D = sharedPreferences.getString("constbStr2D", constbStr2D);
            constcStr2D = sharedPreferences.getString("constcStr2D", constcStr2D);
            constdStr2D = sharedPreferences.getString("constdStr2D", constdStr2D);
            consteStr2D = sharedPreferences.getString("consteStr2D", consteStr2D);
            deltaaStr2D = sharedPreferences.getString("deltaaStr2D", deltaaStr2D);
            deltabStr2D = sharedPreferences.getString("deltabStr2D", deltabStr2D);
            deltacStr2D = sharedPreferences.getString("deltacStr2D", deltacStr2D);
            deltadStr2D = sharedPreferences.getString("deltadStr2D", deltadStr2D);
            deltaeStr2D = sharedPreferences.getString("deltaeStr2D", deltaeStr2D);

            // The 3D strings, read the same way as the 2D set.
            constaStr3D = sharedPreferences.getString("constaStr3D", constaStr3D);
            constbStr3D = sharedPreferences.getString("constbStr3D", constbStr3D);
            constcStr3D = sharedPreferences.getString("constcStr3D", constcStr3D);
            constdStr3D = sharedPreferences.getString("constdStr3D", constdStr3D);
            consteStr3D = sharedPreferences.getString("consteStr3D", consteStr3D);
            deltaaStr3D = sharedPreferences.getString("deltaaStr3D", deltaaStr3D);
            deltabStr3D = sharedPreferences.getString("deltabStr3D", deltabStr3D);
            deltacStr3D = sharedPreferences.getString("deltacStr3D", deltacStr3D);
            deltadStr3D = sharedPreferences.getString("deltadStr3D", deltadStr3D);
            deltaeStr3D = sharedPreferences.getString("deltaeStr3D", deltaeStr3D);

            // The twenty Z strings, including the forms with "i" in their names.
            constaStrZ = sharedPreferences.getString("constaStrZ", constaStrZ);
            constbStrZ = sharedPreferences.getString("constbStrZ", constbStrZ);
            constcStrZ = sharedPreferences.getString("constcStrZ", constcStrZ);
            constdStrZ = sharedPreferences.getString("constdStrZ", constdStrZ);
            consteStrZ = sharedPreferences.getString("consteStrZ", consteStrZ);
            constaiStrZ = sharedPreferences.getString("constaiStrZ", constaiStrZ);
            constbiStrZ = sharedPreferences.getString("constbiStrZ", constbiStrZ);
            constciStrZ = sharedPreferences.getString("constciStrZ", constciStrZ);
            constdiStrZ = sharedPreferences.getString("constdiStrZ", constdiStrZ);
            consteiStrZ = sharedPreferences.getString("consteiStrZ", consteiStrZ);
            deltaaStrZ = sharedPreferences.getString("deltaaStrZ", deltaaStrZ);
            deltabStrZ = sharedPreferences.getString("deltabStrZ", deltabStrZ);
            deltacStrZ = sharedPreferences.getString("deltacStrZ", deltacStrZ);
            deltadStrZ = sharedPreferences.getString("deltadStrZ", deltadStrZ);
            deltaeStrZ = sharedPreferences.getString("deltaeStrZ", deltaeStrZ);
            deltaaiStrZ = sharedPreferences.getString("deltaaiStrZ", deltaaiStrZ);
            deltabiStrZ = sharedPreferences.getString("deltabiStrZ", deltabiStrZ);
            deltaciStrZ = sharedPreferences.getString("deltaciStrZ", deltaciStrZ);
            deltadiStrZ = sharedPreferences.getString("deltadiStrZ", deltadiStrZ);
            deltaeiStrZ = sharedPreferences.getString("deltaeiStrZ", deltaeiStrZ);
    } // function load

    // This function writes prefs
    public void save(Context context)  {
        // Uses the same file as load(). All puts go to one editor and are stored together at
        // commit() at the end.
        SharedPreferences sharedPreferences = prefs(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The writes come in a different order from load(). Only the key names and types must
        // match; order has no effect before commit().
        editor.putInt("currentActivity", currentActivity);
            editor.putBoolean("defaultCompPolOutput", defaultCompPolOutput);
            editor.putInt("decimalOutput", decimalOutput);
            // Saved under "DRG" to match the key load() reads.
            editor.putInt("DRG", RealNumber.instanceCount);
        editor.putInt("newCurrentButton", newCurrentButton);
            editor.putInt("customNumber", customNumber);

        editor.putInt("volume", volume);
        editor.putLong("vibLength", vibLength);

        editor.putInt("precision", precision);
            editor.putInt("defaultOutputState", defaultOutputState);
            editor.putInt("decimalMarker", decimalMarker);
            editor.putBoolean("isSeparator", isSeparator);
            editor.putInt("separatorType", separatorType);
            editor.putBoolean("complexOffHelp", complexOffHelp);
        editor.putBoolean("autoBracket", autoBracket);
        // Saved under "shrinkType", the key load() reads back into LayoutNode.currentMode.
        editor.putInt("shrinkType", LayoutNode.currentMode);
            editor.putInt("lineWidth", lineWidth);
            editor.putBoolean("xHorizontal", xHorizontal);
            editor.putBoolean("shadeIn", shadeIn);

            editor.putBoolean("checkeda", checkeda);
            editor.putBoolean("checkedb", checkedb);
            editor.putBoolean("checkedc", checkedc);
            editor.putBoolean("checkedd", checkedd);
            editor.putBoolean("checkede", checkede);
            editor.putBoolean("checkeda3D", checkeda3D);
            editor.putBoolean("checkedb3D", checkedb3D);
            editor.putBoolean("checkedc3D", checkedc3D);
            editor.putBoolean("checkedd3D", checkedd3D);
            editor.putBoolean("checkede3D", checkede3D);
            editor.putBoolean("checkedaComp", checkedaComp);
            editor.putBoolean("checkedbComp", checkedbComp);
            editor.putBoolean("checkedcComp", checkedcComp);
            editor.putBoolean("checkeddComp", checkeddComp);
            editor.putBoolean("checkedeComp", checkedeComp);

            editor.putBoolean("rNegative", rNegative);
            // The lowercase-letter keys used by load().
            editor.putInt("coordTypea", coordTypeA);
            editor.putInt("coordTypeb", coordTypeB);
            editor.putInt("coordTypec", coordTypeC);
            editor.putInt("coordTyped", coordTypeD);
            editor.putInt("coordTypee", coordTypeE);
            editor.putInt("coordType3Da", coordType3DA);
            editor.putInt("coordType3Db", coordType3DB);
            editor.putInt("coordType3Dc", coordType3DC);
            editor.putInt("coordType3Dd", coordType3DD);
            editor.putInt("coordType3De", coordType3DE);

            editor.putBoolean("screenLockOn", screenLockOn);
            editor.putFloat("screenHeightMultiplier", screenHeightMultiplier);
            editor.putBoolean("hiddenMultiplier", hiddenMultiplier);
            editor.putBoolean("keepScreenOn", keepScreenOn);

            editor.putBoolean("fadeCalculation", fadeCalculation);
            // Turns the index back into the locale code so that load() can map it again.
            // languageCodeNew must be a valid index, or the array access throws before anything is
            // committed.
            editor.putInt("languageCodeNew", LanguageHelper.getInstance().localeCodes[languageCodeNew]);
            // The theme code is saved, not the index. An out-of-range colorScheme throws here as
            // above.
            editor.putInt("colorScheme", ThemeColors.getInstance().themeCodes[colorScheme]);
            editor.putBoolean("compPolGraph", compPolGraph);
            editor.putInt("compGraphOutput", compGraphOutput);

            editor.putInt("graphBoxType", graphBoxType);
            // Each double is saved as its raw bits with putLong, the form load() decodes with
            // longBitsToDouble.
            editor.putLong("x1Def",
                        Double.doubleToLongBits(x1Def));
            editor.putLong("x2Def",
                        Double.doubleToLongBits(x2Def));
            editor.putLong("y1Def",
                        Double.doubleToLongBits(y1Def));
            editor.putLong("y2Def",
                        Double.doubleToLongBits(y2Def));
            editor.putLong("x1",
                        Double.doubleToLongBits(x1));
            editor.putLong("x2",
                        Double.doubleToLongBits(x2));
            editor.putLong("y1",
                        Double.doubleToLongBits(y1));
            editor.putLong("y2",
                        Double.doubleToLongBits(y2));

            editor.putLong("x13DDef",
                    Double.doubleToLongBits(x13DDef));
            editor.putLong("x23DDef",
                    Double.doubleToLongBits(x23DDef));
            editor.putLong("y13DDef",
                    Double.doubleToLongBits(y13DDef));
            editor.putLong("y23DDef",
                    Double.doubleToLongBits(y23DDef));
            editor.putLong("z13DDef",
                    Double.doubleToLongBits(z13DDef));
            editor.putLong("z23DDef",
                    Double.doubleToLongBits(z23DDef));

            editor.putLong("x13D",
                    Double.doubleToLongBits(x13D));
            editor.putLong("x23D",
                    Double.doubleToLongBits(x23D));
            editor.putLong("y13D",
                    Double.doubleToLongBits(y13D));
            editor.putLong("y23D",
                    Double.doubleToLongBits(y23D));
            editor.putLong("z13D",
                    Double.doubleToLongBits(z13D));
            editor.putLong("z23D",
                    Double.doubleToLongBits(z23D));

            editor.putLong("x1fZDef",
                    Double.doubleToLongBits(x1fZDef));
            editor.putLong("x2fZDef",
                    Double.doubleToLongBits(x2fZDef));
            editor.putLong("y1fZDef",
                    Double.doubleToLongBits(y1fZDef));
            editor.putLong("y2fZDef",
                    Double.doubleToLongBits(y2fZDef));
            editor.putLong("z1fZDef",
                    Double.doubleToLongBits(z1fZDef));
            editor.putLong("z2fZDef",
                    Double.doubleToLongBits(z2fZDef));

            editor.putLong("x1fZ",
                    Double.doubleToLongBits(x1fZ));
            editor.putLong("x2fZ",
                    Double.doubleToLongBits(x2fZ));
            editor.putLong("y1fZ",
                    Double.doubleToLongBits(y1fZ));
            editor.putLong("y2fZ",
                    Double.doubleToLongBits(y2fZ));
            editor.putLong("z1fZ",
                    Double.doubleToLongBits(z1fZ));
            editor.putLong("z2fZ",
                    Double.doubleToLongBits(z2fZ));

            // The action-button switches and types for all three screens, plus the two light
            // levels as floats.
            editor.putBoolean("showActionButton", showActionButton);
            editor.putBoolean("showActionButton3D", showActionButton3D);
            editor.putBoolean("showActionButtonfZ", showActionButtonfZ);
            editor.putInt("actionButtonType", actionButtonType);
            editor.putInt("actionButtonType3D", actionButtonType3D);
            editor.putInt("actionButtonTypefZ", actionButtonTypefZ);
            editor.putFloat("ambientLight", ambientLight);
            editor.putFloat("ambientLightfZ", ambientLightfZ);
            editor.putBoolean("polarAxis", polarAxis);

            editor.putInt("screenTextSize", screenTextSize);
            editor.putInt("longPressFabAction", longPressFabAction);
            editor.putBoolean("showAreaSelect", showAreaSelect);
            editor.putBoolean("secFuncHelp", secFuncHelp);
            editor.putInt("fullKeyHotSpot", fullKeyHotSpot);

            // Reward and timing values, saved as a boolean and longs.
            editor.putBoolean("rewarded", rewarded);
            editor.putLong("rewardTime", rewardTime);
            editor.putLong("interTime", interTime);
            editor.putBoolean("interBlock", interBlock);

            editor.putBoolean("coordSysShow", coordSysShow);

            editor.putBoolean("hideStatusBar", hideStatusBar);
            editor.putBoolean("hideNavigationBar", hideNavigationBar);

            editor.putBoolean("fracHelpShow", fracHelpShow);

            editor.putInt("popDistribution", popDistribution);
            // On Android, putString with a null value removes the key, so a null field here makes
            // the next load() keep its setDefaults() string.
            editor.putString("popN", popN);
            // The key "poplittlen" must match load().
            editor.putString("poplittlen", poplittleN);

            editor.putString("norm1", norm1);
            editor.putString("norm2", norm2);

            editor.putString("binom1", binom1);
            editor.putString("binom2", binom2);
            editor.putString("poisson1", poisson1);
            editor.putString("exponen1", exponen1);
            editor.putString("unicont1", unicont1);
            editor.putString("unicont2", unicont2);
            editor.putString("unidisc1", unidisc1);
            editor.putString("unidisc2", unidisc2);
            editor.putString("sequent1", sequent1);
            editor.putString("sequent2", sequent2);

            editor.putInt("currentKeypadButton", currentKeypadButton);

            editor.putString("constaStr2D", constaStr2D);
            editor.putString("constbStr2D", constbStr2D);
            editor.putString("constcStr2D", constcStr2D);
            editor.putString("constdStr2D", constdStr2D);
            editor.putString("consteStr2D", consteStr2D);
            editor.putString("deltaaStr2D", deltaaStr2D);
            editor.putString("deltabStr2D", deltabStr2D);
            editor.putString("deltacStr2D", deltacStr2D);
            editor.putString("deltadStr2D", deltadStr2D);
            editor.putString("deltaeStr2D", deltaeStr2D);

            editor.putString("constaStr3D", constaStr3D);
            editor.putString("constbStr3D", constbStr3D);
            editor.putString("constcStr3D", constcStr3D);
            editor.putString("constdStr3D", constdStr3D);
            editor.putString("consteStr3D", consteStr3D);
            editor.putString("deltaaStr3D", deltaaStr3D);
            editor.putString("deltabStr3D", deltabStr3D);
            editor.putString("deltacStr3D", deltacStr3D);
            editor.putString("deltadStr3D", deltadStr3D);
            editor.putString("deltaeStr3D", deltaeStr3D);

            editor.putString("constaStrZ", constaStrZ);
            editor.putString("constbStrZ", constbStrZ);
            editor.putString("constcStrZ", constcStrZ);
            editor.putString("constdStrZ", constdStrZ);
            editor.putString("consteStrZ", consteStrZ);
            editor.putString("constaiStrZ", constaiStrZ);
            editor.putString("constbiStrZ", constbiStrZ);
            editor.putString("constciStrZ", constciStrZ);
            editor.putString("constdiStrZ", constdiStrZ);
            editor.putString("consteiStrZ", consteiStrZ);
            editor.putString("deltaaStrZ", deltaaStrZ);
            editor.putString("deltabStrZ", deltabStrZ);
            editor.putString("deltacStrZ", deltacStrZ);
            editor.putString("deltadStrZ", deltadStrZ);
            editor.putString("deltaeStrZ", deltaeStrZ);
            editor.putString("deltaaiStrZ", deltaaiStrZ);
            editor.putString("deltabiStrZ", deltabiStrZ);
            editor.putString("deltaciStrZ", deltaciStrZ);
            editor.putString("deltadiStrZ", deltadiStrZ);
            editor.putString("deltaeiStrZ", deltaeiStrZ);

        // commit() writes to storage on the calling thread, so every key above is stored together
        // before save() returns.
        editor.commit();
    }

    public void setDefaults(Context context) {
        // Must come first: prefs() and edit() need this name, and init() calls load() right after
        // this method.
        prefsName          = context.getString(R.string.save_data_string);

        // Index 0. load() replaces it with the index of the stored theme code.
        colorScheme        = 0;
        currentActivity    = 0;

        // If the resource string equals "P", the marker is 0; otherwise it is 1. The default
        // follows whichever value the resource system supplies for the device configuration.
        if (context.getString(R.string.decimal_point).equals("P")) {
            decimalMarker = 0;
        } else {
            decimalMarker = 1;
        }
        isSeparator      = false;

        // Resets the static audio values as well as the instance fields.
        volume             = 7;
        vibLength          = 0l;

        separatorType      = 0;
        precision          = 15;
        defaultOutputState = 2;
        autoBracket        = true;

        // setDefaults() gives 12; load() may replace it with the saved value.
        newCurrentButton   = 12;
        // Resets a field of another class, so calling setDefaults() again also changes
        // LayoutNode's mode.
        LayoutNode.currentMode = LayoutNode.modeDefault;

        // Resets a static field of RealNumber to 0 before load() reads the "DRG" key.
        RealNumber.instanceCount     = 0;
        decimalOutput      = 0;
        defaultCompPolOutput = false;

        // Graph drawing defaults: a width of 2, with xHorizontal and shadeIn both on.
        lineWidth          = 2;
        xHorizontal        = true;
        shadeIn            = true;

        checkeda           = true;
        checkedb           = true;
        checkedc           = true;
        checkedd           = true;
        checkede           = true;
        checkeda3D          = true;
        checkedb3D          = true;
        checkedc3D          = true;
        checkedd3D          = true;
        checkede3D          = true;
        checkedaComp        = true;
        checkedbComp        = true;
        checkedcComp        = true;
        checkeddComp        = true;
        checkedeComp        = true;

        rNegative          = false;

        // All ten are 0, not defaultCoordType.
        coordTypeA = 0;
        coordTypeB = 0;
        coordTypeC = 0;
        coordTypeD = 0;
        coordTypeE = 0;
        coordType3DA = 0;
        coordType3DB = 0;
        coordType3DC = 0;
        coordType3DD = 0;
        coordType3DE = 0;

        // setDefaults() turns screenLockOn on.
        screenLockOn       = true;

        // With hiddenMultiplier set true here, the static initializer's false never takes effect
        // after init().
        screenHeightMultiplier = 0.3f;
        hiddenMultiplier   = true;

        complexOffHelp     = true;

        keepScreenOn       = false;

        // languageCodeNew 0 here is an index. load() then replaces it with the index for the
        // stored code, or for code 0 when no key exists.
        fadeCalculation    = true;
        languageCodeNew    = 0;
        customNumber  = 0;

        compPolGraph       = false;
        compGraphOutput    = 0;

        graphBoxType       = 0;
        // A square window 22 units wide, centred on 0. The current window starts equal to the
        // default.
        x1Def              = -11;
        x2Def              = 11;
        y1Def              = -11;
        y2Def              = 11;
        x1                 = -11;
        x2                 = 11;
        y1                 = -11;
        y2                 = 11;

        // A cube 24 units wide on each axis, used for both the 3D default and current bounds.
        x13DDef            = -12;
        x23DDef            = 12;
        y13DDef            = -12;
        y23DDef            = 12;
        z13DDef            = -12;
        z23DDef            = 12;
        x13D               = -12;
        x23D               = 12;
        y13D               = -12;
        y23D               = 12;
        z13D               = -12;
        z23D               = 12;
        // The fZ values match the 3D ones, so on a fresh install the fZ fallback to the 3D
        // defaults in load() gives the same −12/12.
        x1fZDef            = -12;
        x2fZDef            = 12;
        y1fZDef            = -12;
        y2fZDef            = 12;
        z1fZDef            = -12;
        z2fZDef            = 12;
        x1fZ               = -12;
        x2fZ               = 12;
        y1fZ               = -12;
        y2fZ               = 12;
        z1fZ               = -12;
        z2fZ               = 12;

        // All three action buttons are shown, with type 0.
        showActionButton = true;
        showActionButton3D = true;
        showActionButtonfZ = true;
        actionButtonType = 0;
        actionButtonType3D = 0;
        actionButtonTypefZ = 0;
        // Both ambient light levels start at 0.1f.
        ambientLight = 0.1f;
        ambientLightfZ = 0.1f;
        polarAxis = false;

        // These are kept as strings and parsed elsewhere. A constant starts as "41" (RealNumber's
        // integer kind 4, value 1) and each delta as "1".
        constaStr2D = "41";
        constbStr2D = "41";
        constcStr2D = "41";
        constdStr2D = "41";
        consteStr2D = "41";
        deltaaStr2D = "1";
        deltabStr2D = "1";
        deltacStr2D = "1";
        deltadStr2D = "1";
        deltaeStr2D = "1";

        // The same starting strings as the 2D set.
        constaStr3D = "41";
        constbStr3D = "41";
        constcStr3D = "41";
        constdStr3D = "41";
        consteStr3D = "41";
        deltaaStr3D = "1";
        deltabStr3D = "1";
        deltacStr3D = "1";
        deltadStr3D = "1";
        deltaeStr3D = "1";

        // Both the plain and the "i" forms start at "41"; the deltas below start at "1".
        constaStrZ = "41";
        constbStrZ = "41";
        constcStrZ = "41";
        constdStrZ = "41";
        consteStrZ = "41";
        constaiStrZ = "41";
        constbiStrZ = "41";
        constciStrZ = "41";
        constdiStrZ = "41";
        consteiStrZ = "41";
        deltaaStrZ = "1";
        deltabStrZ = "1";
        deltacStrZ = "1";
        deltadStrZ = "1";
        deltaeStrZ = "1";
        deltaaiStrZ = "1";
        deltabiStrZ = "1";
        deltaciStrZ = "1";
        deltadiStrZ = "1";
        deltaeiStrZ = "1";
        // setDefaults() gives screenTextSize 10 and longPressFabAction 1.
        screenTextSize      = 10;
        longPressFabAction = 1;
        showAreaSelect = true;
        secFuncHelp = true;
        // Takes the static default, so a change to defaultFullKeyHotSpot before init() changes
        // this starting value.
        fullKeyHotSpot = defaultFullKeyHotSpot;

        rewarded = false;
        rewardTime = 0l;
        // The current wall-clock time in milliseconds. load() keeps it only when no "interTime" is
        // stored.
        interTime = System.currentTimeMillis();
        interBlock = true;

        coordSysShow = true;
        // Starts with the status bar hidden and the navigation bar shown.
        hideStatusBar = true;
        hideNavigationBar = false;
        fracHelpShow = true;

        // Distribution inputs are text; these strings are what a fresh install shows.
        popN = "100";
        poplittleN = "1";

        norm1 = "0";
        norm2 = "1";

        // One or two parameter strings per distribution, each used only when its key is not yet
        // stored.
        binom1 = "10";
        binom2 = "0.5";
        poisson1 = "10";
        exponen1 = "10";
        unicont1 = "0";
        unicont2 = "1.0";
        unidisc1 = "1";
        unidisc2 = "6";
        sequent1 = "0";
        sequent2 = "1";

        // setDefaults() gives 14; load() may replace it.
        currentKeypadButton = 14;
    }

}
