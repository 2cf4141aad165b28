package contour;

import app.complex.BinaryEight;
import app.complex.BinaryEighteen;
import app.complex.BinaryEleven;
import app.complex.BinaryFifteen;
import app.complex.BinaryFive;
import app.complex.BinaryFour;
import app.complex.BinaryFourteen;
import app.complex.BinaryNine;
import app.complex.BinaryNineteen;
import app.complex.BinaryOne;
import app.complex.BinarySeven;
import app.complex.BinarySix;
import app.complex.BinarySixteen;
import app.complex.BinaryTen;
import app.complex.BinaryThirteen;
import app.complex.BinaryThree;
import app.complex.BinaryTwelve;
import app.complex.BinaryTwenty;
import app.complex.BinaryTwo;
import app.complex.ConstantA;
import app.complex.ConstantB;
import app.complex.ConstantC;
import app.complex.ConstantPoint;
import app.complex.CurveTransform;
import app.complex.SingleTransformJ;
import app.complex.NormalizedUnaryFour;
import app.complex.NormalizedUnaryFive;
import app.complex.NormalizedUnaryOne;
import app.complex.NormalizedUnarySix;
import app.complex.NormalizedUnaryThree;
import app.complex.NormalizedUnaryTwo;
import app.complex.PairCombinerA;
import app.complex.PairCombinerB;
import app.complex.PairCombinerD;
import app.complex.PairCombinerE;
import app.complex.PairCombinerF;
import app.complex.PairCombinerC;
import app.complex.PairTransformA;
import app.complex.PairTransformB;
import app.complex.PairTransformC;
import app.complex.PairTransformD;
import app.complex.PairTransformE;
import app.complex.PostfixSymbol;
import app.complex.QuadCombiner;
import app.complex.QuadTransform;
import app.complex.SingleMapperA;
import app.complex.SingleMapperB;
import app.complex.SingleMapperC;
import app.complex.SingleMapperD;
import app.complex.SingleMapperE;
import app.complex.SingleMapperF;
import app.complex.SingleMapperG;
import app.complex.SingleTransformA;
import app.complex.SingleMapperI;
import app.complex.UnaryTen;
import app.complex.SingleTransformB;
import app.complex.SingleTransformC;
import app.complex.SingleTransformD;
import app.complex.SingleTransformE;
import app.complex.SingleTransformF;
import app.complex.SingleTransformG;
import app.complex.SingleTransformH;
import app.complex.SingleTransformI;
import app.complex.SingleTransformK;
import app.complex.SingleTransformL;
import app.complex.SymbolLeaf;
import app.complex.TripleTransformG;
import app.complex.TernaryOne;
import app.complex.TernaryThree;
import app.complex.TernaryTwo;
import app.complex.TripleCombinerA;
import app.complex.TripleCombinerB;
import app.complex.TripleCombinerD;
import app.complex.TripleCombinerE;
import app.complex.TripleCombinerF;
import app.complex.TripleCombinerC;
import app.complex.TripleTransformE;
import app.complex.TripleCombinerI;
import app.complex.TripleTransformA;
import app.complex.TripleTransformB;
import app.complex.TripleTransformC;
import app.complex.TripleTransformD;
import app.complex.TripleTransformF;
import app.complex.UnaryEighteen;
import app.complex.UnaryEight;
import app.complex.UnaryEleven;
import app.complex.UnaryFifteen;
import app.complex.UnaryFive;
import app.complex.UnaryFour;
import app.complex.UnaryFourteen;
import app.complex.UnaryNine;
import app.complex.UnaryNineteen;
import app.complex.UnaryOne;
import app.complex.UnarySeven;
import app.complex.UnarySeventeen;
import app.complex.UnarySix;
import app.complex.UnarySixteen;
import app.complex.UnaryThirteen;
import app.complex.UnaryThirty;
import app.complex.UnaryThirtyFour;
import app.complex.UnaryThirtyOne;
import app.complex.UnaryThirtyThree;
import app.complex.UnaryThirtyTwo;
import app.complex.UnaryThree;
import app.complex.UnaryTwelve;
import app.complex.UnaryTwenty;
import app.complex.UnaryTwentyEight;
import app.complex.UnaryTwentyFour;
import app.complex.UnaryTwentyFive;
import app.complex.UnaryTwentyNine;
import app.complex.UnaryTwentyOne;
import app.complex.UnaryTwentySix;
import app.complex.UnaryTwentySeven;
import app.complex.UnaryTwentyTwo;
import app.complex.UnaryTwo;

import java.util.Arrays;

/**
 * Builds an expression tree from a token array by recursive descent. Each level scans for its own
 * operator outside brackets, splits the array there, and hands the pieces to the same level or the
 * next tighter one.
 */
public class ExpressionParser2 {
   /**
    * Sized for two entries and never read or written by the methods shown here.
    */
   double[] values;
   public CurveTransform root;
   
   /**
    * Wraps an existing tree without parsing. clone() relies on this to hold the copied root.
    */
   ExpressionParser2(CurveTransform r) {
      values = new double[2];
      root = r;
   }
   
   /**
    * Parses the whole token array as a sum, the loosest level, so every operator form is reachable
    * from here.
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
         
         // This test must come before the one that records split1. Otherwise the first separator
         // would set split1 and then at once be taken as split2 too.
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 != 0) {
            split2 = index1;
            break;
         }
         
         if (e[index1].kind == '\u231f' && parenthesisLevel1 == 0 && split1 == 0) {
            split1 = index1;
         }


         index1++;
      }
      
      // Every part is parsed as a full sum, so an argument may hold any expression. For tokens a ⌟
      // b ⌟ c at indexes 0..4, the splits are 1 and 3, and the parts are [0,1), [2,3) and [4,5).
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new TernaryTwo(parsedExpression1, parsedExpression2, parsedExpression3);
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
         
         // Checked before split1 is recorded, so one separator can never fill both split
         // positions.
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0) {
            split2 = index;
            break;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      // Copies are half-open ranges, so the separators themselves never reach the sub-parsers.
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, e.length));
      
      return new TernaryThree(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   // Two arguments separated by the last top-level '\u231f' token
   public static CurveTransform parseSplitU(Token[] e) {
      // split keeps being overwritten, so it ends at the last top-level separator. Any earlier
      // separators stay inside the first argument. For a ⌟ b ⌟ c, the first part is a ⌟ b and the
      // second is c.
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
      
      return new BinaryTwelve(parsedExpression1, parsedExpression2);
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
      
      return new TripleCombinerB(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new PairCombinerB(parsedExpression1, parsedExpression2);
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
      
      return new TripleCombinerD(parsedExpression1, parsedExpression2, parsedExpression3);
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
         
         // The split2 == 0 guard keeps the third separator from overwriting split2. The check
         // above has already taken it.
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 != 0 && split2 == 0) {
            split2 = index;
         }
         
         if (e[index].kind == '\u231f' && parenthesisLevel == 0 && split1 == 0) {
            split1 = index;
         }


         index++;
      }
      
      // For a ⌟ b ⌟ c ⌟ d at indexes 0..6, the splits are 1, 3 and 5, and the four parts are
      // single tokens.
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, split2));
      CurveTransform parsedExpression3 = parseSum(Arrays.copyOfRange(e, split2 + 1, split3));
      CurveTransform parsedExpression4 = parseSum(Arrays.copyOfRange(e, split3 + 1, e.length));
      
      return new QuadCombiner(parsedExpression1, parsedExpression2, parsedExpression3, parsedExpression4);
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
      
      return new TripleCombinerF(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new TripleTransformA(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new TripleTransformC(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new PairTransformB(parsedExpression1, parsedExpression2);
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
      
      return new PairTransformE(parsedExpression1, parsedExpression2);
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
      
      return new TripleTransformF(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new BinaryThirteen(parsedExpression1, parsedExpression2);
   }
   
   public static CurveTransform parseBracketed(Token[] e) {
      if (e.length == 1) {
         return parseLeaf(e[0]);
      }
      
      int right = 0;
      int parenthesisLevel = 0;
      int index = e.length - 1;
      // Scanning backwards, a closing paren raises the level and an opening paren lowers it. Level
      // 0 therefore means the token is outside every pair of parens.
      while (index >= 0) {
         if (CalcParser.isOpenParen(e[index].kind)) {
            parenthesisLevel--;
         }
         
         if (CalcParser.isCloseParen(e[index].kind)) {
            parenthesisLevel++;
         }
         
         
         if (e[index].kind == '\ue9dc' && parenthesisLevel == 0) {
            // right records which of the two operators was found. That choice picks the node type
            // below.
            right = 1;
            break;
         }
         
         
         if (e[index].kind == '\ue9dd' && parenthesisLevel == 0) {
            break;
         }
         
         
         
         index--;
      }
      
      // No operator at this level, so the whole array goes to the next tighter level.
      if (index == -1) {
         return parseProduct(e);
      }
      
      Token[] eLeft = Arrays.copyOfRange(e, 0, index);
      if (right == 1) {
         // The left part recurses at this same level so that earlier operators of this level are
         // still split. The right part goes to the tighter level only.
         CurveTransform parsedExpression1 = parseBracketed(eLeft);
         CurveTransform parsedExpression2 = parseProduct(Arrays.copyOfRange(e, index + 1, e.length));
         
         return new BinaryTen(parsedExpression1, parsedExpression2);
      }
      
      CurveTransform parsedExpression1 = parseBracketed(eLeft);
      CurveTransform parsedExpression2 = parseProduct(Arrays.copyOfRange(e, index + 1, e.length));
      
      return new BinaryEleven(parsedExpression1, parsedExpression2);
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
      
      return new TripleCombinerC(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new TripleCombinerA(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new PairCombinerC(parsedExpression1, parsedExpression2);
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
      
      return new TripleTransformE(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new PairCombinerE(parsedExpression1, parsedExpression2);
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
      
      return new TripleTransformD(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new QuadTransform(parsedExpression1, parsedExpression2, parsedExpression3, parsedExpression4);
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
      
      return new TripleCombinerI(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new TripleTransformB(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new TripleCombinerE(parsedExpression1, parsedExpression2, parsedExpression3);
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
      
      return new BinaryFourteen(parsedExpression1, parsedExpression2);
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
      
      return new BinaryFifteen(parsedExpression1, parsedExpression2);
   }
   
   
   /**
    * Maps a single token to a leaf node. Several kinds share a constant node. Any kind not listed
    * becomes a ConstantPoint built from the token itself, so this method never returns null.
    */
   public static CurveTransform parseLeaf(Token e) {
      switch (e.kind) {
         case 'r': return new ConstantA();
         case 'θ': return new ConstantB();
         case 'Φ': return new ConstantC();
         case '\ue8e7': return new ConstantA();
         case '\ue900': return new ConstantC();
         case '\ue9ed': return new ConstantB();
         case '\ue8fa': return new ConstantC();
         case '\ue92b': return new ConstantC();
         // These kinds keep their own character in the node, so one SymbolLeaf type covers all
         // five.
         case '\uea69': return new SymbolLeaf(e.kind);
         case '\uea6a': return new SymbolLeaf(e.kind);
         case '\uea6b': return new SymbolLeaf(e.kind);
         case '\uea6c': return new SymbolLeaf(e.kind);
         case '\uea6d': return new SymbolLeaf(e.kind);
      }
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
      return new TripleTransformG(parsedExpression1, parsedExpression2, parsedExpression3);
   }
   
   /**
    * Same split as the other two-argument forms, at the last top-level separator. It returns the
    * two parsed parts instead of a node so the caller can pick the node type. Index 0 is the left
    * part and index 1 the right.
    */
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
      return new BinaryEighteen(parsedExpression1, parsedExpression2);
   }
   
   /**
    * Parses the whole array as one sum and wraps it in a single node. It does not split at
    * separators.
    */
   public static CurveTransform wrapUnary(Token[] e) {
      CurveTransform parsedExpression = parseSum(e);
      return new SingleTransformC(parsedExpression);
   }
   
   // Lowest precedence: the last top-level '+' or '\u2212'
   public static CurveTransform parseSum(Token[] e) {
      // Every level takes this shortcut for a single token, so leaves are built the same way no
      // matter which level reaches them.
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
      // No top-level sum operator, so the array is handed whole to the next level, parseRange.
      if (index1 == -1) {
        return parseRange(e);
      }
      // The operator token at index1 is excluded from both halves.
      Token[] eLeft = Arrays.copyOfRange(e, 0, index1);
      if (sumFrom == 1) {
        CurveTransform parsedExpression1 = parseSum(eLeft);
        CurveTransform parsedExpression2 = parseRange(Arrays.copyOfRange(e, index1 + 1, e.length));
        return new PairTransformA(parsedExpression1, parsedExpression2);
      }
      CurveTransform parsedExpression1 = parseSum(eLeft);
      CurveTransform parsedExpression2 = parseRange(Arrays.copyOfRange(e, index1 + 1, e.length));
      return new PairTransformC(parsedExpression1, parsedExpression2);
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
      return new PairTransformD(parsedExpression1, parsedExpression2);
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
      
      CurveTransform parsedExpression1 = parseSum(Arrays.copyOfRange(e, 0, split1));
      CurveTransform parsedExpression2 = parseSum(Arrays.copyOfRange(e, split1 + 1, e.length));
      return new BinaryEight(parsedExpression1, parsedExpression2);
   }

   /**
    * Level below parseMulDiv. It handles degree marks as postfix operators on the tokens before
    * the last top-level mark. parsePower skips degree marks so that they reach this level.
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
      
      if (exponentFrom == -1) return parseGroup(e);
      
      // The left part recurses here, so a chain of marks nests inward from the right.
      CurveTransform parsedExpression = parseCaret(Arrays.copyOfRange(e, 0, exponentFrom));
      
      switch (e[exponentFrom].kind) {
         case '°': return new UnaryEleven(parsedExpression);
         case '’': return new UnaryNine(parsedExpression);
      }
      
      // Any degree mark other than the two listed becomes SingleMapperA.
      return new SingleMapperA(parsedExpression);
   }
   
   /**
    * Level below parseConditional. It splits at the last top-level '*' and builds the same node
    * type that parseSum uses for '+'.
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
      
      // No top-level '*', so the array goes to the degree-mark level.
      if (mulFrom == -1) return parseCaret(e);
      
      CurveTransform parsedExpression1 = parseMulDiv(Arrays.copyOfRange(e, 0, mulFrom));
      CurveTransform parsedExpression2 = parseCaret(Arrays.copyOfRange(e, mulFrom + 1, e.length));
      
      return new PairTransformA(parsedExpression1, parsedExpression2);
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
      return new PairCombinerA(parsedExpression1, parsedExpression2);
   }
   
   // The first token selects the node; the closing last token is dropped
   public static CurveTransform parseGroup(Token[] e) {
      // Tightest level. Anything longer than one token must start with a known opening token. An
      // unknown opener falls through to a NaN constant, not an exception.
      if (e.length == 1) {
         return parseLeaf(e[0]);
      }
      switch (e[0].kind) {
         case '(': {
            // Offset 1 drops only the opener. The final token is always dropped as the closer.
            return parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '^': {
            // Reached for exponents, because parsePower passes the exponent starting at its '^'
            // token.
            return parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '{': {
            // Braces hold two arguments split at the first top-level separator.
            return parseSplitV2(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '⌈': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new UnaryFifteen(parsedExpression);
         }
         case '⌊': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new SingleTransformF(parsedExpression);
         }
         case '&': {
            return wrapUnary(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '√': {
            return parseSqrt(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ue874': {
            // Offset 2 drops the opener and the token right after it. Cases using offset 1 drop
            // only the opener. The offset must match how the opener is followed in the token
            // stream.
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleMapperG(parsedExpression);
         }
         case '\ue875': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryTwo(parsedExpression);
         }
         case '\ue876': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleTransformH(parsedExpression);
         }
         case '\ue877': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryTwentyNine(parsedExpression);
         }
         case '\ue878': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleTransformI(parsedExpression);
         }
         case '\ue879': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryFour(parsedExpression);
         }
         case '\ue87a': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleTransformB(parsedExpression);
         }
         case '\ue87b': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryEight(parsedExpression);
         }
         case '\ue87c': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleTransformK(parsedExpression);
         }
         case '\ue87d': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryOne(parsedExpression);
         }
         case '\ue87e': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryTwentyEight(parsedExpression);
         }
         case '\ue87f': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryFive(parsedExpression);
         }
         case '\ue880': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryTwentyOne(parsedExpression);
         }
         case '\ue881': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryTwentySix(parsedExpression);
         }
         case '\ue884': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new NormalizedUnaryOne(parsedExpression);
         }
         case '\ue885': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new NormalizedUnaryFive(parsedExpression);
         }
         case '\ue886': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new NormalizedUnaryThree(parsedExpression);
         }
         case '\ue887': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleTransformL(parsedExpression);
         }
         case '\ue888': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryThirtyThree(parsedExpression);
         }
         case '\ue889': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryThirtyOne(parsedExpression);
         }
         case '\ue88a': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new NormalizedUnaryTwo(parsedExpression);
         }
         case '\ue88b': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new NormalizedUnarySix(parsedExpression);
         }
         case '\ue88c': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new NormalizedUnaryFour(parsedExpression);
         }
         case '\ue88d': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryThirty(parsedExpression);
         }
         case '\ue88e': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryThirtyFour(parsedExpression);
         }
         case '\ue88f': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryThirtyTwo(parsedExpression);
         }
         case '\ue8a5': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnarySix(parsedExpression);
         }
         case '\ue8a6': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryTwentyTwo(parsedExpression);
         }
         case '\ue964': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new UnaryTwentyTwo(parsedExpression);
         }
         case 'Γ': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleTransformJ(parsedExpression);
         }
         case '\u0392': {
            // Split at the first separator, not the last.
            return parseSplitU2(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ue907': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleMapperI(parsedExpression);
         }
         case '\ue91e': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryTwentySeven(parsedExpression);
         }
         case '\ue91f': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryEighteen(parsedExpression);
         }
         case '\ue92d': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new SingleTransformG(parsedExpression);
         }
         case '\ue9bf': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new UnarySeven(parsedExpression);
         }
         case '\ue9d6': {
            return wrapUnary(Arrays.copyOfRange(e, 2, e.length - 1));
         }
         case '\uea57': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 1, e.length - 1));
            return new UnaryTen(parsedExpression);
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
            return new SingleTransformA(parsedExpression);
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
            return new UnaryFourteen(parsedExpression);
         }
         case '\ueb35': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryTwelve(parsedExpression);
         }
         case '\ueb3e': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleMapperF(parsedExpression);
         }
         case '\ueb3a': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryTwenty(parsedExpression);
         }
         case '\ueb40': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleMapperD(parsedExpression);
         }
         case '\ueb41': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnarySeventeen(parsedExpression);
         }
         case '\ueb3b': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new SingleMapperE(parsedExpression);
         }
         case '\ueb3f': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryNineteen(parsedExpression);
         }
         case '\ueb43': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryTwentyFive(parsedExpression);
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
            return new SingleMapperB(parsedExpression);
         }
         case '\ue947': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnarySixteen(parsedExpression);
         }
         case '\uea7c': {
            return parseSplitS(Arrays.copyOfRange(e, 1, e.length - 1));
         }
         case '\ue948': {
            CurveTransform parsedExpression = parseSum(Arrays.copyOfRange(e, 2, e.length - 1));
            return new UnaryThree(parsedExpression);
         }
         case '\ueb37': {
            // These two cases share parseSplitPair and differ only in the node that wraps its
            // result.
            CurveTransform[] parsedPair = parseSplitPair(Arrays.copyOfRange(e, 1, e.length - 1));
            return new BinaryNineteen(parsedPair[0], parsedPair[1]);
         }
         case '\ueb3c': {
            CurveTransform[] parsedPair = parseSplitPair(Arrays.copyOfRange(e, 1, e.length - 1));
            return new PairCombinerD(parsedPair[0], parsedPair[1]);
         }
         case '\uea91': {
            return parseSplitF(Arrays.copyOfRange(e, 1, e.length - 1));
         }
      }
      // Fallback for an unrecognised opener. It yields NaN instead of throwing.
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
      return new PairCombinerF(parsedExpression1, parsedExpression2);
   }
   
   /**
    * Level below parseRange. It splits at the last top-level '$' and builds the same node type
    * that parseRange uses for '×'.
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
      
      // No top-level '$', so the array goes on to parseBracketed.
      if (index == -1) return parseBracketed(e);
      
      CurveTransform parsedExpression1 = parseSubtractRange(Arrays.copyOfRange(e, 0, index));
      CurveTransform parsedExpression2 = parseBracketed(Arrays.copyOfRange(e, index + 1, e.length));
      
      return new BinaryNine(parsedExpression1, parsedExpression2);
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
      return new BinaryOne(parsedExpression1, parsedExpression2);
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
      return new BinaryTwo(parsedExpression1, parsedExpression2);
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
      return new BinaryThree(parsedExpression1, parsedExpression2);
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
      return new BinaryFive(parsedExpression1, parsedExpression2);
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
            // mode is 1 for '÷' and 0 for the other two operators. Every break sets it, so it is
            // never −1 once an operator is found.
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
      
      if (index == -1) return parseSubtractRange(e);
      
      Token[] eLeft = Arrays.copyOfRange(e, 0, index);
      
      if (mode == 0) {
         CurveTransform parsedExpression1 = parseRange(eLeft);
         CurveTransform parsedExpression2 = parseSubtractRange(Arrays.copyOfRange(e, index + 1, e.length));
         
         return new BinaryNine(parsedExpression1, parsedExpression2);
      }
      
      if (mode == 1) {
         CurveTransform parsedExpression1 = parseRange(eLeft);
         CurveTransform parsedExpression2 = parseSubtractRange(Arrays.copyOfRange(e, index + 1, e.length));
         
         // '÷' builds PairCombinerA. The '%' postfix in parsePower builds this same node with a
         // constant of 100.
         return new PairCombinerA(parsedExpression1, parsedExpression2);
      }
      
      CurveTransform parsedExpression1 = parseRange(eLeft);
      CurveTransform parsedExpression2 = parseSubtractRange(Arrays.copyOfRange(e, index + 1, e.length));
      
      return new BinaryNine(parsedExpression1, parsedExpression2);
   }

   /**
    * Level below parseProduct. It splits at the last top-level '^' or non-degree postfix operator,
    * whichever comes last.
    */
   public static CurveTransform parsePower(Token[] e) {
      if (e.length == 1) return parseLeaf(e[0]);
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
         // Degree marks are excluded here so that parseCaret handles them at a tighter level.
         if (CalcParser.isPostfixOperator(e[index].kind) && !CalcParser.isDegreeMark(e[index].kind) && parenthesisLevel == 0) {
            powerIndex = index;
            powerType = false;
            break;
         }
        index--;
      }
      
      // Neither a '^' nor a postfix operator was found, so the array goes on to parseConditional.
      if (powerIndex == -1) return parseConditional(e);
      
      // For a postfix operator, eLeft is the operand. For '^', eLeft is the base.
      Token[] eLeft = Arrays.copyOfRange(e, 0, powerIndex);
      
      if (powerType) {
         CurveTransform parsedExpression1 = parsePower(eLeft);
         // The exponent keeps its opening '^' token, which parseGroup strips as a group
         CurveTransform parsedExpression2 = parseConditional(Arrays.copyOfRange(e, powerIndex, e.length));
         
         // The left side recurses here, so a chain of powers groups to the left.
         return new BinaryTwenty(parsedExpression1, parsedExpression2);
      }
      
      CurveTransform parsedExpression = parsePower(eLeft);
      
      switch (e[powerIndex].kind) {
         // '%' becomes a PairCombinerA with 100, the same node '÷' builds. So 50% builds the same
         // tree as 50 ÷ 100.
         case '%': return new PairCombinerA(parsedExpression, new ConstantPoint(100.0));
         case '!': return new SingleTransformD(parsedExpression);
         case '\ue8e0': return new UnaryThirteen(parsedExpression);
         case '\ue8e1': return new UnaryTwentyFour(parsedExpression);
         case '\ue9eb': return new SingleMapperC(parsedExpression);
      }
      
      // A postfix operator that is not listed keeps its token kind in a generic node instead of
      // failing.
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
      return new TernaryOne(parsedExpression1, parsedExpression2, parsedExpression3);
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
      return new BinaryFour(parsedExpression1, parsedExpression2);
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
      return new BinarySix(parsedExpression1, parsedExpression2);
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
      return new BinarySeven(parsedExpression1, parsedExpression2);
   }
   
   /**
    * Parses the whole array as one sum and wraps it. It does not split at separators.
    */
   public static CurveTransform parseSqrt(Token[] e) {
      CurveTransform parsedExpression = parseSum(e);
      return new SingleTransformE(parsedExpression);
   }
   
   /**
    * Level below parsePower. It splits at the last top-level '?' and builds the same node type
    * that '×' and '$' build.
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
      
      // No top-level '?', so the array goes on to parseMulDiv.
      if (index == -1) return parseMulDiv(e);
      
      CurveTransform parsedExpression1 = parseConditional(Arrays.copyOfRange(e, 0, index));
      CurveTransform parsedExpression2 = parseMulDiv(Arrays.copyOfRange(e, index + 1, e.length));
      
      return new BinaryNine(parsedExpression1, parsedExpression2);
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
      return new BinarySixteen(parsedExpression1, parsedExpression2);
   }
   
   /**
    * Copies the tree through root.copy() instead of sharing it, so changes to the clone's tree do
    * not reach this parser's tree.
    */
   @Override
   public ExpressionParser2 clone() {
      return new ExpressionParser2(root.copy());
   }
}
