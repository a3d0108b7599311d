/*
 * An ExpressionList that gives every operand priority 0, evaluates through evaluateNode, and adds
 * a nested group whole rather than through the inherited addOperand.
 */
package DraraLix;

class ExpressionGroup extends ExpressionList  {

    public ExpressionGroup() {
        super(true, "", null, null, null);
    }

    @Override
    public int evaluate(EvalContext evalCtx, MapConfig data) {
        return evaluateNode(evalCtx, data);
    }

    @Override
    protected int priority(Operand op) {
        return 0;
    }

    @Override
    public void addOperand(Operand op) {

        if (op instanceof ExpressionGroup)
            add(op);
        else
            super.addOperand(op);
    }
}
