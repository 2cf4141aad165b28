package expr;

/** Returns the result while the guard's absolute value is below 1, NaN otherwise.
 *
 */
public class Guard extends Expression{

	private Expression guard;
	private Expression result;



	public Guard(Expression guard,Expression result){
		super();
		this.guard = guard;
		this.result = result;
	}

	@Override
	public Expression copy(){
		return new Guard(guard.copy(),result.copy());
	}

	@Override
	public Expression derivative(int index){
		// The guard itself is kept as is; only the guarded result is differentiated, so the
		// derivative is NaN wherever the original was.
		return new Guard(guard,result.derivative(index));
	}

	@Override
	public Expression substitute(Expression from, Expression to, Expression replaceFrom){
		// Substitution is applied to both the guard and the result.
		return new Guard(guard.substitute(from, to, replaceFrom), result.substitute(from, to, replaceFrom));
	}

	@Override
	public Object clone(){
		return copy();
	}

	@Override
	public double evaluate(double x,double y,double z){
        // Strictly below 1: a guard value of exactly 1 or -1 yields NaN.
        if (Math.abs(guard.evaluate(x,y,z)) < 1){
            return result.evaluate(x,y,z);
        }
        else{
            return Double.NaN;
        }
	}

	@Override
	public Expression simplify(){
            Expression simpleResult = result.simplify();
            // The guard is not simplified or folded, so this node never becomes a Constant.
            return new Guard(guard,simpleResult);
	}
}
