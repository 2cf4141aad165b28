package contour;

import app.complex.Beta;
import app.complex.ChiSquarePdf;
import app.complex.Permutation;
import app.complex.StudentTPdf;
import app.complex.Min;
import app.complex.RegularizedLowerGamma;
import app.complex.PoissonPmf;
import app.complex.Multiply;
import app.complex.Polygamma;
import app.complex.LogBase;
import app.complex.NthRoot;
import app.complex.RegularizedUpperGamma;
import app.complex.UpperIncompleteGamma;
import app.complex.Combination;
import app.complex.ChiSquareCdf;
import app.complex.Max;
import app.complex.ExponentialCdf;
import app.complex.Power;
import app.complex.LowerIncompleteGamma;
import app.complex.VariableX;
import app.complex.VariableY;
import app.complex.VariableZ;
import app.complex.ConstantPoint;
import app.complex.CurveTransform;
import app.complex.Gamma;
import app.complex.Coth;
import app.complex.Sec;
import app.complex.Csc;
import app.complex.Sech;
import app.complex.Cot;
import app.complex.Csch;
import app.complex.Divide;
import app.complex.GeometricCdf;
import app.complex.ExpIntegralEn;
import app.complex.GeometricPmf;
import app.complex.LambertW;
import app.complex.ExponentialPdf;
import app.complex.Add;
import app.complex.PoissonCdf;
import app.complex.Subtract;
import app.complex.Polar;
import app.complex.StudentTCdf;
import app.complex.PostfixSymbol;
import app.complex.HypergeometricCdf;
import app.complex.HypergeometricPmf;
import app.complex.ArcsecondsToRadians;
import app.complex.Sign;
import app.complex.DoubleFactorial;
import app.complex.SinhIntegral;
import app.complex.ExpIntegralEi;
import app.complex.SinIntegral;
import app.complex.Sin;
import app.complex.Erf;
import app.complex.LogGamma;
import app.complex.Round;
import app.complex.Sinh;
import app.complex.Abs;
import app.complex.Factorial;
import app.complex.Sqrt;
import app.complex.Floor;
import app.complex.FractionalPart;
import app.complex.Tan;
import app.complex.ArcCos;
import app.complex.Tanh;
import app.complex.ArcCsc;
import app.complex.SymbolLeaf;
import app.complex.WeibullPdf;
import app.complex.RegularizedIncompleteBeta;
import app.complex.BetaCdf;
import app.complex.BinomialCdf;
import app.complex.BetaPdf;
import app.complex.FCdf;
import app.complex.GammaCdf;
import app.complex.NormalPdf;
import app.complex.LogNormalCdf;
import app.complex.BinomialPmf;
import app.complex.FPdf;
import app.complex.LogNormalPdf;
import app.complex.NegativeBinomialCdf;
import app.complex.NegativeBinomialPmf;
import app.complex.NormalCdf;
import app.complex.GammaPdf;
import app.complex.WeibullCdf;
import app.complex.ImagPart;
import app.complex.Cosh;
import app.complex.DegreesToRadians;
import app.complex.Ceil;
import app.complex.ArcTanh;
import app.complex.ArcTan;
import app.complex.Trigamma;
import app.complex.ArcminutesToRadians;
import app.complex.CosIntegral;
import app.complex.ArcSinh;
import app.complex.Bernoulli;
import app.complex.CoshIntegral;
import app.complex.Arg;
import app.complex.Heaviside;
import app.complex.RadianMark;
import app.complex.ArcCsch;
import app.complex.ArcSech;
import app.complex.ArcCot;
import app.complex.ArcSec;
import app.complex.ArcCoth;
import app.complex.Rect;
import app.complex.Digamma;
import app.complex.LogIntegral;
import app.complex.ArcCosh;
import app.complex.GradiansToRadians;
import app.complex.Zeta;
import app.complex.ArcSin;
import app.complex.Log10;
import app.complex.Ln;
import app.complex.RealPart;
import app.complex.Conjugate;
import app.complex.Cos;

import java.util.Arrays;

/**
 * Holds one parsed tree in root; parsing itself lives in the static methods, which callers can
 * also use without an instance.
 */
public class ExpressionParser2 {
   double[] values;
   /**
    * Root of the parsed tree, set by either constructor and copied by clone through root.copy().
    */
   public CurveTransform root;
   
   /**
    * Wraps a tree that is already built, with no parsing; clone creates its result through this
    * constructor.
    */
   ExpressionParser2(CurveTransform r) {
      values = new double[2];
      root = r;
   }
   
   /**
    * Starts at parseSum, the loosest level, so that every operator in the array is reachable from
    * the root.
    */
   ExpressionParser2(Token[] e) {
      values = new double[2];
      root = parseSum(e);
   }
   
   // Three arguments separated by the first two top-level '\u231f' tokens
   public static CurveTransform parseSplitS(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      int split2 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         
         // The test for the second separator comes before the test for the first, so the token
         // that sets split1 cannot also set split2 in the same pass. split1 doubles as the found
         // flag, with 0 meaning none yet.
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 != 0) {
            split2 = index1;
            break;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 == 0) {
            split1 = index1;
         }


         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new BinomialCdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitT(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split1 = 0;
      int split2 = 0;
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0) {
            split2 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new BetaCdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   // Two arguments separated by the last top-level '\u231f' token
   public static CurveTransform parseSplitU(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
         }
         
         index++;
      }
      
      // With no top-level separator, split stays 0 and the first slice is empty. parseSum then
      // passes it down every level until parseGroup reads e[0] of an empty array and throws.
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      
      return new ExponentialCdf(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitV(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split1 = 0;
      int split2 = 0;
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0) {
            split2 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new FCdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitW(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
         }
         
         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      
      return new GeometricCdf(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitX(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      int split2 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 != 0) {
            split2 = index1;
            break;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 == 0) {
            split1 = index1;
         }


         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new GammaCdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   // Four arguments separated by the first three top-level '\u231f' tokens
   public static CurveTransform parseSplitY(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split1 = 0;
      int split2 = 0;
      int split3 = 0;
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split2 != 0) {
            split3 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0 && split2 == 0) {
            split2 = index;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      // With fewer than three top-level separators, split3 stays 0 (and split2 too if only one
      // exists), so one of these copyOfRange calls gets a start above its end and throws.
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, split3));
      CurveTransform parsedExpression4 = parseSum(Arrays.copyOfRange(e, split3 + 1, e.length));
      
      return new HypergeometricCdf(parsedExpression1, parsedExpression2, parsedExpression3, parsedExpression4);
   }
   
   public static CurveTransform parseSplitZ(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split1 = 0;
      int split2 = 0;
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0) {
            split2 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new LogNormalCdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitA(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      int split2 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 != 0) {
            split2 = index1;
            break;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 == 0) {
            split1 = index1;
         }


         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new NegativeBinomialCdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitB(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      int split2 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 != 0) {
            split2 = index1;
            break;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 == 0) {
            split1 = index1;
         }


         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new NormalCdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitC(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
         }
         
         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      
      return new PoissonCdf(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitD(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
         }
         
         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      
      return new StudentTCdf(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitE(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split1 = 0;
      int split2 = 0;
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0) {
            split2 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new WeibullCdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitF(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
         }
         
         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      
      return new ChiSquareCdf(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseBracketed(Token[] e) {
      // A single token becomes a leaf, which also ends the recursion on a one-token left side.
      if (e.length == 1) {
         return parseLeaf(e[0]);
      }
      
      int right = 0;
      int parenthesisLevel = 0;
      // Scanning from the end, a closing paren raises the level and an opening one lowers it, so
      // level 0 means the token sits outside every paren to its right.
      int index = e.length - 1;
      while (index >= 0) {
         if (CalcParser.isOpenParen(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (CalcParser.isCloseParen(e[index].kind)) {
            parenthesisLevel++;
         }
         
         
         if (e[index].kind == '\ue9dc' && parenthesisLevel == 0) {
            right = 1;
            break;
         }
         
         
         if (e[index].kind == '\ue9dd' && parenthesisLevel == 0) {
            break;
         }
         
         
         
         index--;
      }
      
      // index reaches -1 only when neither operator is at top level; the whole slice then goes
      // down a level unchanged.
      if (index == -1) {
         return parseProduct(e);
      }
      
      Token[] eLeft = Arrays.copyOfRange(e, 0, index);
      if (right == 1) {
         CurveTransform parsedExpression1 = parseBracketed(eLeft);
         CurveTransform parsedExpression2 = parseProduct(Arrays.copyOfRange(e, index + 1, e.length));
         
         return new Combination(parsedExpression1, parsedExpression2);
      }
      
      CurveTransform parsedExpression1 = parseBracketed(eLeft);
      CurveTransform parsedExpression2 = parseProduct(Arrays.copyOfRange(e, index + 1, e.length));
      
      return new Permutation(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitG(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split1 = 0;
      int split2 = 0;
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0) {
            split2 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new BinomialPmf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitH(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split1 = 0;
      int split2 = 0;
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0) {
            split2 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new BetaPdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitI(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
         }
         
         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      
      return new ExponentialPdf(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitJ(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split1 = 0;
      int split2 = 0;
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0) {
            split2 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new FPdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitK(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
         }
         
         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      
      return new GeometricPmf(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitL(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      int split2 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 != 0) {
            split2 = index1;
            break;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 == 0) {
            split1 = index1;
         }


         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new GammaPdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitM(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split1 = 0;
      int split2 = 0;
      int split3 = 0;
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split2 != 0) {
            split3 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0 && split2 == 0) {
            split2 = index;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, split3));
      CurveTransform parsedExpression4 = parseSum(Arrays.copyOfRange(e, split3 + 1, e.length));
      
      return new HypergeometricPmf(parsedExpression1, parsedExpression2, parsedExpression3, parsedExpression4);
   }
   
   public static CurveTransform parseSplitN(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split1 = 0;
      int split2 = 0;
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0) {
            split2 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new LogNormalPdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitO(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      int split2 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 != 0) {
            split2 = index1;
            break;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 == 0) {
            split1 = index1;
         }


         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new NegativeBinomialPmf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitP(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      int split2 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 != 0) {
            split2 = index1;
            break;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 == 0) {
            split1 = index1;
         }


         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new NormalPdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform parseSplitQ(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
         }
         
         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      
      return new PoissonPmf(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitR(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      
      while (index < e.length) {
         if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
         }
         
         if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
         }
         
         index++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      
      return new StudentTPdf(parsedExpression1, parsedExpression2);
   }
   
   
   /**
    * Turns one token into a leaf. Several token kinds share each of VariableX, VariableY and
    * VariableZ, five kinds become a SymbolLeaf that keeps the kind, and the switch returns
    * directly, so no case falls through.
    */
   public static CurveTransform parseLeaf(Token e) {
      switch (e.kind) {
         case 'r': return new VariableX();
         case 'θ': return new VariableY();
         case 'Φ': return new VariableZ();
         case '\ue8e7': return new VariableX();
         case '\ue900': return new VariableZ();
         case '\ue9ed': return new VariableY();
         case '\ue8fa': return new VariableZ();
         case '\ue92b': return new VariableZ();
         case '\uea69': return new SymbolLeaf(e.kind);
         case '\uea6a': return new SymbolLeaf(e.kind);
         case '\uea6b': return new SymbolLeaf(e.kind);
         case '\uea6c': return new SymbolLeaf(e.kind);
         case '\uea6d': return new SymbolLeaf(e.kind);
      }
      // Every other token, including an operator that arrives as a one-token slice, becomes a
      // ConstantPoint built from the whole token.
      return new ConstantPoint(e);
   }
   
   public static CurveTransform parseSplitS2(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      int split2 = 0;
      while (index1 < e.length) {
        if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
        }
        if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
        }
        if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 != 0) {
            split2 = index1;
            break;
        }
        if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 == 0) {
            split1 = index1;
        }
        index1++;
      }
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      return new WeibullPdf(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   public static CurveTransform[] parseSplitPair(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      while (index < e.length) {
        if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
        }
        if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
        }
        if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
        }
        index++;
      }
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      return new CurveTransform[] {parsedExpression1, parsedExpression2};
   }
   
   public static CurveTransform parseSplitT2(Token[] e) {
      int index = 0;
      int parenthesisLevel = 0;
      int split = 0;
      while (index < e.length) {
        if (CalcParser.isOpenDelimiter(e[index].kind)) {
            parenthesisLevel++;
        }
        if (CalcParser.isCloseDelimiter(e[index].kind)) {
            parenthesisLevel--;
        }
        if (e[index].kind == '\u231f' && parenthesisLevel == 0) {
            split = index;
        }
        index++;
      }
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split + 1, e.length));
      return new ChiSquarePdf(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform wrapUnary(Token[] e) {
      CurveTransform parsedExpression = parseSum(e);
      return new Abs(parsedExpression);
   }
   
   // Lowest precedence: the last top-level '+' or '\u2212'
   public static CurveTransform parseSum(Token[] e) {
      // One token is a leaf, which ends the recursion for single operands.
      if (e.length == 1) {
        return parseLeaf(e[0]);
      }
      int index1 = e.length - 1;
      int sumFrom = 0;
      int parenthesisLevel1 = 0;
      while (index1 >= 0) {
        if (CalcParser.isOpenParen(e[index1].kind)) {
            parenthesisLevel1--;
        }
        if (CalcParser.isCloseParen(e[index1].kind)) {
            parenthesisLevel1++;
        }
        if (e[index1].kind == '+' && parenthesisLevel1 == 0) {
            sumFrom = 1;
            break;
        }
        if (e[index1].kind == '\u2212' && parenthesisLevel1 == 0) {
            sumFrom = 0;
            break;
        }
        index1--;
      }
      // No top-level sign means the slice is one term, and it goes to parseRange whole.
      if (index1 == -1) {
        return parseRange(e);
      }
      // The sign token is dropped. The left side may hold more signs, so it recurses here; the
      // right side has no top-level sign left and goes one level down. A sign at index 0 leaves
      // eLeft empty, and an empty slice ends in parseGroup reading e[0] and throwing.
      Token[] eLeft = Arrays.copyOfRange(e, 0, index1);
      if (sumFrom == 1) {
        CurveTransform parsedExpression1 = parseSum(eLeft);
        CurveTransform parsedExpression2 = parseRange(Arrays.copyOfRange(e, index1 + 1, e.length));
        return new Add(parsedExpression1, parsedExpression2);
      }
      CurveTransform parsedExpression1 = parseSum(eLeft);
      CurveTransform parsedExpression2 = parseRange(Arrays.copyOfRange(e, index1 + 1, e.length));
      return new Subtract(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseProduct(Token[] e) {
      if (e.length == 1) {
        return parseLeaf(e[0]);
      }
      int parenthesisLevel1 = 0;
      int index1 = e.length - 1;
      while (index1 >= 0) {
        if (CalcParser.isOpenParen(e[index1].kind)) {
            parenthesisLevel1--;
        }
        if (CalcParser.isCloseParen(e[index1].kind)) {
            parenthesisLevel1++;
        }
        if (e[index1].kind == '\u2220' && parenthesisLevel1 == 0) {
            break;
        }
        index1--;
      }
      if (index1 == -1) {
        return parsePower(e);
      }
      CurveTransform parsedExpression1 = parseProduct(Arrays.copyOfRange(e, 0, index1));
      CurveTransform parsedExpression2 = parsePower(Arrays.copyOfRange(e, index1 + 1, e.length));
      return new Polar(parsedExpression1, parsedExpression2);
   }

   // Two arguments separated by the first top-level '\u231f' token
   public static CurveTransform parseSplitU2(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      // With no separator, split1 stays 0: the first slice is empty and the second is everything
      // after the first token.
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new Beta(parsedExpression1, parsedExpression2);
   }

   /**
    * Handles degree marks, which parsePower skips. It finds the last top-level mark, parses only
    * the tokens before it again at this level so stacked marks nest, and wraps the result in a
    * radian conversion node chosen by the mark.
    */
   public static CurveTransform parseCaret(Token[] e) {
      if (e.length == 1) return parseLeaf(e[0]);
      int exponentFrom = -1;
      int parenthesisLevel = 0;
      int index = e.length - 1;
      while (index >= 0) {
         if (CalcParser.isOpenParen(e[index].kind)) {
            parenthesisLevel--;
         }
         if (CalcParser.isCloseParen(e[index].kind)) {
            parenthesisLevel++;
         }
         if (CalcParser.isDegreeMark(e[index].kind) && parenthesisLevel == 0) {
            exponentFrom = index;
            break;
         }
         index--;
      }
      
      // No top-level mark means the slice is a group or a function call, and it goes to
      // parseGroup.
      if (exponentFrom == -1) return parseGroup(e);
      
      // Only the tokens before the mark are parsed. Example: [30, '°'] gives exponentFrom 1, and
      // the result is DegreesToRadians of the leaf for 30.
      CurveTransform parsedExpression = parseCaret(Arrays.copyOfRange(e, 0, exponentFrom));
      
      switch (e[exponentFrom].kind) {
         case '°': return new DegreesToRadians(parsedExpression);
         case '’': return new ArcminutesToRadians(parsedExpression);
      }
      
      // Any degree mark other than the two listed becomes ArcsecondsToRadians.
      return new ArcsecondsToRadians(parsedExpression);
   }
   
   /**
    * Splits at the last top-level '*', recursing on the left and sending the right side to
    * parseCaret. A single token short-circuits to a leaf.
    */
   public static CurveTransform parseMulDiv(Token[] e) {
      if (e.length == 1) return parseLeaf(e[0]);
      int mulFrom = -1;
      int parenthesisLevel = 0;
      int index = e.length - 1;
      while (index >= 0) {
         if (CalcParser.isOpenParen(e[index].kind)) {
            parenthesisLevel--;
         }
         if (CalcParser.isCloseParen(e[index].kind)) {
            parenthesisLevel++;
         }
         if (e[index].kind == '*' && parenthesisLevel == 0) {
            mulFrom = index;
            break;
         }
         index--;
      }
      
      // No top-level '*' means the slice goes straight to parseCaret.
      if (mulFrom == -1) return parseCaret(e);
      
      CurveTransform parsedExpression1 = parseMulDiv(Arrays.copyOfRange(e, 0, mulFrom));
      CurveTransform parsedExpression2 = parseCaret(Arrays.copyOfRange(e, mulFrom + 1, e.length));
      
      return new Add(parsedExpression1, parsedExpression2);
   }

   public static CurveTransform parseSplitV2(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new Divide(parsedExpression1, parsedExpression2);
   }
   
   // The first token selects the node; the closing last token is dropped
   public static CurveTransform parseGroup(Token[] e) {
      // A lone token is a leaf, so the switch below always sees at least two tokens.
      if (e.length == 1) {
         return parseLeaf(e[0]);
      }
      // Every case drops the last token through e.length - 1. Cases that slice from 2 also drop
      // the second token, and those that slice from 1 drop only the selector. A two-token group
      // gives an empty inside for the cases that start at 1 and a start above the end for those
      // that start at 2; both throw.
      switch (e[0].kind) {
         // '(' and '^' both parse their inside as a plain sum. The '^' case unwraps the exponent
         // slices that parsePower passes down with their '^' token still in front.
         case '(': {
            return parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '^': {
            return parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         // The inside is split at its first top-level separator and returned as Divide.
         case '{': {
            return parseSplitV2(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '⌈': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new Ceil(parsedExpression);
         }
         case '⌊': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new Floor(parsedExpression);
         }
         case '&': {
            return wrapUnary(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '√': {
            return parseSqrt(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         // From here, most single-argument functions skip two leading tokens, the selector and the
         // token after it, and then parse the inside as a sum.
         case '\ue874': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Sin(parsedExpression);
         }
         case '\ue875': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Cos(parsedExpression);
         }
         case '\ue876': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Tan(parsedExpression);
         }
         case '\ue877': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcSin(parsedExpression);
         }
         case '\ue878': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcCos(parsedExpression);
         }
         case '\ue879': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcTan(parsedExpression);
         }
         case '\ue87a': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Sinh(parsedExpression);
         }
         case '\ue87b': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Cosh(parsedExpression);
         }
         case '\ue87c': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Tanh(parsedExpression);
         }
         case '\ue87d': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcSinh(parsedExpression);
         }
         case '\ue87e': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcCosh(parsedExpression);
         }
         case '\ue87f': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcTanh(parsedExpression);
         }
         case '\ue880': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Log10(parsedExpression);
         }
         case '\ue881': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Ln(parsedExpression);
         }
         case '\ue884': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Csc(parsedExpression);
         }
         case '\ue885': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Sec(parsedExpression);
         }
         case '\ue886': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Cot(parsedExpression);
         }
         case '\ue887': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcCsc(parsedExpression);
         }
         case '\ue888': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcSec(parsedExpression);
         }
         case '\ue889': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcCot(parsedExpression);
         }
         case '\ue88a': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Csch(parsedExpression);
         }
         case '\ue88b': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Sech(parsedExpression);
         }
         case '\ue88c': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Coth(parsedExpression);
         }
         case '\ue88d': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcCsch(parsedExpression);
         }
         case '\ue88e': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcSech(parsedExpression);
         }
         case '\ue88f': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ArcCoth(parsedExpression);
         }
         case '\ue8a5': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Arg(parsedExpression);
         }
         case '\ue8a6': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Conjugate(parsedExpression);
         }
         case '\ue964': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new Conjugate(parsedExpression);
         }
         case 'Γ': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Gamma(parsedExpression);
         }
         case '\u0392': {
            return parseSplitU2(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ue907': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new LogGamma(parsedExpression);
         }
         case '\ue91e': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new RealPart(parsedExpression);
         }
         case '\ue91f': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ImagPart(parsedExpression);
         }
         case '\ue92d': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new FractionalPart(parsedExpression);
         }
         case '\ue9bf': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new Bernoulli(parsedExpression);
         }
         case '\ue9d6': {
            return wrapUnary(Arrays.copyOfRange(e, 2, e.length - 1));
         }
         case '\uea57': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new Round(parsedExpression);
         }
         case '\uea7e': {
            return parseSplitJ(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea81': {
            return parseSplitI(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea87': {
            return parseSplitP(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ue93e': {
            return parseSplitE3(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea59': {
            return parseSplitZ2(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea58': {
            return parseSplitA3(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea96': {
            return parseSplitM(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea97': {
            return parseSplitY(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea88': {
            return parseSplitB(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea82': {
            return parseSplitU(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea84': {
            return parseSplitK(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ueaa6': {
            return parseSplitW2(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea8b': {
            return parseSplitC(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea8a': {
            return parseSplitQ(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ueaa3': {
            return parseSplitT(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ueaa2': {
            return parseSplitH(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea8d': {
            return parseSplitR(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea90': {
            return parseSplitT2(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea93': {
            return parseSplitO(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea7a': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Erf(parsedExpression);
         }
         case '\uea7b': {
            return parseSplitG(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea99': {
            return parseSplitS2(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea85': {
            return parseSplitW(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea9c': {
            return parseSplitN(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea9f': {
            return parseSplitL(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ueaa0': {
            return parseSplitX(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea7f': {
            return parseSplitV(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea9d': {
            return parseSplitZ(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea9a': {
            return parseSplitE(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea8e': {
            return parseSplitD(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ueb36': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Trigamma(parsedExpression);
         }
         case '\ueb35': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Digamma(parsedExpression);
         }
         case '\ueb3e': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SinIntegral(parsedExpression);
         }
         case '\ueb3a': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new LogIntegral(parsedExpression);
         }
         case '\ueb40': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SinhIntegral(parsedExpression);
         }
         case '\ueb41': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new CoshIntegral(parsedExpression);
         }
         case '\ueb3b': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new ExpIntegralEi(parsedExpression);
         }
         case '\ueb3f': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new CosIntegral(parsedExpression);
         }
         case '\ueb43': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Zeta(parsedExpression);
         }
         case '\uea78': {
            return parseSplitB3(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea94': {
            return parseSplitA(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea74': {
            return parseSplitF3(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ue93f': {
            return parseSplitX2(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea75': {
            return parseSplitC3(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea76': {
            return parseSplitD3(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\uea73': {
            return parseSplitY2(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ue949': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Sign(parsedExpression);
         }
         case '\ue947': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Heaviside(parsedExpression);
         }
         case '\uea7c': {
            return parseSplitS(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ue948': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new Rect(parsedExpression);
         }
         // Polygamma and ExpIntegralEn share parseSplitPair, which returns the two pieces split at
         // the last top-level separator.
         case '\ueb37': {
            CurveTransform[] parsedPair = parseSplitPair(Arrays.copyOfRange(e, 1, e.length - 1));
            return new Polygamma(parsedPair[0], parsedPair[1]);
         }
         case '\ueb3c': {
            CurveTransform[] parsedPair = parseSplitPair(Arrays.copyOfRange(e, 1, e.length - 1));
            return new ExpIntegralEn(parsedPair[0], parsedPair[1]);
         }
         case '\uea91': {
            return parseSplitF(Arrays.copyOfRange(e, 1, e.length - 1));
         }
      }
      // Any first token not listed, including an ordinary operand followed by more tokens, gives a
      // NaN constant rather than an exception.
      return new ConstantPoint(Double.NaN);
   }

   public static CurveTransform parseSplitW2(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new LambertW(parsedExpression1, parsedExpression2);
   }
   
   /**
    * Sits between parseRange and parseBracketed. It splits at the last top-level '$', recursing on
    * the left so chains group from the left, sends the right side to parseBracketed, and joins the
    * two sides with Multiply.
    */
   public static CurveTransform parseSubtractRange(Token[] e) {
      if (e.length == 1) {
         return parseLeaf(e[0]);
      }
      
      int parenthesisLevel = 0;
      int index = e.length - 1;
      while (index >= 0) {
         if (CalcParser.isOpenParen(e[index].kind)) {
            parenthesisLevel--;
         }
         if (CalcParser.isCloseParen(e[index].kind)) {
            parenthesisLevel++;
         }
         if (e[index].kind == '$' && parenthesisLevel == 0) {
            break;
         }
         index--;
      }
      
      // No top-level '$' means the whole slice goes to parseBracketed.
      if (index == -1) return parseBracketed(e);
      
      // Example: [a, '$', b, '$', c] stops at index 3, giving Multiply(Multiply(a, b), c).
      CurveTransform parsedExpression1 = parseSubtractRange(Arrays.copyOfRange(e, 0, index));
      CurveTransform parsedExpression2 = parseBracketed(Arrays.copyOfRange(e, index + 1, e.length));
      
      return new Multiply(parsedExpression1, parsedExpression2);
   }

   public static CurveTransform parseSplitX2(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new LogBase(parsedExpression1, parsedExpression2);
   }

   public static CurveTransform parseSplitY2(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new LowerIncompleteGamma(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitZ2(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new Max(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitA3(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new Min(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseRange(Token[] e) {
      if (e.length == 1) {
         return parseLeaf(e[0]);
      }
      int mode = -1;
      int parenthesisLevel = 0;
      int index = e.length - 1;
      while (index >= 0) {
         if (CalcParser.isOpenParen(e[index].kind)) {
            parenthesisLevel--;
         }
         if (CalcParser.isCloseParen(e[index].kind)) {
            parenthesisLevel++;
         }
         if (e[index].kind == '÷' && parenthesisLevel == 0) {
            mode = 1;
            break;
         }
         if (e[index].kind == '×' && parenthesisLevel == 0) {
            mode = 0;
            break;
         }
         if (e[index].kind == '\ue9ec' && parenthesisLevel == 0) {
            mode = 0;
            break;
         }
         index--;
      }
      
      // No top-level operator of this level means the slice goes to parseSubtractRange whole.
      if (index == -1) return parseSubtractRange(e);
      
      // Example: [a, '÷', b, '×', c] stops at index 3 with mode 0, giving Multiply(Divide(a, b),
      // c).
      Token[] eLeft = Arrays.copyOfRange(e, 0, index);
      
      if (mode == 0) {
         CurveTransform parsedExpression1 = parseRange(eLeft);
         CurveTransform parsedExpression2 = parseSubtractRange(Arrays.copyOfRange(e, index + 1, e.length));
         
         return new Multiply(parsedExpression1, parsedExpression2);
      }
      
      if (mode == 1) {
         CurveTransform parsedExpression1 = parseRange(eLeft);
         CurveTransform parsedExpression2 = parseSubtractRange(Arrays.copyOfRange(e, index + 1, e.length));
         
         // '÷' builds Divide. The '%' postfix in parsePower builds this same node with a
         // constant of 100.
         return new Divide(parsedExpression1, parsedExpression2);
      }
      
      CurveTransform parsedExpression1 = parseRange(eLeft);
      CurveTransform parsedExpression2 = parseSubtractRange(Arrays.copyOfRange(e, index + 1, e.length));
      
      return new Multiply(parsedExpression1, parsedExpression2);
   }

   /**
    * Handles '^' and every postfix operator except degree marks, whichever sits last at top level.
    * A trailing postfix operator therefore wraps everything before it at this level, including a
    * power.
    */
   public static CurveTransform parsePower(Token[] e) {
      if (e.length == 1) return parseLeaf(e[0]);
      // powerType stays true when '^' stops the scan and turns false when a postfix operator does.
      boolean powerType = true;
      int powerIndex = -1;
      int parenthesisLevel = 0;
      int index = e.length - 1;
      while (index >= 0) {
         if (CalcParser.isOpenParen(e[index].kind)) {
            parenthesisLevel--;
         }
         if (CalcParser.isCloseParen(e[index].kind)) {
            parenthesisLevel++;
         }
         if (e[index].kind == '^' && parenthesisLevel == 0) {
            powerIndex = index;
            break;
         }
         // Degree marks are skipped here and left for parseCaret, several levels down.
         if (CalcParser.isPostfixOperator(e[index].kind) && !CalcParser.isDegreeMark(e[index].kind) && parenthesisLevel == 0) {
            powerIndex = index;
            powerType = false;
            break;
         }
        index--;
      }
      
      // Neither '^' nor a postfix operator at top level means the slice goes to parseConditional.
      if (powerIndex == -1) return parseConditional(e);
      
      Token[] eLeft = Arrays.copyOfRange(e, 0, powerIndex);
      
      if (powerType) {
         CurveTransform parsedExpression1 = parsePower(eLeft);
         // The exponent keeps its opening '^' token, which parseGroup strips as a group
         CurveTransform parsedExpression2 = parseConditional(Arrays.copyOfRange(e, powerIndex, e.length));
         
         return new Power(parsedExpression1, parsedExpression2);
      }
      
      // Only the tokens before the postfix operator are parsed. When [3, '!'] reaches here,
      // powerIndex is 1, the left slice [3] becomes a leaf and the result is Factorial of it.
      CurveTransform parsedExpression = parsePower(eLeft);
      
      switch (e[powerIndex].kind) {
         // '%' becomes a Divide with 100, the same node '÷' builds. So 50% builds the same
         // tree as 50 ÷ 100.
         case '%': return new Divide(parsedExpression, new ConstantPoint(100.0));
         case '!': return new Factorial(parsedExpression);
         case '\ue8e0': return new RadianMark(parsedExpression);
         case '\ue8e1': return new GradiansToRadians(parsedExpression);
         case '\ue9eb': return new DoubleFactorial(parsedExpression);
      }
      
      // Any other postfix kind becomes a PostfixSymbol that carries the token kind.
      return new PostfixSymbol(parsedExpression, e[powerIndex].kind);
   }

   public static CurveTransform parseSplitB3(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      int split2 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 != 0) {
            split2 = index1;
            break;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 == 0) {
            split1 = index1;
         }
         index1++;
      }
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      return new RegularizedIncompleteBeta(parsedExpression1, parsedExpression2, parsedExpression3);
   }

   public static CurveTransform parseSplitC3(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new RegularizedLowerGamma(parsedExpression1, parsedExpression2);
   }

   public static CurveTransform parseSplitD3(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new RegularizedUpperGamma(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseSplitE3(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new NthRoot(parsedExpression1, parsedExpression2);
   }
   
   /**
    * Parses the whole slice as a sum and wraps it in Sqrt; parseGroup calls it with the inside of
    * a '√' group.
    */
   public static CurveTransform parseSqrt(Token[] e) {
      CurveTransform parsedExpression = parseSum(e);
      return new Sqrt(parsedExpression);
   }
   
   /**
    * Splits at the last top-level '?', recursing on the left and sending the right side to
    * parseMulDiv, and joins the two sides with Multiply.
    */
   public static CurveTransform parseConditional(Token[] e) {
      if (e.length == 1) {
         return parseLeaf(e[0]);
      }
      int index = e.length - 1;
      int parenthesisLevel = 0;
      while (index >= 0) {
         if (CalcParser.isOpenParen(e[index].kind)) {
            parenthesisLevel--;
         }
         if (CalcParser.isCloseParen(e[index].kind)) {
            parenthesisLevel++;
         }
         if (e[index].kind == '?' && parenthesisLevel == 0) {
            break;
         }
         index--;
      }
      
      // No top-level '?' means the slice goes to parseMulDiv whole.
      if (index == -1) return parseMulDiv(e);
      
      // Example: [a, '?', b] stops at index 1, giving Multiply(a, b).
      CurveTransform parsedExpression1 = parseConditional(Arrays.copyOfRange(e, 0, index));
      CurveTransform parsedExpression2 = parseMulDiv(Arrays.copyOfRange(e, index + 1, e.length));
      
      return new Multiply(parsedExpression1, parsedExpression2);
   }

   public static CurveTransform parseSplitF3(Token[] e) {
      int index1 = 0;
      int parenthesisLevel1 = 0;
      int split1 = 0;
      while (index1 < e.length) {
         if (CalcParser.isOpenDelimiter(e[index1].kind)) {
            parenthesisLevel1++;
         }
         if (CalcParser.isCloseDelimiter(e[index1].kind)) {
            parenthesisLevel1--;
         }
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0) {
            split1 = index1;
            break;
         }
         index1++;
      }
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new UpperIncompleteGamma(parsedExpression1, parsedExpression2);
   }
   
   /**
    * Builds the new parser through the tree constructor around root.copy(), so no tokens are
    * parsed again. root must be set, since copy() is called on it directly.
    */
   @Override
   public ExpressionParser2 clone() {
      return new ExpressionParser2(root.copy());
   }
}
