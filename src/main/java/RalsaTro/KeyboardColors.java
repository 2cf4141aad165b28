/*
 * Holds one shared set of 44 key background colors and 44 key text colors, with array positions
 * standing for key positions. loadThemeColors reads nine category colors from app resources,
 * choosing them by the current scheme's theme code, and spreads them across both arrays by key
 * group. loadColors runs that step first, then overlays per-key values saved for the active custom
 * slot. saveColors writes the arrays back under the same preference keys. The arrays are
 * package-visible and changed in place, so package code that reads them sees the latest load or
 * edit.
 */
package RalsaTro;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.res.ResourcesCompat;

import settings.SettingsState;
import contour.ThemeColors;

import zaltara.graphmaker.R;

/**
 * Lazy singleton whose arrays are shared by every caller of getInstance, so a load or an in-place
 * edit made through one caller is seen by all.
 */
public class KeyboardColors {
    /**
     * Per-category background colors filled by loadThemeColors and then copied into
     * backgroundColors. They keep their previous values if the theme code matches no case, and are
     * zero before the first load.
     */
    int numbersColor, functionsColor, operatorsColor, equalsColor;
    /**
     * Per-category text colors. withOperatorsTextColor is used only for keys 10, 11 and 18, while
     * operator keys 14 to 17 use operatorsTextColor.
     */
    int numbersTextColor, functionsTextColor, operatorsTextColor, withOperatorsTextColor, equalsTextColor;
    /**
     * One slot per key. The length also bounds the loops in loadColors and saveColors, so it fixes
     * how many preference entries are read and written per custom slot.
     */
    int[] backgroundColors = new int[44];
    /**
     * Parallel to backgroundColors: the same index refers to the same key.
     */
    int[] textColors = new int[44];

    /**
     * Created on the first getInstance call and reused afterwards. The check below is not
     * synchronized.
     */
    private static KeyboardColors instance;

    /**
     * Private so that getInstance is the only way to obtain the instance. Both arrays hold zeros
     * until loadThemeColors or loadColors runs.
     */
    private KeyboardColors() {
    }
    /**
     * Returns the single shared instance, creating it only when none exists yet.
     */
    public static KeyboardColors getInstance() {
        if (instance == null) {
            instance = new KeyboardColors();
        }
        return instance;
    }

    /**
     * Order matters: theme colors are filled first so that each preference lookup can fall back to
     * the theme value for that key. With customNumber 0, the result is the theme colors alone. Any
     * index with no saved entry keeps its theme color, so a partly saved slot still gives a full
     * palette.
     */
    public void loadColors(SharedPreferences prefs, Context context) {
        // fill background colors
        loadThemeColors(context);
        // override colors if the custom is being used
        if (SettingsState.customNumber != 0) {
            // Reads every index of both arrays for the active custom slot.
            for (int i = 0; i < backgroundColors.length; i++) {
                // Keys combine the index and the slot number. For index 5 and customNumber 2, the
                // key is "backgroundColor5n2", and the text color key is "textColor5n2".
                backgroundColors[i] = prefs.getInt("backgroundColor" + i + "n" + SettingsState.customNumber, backgroundColors[i]);
                textColors[i] = prefs.getInt("textColor" + i + "n" + SettingsState.customNumber, textColors[i]);
            }
        }
    }

    /**
     * Writes nothing when customNumber is 0. It only stages values on the editor, so the caller
     * must apply or commit the editor for them to be stored. The key format matches loadColors, so
     * loadColors reads back what this writes.
     */
    public void saveColors(SharedPreferences.Editor editor) {
        // save background and text colors
        if (SettingsState.customNumber != 0) {
            // Writes every index of both arrays, using the same index range that loadColors reads.
            for (int i = 0; i < backgroundColors.length; i++) {
                // For index 0 and customNumber 3, this writes "backgroundColor0n3", and the next
                // line writes "textColor0n3".
                editor.putInt("backgroundColor" + i + "n" + SettingsState.customNumber, backgroundColors[i]);
                editor.putInt("textColor" + i + "n" + SettingsState.customNumber, textColors[i]);
            }
        }
    }

    /**
     * The theme code comes from ThemeColors' themeCodes array at index SettingsState colorScheme,
     * so colorScheme must be a valid index into that array. The switch has no default. An
     * unmatched code leaves all nine category fields at their previous values, or at zero on the
     * first run, and the fan-out below still runs with them.
     */
    public void loadThemeColors(Context context) {
        switch (ThemeColors.getInstance().themeCodes[SettingsState.getInstance().colorScheme]) {
            // Codes 0 and 1000000 share the same red palette in every field.
            case 0:
            case 1000000:
                numbersColor = ResourcesCompat.getColor(context.getResources(), R.color.redNumbers, null);
                functionsColor = ResourcesCompat.getColor(context.getResources(), R.color.redFunctions, null);
                operatorsColor = ResourcesCompat.getColor(context.getResources(), R.color.redOperators, null);
                equalsColor = ResourcesCompat.getColor(context.getResources(), R.color.redEquals, null);
                numbersTextColor = ResourcesCompat.getColor(context.getResources(), R.color.redNumbersText, null);
                functionsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.redFunctionsText, null);
                operatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.redOperatorsText, null);
                withOperatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.redWithOperatorsText, null);
                equalsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.redEqualsText, null);
                break;
            // Codes 100 and 2000000 share the same blue palette in every field.
            case 100:
            case 2000000:
                numbersColor = ResourcesCompat.getColor(context.getResources(), R.color.blueNumbers, null);
                functionsColor = ResourcesCompat.getColor(context.getResources(), R.color.blueFunctions, null);
                operatorsColor = ResourcesCompat.getColor(context.getResources(), R.color.blueOperators, null);
                equalsColor = ResourcesCompat.getColor(context.getResources(), R.color.blueEquals, null);
                numbersTextColor = ResourcesCompat.getColor(context.getResources(), R.color.blueNumbersText, null);
                functionsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.blueFunctionsText, null);
                operatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.blueOperatorsText, null);
                withOperatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.blueWithOperatorsText, null);
                equalsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.blueEqualsText, null);
                break;
            // Same purple palette as 3000000, except that the equals background uses
            // purpleHlEquals.
            case 200:
                numbersColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleNumbers, null);
                functionsColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleFunctions, null);
                operatorsColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleOperators, null);
                equalsColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleHlEquals, null);
                numbersTextColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleNumbersText, null);
                functionsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleFunctionsText, null);
                operatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleOperatorsText, null);
                withOperatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleWithOperatorsText, null);
                equalsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleEqualsText, null);
                break;
            // Same green palette as 4000000, except that the equals background uses greenHlEquals.
            case 400:
                numbersColor = ResourcesCompat.getColor(context.getResources(), R.color.greenNumbers, null);
                functionsColor = ResourcesCompat.getColor(context.getResources(), R.color.greenFunctions, null);
                operatorsColor = ResourcesCompat.getColor(context.getResources(), R.color.greenOperators, null);
                equalsColor = ResourcesCompat.getColor(context.getResources(), R.color.greenHlEquals, null);
                numbersTextColor = ResourcesCompat.getColor(context.getResources(), R.color.greenNumbersText, null);
                functionsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.greenFunctionsText, null);
                operatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.greenOperatorsText, null);
                withOperatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.greenWithOperatorsText, null);
                equalsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.greenEqualsText, null);
                break;
            // Same pink palette as 6000000, except that both the operator and equals backgrounds
            // use the Hl variants.
            case 600:
                numbersColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkNumbers, null);
                functionsColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkFunctions, null);
                operatorsColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkHlOperators, null);
                equalsColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkHlEquals, null);
                numbersTextColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkNumbersText, null);
                functionsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkFunctionsText, null);
                operatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkOperatorsText, null);
                withOperatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkWithOperatorsText, null);
                equalsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkEqualsText, null);
                break;
            // Purple palette with the plain equals color. This is the only field that differs from
            // code 200.
            case 3000000:
                numbersColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleNumbers, null);
                functionsColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleFunctions, null);
                operatorsColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleOperators, null);
                equalsColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleEquals, null);
                numbersTextColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleNumbersText, null);
                functionsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleFunctionsText, null);
                operatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleOperatorsText, null);
                withOperatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleWithOperatorsText, null);
                equalsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.purpleEqualsText, null);
                break;
            // Green palette with the plain equals color. This is the only field that differs from
            // code 400.
            case 4000000:
                numbersColor = ResourcesCompat.getColor(context.getResources(), R.color.greenNumbers, null);
                functionsColor = ResourcesCompat.getColor(context.getResources(), R.color.greenFunctions, null);
                operatorsColor = ResourcesCompat.getColor(context.getResources(), R.color.greenOperators, null);
                equalsColor = ResourcesCompat.getColor(context.getResources(), R.color.greenEquals, null);
                numbersTextColor = ResourcesCompat.getColor(context.getResources(), R.color.greenNumbersText, null);
                functionsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.greenFunctionsText, null);
                operatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.greenOperatorsText, null);
                withOperatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.greenWithOperatorsText, null);
                equalsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.greenEqualsText, null);
                break;
            // Pink palette with plain operator and equals colors, the two fields that differ from
            // code 600.
            case 6000000:
                numbersColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkNumbers, null);
                functionsColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkFunctions, null);
                operatorsColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkOperators, null);
                equalsColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkEquals, null);
                numbersTextColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkNumbersText, null);
                functionsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkFunctionsText, null);
                operatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkOperatorsText, null);
                withOperatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkWithOperatorsText, null);
                equalsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.pinkEqualsText, null);
                break;
            // Dark palette, used only by code 7000000.
            case 7000000:
                numbersColor = ResourcesCompat.getColor(context.getResources(), R.color.darkNumbers, null);
                functionsColor = ResourcesCompat.getColor(context.getResources(), R.color.darkFunctions, null);
                operatorsColor = ResourcesCompat.getColor(context.getResources(), R.color.darkOperators, null);
                equalsColor = ResourcesCompat.getColor(context.getResources(), R.color.darkEquals, null);
                numbersTextColor = ResourcesCompat.getColor(context.getResources(), R.color.darkNumbersText, null);
                functionsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.darkFunctionsText, null);
                operatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.darkOperatorsText, null);
                withOperatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.darkWithOperatorsText, null);
                equalsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.darkEqualsText, null);
                break;
            // Black palette, used only by code 100000000.
            case 100000000:
                numbersColor = ResourcesCompat.getColor(context.getResources(), R.color.blackNumbers, null);
                functionsColor = ResourcesCompat.getColor(context.getResources(), R.color.blackFunctions, null);
                operatorsColor = ResourcesCompat.getColor(context.getResources(), R.color.blackOperators, null);
                equalsColor = ResourcesCompat.getColor(context.getResources(), R.color.blackEquals, null);
                numbersTextColor = ResourcesCompat.getColor(context.getResources(), R.color.blackNumbersText, null);
                functionsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.blackFunctionsText, null);
                operatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.blackOperatorsText, null);
                withOperatorsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.blackWithOperatorsText, null);
                equalsTextColor = ResourcesCompat.getColor(context.getResources(), R.color.blackEqualsText, null);
                break;
        }
        // assign all the colors as appropriate
        backgroundColors[0] = numbersColor;
        // The mapping assigns every index from 0 to 43 exactly once, so no color from an earlier
        // theme survives a reload. Number keys are 0 to 9, 13 and 25, operators are 10, 11 and 14
        // to 18, equals is 12, and functions are 19 to 24 and 26 to 43, for 12 + 7 + 1 + 24 = 44
        // keys.
        backgroundColors[1] = numbersColor;
        backgroundColors[2] = numbersColor;
        backgroundColors[3] = numbersColor;
        backgroundColors[4] = numbersColor;
        backgroundColors[5] = numbersColor;
        backgroundColors[6] = numbersColor;
        backgroundColors[7] = numbersColor;
        backgroundColors[8] = numbersColor;
        backgroundColors[9] = numbersColor;
        // Indexes 25 and 13 fall outside the 0 to 9 run but still take the number color.
        backgroundColors[25] = numbersColor;
        backgroundColors[13] = numbersColor;
        // Seven operator keys: 10, 11 and 14 to 18. Index 12 in between belongs to equals.
        backgroundColors[10] = operatorsColor;
        backgroundColors[11] = operatorsColor;
        backgroundColors[14] = operatorsColor;
        backgroundColors[15] = operatorsColor;
        backgroundColors[16] = operatorsColor;
        backgroundColors[17] = operatorsColor;
        backgroundColors[18] = operatorsColor;
        // Index 12 is the only key that takes the equals color.
        backgroundColors[12] = equalsColor;
        // Function keys run from 19 to 43, skipping 25, which is a number key.
        backgroundColors[19] = functionsColor;
        backgroundColors[20] = functionsColor;
        backgroundColors[21] = functionsColor;
        backgroundColors[22] = functionsColor;
        backgroundColors[23] = functionsColor;
        backgroundColors[24] = functionsColor;
        backgroundColors[26] = functionsColor;
        backgroundColors[27] = functionsColor;
        backgroundColors[28] = functionsColor;
        backgroundColors[29] = functionsColor;
        backgroundColors[30] = functionsColor;
        backgroundColors[31] = functionsColor;
        backgroundColors[32] = functionsColor;
        backgroundColors[33] = functionsColor;
        backgroundColors[34] = functionsColor;
        backgroundColors[35] = functionsColor;
        backgroundColors[36] = functionsColor;
        backgroundColors[37] = functionsColor;
        backgroundColors[38] = functionsColor;
        backgroundColors[39] = functionsColor;
        backgroundColors[40] = functionsColor;
        backgroundColors[41] = functionsColor;
        backgroundColors[42] = functionsColor;
        backgroundColors[43] = functionsColor;

        // The text groups follow the background groups, except that the operator group is split in
        // two.
        textColors[0] = numbersTextColor;
        textColors[1] = numbersTextColor;
        textColors[2] = numbersTextColor;
        textColors[3] = numbersTextColor;
        textColors[4] = numbersTextColor;
        textColors[5] = numbersTextColor;
        textColors[6] = numbersTextColor;
        textColors[7] = numbersTextColor;
        textColors[8] = numbersTextColor;
        textColors[9] = numbersTextColor;
        textColors[13] = numbersTextColor;
        textColors[25] = numbersTextColor;
        // Indexes 10, 11 and 18 take withOperatorsTextColor even though their backgrounds use
        // operatorsColor.
        textColors[10] = withOperatorsTextColor;
        textColors[11] = withOperatorsTextColor;
        textColors[18] = withOperatorsTextColor;
        // Indexes 14 to 17 are the only keys that take operatorsTextColor.
        textColors[14] = operatorsTextColor;
        textColors[15] = operatorsTextColor;
        textColors[16] = operatorsTextColor;
        textColors[17] = operatorsTextColor;
        // Index 12 takes the equals text color, matching its equals background.
        textColors[12] = equalsTextColor;
        // The same 24 function indexes as in the background mapping, 19 to 24 and 26 to 43.
        textColors[19] = functionsTextColor;
        textColors[20] = functionsTextColor;
        textColors[21] = functionsTextColor;
        textColors[22] = functionsTextColor;
        textColors[23] = functionsTextColor;
        textColors[24] = functionsTextColor;
        textColors[26] = functionsTextColor;
        textColors[27] = functionsTextColor;
        textColors[28] = functionsTextColor;
        textColors[29] = functionsTextColor;
        textColors[30] = functionsTextColor;
        textColors[31] = functionsTextColor;
        textColors[32] = functionsTextColor;
        textColors[33] = functionsTextColor;
        textColors[34] = functionsTextColor;
        textColors[35] = functionsTextColor;
        textColors[36] = functionsTextColor;
        textColors[37] = functionsTextColor;
        textColors[38] = functionsTextColor;
        textColors[39] = functionsTextColor;
        textColors[40] = functionsTextColor;
        textColors[41] = functionsTextColor;
        textColors[42] = functionsTextColor;
        textColors[43] = functionsTextColor;
    }
}
