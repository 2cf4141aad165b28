/*
 * Expression node that evaluates a token sequence as a sum and stores the result into one static
 * quantity field of PhysicalConstants, chosen by the slot character; the value is also returned to
 * the caller.
 */
package expression;

import contour.FormulaParser;
import contour.PhysicalConstants;
import contour.Token;
import exact.RealNumber;

public class Assign extends Expression {
	private char slot;
	private Token[] targets;
	public Assign(Token[] targets, char slot) {
		this.targets = targets;
		this.slot = slot;
		// parsed once up front; the result is not kept
		FormulaParser.parseSum(targets);
	}
	public RealNumber evaluate(RealNumber x) {
		// The tokens are parsed afresh on every call, and the tree built here is evaluated with
		// the caller's x.
		RealNumber result = FormulaParser.parseSum(targets).evaluate(x);
		// A slot matching none of the cases writes no field but the value is still returned.
		switch (slot) {
			case '\ue94d': PhysicalConstants.quantityN = result; break;
			case '\ue94e': PhysicalConstants.quantityM = result; break;
			case '\ue94f': PhysicalConstants.quantityL = result; break;
			case '\ue950': PhysicalConstants.quantityK = result; break;
			case '\ue951': PhysicalConstants.quantityJ = result; break;
			case '\ue952': PhysicalConstants.quantityI = result; break;
			case '\uea1d': PhysicalConstants.quantityH = result; break;
			case '\uea1e': PhysicalConstants.quantityG = result; break;
			case '\uea1f': PhysicalConstants.quantityF = result; break;
			case '\uea20': PhysicalConstants.quantityE = result; break;
			case '\uea21': PhysicalConstants.quantityB = result; break;
		}
		return result;
	}
}
