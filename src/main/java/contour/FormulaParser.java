package contour;

import exact.BigIntNumber;
import exact.DoubleNumber;
import exact.RealNumber;
import expression.ArcCosine;
import expression.Add;
import expression.ArcSine;
import expression.ArcMinuteMark;
import expression.Product;
import expression.Sine;
import expression.Permutation;
import expression.Constant;
import expression.Ln;
import expression.SolveInInterval;
import expression.NthRoot;
import expression.ArcTangent;
import expression.Expression;
import expression.SolveLinear;
import expression.NormalRandom;
import expression.SolveEquation;
import expression.Exponentiation;
import expression.Tangent;
import expression.BinomialRandom;
import expression.UniformIntRandom;
import expression.UniformRandom;
import expression.Difference;
import expression.NamedFunction;
import expression.Cosine;
import expression.Quotient;
import expression.Random2;
import expression.Factorial;
import expression.Combination;
import expression.RadianMark;
import expression.DegreeMark;
import expression.Log10;
import expression.ArcSecondMark;
import expression.Sqrt;
import expression.AbsoluteValue;
import expression.LogBase;
import expression.GradMark;
import expression.Assign;
import expression.Variable;
import expression.Gamma;

import java.util.Arrays;

public class FormulaParser {
	
	/**
	 * Tree built once by the constructor; defaultValue evaluates it.
	 */
	public Expression root;
	
	/**
	 * Parsing runs eagerly here, so malformed input fails at construction; an empty array makes
	 * parseTop read index -1 and throw ArrayIndexOutOfBoundsException.
	 */
	FormulaParser(Token [] tokens) {
		root = parseTop(tokens);
	}
	
	/**
	 * Every level falls back here for a one-token slice. Two private-use kinds give Random2 and
	 * Variable nodes, and any other kind, operator tokens included, becomes a Constant built from
	 * the token itself.
	 */
	public static Expression parseLeaf(Token t) {
		switch (t.kind) {
		case '\ue890':
			return new Random2();
		case '\ue8e7':
			return new Variable();
		default:
			return new Constant(t);
			}
		}
	
	/**
	 * The whole slice is parsed as one sum and wrapped in an absolute value node.
	 */
	public static Expression parseUnary(Token [] ftm) {
		Expression child = parseSum(ftm);
		return (new AbsoluteValue(child));
	}
	
	/**
	 * Example: for a − b + c the right-to-left scan meets '+' first, so the three left tokens
	 * recurse into parseSum and give Difference(a, b), c goes to parseMulDiv, and the result is
	 * Add(Difference(a, b), c).
	 */
	public static Expression parseSum(Token [] ftm) {
		if (ftm.length == 1) {
			return(parseLeaf(ftm[0]));
		}
		int i;
		boolean isPlus = false;
		int nestingDepth = 0;
		for (i = ftm.length - 1; i >= 0; i--) {
			if (CalcParser.isOpenParen(ftm[i].kind)) {
				nestingDepth--;
				}
			if (CalcParser.isCloseParen(ftm[i].kind)) {
				nestingDepth++;
				}
			if (ftm[i].kind == '+') {
				if (nestingDepth == 0) {
					isPlus = true;
					break;
					}
				}
			if (ftm[i].kind == '\u2212') {
				if (nestingDepth == 0) {
					isPlus = false;
					break;
				}}}
		if (i == -1) {
			return(parseMulDiv(ftm));
		}
		Token[] leftSide;
		leftSide = Arrays.copyOfRange(ftm, 0, i);
		Expression a;
		// Both branches parse the left side as a sum and the right side one level down, which
		// keeps a − b − c as (a − b) − c.
		if (isPlus) {
			a = parseSum(leftSide);
			Expression b = parseMulDiv(Arrays.copyOfRange(ftm, i + 1, ftm.length));
			return(new Add(a, b));
		} else {
			a = parseSum(leftSide);
			Expression b = parseMulDiv(Arrays.copyOfRange(ftm, i + 1, ftm.length));
			return(new Difference(a, b));
		}
		}
	
	/**
	 * Splits at the rightmost top-level token that CalcParser.isDegreeMark accepts; the node built
	 * wraps only the tokens to the left of that mark.
	 */
	public static Expression parseProduct(Token [] ftm) {
		if (ftm.length == 1) {
			return(parseLeaf(ftm[0]));
		}
		int i;
		int nestingDepth = 0;
		for (i = ftm.length - 1; i >= 0; i--) {
			if (CalcParser.isOpenParen(ftm[i].kind)) {
				nestingDepth--;
				}
			if (CalcParser.isCloseParen(ftm[i].kind)) {
				nestingDepth++;
				}
			if (CalcParser.isDegreeMark(ftm[i].kind)) {
				if (nestingDepth == 0) {
					break;
					}}}
		if (i == -1) {
			return(parseFunction(ftm));
		}
		Token[] leftSide;
		leftSide = Arrays.copyOfRange(ftm, 0, i);
		Expression a;
		a = parseProduct(leftSide);
		switch (ftm[i].kind) {
		case '°':
			return(new DegreeMark(a));
		case '\u2019':
			return(new ArcMinuteMark(a));
		default:
			}
		return(new ArcSecondMark(a));
		}

	public static Expression parseSeparated(Token[] ftm) {
		int i = 0;
		int delimiterDepth = 0;
		for (; i < ftm.length; i++) {
			if (CalcParser.isOpenDelimiter(ftm[i].kind)) {
				delimiterDepth++;
				}
			if (CalcParser.isCloseDelimiter(ftm[i].kind)) {
				delimiterDepth--;
			}
			if (ftm[i].kind == '\u231f') {
				if (delimiterDepth == 0) {
					break;
				}
			}
		}
		// no top-level separator found
		if (i == ftm.length) {
			// With i reset to 0 the function slice is empty and the variable slice starts at index
			// 1, so the first token is left out of both.
			i = 0;
		}
		Token [] function;
		Token [] variable;
		// Both halves stay as raw tokens and are handed unparsed to SolveEquation.
		function = Arrays.copyOfRange(ftm, 0, i);
		variable = Arrays.copyOfRange(ftm, i + 1, ftm.length);
		return(new SolveEquation(function, variable));
	}
	
	/**
	 * Splits at up to three top-level separators into function, variable, lower limit and upper
	 * limit. Only the limits are parsed here. The function and variable tokens are passed to
	 * SolveInInterval unparsed.
	 */
	public static Expression parseMixed(Token[] ftm) {
		int i = 0;
		int delimiterDepth = 0;
		// separators after the function and after the variable
		int lowLine1 = 0;
		int lowLine2 = 0;
		for (; i < ftm.length; i++) {
			if (CalcParser.isOpenDelimiter(ftm[i].kind)) {
				delimiterDepth++;
				}
			if (CalcParser.isCloseDelimiter(ftm[i].kind)) {
				delimiterDepth--;
			}
			// The three checks run in this order so that one separator fills one slot: the first
			// sets lowLine1, the second sets lowLine2, the third breaks. If the lowLine1 check ran
			// first, the same token would also set lowLine2. Zero means unset, so a separator at
			// index 0 is never recorded.
			if (ftm[i].kind == '\u231f') {
				if (delimiterDepth == 0) {
					if (lowLine2 != 0) {
						break;
					}
				}
			}
			if (ftm[i].kind == '\u231f') {
				if (delimiterDepth == 0) {
					if (lowLine1 != 0) {
						if (lowLine2 == 0) {
							lowLine2 = i;
						}}}}
			if (ftm[i].kind == '\u231f') {
				if (delimiterDepth == 0) {
					if (lowLine1 == 0) {
						lowLine1 = i;
					}}}}
		// no third top-level separator found
		if (i == ftm.length) {
			// Here lowLine2 + 1 is at least 1, so the lower-limit copy below gets a start above
			// its end and Arrays.copyOfRange throws IllegalArgumentException.
			i = 0;
		}
		Token [] function;
		Token [] variable;
		Token [] lowerLimit;
		Token [] upperLimit;
		// Example: f sep x sep a sep b at indices 0 to 6 gives lowLine1 = 1, lowLine2 = 3 and i =
		// 5, so the four slices are [0,1), [2,3), [4,5) and [6,7).
		function = Arrays.copyOfRange(ftm, 0, lowLine1);
		variable = Arrays.copyOfRange(ftm, lowLine1 + 1, lowLine2);
		lowerLimit = Arrays.copyOfRange(ftm, lowLine2 + 1, i);
		upperLimit = Arrays.copyOfRange(ftm, i + 1, ftm.length);
		 return(new SolveInInterval(parseSum(lowerLimit),
				 parseSum(upperLimit), function, variable));
	}

	/**
	 * Splits at the rightmost top-level '*' and joins the sides with an Add node; the left side
	 * recurses, so several '*' group left, and the right side drops to parseProduct.
	 */
	public static Expression parseTimes(Token [] ftm) {
		if (ftm.length == 1) {
			return(parseLeaf(ftm[0]));
		}
		int i;
		int nestingDepth = 0;
		for (i = ftm.length - 1; i >= 0; i--) {
			if (CalcParser.isOpenParen(ftm[i].kind)) {
				nestingDepth--;
				}
			if (CalcParser.isCloseParen(ftm[i].kind)) {
				nestingDepth++;
				}
			if (ftm[i].kind == '*') {
				if (nestingDepth == 0) {
					break;
					}}}
		if (i == -1) {
			return(parseProduct(ftm));
		}
		Expression a = parseTimes(Arrays.copyOfRange(ftm, 0, i));
		Expression b = parseProduct(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new Add(a, b));
		}
	
	/**
	 * Reached from parseFunction's '{' case with the outer tokens removed; splits at the first
	 * top-level separator and builds a Quotient of the first half over the second.
	 */
	public static Expression parseRelation(Token [] ftm) {
		int i = 0;
		int parenDepth = 0;
		for (; i < ftm.length; i++) {
			if (CalcParser.isOpenDelimiter(ftm[i].kind)) {
				parenDepth++;
				}
			if (CalcParser.isCloseDelimiter(ftm[i].kind)) {
				parenDepth--;
				}
			if (ftm[i].kind == '\u231f') {
				if (parenDepth == 0) {
					break;
					}}}
		// no top-level separator found
		if (i == ftm.length) {
			i = 0;
		}
		Expression a = parseSum(Arrays.copyOfRange(ftm, 0, i));
		Expression b = parseSum(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new Quotient(a, b)); }
	
	/**
	 * A slice gets here only when no operator of a higher level sits outside brackets, so it is
	 * expected to be one construct whose first token names it and whose last token closes it.
	 */
	public static Expression parseFunction(Token [] ftm) {
		if (ftm.length == 1) {
			return(parseLeaf(ftm[0]));
		}
		// Cases slicing from 2 drop the leading token, the token after it and the last token;
		// cases slicing from 1 drop only the leading and last tokens.
		switch (ftm[0].kind) {
		case '\u0393':
			return(new Gamma(
					parseSum(Arrays.copyOfRange(ftm, 2, ftm.length - 1))));
		case '\u221a':
			return(parseWrapped(
					Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '{':
			return(parseRelation(
					Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '\ue9ca':
			return(parseSeparated(
					Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '\ue893':
			return(parseSplitPair(
					Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '\ue895':
			return(parseJoined(
					Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '\ue891':
			return(parseSetPair(
					Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '\ue93f':
			return(parseProductPair(
					Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '\ue93e':
			return(parseMappedPair(
					Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '\ue874':
			return(new Sine(
					parseSum(Arrays.copyOfRange(ftm, 2, ftm.length - 1))));
		case '\ue875':
			return(new Cosine(
					parseSum(Arrays.copyOfRange(ftm, 2, ftm.length - 1))));
		case '\ue876':
			return(new Tangent(
					parseSum(Arrays.copyOfRange(ftm, 2, ftm.length - 1))));
		case '\ue877':
			return(new ArcSine(
					parseSum(Arrays.copyOfRange(ftm, 2, ftm.length - 1))));
		case '\ue878':
			return(new ArcCosine(
					parseSum(Arrays.copyOfRange(ftm, 2, ftm.length - 1))));
		case '\ue879':
			return(new ArcTangent(
					parseSum(Arrays.copyOfRange(ftm, 2, ftm.length - 1))));
		case '\ue880':
			return(new Ln(
					parseSum(Arrays.copyOfRange(ftm, 2, ftm.length - 1))));
		case '\ue881':
			return(new Log10(
					parseSum(Arrays.copyOfRange(ftm, 2, ftm.length - 1))));
		// A parenthesised group restarts at parseSum, which is how brackets override precedence.
		case '(':
			return(parseSum(Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		// Reached when parseExponent passes an exponent with its '^' still in front; that token
		// and the last token are removed before the sum is parsed.
		case '^':
			return(parseSum(Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '\ue9c4':
			return(parseTernary(Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '\ue892':
			return(parseLeftPair(Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '&':
			return(parseUnary(Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		case '\ue9c9':
			return(parseMixed(Arrays.copyOfRange(ftm, 1, ftm.length - 1)));
		default:
			break;
			}
		// An unrecognised leading token yields a Constant holding DoubleNumber.UNDEFINED rather
		// than an exception.
		return(new Constant(DoubleNumber.UNDEFINED));
		}
	
	/**
	 * Splits at the rightmost top-level '$' into a Product, with the left side recursing here and
	 * the right side going to parseOperator.
	 */
	public static Expression parseSuffix(Token [] ftm) {
		if (ftm.length == 1) {
			return(parseLeaf(ftm[0]));
		}
		int i;
		int parenDepth = 0;
		for (i = ftm.length - 1; i >= 0; i--) {
			if (CalcParser.isOpenParen(ftm[i].kind)) {
				parenDepth--;
				}
			if (CalcParser.isCloseParen(ftm[i].kind)) {
				parenDepth++;
				}
			if (ftm[i].kind == '$') {
				if (parenDepth == 0) {
					break;
					}}}
		if (i == -1) {
			return(parseOperator(ftm));
		}
		Token[] leftSide;
		leftSide = Arrays.copyOfRange(ftm, 0, i);
		Expression a;
		a = parseSuffix(leftSide);
		Expression b;
		b = parseOperator(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new Product(a, b));
		}
	
	/**
	 * Example: a sep b sep c at indices 0 to 4 gives lowLine = 1 and i = 3, so SolveLinear
	 * receives a, b and c parsed as sums, in token order.
	 */
	public static Expression parseTernary(Token [] ftm) {
		int i = 0;
		int parenDepth = 0;
		int lowLine = 0;
		for (; i < ftm.length; i++) {
			if (CalcParser.isOpenDelimiter(ftm[i].kind)) {
				parenDepth++;
				}
			if (CalcParser.isCloseDelimiter(ftm[i].kind)) {
				parenDepth--;
				}
			// The break test comes before the assignment, so the first separator is stored and
			// only a later one ends the loop.
			if (ftm[i].kind == '\u231f') {
				if (parenDepth == 0) {
					if (lowLine != 0) {
						break;
					}}}
			if (ftm[i].kind == '\u231f') {
				if (parenDepth == 0) {
					if (lowLine == 0) {
						lowLine = i;
					}}}}
		// no second top-level separator found
		if (i == ftm.length) {
			// lowLine + 1 is at least 1, so with i = 0 the middle slice has its start above its
			// end and Arrays.copyOfRange throws IllegalArgumentException.
			i = 0;
		}
		
		Expression a = parseSum(Arrays.copyOfRange(ftm, 0, lowLine));
		Expression b = parseSum(Arrays.copyOfRange(ftm, lowLine + 1, i));
		Expression c = parseSum(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new SolveLinear(a, b, c));
		}
	
	
	/**
	 * Builds LogBase from the halves around the first top-level separator, in token order.
	 */
	public static Expression parseProductPair(Token [] ftm) {
		int i = 0;
		int parenDepth = 0;
		for (; i < ftm.length; i++) {
			if (CalcParser.isOpenDelimiter(ftm[i].kind)) {
				parenDepth++;
				}
			if (CalcParser.isCloseDelimiter(ftm[i].kind)) {
				parenDepth--;
				}
			if (ftm[i].kind == '\u231f') {
				if (parenDepth == 0) {
					break;
					}}}
		// no top-level separator found
		if (i == ftm.length) {
			i = 0;
		}
		Expression a = parseSum(Arrays.copyOfRange(ftm, 0, i));
		Expression b = parseSum(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new LogBase(a, b));
		}
	
	public static Expression parseMulDiv(Token [] ftm) {
		if (ftm.length == 1) {
			return(parseLeaf(ftm[0]));
		}
		int i;
		// op is read only after a break has set it to 0 or 1, so its start value never reaches the
		// switch and the default branch builds the Quotient.
		int op = 4;
		int parenDepth = 0;
		for (i = ftm.length - 1; i >= 0; i--) {
			if (CalcParser.isOpenParen(ftm[i].kind)) {
				parenDepth--;
				}
			if (CalcParser.isCloseParen(ftm[i].kind)) {
				parenDepth++;
				}
			if (ftm[i].kind == '\u00D7') {
				if (parenDepth == 0) {
					op = 0;
					break;
					}}
			if (ftm[i].kind == '\u00F7') {
				if (parenDepth == 0) {
					op = 1;
					break;
					}}}
		if (i == -1) {
			return(parseSuffix(ftm));
		}
		Token[] leftSide;
		leftSide = Arrays.copyOfRange(ftm, 0, i);
		Expression a;
		a = parseMulDiv(leftSide);
		Expression b;
		b = parseSuffix(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		switch (op) {
		case 0:
			return(new Product(a, b));
		default:
			return(new Quotient(a, b));
		}
		}
	
	/**
	 * '^' and postfix operators share one level: the scan stops at whichever of them is rightmost
	 * outside parentheses. Degree-style marks are skipped here and left to parseProduct.
	 */
	public static Expression parseExponent(Token [] ftm) {
		if (ftm.length == 1) {
			return(parseLeaf(ftm[0]));
		}
		int i;
		char fold = '^';
		boolean isPow = true;
		int parenDepth = 0;
		for (i = ftm.length - 1; i >= 0; i--) {
			if (CalcParser.isOpenParen(ftm[i].kind)) {
				parenDepth--;
				}
			if (CalcParser.isCloseParen(ftm[i].kind)) {
				parenDepth++;
				}
			if (ftm[i].kind == '^') {
				if (parenDepth == 0) {
					isPow = true;
					break;
					}}
			// For a postfix operator only the tokens before it are parsed, and its kind is kept in
			// fold to choose the node.
			if (CalcParser.isPostfixOperator(ftm[i].kind)) {
				if (!CalcParser.isDegreeMark(ftm[i].kind)) {
				if (parenDepth == 0) {
					fold = ftm[i].kind;
					isPow = false;
					break;
					}}}}
		if (i == -1) {
			return(parseRemainder(ftm));
		}
		Token[] leftSide;
		leftSide = Arrays.copyOfRange(ftm, 0, i);
		Expression a;
		a = parseExponent(leftSide);
		Expression b;
		// The '^' stays at the front so the slice reaches parseFunction's '^' case, which strips
		// it together with the slice's last token.
		if (isPow) {
			// the exponent keeps its leading '^' token
			b = parseRemainder(Arrays.copyOfRange(ftm, i, ftm.length));
			return(new Exponentiation(a, b));}
		switch (fold) {
		case '!':
			return(new Factorial(a));
		case '%':
			// '%' divides by 100, so 50% evaluates as 50 / 100.
			return(new Quotient(a, new Constant(RealNumber.fromLong(100L))));
		case '\ue8e0':
			return(new RadianMark(a));
		case '\ue8e1':
			return(new GradMark(a));
		default:
			break;
			}
		// Other postfix kinds become a NamedFunction that carries the operator character.
		return(new NamedFunction(a, fold));
	}
	
	//assumes stuff is in proper format / notation
	public static Expression parseLeftPair(Token [] ftm) {
		// Builds BinomialRandom from the two halves around the first top-level separator, in token
		// order.
		int i = 0;
		int parenDepth = 0;
		for (; i < ftm.length; i++) {
			if (CalcParser.isOpenDelimiter(ftm[i].kind)) {
				parenDepth++;
				}
			if (CalcParser.isCloseDelimiter(ftm[i].kind)) {
				parenDepth--;
				}
			if (ftm[i].kind == '\u231f') {
				if (parenDepth == 0) {
					break;
					}}}
		// no top-level separator found
		if (i == ftm.length) {
			// Falling back to 0 gives an empty first half, and parseSum then passes it down to
			// parseFunction, which reads index 0 and throws ArrayIndexOutOfBoundsException.
			i = 0;
		}
		Expression a = parseSum(Arrays.copyOfRange(ftm, 0, i));
		Expression b = parseSum(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new BinomialRandom(a, b));
		}

	
	/**
	 * Builds UniformIntRandom from the halves around the first top-level separator, in token
	 * order.
	 */
	public static Expression parseSetPair(Token [] ftm) {
		int i = 0;
		int parenDepth = 0;
		for (; i < ftm.length; i++) {
			if (CalcParser.isOpenDelimiter(ftm[i].kind)) {
				parenDepth++;
				}
			if (CalcParser.isCloseDelimiter(ftm[i].kind)) {
				parenDepth--;
				}
			if (ftm[i].kind == '\u231f') {
				if (parenDepth == 0) {
					break;
					}}}
		// no top-level separator found
		if (i == ftm.length) {
			i = 0;
		}
	
		Expression a = parseSum(Arrays.copyOfRange(ftm, 0, i));
		Expression b = parseSum(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new UniformIntRandom(a, b));
		}
	
	/**
	 * Builds NormalRandom from the halves around the first top-level separator, in token order.
	 */
	public static Expression parseSplitPair(Token [] ftm) {
		int i = 0;
		int parenDepth = 0;
		for (; i < ftm.length; i++) {
			if (CalcParser.isOpenDelimiter(ftm[i].kind)) {
				parenDepth++;
				}
			if (CalcParser.isCloseDelimiter(ftm[i].kind)) {
				parenDepth--;
				}
			if (ftm[i].kind == '\u231f') {
				if (parenDepth == 0) {
					break;
					}}}
		// no top-level separator found
		if (i == ftm.length) {
			i = 0;
		}
		Expression a = parseSum(Arrays.copyOfRange(ftm, 0, i));
		Expression b = parseSum(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new NormalRandom(a, b));
		}
	
	/**
	 * Builds UniformRandom from the halves around the first top-level separator, in token order.
	 */
	public static Expression parseJoined(Token [] ftm) {
		int i = 0;
		int parenDepth = 0;
		for (; i < ftm.length; i++) {
			if (CalcParser.isOpenDelimiter(ftm[i].kind)) {
				parenDepth++;
				}
			if (CalcParser.isCloseDelimiter(ftm[i].kind)) {
				parenDepth--;
				}
			if (ftm[i].kind == '\u231f') {
				if (parenDepth == 0) {
					break;
					}}}
		// no top-level separator found
		if (i == ftm.length) {
			i = 0;
		}
		Expression a = parseSum(Arrays.copyOfRange(ftm, 0, i));
		Expression b = parseSum(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new UniformRandom(a, b));
		}
		
	/**
	 * Builds NthRoot from the halves around the first top-level separator, in token order.
	 */
	public static Expression parseMappedPair(Token [] ftm) {
		int i = 0;
		int parenDepth = 0;
		for (; i < ftm.length; i++) {
			if (CalcParser.isOpenDelimiter(ftm[i].kind)) {
				parenDepth++;
				}
			if (CalcParser.isCloseDelimiter(ftm[i].kind)) {
				parenDepth--;
				}
			if (ftm[i].kind == '\u231f') {
				if (parenDepth == 0) {
					break;
					}}}
		// no top-level separator found
		if (i == ftm.length) {
			i = 0;
		}
		Expression a = parseSum(Arrays.copyOfRange(ftm, 0, i));
		Expression b = parseSum(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new NthRoot(a, b));
		}
	
	public static Expression parseWrapped(Token [] ftm) {
		return(new Sqrt(parseSum(ftm)));
		} 
	
	//assumes no whitespace
	public static Expression parseTop(Token [] ftm) {
		// The length check routes a lone token, even one that isFunctionChar accepts, to parseLeaf
		// instead of an Assign with nothing to store.
		if (ftm.length == 1) {
			return(parseLeaf(ftm[0]));
		}
		// When CalcParser.isFunctionChar accepts the last token, the preceding tokens are stored
		// unparsed in an Assign together with that character.
		char lastChar = ftm[ftm.length - 1].kind;
		if (CalcParser.isFunctionChar(lastChar)) {
			return(new Assign(Arrays.copyOfRange(ftm,0,ftm.length - 1),lastChar));
		}
		return(parseSum(ftm));
		}

	/**
	 * Splits at the rightmost top-level '?' and multiplies the two sides, recursing left at this
	 * level and passing the right side to parseTimes.
	 */
	public static Expression parseRemainder(Token [] ftm) {
		if (ftm.length == 1) {
			return(parseLeaf(ftm[0]));
		}
		int i;
		int nestingDepth = 0;
		for (i = ftm.length - 1; i >= 0; i--) {
			if (CalcParser.isOpenParen(ftm[i].kind)) {
				nestingDepth--;
				}
			if (CalcParser.isCloseParen(ftm[i].kind)) {
				nestingDepth++;
				}
			if (ftm[i].kind == '?') {
				if (nestingDepth == 0) {
					break;
					}}}
		if (i == -1) {
			return(parseTimes(ftm));
		}
		Expression a = parseRemainder(Arrays.copyOfRange(ftm, 0, i));
		Expression b = parseTimes(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		return(new Product(a, b));
		}
	
	/**
	 * operator 1 builds the permutation count nPr (Permutation) and 0 the combination count nCr (Combination). The left side recurses, so comparisons
	 * chain to the left.
	 */
	public static Expression parseOperator(Token [] ftm) {
		// Splits at the rightmost top-level token of either private-use kind; the left side
		// recurses here and the right side goes to parseExponent.
		if (ftm.length == 1) {
			return(parseLeaf(ftm[0]));
		}
		int i;
		int operator = 0;
		int nestingDepth = 0;
		for (i = ftm.length - 1; i >= 0; i--) {
			if (CalcParser.isOpenParen(ftm[i].kind)) {
				nestingDepth--;
				}
			if (CalcParser.isCloseParen(ftm[i].kind)) {
				nestingDepth++;
				}
			if (ftm[i].kind == '\ue9dc') {
				if (nestingDepth == 0) {
					operator = 1;
					break;
					}}
			if (ftm[i].kind == '\ue9dd') {
				if (nestingDepth == 0) {
					operator = 0;
					break;
					}}}
		if (i == -1) {
			return(parseExponent(ftm));
		}
		Token[] leftSide;
		leftSide = Arrays.copyOfRange(ftm, 0, i);
		Expression a;
		a = parseOperator(leftSide);
		Expression b;
		b = parseExponent(Arrays.copyOfRange(ftm, i + 1, ftm.length));
		if (operator == 0) {
			return(new Combination(a, b));}
		return(new Permutation(a, b));
		}
	
	/**
	 * Evaluates the tree built in the constructor, passing BigIntNumber.ZERO as the argument of
	 * evaluate.
	 */
	public RealNumber defaultValue() {
		return root.evaluate(BigIntNumber.ZERO);
	}
}
