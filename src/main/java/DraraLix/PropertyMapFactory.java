package DraraLix;

/**
 * Creates empty attribute sets (result rows).
 */
final class PropertyMapFactory {

    public static AttributeSet create() {
        return new AttributeSet();
    }
}
