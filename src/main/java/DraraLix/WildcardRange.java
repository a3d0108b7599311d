/*
 * Represents a grammar node of kind 3 whose text is the first token's text, else the first child's
 * text, else empty.
 */
package DraraLix;

public class WildcardRange extends GrammarNode {
    public WildcardRange() {
        this.setKind(3);
        this.setText("*");
    }

    @Override
    public String getText() {
        if (this.hasToken(0)) {
            return this.getToken(0).getText();
        } else {
            return this.getChildCount() > 0 ? this.getChild(0).getText() : "";
        }
    }

    @Override
    public String toString() {
        // Prints as "{ text[min,max] }", for example "{ a[0,1] }".
        return "{ " + this.getText() + "[" + this.getMin() + "," + this.getMax() + "] }";
    }
}
