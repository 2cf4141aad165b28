package contour;

import expr.Abs;
import expr.Acosh;
import expr.ArcMinuteMark;
import expr.ArcCos;
import expr.ArcCosecant;
import expr.ArcCosecantHyperbolic;
import expr.ArcCot;
import expr.ArcCoth;
import expr.ArcSec;
import expr.ArcSecondMark;
import expr.ArcSine;
import expr.ArcTangent;
import expr.Combination;
import expr.GeometricPmf;
import expr.Atanh;
import expr.Trigamma;
import expr.ChiSquarePdf;
import expr.PoissonPmf;
import expr.Polygamma;
import expr.NormalCdf;
import expr.BinomialCdf;
import expr.Ceil;
import expr.LogNormalCdf;
import expr.NegativeBinomialCdf;
import expr.WeibullPdf;
import expr.FCdf;
import expr.RegularizedLowerGamma;
import expr.Constant;
import expr.CosIntegral;
import expr.Cosh;
import expr.Cosine;
import expr.Cot;
import expr.SinIntegral;
import expr.Coth;
import expr.Csc;
import expr.Csch;
import expr.Difference;
import expr.Divide;
import expr.LogIntegral;
import expr.ErrorFunction;
import expr.RegularizedUpperGamma;
import expr.Expression;
import expr.Factorial;
import expr.Bernoulli;
import expr.Floor;
import expr.FractionalPart;
import expr.VariableY;
import expr.GammaCdf;
import expr.GaussianDensity;
import expr.GeometricCdf;
import expr.GradMark;
import expr.DegreeMark;
import expr.Heaviside;
import expr.HypergeometricCdf;
import expr.BetaCdf;
import expr.ArcSecantHyperbolic;
import expr.InverseSineHyperbolic;
import expr.LambertW;
import expr.Ln;
import expr.Log10;
import expr.PoissonCdf;
import expr.ExponentialPdf;
import expr.LogBase3;
import expr.BetaFunction;
import expr.ExpIntegralEi;
import expr.BetaPdf;
import expr.LowerGamma;
import expr.MaxNode;
import expr.ExpIntegralEn;
import expr.BinomialPmf;
import expr.MinNode;
import expr.Permutation;
import expr.UpperIncompleteGamma;
import expr.StudentTCdf;
import expr.Arg;
import expr.LogNormalPdf;
import expr.ChiSquareCdf;
import expr.StudentTPdf;
import expr.Power3;
import expr.Product;
import expr.HypergeometricPmf;
import expr.RationalPower;
import expr.ExponentialCdf;
import expr.Round;
import expr.Gamma;
import expr.Zeta;
import expr.PostfixSymbol;
import expr.LogGamma;
import expr.DoubleFactorial;
import expr.Digamma;
import expr.Secant;
import expr.SinhIntegral;
import expr.Sech;
import expr.Sign;
import expr.CoshIntegral;
import expr.Sine;
import expr.Sinh;
import expr.RegularizedIncompleteBeta;
import expr.Sqrt;
import expr.Rect;
import expr.SumNode;
import expr.Tan;
import expr.Tanh;
import expr.WeibullCdf;
import expr.FPdf;
import expr.NegativeBinomialPmf;
import expr.GammaPdf;
import expr.VariableZ;
import expr.RadianMark;
import expr.VariableX;
import expr.Variable;
import expr.ZeroFunction;

import java.util.Arrays;

/**
 * Holds one finished tree. The parsing itself is done by static methods, which can be called
 * without an instance and keep nothing between calls.
 */
public class ExpressionParser3 {

	/**
	 * Set by a constructor. It is public and not final, so code outside the class may replace it,
	 * and clone, copyParser and simplify read whatever tree it holds at the time they are called.
	 */
	public Expression	root;

	/**
	 * Wraps a tree that is already built, without parsing anything; clone, copyParser and simplify
	 * use it to return a new parser around a derived tree.
	 */
	ExpressionParser3(Expression root) {
		this.root = root;
	}

	/**
	 * Parses the whole array from the lowest level, parseSum. An empty array falls through every
	 * level to parseFunctionCall, where reading expression[0] throws
	 * ArrayIndexOutOfBoundsException, so callers must pass at least one token.
	 */
	ExpressionParser3(Token[] expression) {
		this.root = parseSum(expression);
	}

	public static Expression parseProduct(Token[] expression) {
		// A one-token slice is a leaf at every level, so this check ends the recursion without a
		// scan.
		if (expression.length == 1) {
			return parseLeaf(expression[0]);
		}

		int i = expression.length - 1;
		int parenDepth = 0;
		// 0: times; 1: divide
		int operator = 4;
		// The initial 4 matches neither branch below, and it is never read: a scan that ends
		// without a break leaves i at -1 and returns before operator is tested.
		while (i >= 0) {
			// Scanning leftward, a closing bracket raises the depth and an opening one lowers it,
			// so depth zero means the token lies outside every group. For a, op, open, b, op, c,
			// close, the inner op is seen at depth 1 and skipped, and the split happens at index
			// 1.
			if (CalcParser.isOpenParen(expression[i].kind)) {
				parenDepth--;
			}
			if (CalcParser.isCloseParen(expression[i].kind)) {
				parenDepth++;
			}
			if (((expression[i].kind == '\u00d7')
					|| (expression[i].kind == '\ue9ec')) && (parenDepth == 0)) {
				operator = 0;
				break;
			} else if ((expression[i].kind == '\u00f7') && (parenDepth == 0)) {
				operator = 1;
				break;
			}
			i = i - 1;
		}

		// No top-level product operator was found, so the whole slice moves down one level
		// unchanged.
		if (i == -1) {
			return parseLimitF(expression);
		}

		// The operator token is in neither slice: the left side is [0, i) and the right side
		// starts at i + 1.
		Token[] leftExpression = Arrays.copyOfRange(expression, 0, i);
		if (operator == 0) {
			Expression x = parseProduct(leftExpression);
			Expression y = parseLimitF(Arrays.copyOfRange(expression, i + 1, expression.length));
			return new Product(x, y);
		}
		Expression x = parseProduct(leftExpression);
		Expression y = parseLimitF(Arrays.copyOfRange(expression, i + 1, expression.length));

		return new Divide(x, y);
	}

	/**
	 * Splits on '^' and on the postfix marks accepted by CalcParser.isPostfixOperator, except
	 * degree marks; those fall through to parseFactor and so bind tighter than the '?' and '*'
	 * levels between here and there.
	 */
	public static Expression parsePower(Token[] expression) {
		if (expression.length == 1) {
			return parseLeaf(expression[0]);
		}

		int i = expression.length - 1;
		int parenDepth = 0;
		// True when the rightmost top-level match is '^'; false when it is a postfix mark, whose
		// node is then chosen by the switch below.
		boolean superscript = false;
		while (i >= 0) {
			if (CalcParser.isOpenParen(expression[i].kind)) {
				parenDepth--;
			}
			if (CalcParser.isCloseParen(expression[i].kind)) {
				parenDepth++;
			}
			// The first match seen from the right wins, so the rightmost '^' or postfix mark
			// becomes the outermost node and everything to its left is parsed inside it.
			if ((expression[i].kind == '^') && (parenDepth == 0)) {
				superscript = true;
				break;
			} else if (CalcParser.isPostfixOperator(expression[i].kind)
					&& !CalcParser.isDegreeMark(expression[i].kind) && (parenDepth == 0)) {
				break;
			}
			i = i - 1;
		}

		// Neither '^' nor a postfix mark other than a degree mark lies at depth zero, so the slice
		// goes on to parseOptional.
		if (i == -1) {
			return parseOptional(expression);
		}

		Token[] leftExpression = Arrays.copyOfRange(expression, 0, i);
		if (superscript) {
			// The base is parsed at this level again, so earlier powers and postfix marks in the
			// left slice nest inside it.
			Expression x = parsePower(leftExpression);
			// The exponent part keeps its leading '^' token
			Expression y = parseOptional(Arrays.copyOfRange(expression, i, expression.length));
			// The exponent comes from the slice that starts at '^'. Once that slice reaches
			// parseFunctionCall without being split, the '^' case there drops the leading '^' and
			// the last token and parses the tokens in between with parseSum. The last three
			// constructor arguments are the same constants on every '^' split.
			return new Power3(x, y, false, 0.0, 0.0);
		}

		// In the postfix case only the tokens to the left of the mark form the operand, and they
		// are parsed at this level again. For a, '!', '%' the scan stops at '%' first and the
		// result is Divide(Factorial(a), 100).
		Expression x = parsePower(leftExpression);
		switch (expression[i].kind) {
			case '%':
				// A percentage divides its operand by 100: 50 followed by '%' becomes Divide(50,
				// 100), which is 0.5.
				return new Divide(x, new Constant(100.0));
			case '!':
				return new Factorial(x);
			case '\ue8e0':
				return new RadianMark(x);
			case '\ue8e1':
				return new GradMark(x);
			case '\ue9eb':
				return new DoubleFactorial(x);
			// Every remaining postfix kind not listed above becomes PostfixSymbol, which receives the
			// token kind itself.
			default:
				return new PostfixSymbol(x, expression[i].kind);
		}
	}

	public static Expression parseConditional(Token[] expression) {
		int parenDepth = 0;
		// from holds the index of the first separator. The value 0 also means "not found yet", so
		// a separator at index 0 is not recorded and the next separator is taken as the first.
		int from = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// This test runs before the one that records the position, so the second separator
			// stops the loop with i on it, while the first separator only sets from. For a, sep,
			// b, sep, c this gives from = 1 and i = 3.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (from != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (from == 0)) {
				from = i;
			}
			i = i + 1;
		}
		// Without a second separator, i is reset to 0. With one separator at from > 0, the y slice
		// then asks for [from + 1, 0) and Arrays.copyOfRange throws IllegalArgumentException; with
		// no separator, x is empty and parseSum throws. The body therefore needs at least two
		// top-level separators.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, from));
		Expression y = parseSum(Arrays.copyOfRange(expression, from + 1, i));
		// Everything after the second separator, including any further separators, goes into z as
		// it stands.
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new RegularizedIncompleteBeta(x, y, z);
	}

	public static Expression parseLeftRightPair(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		// The scan stops at the first separator at depth zero; a separator inside a delimited
		// group is skipped. For a, open, b, sep, c, close, sep, d the split is at index 6, so x is
		// a, open, b, sep, c, close and y is d.
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// Without a top-level separator, i becomes 0. That leaves x with the empty slice [0, 0),
		// and parseSum throws ArrayIndexOutOfBoundsException; a separator at index 0 has the same
		// effect. The left argument must hold at least one token.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new RegularizedLowerGamma(x, y);
	}

	/**
	 * Same first-separator split as parseLeftRightPair, building RegularizedUpperGamma from the two
	 * halves.
	 */
	public static Expression parseRangePair(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// As in parseLeftRightPair, a missing separator resets i to 0 and the empty left slice
		// throws inside parseSum before y is parsed.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		// The left part is always the first constructor argument and the right part the second.
		return new RegularizedUpperGamma(x, y);
	}

	/**
	 * First-separator split that builds RationalPower(left, right, false, 0.0, 0); the last three
	 * arguments are the same constants on every call.
	 */
	public static Expression parseScaledPair(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// No separator means i = 0 and an empty left slice, which throws when parseSum reaches
		// parseFunctionCall.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new RationalPower(x, y, false, 0.0, 0);
	}

	public static Expression parseWrapped(Token[] expression) {
		Expression x = parseSum(expression);
		return new Sqrt(x);
	}

	/**
	 * The rightmost '?' at depth zero joins its two sides with Product. The left side is parsed at
	 * this level again and the right side by parseTerm, so a, '?', b, '?', c gives
	 * Product(Product(a, b), c).
	 */
	public static Expression parseOptional(Token[] expression) {
		if (expression.length == 1) {
			return parseLeaf(expression[0]);
		}

		int i = expression.length - 1;
		int parenDepth = 0;
		while (i >= 0) {
			if (CalcParser.isOpenParen(expression[i].kind)) {
				parenDepth--;
			}
			if (CalcParser.isCloseParen(expression[i].kind)) {
				parenDepth++;
			}
			if ((expression[i].kind == '?') && (parenDepth == 0)) {
				break;
			}
			i = i - 1;
		}

		// No top-level '?', so the slice moves on to parseTerm.
		if (i == -1) {
			return parseTerm(expression);
		}

		Expression x = parseOptional(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseTerm(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new Product(x, y);
	}

	/**
	 * First-separator pair split building UpperIncompleteGamma.
	 */
	public static Expression parseRelationPair(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// With no separator the left slice is empty and parseSum throws, so the body needs a
		// separator after its first token.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new UpperIncompleteGamma(x, y);
	}

	/**
	 * Uses the same two-separator split as parseConditional, with to holding the first separator's
	 * index, and builds BinomialCdf(x, y, z).
	 */
	public static Expression parseTripleSequence(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// Fewer than two top-level separators makes one of the slices below invalid: with one, [to
		// + 1, 0) throws IllegalArgumentException; with none, x is empty and throws in parseSum.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new BinomialCdf(x, y, z);
	}

	/**
	 * Three-argument split building BetaCdf. The layout and the empty-slot rules are those of
	 * parseConditional.
	 */
	public static Expression parseTripleSequenceB(Token[] expression) {
		int parenDepth = 0;
		int from = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (from != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (from == 0)) {
				from = i;
			}
			i = i + 1;
		}
		if (i == expression.length) {
			i = 0;
		}

		// x is [0, from), y lies strictly between the two separators and z is everything after i.
		Expression x = parseSum(Arrays.copyOfRange(expression, 0, from));
		Expression y = parseSum(Arrays.copyOfRange(expression, from + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new BetaCdf(x, y, z);
	}

	public static Expression parseLastSplitPair(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// There is no break here, so to is overwritten by every top-level separator and ends
			// on the last one. For a, sep, b, sep, c, to = 3, so x gets a, sep, b and y gets c.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				to = i;
			}
			i = i + 1;
		}

		// With no separator, to stays 0, x is empty and parseSum throws, so the body needs a
		// separator after its first token.
		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, expression.length));
		return new ExponentialCdf(x, y);
	}

	/**
	 * Three-argument split building FCdf. It uses the same two-separator layout as
	 * parseTripleSequence.
	 */
	public static Expression parseTripleC(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// If the loop ran to the end, fewer than two separators were found; i = 0 then makes y's
		// range [to + 1, 0) invalid, or leaves x empty when to is also 0.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new FCdf(x, y, z);
	}

	/**
	 * Last-separator pair split building GeometricCdf.
	 */
	public static Expression parseLastSplitPairB(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// Each top-level separator replaces to, so only the last one divides the two
			// arguments.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				to = i;
			}
			i = i + 1;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, expression.length));
		return new GeometricCdf(x, y);
	}

	/**
	 * Three-argument split building GammaCdf.
	 */
	public static Expression parseTripleD(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// i is 0 after a scan with fewer than two separators, and the y slice or the x slice below
		// then throws.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new GammaCdf(x, y, z);
	}

	public static Expression parseQuadruple(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		// i, j and k hold the first, second and third separator index. The value 0 means unset, so
		// a separator at index 0 is not counted.
		int j = 0;
		int k = 0;
		while (k < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[k].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[k].kind)) {
				parenDepth -= 1;
			}
			// The three tests run in the order break, set j, set i, which lets one separator fill
			// only one slot. If the i test came first, the same token would then pass i != 0 and j
			// == 0 and be written into j as well. For a, sep, b, sep, c, sep, d this gives i = 1,
			// j = 3, and k stops at 5.
			if ((expression[k].kind == '\u231f') && (parenDepth == 0)
					&& (j != 0)) {
				break;
			}
			if ((expression[k].kind == '\u231f') && (parenDepth == 0)
					&& (i != 0) && (j == 0)) {
				j = k;
			}
			if ((expression[k].kind == '\u231f') && (parenDepth == 0)
					&& (i == 0)) {
				i = k;
			}
			k = k + 1;
		}
		// With fewer than three separators, k is reset to 0, and the c slice [j + 1, 0) or the b
		// slice [i + 1, j) with j = 0 makes Arrays.copyOfRange throw IllegalArgumentException;
		// with none, a is empty and throws in parseSum.
		if (k == expression.length) {
			k = 0;
		}

		Expression a = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression b = parseSum(Arrays.copyOfRange(expression, i + 1, j));
		Expression c = parseSum(Arrays.copyOfRange(expression, j + 1, k));
		// Anything after the third separator, including further separators, goes into d.
		Expression d = parseSum(Arrays.copyOfRange(expression, k + 1, expression.length));
		return new HypergeometricCdf(a, b, c, d);
	}

	/**
	 * Three-argument split building LogNormalCdf from x, y and z in source order.
	 */
	public static Expression parseTripleE(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// Same fallback as parseTripleSequence: fewer than two top-level separators leaves no
		// valid y or x slice.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new LogNormalCdf(x, y, z);
	}

	/**
	 * Three-argument split building NegativeBinomialCdf.
	 */
	public static Expression parseTripleT(Token[] expression) {
		int parenDepth = 0;
		int from = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (from != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (from == 0)) {
				from = i;
			}
			i = i + 1;
		}
		// from stays 0 until a separator at index 1 or later is seen, so a separator in front of
		// the first argument never counts.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, from));
		Expression y = parseSum(Arrays.copyOfRange(expression, from + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new NegativeBinomialCdf(x, y, z);
	}

	/**
	 * Three-argument split building NormalCdf.
	 */
	public static Expression parseTripleG(Token[] expression) {
		int parenDepth = 0;
		int from = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (from != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (from == 0)) {
				from = i;
			}
			i = i + 1;
		}
		// Reaching the end without a second separator resets i to 0, and the slices below then
		// cannot be built.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, from));
		Expression y = parseSum(Arrays.copyOfRange(expression, from + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new NormalCdf(x, y, z);
	}

	/**
	 * Last-separator pair split building PoissonCdf.
	 */
	public static Expression parseLastSplitPairC(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// The last top-level separator wins, so separators earlier in the body stay in the
			// left argument.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				to = i;
			}
			i = i + 1;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, expression.length));
		return new PoissonCdf(x, y);
	}

	/**
	 * Last-separator pair split building StudentTCdf, with the left side as the first argument.
	 */
	public static Expression parseLastSplitPairD(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// Only the final separator at depth zero is kept; a body with none leaves to at 0 and
			// the empty left slice throws.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				to = i;
			}
			i = i + 1;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, expression.length));
		return new StudentTCdf(x, y);
	}

	/**
	 * Three-argument split building WeibullCdf.
	 */
	public static Expression parseTripleH(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// A scan that found fewer than two top-level separators ends here with i = 0.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new WeibullCdf(x, y, z);
	}

	/**
	 * Last-separator pair split building ChiSquareCdf.
	 */
	public static Expression parseLastSplitPairE(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// Every top-level separator overwrites to, so for a, sep, b, sep, c the left argument
			// is a, sep, b and the right argument is c.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				to = i;
			}
			i = i + 1;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, expression.length));
		return new ChiSquareCdf(x, y);
	}

	public static Expression parseExponentChain(Token[] expression) {
		if (expression.length == 1) {
			return parseLeaf(expression[0]);
		}

		int i = expression.length - 1;
		int parenDepth = 0;
		boolean first = false;
		while (i >= 0) {
			if (CalcParser.isOpenParen(expression[i].kind)) {
				parenDepth--;
			}
			if (CalcParser.isCloseParen(expression[i].kind)) {
				parenDepth++;
			}
			if ((expression[i].kind == '\ue9dc') && (parenDepth == 0)) {
				first = true;
				break;
			} else if ((expression[i].kind == '\ue9dd') && (parenDepth == 0)) {
				break;
			}
			i = i - 1;
		}

		// Neither mark lies at the top level, so the slice goes on to parseRatio.
		if (i == -1) {
			return parseRatio(expression);
		}

		Token[] leftExpression = Arrays.copyOfRange(expression, 0, i);
		if (first) {
			Expression x = parseExponentChain(leftExpression);
			Expression y = parseRatio(Arrays.copyOfRange(expression, i + 1, expression.length));
			return new Permutation(x, y);
		}

		Expression x = parseExponentChain(leftExpression);
		Expression y = parseRatio(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new Combination(x, y);
	}

	/**
	 * Three-argument split building BinomialPmf.
	 */
	public static Expression parseTripleI(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// No second top-level separator was found, and i = 0 makes the y slice [to + 1, 0)
		// invalid.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new BinomialPmf(x, y, z);
	}

	/**
	 * Three-argument split building BetaPdf. A separator at index 0 does not count, so the first
	 * argument must be non-empty.
	 */
	public static Expression parseTripleJ(Token[] expression) {
		int parenDepth = 0;
		int from = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (from != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (from == 0)) {
				from = i;
			}
			i = i + 1;
		}
		// If the loop did not break, i falls back to 0, and the slices below throw unless two
		// separators were seen.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, from));
		Expression y = parseSum(Arrays.copyOfRange(expression, from + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new BetaPdf(x, y, z);
	}

	/**
	 * Last-separator pair split building ExponentialPdf.
	 */
	public static Expression parseLastSplitPairF(Token[] expression) {
		int parenDepth = 0;
		int from = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// This method keeps the last separator in from, unlike the first-separator splitters
			// that also use that name.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				from = i;
			}
			i = i + 1;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, from));
		Expression y = parseSum(Arrays.copyOfRange(expression, from + 1, expression.length));
		return new ExponentialPdf(x, y);
	}

	/**
	 * Turns one token into a leaf. Variable kinds become VariableX, VariableY, VariableZ or a
	 * Variable that carries its kind, and every other token becomes Constant(token).
	 */
	public static Expression parseLeaf(Token token) {
		switch (token.kind) {
			case 'r':
			case 't':
			case '\ue8e7':
			case '\u03b8':
			case '\ue900':
			case '\ue8fa':
			case '\ue92b':
			case '\ue890':
			case '\u03a6':
				// Nine kinds share one case group and map to three leaf classes. A kind added to
				// the case list without a matching branch here falls into the final else and
				// becomes VariableZ.
				if (token.kind == 'r' || token.kind == 't'
						|| token.kind == '\ue8e7') {
					// Three kinds give VariableX, two give VariableY, and the remaining four of
					// the group give VariableZ.
					return new VariableX();
				} else if (token.kind == '\u03b8'
						|| token.kind == '\ue900') {
					return new VariableY();
				} else {
					return new VariableZ();
				}

			case '\uea5f':
			case '\uea60':
			case '\uea61':
			case '\uea62':
			case '\uea63':
			case '\uea64':
			case '\uea65':
			case '\uea66':
			case '\uea67':
			case '\uea68':
				return new Variable(token.kind);

			default:
				// Any other kind becomes Constant(token), including an operator token that ends up
				// alone in a one-token slice.
				return new Constant(token);
		}
	}

	/**
	 * Three-argument split building FPdf.
	 */
	public static Expression parseTripleK(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// Fewer than two separators at depth zero ends the scan without a break and resets i to 0.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new FPdf(x, y, z);
	}

	/**
	 * Last-separator split that returns the two parsed sides as a two-element array instead of a
	 * node, for heads such as Polygamma and ExpIntegralEn that need both arguments.
	 */
	public static Expression[] parseArgPair(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// Every top-level separator moves to, so the split is at the last one; with none, to
			// stays 0 and parsing x throws.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				to = i;
			}
			i = i + 1;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, expression.length));
		// Index 0 holds the left part and index 1 the right part, and the callers pass them to the
		// constructor in that order.
		return new Expression[] { x, y };
	}

	/**
	 * Last-separator pair split building GeometricPmf.
	 */
	public static Expression parseLastSplitPairG(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// Only the last top-level separator is kept, so earlier separators stay in the left
			// argument.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				to = i;
			}
			i = i + 1;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, expression.length));
		return new GeometricPmf(x, y);
	}

	/**
	 * Parses the whole slice as one argument and takes its absolute value.
	 */
	public static Expression parseWrapped2(Token[] expression) {
		Expression x = parseSum(expression);
		return new Abs(x);
	}

	/**
	 * Three-argument split building GammaPdf.
	 */
	public static Expression parseTripleL(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// A body with fewer than two top-level separators leaves i at 0 here, and the slices below
		// then throw.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new GammaPdf(x, y, z);
	}

	public static Expression parseSum(Token[] expression) {
		// One token needs no scan, and this check keeps a bare leaf from running through every
		// level below.
		if (expression.length == 1) {
			return parseLeaf(expression[0]);
		}

		int i = expression.length - 1;
		int parenDepth = 0;
		boolean plus = false;
		while (i >= 0) {
			if (CalcParser.isOpenParen(expression[i].kind)) {
				parenDepth--;
			}
			if (CalcParser.isCloseParen(expression[i].kind)) {
				parenDepth++;
			}
			if ((expression[i].kind == '+') && (parenDepth == 0)) {
				plus = true;
				break;
			} else if ((expression[i].kind == '\u2212') && (parenDepth == 0)) {
				break;
			}
			i = i - 1;
		}

		// No top-level additive operator, so the product level takes over.
		if (i == -1) {
			return parseProduct(expression);
		}

		// An operator at index 0 leaves this slice empty, which throws when it is parsed, so no
		// sign may come before the first operand at this level.
		Token[] leftExpression = Arrays.copyOfRange(expression, 0, i);

		if (plus) {
			Expression x = parseSum(leftExpression);
			Expression y = parseProduct(Arrays.copyOfRange(expression, i + 1, expression.length));
			return new SumNode(x, y);
		}

		Expression x = parseSum(leftExpression);
		Expression y = parseProduct(Arrays.copyOfRange(expression, i + 1, expression.length));

		return new Difference(x, y);
	}

	/**
	 * Four-argument split with the same i/j/k logic and ordering constraint as parseQuadruple,
	 * building HypergeometricPmf.
	 */
	public static Expression parseQuadrupleB(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		int j = 0;
		int k = 0;
		while (k < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[k].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[k].kind)) {
				parenDepth -= 1;
			}
			if ((expression[k].kind == '\u231f') && (parenDepth == 0)
					&& (j != 0)) {
				break;
			}
			if ((expression[k].kind == '\u231f') && (parenDepth == 0)
					&& (i != 0) && (j == 0)) {
				j = k;
			}
			if ((expression[k].kind == '\u231f') && (parenDepth == 0)
					&& (i == 0)) {
				i = k;
			}
			k = k + 1;
		}
		// Fewer than three top-level separators end the loop here, and k = 0 then makes the c
		// slice or the b slice an invalid range.
		if (k == expression.length) {
			k = 0;
		}

		Expression a = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression b = parseSum(Arrays.copyOfRange(expression, i + 1, j));
		Expression c = parseSum(Arrays.copyOfRange(expression, j + 1, k));
		Expression d = parseSum(Arrays.copyOfRange(expression, k + 1, expression.length));
		return new HypergeometricPmf(a, b, c, d);
	}

	public static Expression parseRatio(Token[] expression) {
		if (expression.length == 1) {
			return parseLeaf(expression[0]);
		}

		int i = expression.length - 1;
		int parenDepth = 0;
		while (i >= 0) {
			if (CalcParser.isOpenParen(expression[i].kind)) {
				parenDepth--;
			}
			if (CalcParser.isCloseParen(expression[i].kind)) {
				parenDepth++;
			}
			if ((expression[i].kind == '\u2220') && (parenDepth == 0)) {
				break;
			}
			i = i - 1;
		}

		if (i == -1) {
			return parsePower(expression);
		}

		Expression x = parseRatio(Arrays.copyOfRange(expression, 0, i));
		Expression y = parsePower(Arrays.copyOfRange(expression, i + 1, expression.length));
		// x∠y is the polar number x(cos y + i sin y); the real-valued tree keeps its real part,
		// with y read in the current angle unit.
		return new Product(x, new Cosine(y));
	}

	/**
	 * Three-argument split building LogNormalPdf.
	 */
	public static Expression parseTripleM(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// If no second separator stopped the loop, i = 0 here and one of the three slices below
		// cannot be built.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new LogNormalPdf(x, y, z);
	}

	/**
	 * First-separator pair split building BetaFunction.
	 */
	public static Expression parseSeparatedPairB(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// A missing separator sets i to 0 and leaves the left argument empty, which throws inside
		// parseSum.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new BetaFunction(x, y);
	}

	/**
	 * Three-argument split building NegativeBinomialPmf.
	 */
	public static Expression parseTripleN(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// Fewer than two top-level separators lead here with i = 0, and the slices below then
		// throw.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new NegativeBinomialPmf(x, y, z);
	}

	/**
	 * Last operator level: the rightmost degree mark at depth zero, as reported by
	 * CalcParser.isDegreeMark, wraps the tokens to its left, and a slice without one goes to
	 * parseFunctionCall.
	 */
	public static Expression parseFactor(Token[] expression) {
		if (expression.length == 1) {
			return parseLeaf(expression[0]);
		}

		int i = expression.length - 1;
		int parenDepth = 0;
		while (i >= 0) {
			if (CalcParser.isOpenParen(expression[i].kind)) {
				parenDepth--;
			}
			if (CalcParser.isCloseParen(expression[i].kind)) {
				parenDepth++;
			}
			if ((CalcParser.isDegreeMark(expression[i].kind)) && (parenDepth == 0)) {
				break;
			}
			i = i - 1;
		}

		if (i == -1) {
			return parseFunctionCall(expression);
		}

		Expression x = parseFactor(Arrays.copyOfRange(expression, 0, i));
		switch (expression[i].kind) {
			case '\u2019':
				return new ArcMinuteMark(x);
			case '\u00b0':
				return new DegreeMark(x);
			default:
				return new ArcSecondMark(x);
		}
	}

	/**
	 * Three-argument split building GaussianDensity.
	 */
	public static Expression parseTripleO(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// A scan that found fewer than two separators resets i to 0, and the y slice [to + 1, 0)
		// or the empty x slice then throws.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new GaussianDensity(x, y, z);
	}

	/**
	 * The rightmost '*' at depth zero splits the slice, and the two sides are joined with SumNode.
	 * The left side is parsed here again and the right side by parseFactor.
	 */
	public static Expression parseTerm(Token[] expression) {
		if (expression.length == 1) {
			return parseLeaf(expression[0]);
		}

		int i = expression.length - 1;
		int parenDepth = 0;
		while (i >= 0) {
			if (CalcParser.isOpenParen(expression[i].kind)) {
				parenDepth--;
			}
			if (CalcParser.isCloseParen(expression[i].kind)) {
				parenDepth++;
			}
			if ((expression[i].kind == '*') && (parenDepth == 0)) {
				break;
			}
			i = i - 1;
		}

		// No top-level '*', so the slice goes on to parseFactor.
		if (i == -1) {
			return parseFactor(expression);
		}

		Expression x = parseTerm(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseFactor(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new SumNode(x, y);
	}

	/**
	 * Last-separator pair split building PoissonPmf.
	 */
	public static Expression parseLastSplitPairH(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// Each separator at depth zero replaces to, so the split falls at the last one.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				to = i;
			}
			i = i + 1;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, expression.length));
		return new PoissonPmf(x, y);
	}

	/**
	 * First-separator split whose left and right parts become the numerator and denominator of a
	 * Divide; parseFunctionCall uses it for the '{' head.
	 */
	public static Expression parseSeparatedPairC(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// Without a separator the numerator slice is empty and parseSum throws before the
		// denominator is read.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new Divide(x, y);
	}

	/**
	 * Last-separator pair split building StudentTPdf.
	 */
	public static Expression parseLastSplitPairI(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// Only the final top-level separator divides the arguments; earlier ones stay in the
			// left part.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				to = i;
			}
			i = i + 1;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, expression.length));
		return new StudentTPdf(x, y);
	}

	/**
	 * Reached when no operator level found a split. A slice of length 0 throws on expression[0],
	 * and a head not listed below gives Constant(Double.NaN) instead of an exception.
	 */
	public static Expression parseFunctionCall(Token[] expression) {
		if (expression.length == 1) {
			return parseLeaf(expression[0]);
		}

		// Dispatch on the leading token; the last token closes the group
		switch (expression[0].kind) {
			case '\u0392':
				// Heads use one of two start offsets: slices from 1 take everything after the
				// head, and slices from 2 also skip the token after the head. Both drop the last
				// token. A two-token group therefore gives an empty slice from offset 1, which
				// throws in parseSum, and the range [2, 1) from offset 2, for which
				// Arrays.copyOfRange throws IllegalArgumentException.
				return parseSeparatedPairB(Arrays.copyOfRange(expression, 1, expression.length - 1));

			case '\u0393':
				return new Gamma(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '&':
				// Both heads build Abs through parseWrapped2; they differ only in where the
				// argument starts.
				return parseWrapped2(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\ue9d6':
				return parseWrapped2(Arrays.copyOfRange(expression, 2, expression.length - 1));

			case '(':
			case '^':
				// These two heads return the inner tree with no node around it. For '^' this is
				// how the exponent slice from parsePower becomes a plain subtree.
				return parseSum(Arrays.copyOfRange(expression, 1, expression.length - 1));

			case '{':
				// The '{' head is parsed as a two-part group and becomes a Divide of its two
				// parts.
				return parseSeparatedPairC(Arrays.copyOfRange(expression, 1, expression.length - 1));

			case '\u221a':
				return parseWrapped(Arrays.copyOfRange(expression, 1, expression.length - 1));

			case '\u2308':
				return new Ceil(parseSum(Arrays.copyOfRange(expression, 1, expression.length - 1)));

			case '\u230a':
				return new Floor(parseSum(Arrays.copyOfRange(expression, 1, expression.length - 1)));

			case '\ue874':
				return new Sine(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue875':
				return new Cosine(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue876':
				return new Tan(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue877':
				return new ArcSine(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue878':
				return new ArcCos(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue879':
				return new ArcTangent(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue87a':
				return new Sinh(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue87b':
				return new Cosh(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue87c':
				return new Tanh(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue87d':
				return new InverseSineHyperbolic(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue87e':
				return new Acosh(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue87f':
				return new Atanh(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue880':
				return new Ln(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue881':
				return new Log10(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue8a5':
				return new Arg(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue907':
				return new LogGamma(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue92d':
				return new FractionalPart(parseSum(Arrays.copyOfRange(expression, 1, expression.length - 1)));

			case '\ue9bf':
				return new Bernoulli(parseSum(Arrays.copyOfRange(expression, 1, expression.length - 1)));

			case '\uea78':
				return parseConditional(Arrays.copyOfRange(expression, 1, expression.length - 1));

			case '\uea7a':
				return new ErrorFunction(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\uea7b':
				// Each distribution head passes its body from offset 1 to a splitter named after
				// its separator layout rather than after the node it builds; the comment on each
				// splitter names its node.
				return parseTripleI(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea7c':
				return parseTripleSequence(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea7e':
				return parseTripleK(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea7f':
				return parseTripleC(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea81':
				return parseLastSplitPairF(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea82':
				return parseLastSplitPair(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea84':
				return parseLastSplitPairG(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea85':
				return parseLastSplitPairB(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea87':
				return parseTripleO(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea88':
				return parseTripleG(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea8a':
				return parseLastSplitPairH(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea8b':
				return parseLastSplitPairC(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea8d':
				return parseLastSplitPairI(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea8e':
				return parseLastSplitPairD(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea90':
				return parseLimitB(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea91':
				return parseLastSplitPairE(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea93':
				return parseTripleN(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea94':
				return parseTripleT(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea96':
				return parseQuadrupleB(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea97':
				return parseQuadruple(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea99':
				return parseLastSplitPairJ(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea9a':
				return parseTripleH(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea9c':
				return parseTripleM(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea9d':
				return parseTripleE(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea9f':
				return parseTripleL(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\ueaa0':
				return parseTripleD(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\ueaa2':
				return parseTripleJ(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\ueaa3':
				return parseTripleSequenceB(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\ueaa6':
				return parseSeparatedPairE(Arrays.copyOfRange(expression, 1, expression.length - 1));

			case '\ueb35':
				return new Digamma(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ueb36':
				return new Trigamma(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ueb37': {
				Expression[] arguments = parseArgPair(Arrays.copyOfRange(expression, 1, expression.length - 1));
				// The body goes through parseArgPair, which splits at the last top-level
				// separator, and the two parsed parts are passed in order.
				return new Polygamma(arguments[0], arguments[1]);
			}

			case '\ueb3a':
				return new LogIntegral(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ueb3b':
				return new ExpIntegralEi(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ueb3c': {
				// The braces give this case its own arguments variable; without them the two
				// declarations of arguments would clash in the one scope of the switch.
				Expression[] arguments = parseArgPair(Arrays.copyOfRange(expression, 1, expression.length - 1));
				return new ExpIntegralEn(arguments[0], arguments[1]);
			}

			case '\ueb3e':
				return new SinIntegral(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ueb3f':
				return new CosIntegral(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ueb40':
				return new SinhIntegral(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ueb41':
				return new CoshIntegral(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ueb43':
				return new Zeta(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue884':
				return new Csc(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue885':
				return new Secant(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue886':
				return new Cot(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue887':
				return new ArcCosecant(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue888':
				return new ArcSec(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue889':
				return new ArcCot(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue88a':
				return new Csch(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue88b':
				return new Sech(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue88c':
				return new Coth(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue88d':
				return new ArcCosecantHyperbolic(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue88e':
				return new ArcSecantHyperbolic(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue88f':
				return new ArcCoth(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue91e':
				// Like '(', this head returns the parsed argument with no node around it, but its
				// argument starts after two leading tokens.
				return parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1));

			case '\ue91f':
				return new ZeroFunction(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue93e':
				return parseScaledPair(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\ue93f':
				return parseSeparatedPairF(Arrays.copyOfRange(expression, 1, expression.length - 1));

			case '\ue947':
				return new Heaviside(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue948':
				return new Rect(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue949':
				return new Sign(parseSum(Arrays.copyOfRange(expression, 2, expression.length - 1)));

			case '\ue959':
				return parseLimitA(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\ue95a':
				return parseTripleQ(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\ue95b':
				return parseTripleR(Arrays.copyOfRange(expression, 1, expression.length - 1));

			case '\uea38':
				return parseLimitC(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea39':
				return parseSuperscript(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea3a':
				return parseTripleS(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea3b':
				return parseLimitD(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea3c':
				return parseLimitE(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea3d':
				return parseSeparatedPairD(Arrays.copyOfRange(expression, 1, expression.length - 1));

			case '\uea57':
				// Round takes the whole body from offset 1; the next two heads build MinNode and
				// MaxNode, both through a first-separator split.
				return new Round(parseSum(Arrays.copyOfRange(expression, 1, expression.length - 1)));
			case '\uea58':
				return parseLastSplitPairK(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea59':
				return parseSeparatedPairH(Arrays.copyOfRange(expression, 1, expression.length - 1));

			case '\uea73':
				return parseSeparatedPairG(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea74':
				return parseRelationPair(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea75':
				return parseLeftRightPair(Arrays.copyOfRange(expression, 1, expression.length - 1));
			case '\uea76':
				return parseRangePair(Arrays.copyOfRange(expression, 1, expression.length - 1));

			default:
				// Unknown heads do not throw: they become a Constant that holds Double.NaN.
				return new Constant(Double.NaN);
		}
	}

	/**
	 * Three-argument split building WeibullPdf. Despite the name, it uses the first two
	 * separators, not the last.
	 */
	public static Expression parseLastSplitPairJ(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// If the loop ran to the end, fewer than two separators were found, and i = 0 then makes
		// the y slice or the x slice invalid.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new WeibullPdf(x, y, z);
	}

	/**
	 * One argument. The other two arguments are fixed to fresh VariableY and VariableZ
	 * leaves, and they are substituted into PhysicalConstants.zeroMeasureX.
	 */
	public static Expression parseLimitA(Token[] expression) {
		// The whole body is one argument; a top-level separator in it is not cut here and stays in
		// the slice passed to parseSum.
		Expression x = parseSum(expression);
		return PhysicalConstants.zeroMeasureX.substitute(x, new VariableY(), new VariableZ());
	}

	/**
	 * Last-separator pair split building ChiSquarePdf.
	 */
	public static Expression parseLimitB(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			// to ends on the last top-level separator, so the right argument is only what follows
			// it.
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				to = i;
			}
			i = i + 1;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, expression.length));
		return new ChiSquarePdf(x, y);
	}

	/**
	 * First-separator pair. The third argument is a fresh VariableZ passed to zeroMeasureA0.
	 */
	public static Expression parseLimitC(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// As in the other first-separator splitters, no separator means an empty left slice, which
		// throws before substitute is called.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return PhysicalConstants.zeroMeasureA0.substitute(x, y, new VariableZ());
	}

	/**
	 * Same two-separator split as parseConditional; the three parsed arguments are passed to
	 * PhysicalConstants.zeroMeasureD0.substitute in source order.
	 */
	public static Expression parseLimitD(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		// Unlike parseLimitC, all three arguments come from the body here, and no fresh variable
		// leaf is added.
		return PhysicalConstants.zeroMeasureD0.substitute(x, y, z);
	}

	/**
	 * One argument plus fixed VariableY and VariableZ leaves, passed to zeroMeasureY.
	 */
	public static Expression parseTripleQ(Token[] expression) {
		// The body is parsed whole; the second and third arguments are new leaves made on each
		// call.
		Expression x = parseSum(expression);
		return PhysicalConstants.zeroMeasureY.substitute(x, new VariableY(), new VariableZ());
	}

	/**
	 * First-separator pair with a fresh VariableZ as the third argument to zeroMeasureB0.
	 */
	public static Expression parseSuperscript(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// No separator sets i to 0 and leaves the first argument empty, which throws in parseSum.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return PhysicalConstants.zeroMeasureB0.substitute(x, y, new VariableZ());
	}

	/**
	 * Same three-argument split as parseLimitD, with the arguments substituted into
	 * PhysicalConstants.zeroMeasureE0.
	 */
	public static Expression parseLimitE(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return PhysicalConstants.zeroMeasureE0.substitute(x, y, z);
	}

	public static Expression parseLimitF(Token[] expression) {
		if (expression.length == 1) {
			return parseLeaf(expression[0]);
		}

		int i = expression.length - 1;
		int parenDepth = 0;
		while (i >= 0) {
			if (CalcParser.isOpenParen(expression[i].kind)) {
				parenDepth--;
			}
			if (CalcParser.isCloseParen(expression[i].kind)) {
				parenDepth++;
			}
			if ((expression[i].kind == '$') && (parenDepth == 0)) {
				break;
			}
			i = i - 1;
		}

		// No top-level '$', so the slice goes on to parseExponentChain.
		if (i == -1) {
			return parseExponentChain(expression);
		}

		Expression x = parseLimitF(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseExponentChain(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new Product(x, y);
	}

	/**
	 * One argument plus fixed VariableY and VariableZ leaves, passed to zeroMeasureZ.
	 */
	public static Expression parseTripleR(Token[] expression) {
		// Same shape as parseTripleQ, but the substitution uses PhysicalConstants.zeroMeasureZ.
		Expression x = parseSum(expression);
		return PhysicalConstants.zeroMeasureZ.substitute(x, new VariableY(), new VariableZ());
	}

	/**
	 * First-separator pair with a fresh VariableZ as the third argument to zeroMeasureC0.
	 */
	public static Expression parseTripleS(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// A body without a top-level separator leaves i at 0 and an empty first argument, which
		// throws in parseSum.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return PhysicalConstants.zeroMeasureC0.substitute(x, y, new VariableZ());
	}

	/**
	 * Takes three arguments from the first two top-level separators, as parseConditional does, and
	 * substitutes them into PhysicalConstants.zeroMeasureF0.
	 */
	public static Expression parseSeparatedPairD(Token[] expression) {
		int parenDepth = 0;
		int to = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to != 0)) {
				break;
			} else if ((expression[i].kind == '\u231f') && (parenDepth == 0)
					&& (to == 0)) {
				to = i;
			}
			i = i + 1;
		}
		// Fewer than two separators at depth zero reset i to 0, and one of the three slices below
		// then throws.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, to));
		Expression y = parseSum(Arrays.copyOfRange(expression, to + 1, i));
		Expression z = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return PhysicalConstants.zeroMeasureF0.substitute(x, y, z);
	}

	/**
	 * First-separator pair split building LambertW.
	 */
	public static Expression parseSeparatedPairE(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// With no top-level separator the left slice is empty and parseSum throws before LambertW
		// is built.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new LambertW(x, y);
	}

	/**
	 * First-separator pair split building LogBase3.
	 */
	public static Expression parseSeparatedPairF(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// The first separator at depth zero decides the split; later ones stay in the right
		// argument.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new LogBase3(x, y);
	}

	/**
	 * First-separator pair split building LowerGamma.
	 */
	public static Expression parseSeparatedPairG(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// Separators inside delimited groups do not count, because only depth zero ends the scan.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new LowerGamma(x, y);
	}

	/**
	 * First-separator pair split building MaxNode.
	 */
	public static Expression parseSeparatedPairH(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// No top-level separator leaves i at 0 and an empty left argument, which throws in
		// parseSum.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new MaxNode(x, y);
	}

	/**
	 * Despite the name, this splits at the first top-level separator, not the last, and builds
	 * MinNode.
	 */
	public static Expression parseLastSplitPairK(Token[] expression) {
		int parenDepth = 0;
		int i = 0;
		while (i < expression.length) {
			if (CalcParser.isOpenDelimiter(expression[i].kind)) {
				parenDepth += 1;
			}
			if (CalcParser.isCloseDelimiter(expression[i].kind)) {
				parenDepth -= 1;
			}
			if ((expression[i].kind == '\u231f') && (parenDepth == 0)) {
				break;
			}
			i = i + 1;
		}
		// Later separators go into the right argument, because the scan stops at the first one.
		if (i == expression.length) {
			i = 0;
		}

		Expression x = parseSum(Arrays.copyOfRange(expression, 0, i));
		Expression y = parseSum(Arrays.copyOfRange(expression, i + 1, expression.length));
		return new MinNode(x, y);
	}

	/**
	 * Builds a new parser around root.copy(), which copies the whole tree.
	 */
	@Override
	public ExpressionParser3 clone() {
		// Overrides Object.clone with a covariant return type and never calls super.clone, so the
		// class needs no Cloneable and no CloneNotSupportedException can arise.
		return new ExpressionParser3(this.root.copy());
	}

	/**
	 * Same as clone.
	 */
	public ExpressionParser3 copyParser() {
		return new ExpressionParser3(this.root.copy());
	}

	/**
	 * Builds a new parser around the simplified tree, with constant parts folded.
	 */
	public ExpressionParser3 simplify() {
		// root is not reassigned, so this parser keeps its own tree; the result is a separate
		// parser around whatever root.simplify() returns.
		return new ExpressionParser3(this.root.simplify());
	}
}
