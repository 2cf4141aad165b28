package contour;

import expr.Constant;
import expr.Expression;
import exact.BigIntNumber;
import exact.DoubleNumber;
import exact.PiMultiple;
import exact.RealNumber;

import java.math.BigDecimal;

/**
 * Class for physical constants.
 * <p>
 * Provides preset values for mathematical and physical constants,
 * as well as storage for custom constant definitions.
 */
public abstract class PhysicalConstants {
	// Custom constants for Letters from A-Z.
	
	public static RealNumber quantityA = BigIntNumber.ZERO;
	public static RealNumber quantityB = BigIntNumber.ZERO;
	public static RealNumber quantityC = BigIntNumber.ZERO;
	public static RealNumber quantityD = BigIntNumber.ZERO;
	public static RealNumber quantityE = BigIntNumber.ZERO;
	public static RealNumber quantityF = BigIntNumber.ZERO;
	public static RealNumber quantityG = BigIntNumber.ZERO;
	public static RealNumber quantityH = BigIntNumber.ZERO;
	public static RealNumber quantityI = BigIntNumber.ZERO;
	public static RealNumber quantityJ = BigIntNumber.ZERO;
	public static RealNumber quantityK = BigIntNumber.ZERO;
	public static RealNumber quantityL = BigIntNumber.ZERO;
	public static RealNumber quantityM = BigIntNumber.ZERO;
	public static RealNumber quantityN = BigIntNumber.ZERO;
	
	/**
	 * These double slots start at 1, not 0, and only getValue reads them; getQuantity has no case
	 * for their symbols and returns null for them.
	 */
	public static double customConstantO = 1;
	public static double customConstantP = 1;
	public static double customConstantQ = 1;
	public static double customConstantR = 1;
	public static double customConstantS = 1;
	public static double customConstantT = 1;
	public static double customConstantU = 1;
	public static double customConstantV = 1;
	public static double customConstantW = 1;
	public static double customConstantX = 1;
	public static double customConstantY = 1;
	public static double customConstantZ = 1;
	
	public static double customConstantUpperA = 1;
	public static double customConstantUpperB = 1;
	public static double customConstantUpperC = 1;
	public static double customConstantUpperD = 1;
	public static double customConstantUpperE = 1;
	public static double customConstantUpperF = 1;
	public static double customConstantUpperG = 1;
	public static double customConstantUpperH = 1;
	
	/**
	 * These slots are read by getQuantity but have no case in getValue, so getValue yields NaN for
	 * their symbols.
	 */
	public static RealNumber quantityCapI = BigIntNumber.ZERO;
	public static RealNumber quantityCapJ = BigIntNumber.ZERO;
	public static RealNumber quantityCapK = BigIntNumber.ZERO;
	public static RealNumber quantityCapL = BigIntNumber.ZERO;
	public static RealNumber quantityCapM = BigIntNumber.ZERO;
	public static RealNumber quantityCapN = BigIntNumber.ZERO;
	public static RealNumber quantityCapO = BigIntNumber.ZERO;
	public static RealNumber quantityCapP = BigIntNumber.ZERO;
	public static RealNumber quantityCapQ = BigIntNumber.ZERO;
	public static RealNumber quantityCapR = BigIntNumber.ZERO;

	// Math constants.
	
	public static final DoubleNumber infinityQuantity = DoubleNumber.POSITIVE_INFINITY;
	public static final DoubleNumber negativeInfinityQuantity = DoubleNumber.NEGATIVE_INFINITY;
	public static final DoubleNumber undefinedQuantity = DoubleNumber.UNDEFINED;
	public static final PiMultiple piQuantity = PiMultiple.PI;
	public static final DoubleNumber eulerQuantity = DoubleNumber.EULER;
	
	// Expressions initialized to zero.
	
	public static Expression zeroMeasureX = new Constant(0.0);
	public static Expression zeroMeasureY = new Constant(0.0);
	public static Expression zeroMeasureZ = new Constant(0.0);
	
	public static Expression zeroMeasureA0 = new Constant(0.0);
	public static Expression zeroMeasureB0 = new Constant(0.0);
	public static Expression zeroMeasureC0 = new Constant(0.0);
	public static Expression zeroMeasureD0 = new Constant(0.0);
	public static Expression zeroMeasureE0 = new Constant(0.0);
	public static Expression zeroMeasureF0 = new Constant(0.0);
	
	/**
	 * Ten rows, each an empty array, so any column index fails until a row is replaced.
	 */
	public static BigDecimal[][] bigDecimalTable = new BigDecimal[10][0];

/**
 * Gets the quantity for a variable or constant.
 * <p>
 * Retrieves the {@code RealNumber} associated with symbol characters,
 * which may represent variables, constants, or special literals.
 * 
 * @param symbol  the unicode character for the symbol
 * @return  the quantity for the symbol, or {@code null}
 */
	public static RealNumber getQuantity(char symbol) {
		// Maps a symbol to an exact quantity; a caller tells "no such symbol" from a real value by
		// the null return.
		RealNumber quantity;
		
		// The outer switch covers stored variables and special literals and returns the stored
		// object itself; everything else falls to the table of fixed constants below.
		switch (symbol) {
		case '\ue882':
			quantity = quantityA;
		break;
		case '\ue8ba':
			quantity = quantityE;
		break;
		case '\ue8bb':
			quantity = quantityF;
		break;
		case '\ue8bc':
			quantity = quantityG;
		break;
		case '\ue8bd':
			quantity = quantityH;
		break;
		case '\ue8be':
			quantity = quantityI;
		break;
		case '\uea02':
			quantity = quantityJ;
		break;
		case '\uea03':
			quantity = quantityK;
		break;
		case '\uea04':
			quantity = quantityL;
		break;
		case '\uea05':
			quantity = quantityM;
		break;
		case '\uea06':
			quantity = quantityN;
		break;
		case '\uea3f':
			quantity = quantityCapI;
		break;
		case '\uea40':
			quantity = quantityCapJ;
		break;
		case '\uea41':
			quantity = quantityCapK;
		break;
		case '\uea42':
			quantity = quantityCapL;
		break;
		case '\uea43':
			quantity = quantityCapM;
		break;
		case '\uea09':
			quantity = quantityCapN;
		break;
		case '\uea0a':
			quantity = quantityCapO;
		break;
		case '\uea0b':
			quantity = quantityCapP;
		break;
		case '\uea0c':
			quantity = quantityCapQ;
		break;
		case '\uea0d':
			quantity = quantityCapR;
		break;
		case '\ue9e0':
			quantity = undefinedQuantity;
		break;
		case '\u221e':
			quantity = infinityQuantity;
		break;
		case '\ue91c':
			quantity = negativeInfinityQuantity;
		break;
		case '\u03c0':
			quantity = piQuantity;
		break;
		// Both the plain letter 'e' and its private-use symbol give Euler's number, so an 'e' in
		// input is always read as the constant.
		case 'e':
		case '\ue94a':
			quantity = eulerQuantity;
		break;
		default:
			// Only a symbol found in this inner table reaches the conversion after the switch; an
			// unknown symbol returns null before it.
			double constant;
			
			// These values are also written out in getValue; a value changed here must be changed
			// there too, or the two lookups disagree.
			switch (symbol) {
			case '\ue8c5': // speed of light
				constant = 299792458;
			break;
			case '\ue8c6': // gravitational constant
				constant = 6.67408e-11;
			break;
			case '\ue8c7': // Planck constant
				constant = 6.62607004e-34;
			break;
			case '\ue8c8': // reduced Planck constant
				constant = 1.0545718e-34;
			break;
			case '\ue8c9': // elementary charge
				constant = 1.602176565e-19;
			break;
			case '\ue8ca': // Boltzmann constant
				constant = 1.3806488e-23;
			break;
			case '\ue8cb': // molar gas constant
				constant = 8.3144621;
			break;
			case '\ue8cc': // Avogadro constant
				constant = 6.02214129e23;
			break;
			case '\ue8cd': // vacuum permeability
				constant = 1.256637061e-6;
			break;
			case '\ue8ce': // vacuum permittivity
				constant = 8.854187817e-12;
			break;
			case '\ue8cf': // Coulomb's constant
				constant = 8987551787.0;
			break;
			case '\ue8d0': // Faraday constant
				constant = 96485.3365;
			break;
			case '\ue8d1': // atomic mass unit
				constant = 1.660538921e-27;
			break;
			case '\ue8d2': // electron mass
				constant = 9.10938291e-31;
			break;
			case '\ue8d3': // proton mass
				constant = 1.672621777e-27;
			break;
			case '\ue8d4': // neutron mass
				constant = 1.67492747e-27;
			break;
			case '\ue8d5': // Stefan-Boltzmann constant
				constant = 5.670373e-8;
			break;
			case '\ue8d6': // Wien displacement constant
				constant = 2897.7721e-6;
			break;
			case '\ue8d7': // Rydberg constant
				constant = 10973731.568539;
			break;
			case '\ue8d8': // Bohr magneton
				constant = 9.27400968e-24;
			break;
			case '\ue8d9': // standard gravity
				constant = 9.80665;
			break;
			case '\ue8da': // characteristic impedance of vacuum
				constant = 376.730313461;
			break;
			case '\ue8db': // magnetic flux quantum
				constant = 2.067833758e-15;
			break;
			case '\ue8dc': // Bohr radius
				constant = 5.2917721092e-11;
			break;
			case '\ue8dd': // fine-structure constant
				constant = 7.2973525698e-3;
			break;
			case '\ue8de': // nuclear magneton
				constant = 5.05078353e-27;
			break;
			case '\ue995': // Euler-Mascheroni constant
				constant = 0.5772156649015329;
			break;
			case '\ue996': // Feigenbaum alpha
				constant = 2.5029078750958926;
			break;
			case '\ue99b': // Khinchin's constant
				constant = 2.6854520010653062;
			break;
			case '\ue998': // Apery's constant
				constant = 1.2020569031595942;
			break;
			case '\ue999': // golden ratio
				constant = 1.618033988749895;
			break;
			case '\ue9cd': // Catalan's constant
				constant = 0.915965594177219;
			break;
			case '\ue99c': // Glaisher-Kinkelin constant
				constant = 1.2824271291006226;
			break;
			case '\ue99a': // Conway's constant
				constant = 1.3035772690342964;
			break;
			case '\ue997': // Feigenbaum delta
				constant = 4.66920160910299;
			break;
			case '\ue9ce': // Ramanujan-Soldner constant
				constant = 1.451369234883381;
			break;
			default:
				return null;
			}
			
			// Built from a double, so the result carries the double's rounding rather than an
			// exact decimal.
			quantity = RealNumber.fromDouble(constant);
		}
		
		return quantity;
	}

/**
 * Gets the value for a variable or constant.
 * <p>
 * Retrieves the numeric value corresponding to symbol characters,
 * which may represent variables, constants, or special literals.
 * 
 * @param symbol  the unicode character for the symbol
 * @return  the numeric value for the symbol, or {@code NaN}
 */
	public static double getValue(char symbol) {
		// NaN is the default result: it is returned for the undefined symbol and for any symbol
		// with no case.
		double value = Double.NaN;
		RealNumber quantity;
		
		// Letter cases only pick the stored quantity and break, so the conversion to double
		// happens once after the switch; every other case returns directly.
		switch (symbol) {
		case '\ue882':
            quantity = quantityA;
        break;
        case '\ue8ba':
        	quantity = quantityE;
        break;
        case '\ue8bb':
        	quantity = quantityF;
        break;
        case '\ue8bc':
        	quantity = quantityG;
        break;
        case '\ue8bd':
        	quantity = quantityH;
        break;
        case '\ue8be':
        	quantity = quantityI;
        break;
        case '\uea02':
        	quantity = quantityJ;
        break;
        case '\uea03':
        	quantity = quantityK;
        break;
        case '\uea04':
        	quantity = quantityL;
        break;
        case '\uea05':
        	quantity = quantityM;
        break;
        case '\uea06':
        	quantity = quantityN;
        break;
        
// Custom numeric variables.
        
        case '\uea5f':
        	value = customConstantO;
        return value;
        case '\uea60':
        	value = customConstantP;
        return value;
        case '\uea61':
        	value = customConstantQ;
        return value;
        case '\uea62':
        	value = customConstantR;
        return value;
        case '\uea63':
        	value = customConstantS;
        return value;
        case '\uea64':
        	value = customConstantT;
        return value;
        case '\uea65':
        	value = customConstantU;
        return value;
        case '\uea66':
        	value = customConstantV;
        return value;
        case '\uea67':
        	value = customConstantW;
        return value;
        case '\uea68':
        	value = customConstantX;
        return value;
        case '\uea69':
        	value = customConstantY;
        return value;
        case '\uea6a':
        	value = customConstantZ;
        return value;
        
        case '\uea6b':
        	value = customConstantUpperA;
        return value;
        case '\uea6c':
        	value = customConstantUpperB;
        return value;
        case '\uea6d':
        	value = customConstantUpperC;
        return value;
        case '\uea6e':
        	value = customConstantUpperD;
        return value;
        case '\uea6f':
        	value = customConstantUpperE;
        return value;
        case '\uea70':
        	value = customConstantUpperF;
        return value;
        case '\uea71':
        	value = customConstantUpperG;
        return value;
        case '\uea72':
        	value = customConstantUpperH;
        return value;
            
        // The undefined symbol returns the NaN default unchanged.
        case '\ue9e0':
        	return value;
        case '\u221e':
        	value = Double.POSITIVE_INFINITY;
        return value;
        case '\ue91c':
        	value = Double.NEGATIVE_INFINITY;
        return value;
        // Pi and e come from Math here, so they are the closest doubles to those constants rather
        // than a stored quantity.
        case '\u03c0':
        	value = Math.PI;
        return value;
        case 'e':
        case '\ue94a':
        	value = Math.E;
        return value;
        default:
		// Same constant table as getQuantity; an unknown symbol returns the NaN default.
		switch (symbol) {
		case '\ue8c5': // speed of light
			value = 299792458;
		return value;
		case '\ue8c6': // gravitational constant
			value = 6.67408e-11;
		return value;
		case '\ue8c7': // Planck constant
			value = 6.62607004e-34;
		return value;
		case '\ue8c8': // reduced Planck constant
			value = 1.0545718e-34;
		return value;
		case '\ue8c9': // elementary charge
			value = 1.602176565e-19;
		return value;
		case '\ue8ca': // Boltzmann constant
			value = 1.3806488e-23;
		return value;
		case '\ue8cb': // molar gas constant
			value = 8.3144621;
		return value;
		case '\ue8cc': // Avogadro constant
			value = 6.02214129e23;
		return value;
		case '\ue8cd': // vacuum permeability
			value = 1.256637061e-6;
		return value;
		case '\ue8ce': // vacuum permittivity
			value = 8.854187817e-12;
		return value;
		case '\ue8cf': // Coulomb's constant
			value = 8987551787.0;
		return value;
		case '\ue8d0': // Faraday constant
			value = 96485.3365;
		return value;
		case '\ue8d1': // atomic mass unit
			value = 1.660538921e-27;
		return value;
		case '\ue8d2': // electron mass
			value = 9.10938291e-31;
		return value;
		case '\ue8d3': // proton mass
			value = 1.672621777e-27;
		return value;
		case '\ue8d4': // neutron mass
			value = 1.67492747e-27;
		return value;
		case '\ue8d5': // Stefan-Boltzmann constant
			value = 5.670373e-8;
		return value;
		case '\ue8d6': // Wien displacement constant
			value = 2897.7721e-6;
		return value;
		case '\ue8d7': // Rydberg constant
			value = 10973731.568539;
		return value;
		case '\ue8d8': // Bohr magneton
			value = 9.27400968e-24;
		return value;
		case '\ue8d9': // standard gravity
			value = 9.80665;
		return value;
		case '\ue8da': // characteristic impedance of vacuum
			value = 376.730313461;
		return value;
		case '\ue8db': // magnetic flux quantum
			value = 2.067833758e-15;
		return value;
		case '\ue8dc': // Bohr radius
			value = 5.2917721092e-11;
		return value;
		case '\ue8dd': // fine-structure constant
			value = 7.2973525698e-3;
		return value;
		case '\ue8de': // nuclear magneton
			value = 5.05078353e-27;
		return value;
		case '\ue995': // Euler-Mascheroni constant
			value = 0.5772156649015329;
		return value;
		case '\ue996': // Feigenbaum alpha
			value = 2.5029078750958926;
		return value;
		case '\ue99b': // Khinchin's constant
			value = 2.6854520010653062;
		return value;
		case '\ue998': // Apery's constant
			value = 1.2020569031595942;
		return value;
		case '\ue999': // golden ratio
			value = 1.618033988749895;
		return value;
		case '\ue9cd': // Catalan's constant
			value = 0.915965594177219;
		return value;
		case '\ue99c': // Glaisher-Kinkelin constant
			value = 1.2824271291006226;
		return value;
		case '\ue99a': // Conway's constant
			value = 1.3035772690342964;
		return value;
		case '\ue997': // Feigenbaum delta
			value = 4.66920160910299;
		return value;
		case '\ue9ce': // Ramanujan-Soldner constant
			value = 1.451369234883381;
		return value;
		default:
			return value;
		}
		}
		
		// Only the stored letter quantities reach this line, as every other case has already
		// returned.
		value = quantity.toDouble();
		
		return value;
	}
}
