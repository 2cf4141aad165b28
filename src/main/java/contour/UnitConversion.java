package contour;

import exact.RealNumber;

/**
 * Class for physical unit conversion.
 * <p>
 * Converts between metric, imperial, and other units of measurement.
 */
public abstract class UnitConversion {
    /**
     * Converts value to another physical unit.
     * <p>
     * Converts the {@code double} value to some other physical unit,
     * based on the {@code char} representation.
     * 
     * @param unit  the character for the derived physical unit
     * @param value  the original value
     * 
     * @return the converted value
     */
	public static double convertValue(char unit, double value) {

// Imperial length conversion.
		
        if (unit == '\ue967') { // Derived from inch unit.
            value *= 0.0254;
        }
        
        if (unit == '\ue968') {
            value /= 0.0254;
        }
        
        if (unit == '\ue969') { // Derived from foot unit.
            value *= 0.3048;
        }
        
        if (unit == '\ue96a') {
            value /= 0.3048;
        }
        
        if (unit == '\ue96b') { // Derived from yard unit.
            value *= 0.9144;
        }
        
        if (unit == '\ue96c') {
            value /= 0.9144;
        }
        
        if (unit == '\ue96d') { // Derived from mile unit.
            value *= 1609.344;
        }
        
        if (unit == '\ue96e') {
            value /= 1609.344;
        }
        
        if (unit == '\ue96f') { // Derived from nautical mile unit.
            value *= 1852.0;
        }
        
        if (unit == '\ue970') {
            value /= 1852.0;
        }
        
// Astronomical unit conversion.
        
        if (unit == '\ue971') {
        	// The astronomical factors are rounded to four significant figures, so results are
        	// only accurate to about that many digits.
        	value *= 1.496E11;
        }
        
        if (unit == '\ue972') {
        	value /= 1.496E11;
        }
        
        if (unit == '\ue973') {
        	value *= 3.086E16;
        }
        
        if (unit == '\ue974') {
        	value /= 3.086E16;
        }
        
// Area conversion.
        
        if (unit == '\ue975') { // Derived from acre unit.
            value *= 4046.86;
        }
        
        if (unit == '\ue976') {
            value /= 4046.86;
        }
        
// Volume conversion.

        if (unit == '\ue977') { // Derived from imperial gallon unit.
            value *= 4.54609;
        }
        
        if (unit == '\ue978') {
            value /= 4.54609;
        }
        
        if (unit == '\ue979') { // Derived from US gallon unit.
            value *= 3.785411784;
        }
        
        if (unit == '\ue97a') {
            value /= 3.785411784;
        }
        
        if (unit == '\ue97b') {
            value *= 1000.0;
        }
        
        if (unit == '\ue97c') {
            value /= 1000.0;
        }
        
// Speed conversion.
        
        if (unit == '\ue97d') { // Derived from miles per hour.
            value *= 0.44704;
        }
        
        if (unit == '\ue97e') {
            value /= 0.44704;
        }
        
        // 0.277778 is 1/3.6 rounded, so 36 gives 10.000008 rather than exactly 10.
        if (unit == '\ue97f') { // Derived from kilometres per hour.
            value *= 0.277778;
        }
        
        if (unit == '\ue980') {
            value /= 0.277778;
        }
        
// Mass conversion.
        
        if (unit == '\ue981') { // Derived from ounce unit.
            value *= 0.0283495;
        }
        
        if (unit == '\ue982') {
            value /= 0.0283495;
        }
        
        if (unit == '\ue983') { // Derived from pound unit.
            value *= 0.453592;
        }
        
        if (unit == '\ue984') {
            value /= 0.453592;
        }
        
// Pressure conversion.
        
        if (unit == '\ue985') { // Derived from mmHg (torr) unit.
            value *= 133.322387415;
        }
        
        if (unit == '\ue986') {
            value /= 133.322387415;
        }
        
        if (unit == '\ue987') { // Derived from PSI unit.
            value *= 6894.76;
        }
        
        if (unit == '\ue988') {
            value /= 6894.76;
        }
        
        if (unit == '\ue989') { // Derived from atm unit.
            value *= 101325.0;
        }
        
        if (unit == '\ue98a') {
            value /= 101325.0;
        }
        
// Energy and power conversion.
        
        if (unit == '\ue98b') { // Derived from eV unit.
            value *= 1.60218e-19;
        }
        
        if (unit == '\ue98c') {
            value /= 1.60218e-19;
        }
        
        if (unit == '\ue98d') { // Derived from calorie unit.
            value *= 4.184;
        }
        
        if (unit == '\ue98e') {
            value /= 4.184;
        }
        
        if (unit == '\ue98f') { // Derived from horsepower unit.
            value *= 745.7;
        }
        
        if (unit == '\ue990') {
            value /= 745.7;
        }
        
// Temperature conversion.
        
        if (unit == '\ue991') { // Derived from Fahrenheit unit.
            value = (value - 32.0) * 5.0 / 9.0;
        }
        
        // Scale before adding the offset, the inverse order of the branch above. Example: 100
        // gives 100 * 9 / 5 + 32 = 212.
        if (unit == '\ue992') {
            value = value * 9.0 / 5.0 + 32.0;
        }
        
        // A plain offset with no scaling. Example: 300 gives 26.85.
        if (unit == '\ue993') { // Derived from Kelvin unit.
            value -= 273.15;
        }
        
        if (unit == '\ue994') {
            value += 273.15;
        }
        
        // NaN and infinities pass through the arithmetic unchanged in kind; a value that matched
        // no unit comes back as given.
        return value;
	}
    
    /**
     * Converts quantity to another physical unit.
     * <p>
     * Converts the {@code RealNumber} value to some other physical unit,
     * based on the {@code char} representation.
     * 
     * @param unit  the character for the derived physical unit
     * @param quantity  the original quantity
     * 
     * @return the converted quantity
     */
	public static RealNumber convertQuantity(char unit, RealNumber quantity) {
		RealNumber factor;
		// Starts as the input, so an unrecognised unit returns the same object that was passed in.
		RealNumber quantityResult = quantity;
		
// Imperial length conversion.
		
        if (unit == '\ue967') { // Derived from inch unit.
        	// Factors built from doubles carry the double's rounding into the exact arithmetic;
        	// whole-number factors below use fromLong so they stay exact.
        	factor = RealNumber.fromDouble(0.0254);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue968') {
        	factor = RealNumber.fromDouble(0.0254);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue969') { // Derived from foot unit.
        	factor = RealNumber.fromDouble(0.3048);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue96a') {
        	factor = RealNumber.fromDouble(0.3048);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue96b') { // Derived from yard unit.
        	factor = RealNumber.fromDouble(0.9144);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue96c') {
        	factor = RealNumber.fromDouble(0.9144);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue96d') { // Derived from mile unit.
        	factor = RealNumber.fromDouble(1609.344);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue96e') {
        	factor = RealNumber.fromDouble(1609.344);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue96f') { // Derived from nautical mile unit.
        	factor = RealNumber.fromLong(1852L);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue970') {
        	factor = RealNumber.fromLong(1852L);
        	return quantity.divide2(factor);
        }
        
// Astronomical unit conversion.
        
        if (unit == '\ue971') {
        	factor = RealNumber.fromDouble(1.496E11);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue972') {
        	factor = RealNumber.fromDouble(1.496E11);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue973') {
        	factor = RealNumber.fromDouble(3.086E16);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue974') {
        	factor = RealNumber.fromDouble(3.086E16);
        	return quantity.divide2(factor);
        }
        
// Area conversion.
        
        if (unit == '\ue975') { // Derived from acre unit.
        	factor = RealNumber.fromDouble(4046.86);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue976') {
        	factor = RealNumber.fromDouble(4046.86);
        	return quantity.divide2(factor);
        }
        
// Volume conversion.

        if (unit == '\ue977') { // Derived from imperial gallon unit.
        	factor = RealNumber.fromDouble(4.54609);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue978') {
        	factor = RealNumber.fromDouble(4.54609);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue979') { // Derived from US gallon unit.
        	factor = RealNumber.fromDouble(3.785411784);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue97a') {
        	factor = RealNumber.fromDouble(3.785411784);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue97b') {
        	factor = RealNumber.fromLong(1000L);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue97c') {
        	factor = RealNumber.fromLong(1000L);
        	return quantity.divide2(factor);
        }
        
// Speed conversion.
        
        if (unit == '\ue97d') { // Derived from miles per hour.
        	factor = RealNumber.fromDouble(0.44704);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue97e') {
        	factor = RealNumber.fromDouble(0.44704);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue97f') { // Derived from kilometres per hour.
        	factor = RealNumber.fromDouble(0.277778);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue980') {
        	factor = RealNumber.fromDouble(0.277778);
        	return quantity.divide2(factor);
        }
        
// Mass conversion.
        
        if (unit == '\ue981') { // Derived from ounce unit.
        	factor = RealNumber.fromDouble(0.0283495);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue982') {
        	factor = RealNumber.fromDouble(0.0283495);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue983') { // Derived from pound unit.
        	factor = RealNumber.fromDouble(0.453592);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue984') {
        	factor = RealNumber.fromDouble(0.453592);
        	return quantity.divide2(factor);
        }
        
// Pressure conversion.
        
        if (unit == '\ue985') { // Derived from mmHg (torr) unit.
        	factor = RealNumber.fromDouble(133.322387415);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue986') {
        	factor = RealNumber.fromDouble(133.322387415);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue987') { // Derived from PSI unit.
        	factor = RealNumber.fromDouble(6894.76);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue988') {
        	factor = RealNumber.fromDouble(6894.76);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue989') { // Derived from atm unit.
        	factor = RealNumber.fromLong(101325L);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue98a') {
        	factor = RealNumber.fromLong(101325L);
        	return quantity.divide2(factor);
        }
        
// Energy and power conversion.
        
        if (unit == '\ue98b') { // Derived from eV unit.
        	factor = RealNumber.fromDouble(1.60218e-19);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue98c') {
        	factor = RealNumber.fromDouble(1.60218e-19);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue98d') { // Derived from calorie unit.
        	factor = RealNumber.fromDouble(4.184);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue98e') {
        	factor = RealNumber.fromDouble(4.184);
        	return quantity.divide2(factor);
        }
        
        if (unit == '\ue98f') { // Derived from horsepower unit.
        	factor = RealNumber.fromDouble(745.7);
        	return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue990') {
        	factor = RealNumber.fromDouble(745.7);
        	return quantity.divide2(factor);
        }
        
// Temperature conversion.
        
        if (unit == '\ue991') { // Derived from Fahrenheit unit.
            // The 5/9 and 9/5 factors are exact fractions here, whereas convertValue divides in
            // double. Example: 212 gives 180 and then 100.
            quantityResult = quantity.subtract2(RealNumber.fromLong(32L));
            factor = RealNumber.fromFraction(5L, 9L);
            return quantityResult.multiply2(factor);
        }
        
        if (unit == '\ue992') {
            // Multiply first and then add 32, the inverse of the branch above.
            quantityResult = quantity.multiply2(RealNumber.fromFraction(9L, 5L));
            factor = RealNumber.fromLong(32L);
            return quantityResult.add2(factor);
        }
        
        if (unit == '\ue993') { // Derived from Kelvin unit.
        	// 273.15 comes from a double, so this offset is not an exact decimal.
        	factor = RealNumber.fromDouble(273.15);
        	return quantity.subtract2(factor);
        }
        
        if (unit == '\ue994') {
        	factor = RealNumber.fromDouble(273.15);
        	return quantityResult.add2(factor);
        }
        
        // Reached only when no unit matched.
        return quantityResult;
	}
}
