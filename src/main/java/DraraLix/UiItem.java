package DraraLix;

/**
 * An item of a list shown to the user (UiItemList).
 */
public class UiItem {
}
