package DraraLix;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a grammar: its kind, its text, the tokens it was read from, its child nodes, and how
 * often it occurs (min to max times; once unless set).
 */
public class GrammarNode {
    private int kind;
    /**
     * Starts empty rather than null, so getText gives "" until set.
     */
    private String text = "";
    private final List<Token> tokens = new ArrayList<Token>();
    private final List<GrammarNode> children = new ArrayList<GrammarNode>();
    /**
     * Min and max of 1 mean exactly once until setRange is called.
     */
    private int min = 1;
    private int max = 1;

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void addToken(Token token) {
        tokens.add(token);
    }

    /**
     * Check before getToken, which throws IndexOutOfBoundsException outside 0 to size - 1.
     */
    public boolean hasToken(int index) {
        return index >= 0 && index < tokens.size();
    }

    public Token getToken(int index) {
        return tokens.get(index);
    }

    public void addChild(GrammarNode child) {
        children.add(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public GrammarNode getChild(int index) {
        return children.get(index);
    }

    /**
     * For example, setRange(0, 1) makes the node optional.
     */
    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
