package DraraLix;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * An integer expression: operands in order, each joined to the one before by its operator, worked
 * out by priority (* / % before + -; equal priorities left to right). A list is an operand itself.
 * A list written in parentheses is grouped and stays one operand where it is added; the operands
 * of any other list join the list it is added to, its first one under the list's own operator.
 * A list with no operator of its own (a group opened after an operator) is joined by the operator
 * of its first operand, which is read inside it: "10 - (2 + 3)" is 10, then the group (-2, +3).
 */
public class ExpressionList extends Operand {
    private final boolean grouped;
    private final List<Operand> operands = new ArrayList<Operand>();

    /** The operands given (null ones are left out) are the list's first. */
    public ExpressionList(boolean grouped, String operator, Operand... operands) {
        super(operator, 0);
        this.grouped = grouped;
        for (Operand op : operands) {
            if (op != null) {
                addOperand(op);
            }
        }
    }

    @Override
    public String getOperator() {
        // An empty operator reads the first operand's, so a group opened after "-" is joined by
        // that "-"; an empty list gives "".
        return operator.isEmpty() && !operands.isEmpty() ? operands.get(0).getOperator() : operator;
    }

    @Override
    public int evaluate(EvalContext evalCtx, MapConfig data) {
        return evaluateNode(evalCtx, data);
    }

    protected int priority(Operand op) {
        switch (op.getOperator()) {
            case "*":
            case "/":
            case "%":
                return 2;
            case "+":
            case "-":
                return 1;
            // Any other operator gets 0 here and fails later in reduce.
            default:
                return 0;
        }
    }

    public void addOperand(Operand op) {
        if (op instanceof ExpressionList && !((ExpressionList) op).grouped) {
            List<Operand> run = ((ExpressionList) op).operands;
            if (!run.isEmpty()) {
                // The list's operator replaces its first operand's own one in place, so that
                // operand joins under the list's operator.
                run.get(0).operator = op.getOperator();
            }
            operands.addAll(run);
        } else {
            add(op);
        }
    }

    protected void add(Operand op) {
        operands.add(op);
    }

    /** The value of the operands, each operator applied once those of higher priority after it are. */
    protected int evaluateNode(EvalContext evalCtx, MapConfig data) {
        Deque<Integer> values = new ArrayDeque<Integer>();
        Deque<Operand> pending = new ArrayDeque<Operand>();
        for (Operand op : operands) {
            // The first operand's operator is never applied; it only joins this list to the one
            // before.
            if (!values.isEmpty()) {
                // ">=" reduces equal priorities first, keeping them left to right: 8 - 3 - 2 is (8
                // - 3) - 2 = 3, not 7.
                while (!pending.isEmpty() && priority(pending.peek()) >= priority(op)) {
                    reduce(values, pending.pop());
                }
                pending.push(op);
            }
            values.push(op.evaluate(evalCtx, data));
        }
        while (!pending.isEmpty()) {
            reduce(values, pending.pop());
        }
        // An empty list is 0.
        return values.isEmpty() ? 0 : values.pop();
    }

    private static void reduce(Deque<Integer> values, Operand op) {
        // The right value is on top of the stack, so it is popped first.
        int right = values.pop();
        int left = values.pop();
        switch (op.getOperator()) {
            case "+": values.push(left + right); break;
            case "-": values.push(left - right); break;
            case "*": values.push(left * right); break;
            // Integer division truncates toward zero (-7 / 2 is -3), and a zero right side throws
            // ArithmeticException; results past the int range wrap.
            case "/": values.push(left / right); break;
            case "%": values.push(left % right); break;
            default: throw new IllegalArgumentException("Unknown operator: " + op.getOperator());
        }
    }
}
