package DraraLix;

/**
 * Common base of the block cipher routine classes.
 */
public class BlockCipher {
}
