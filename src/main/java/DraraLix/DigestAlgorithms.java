package DraraLix;

/**
 * Codes of the digest algorithm names (any case); 0 for a name not listed.
 */
final class DigestAlgorithms {
    private static final String[] NAMES = {"MD2", "MD5", "SHA-1", "SHA-224", "SHA-256", "SHA-384", "SHA-512"};

    static int codeOf(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                // Codes start at 1, so 0 is left for an unknown name: MD5 is 2 and SHA-256 is 5. A
                // null name also gives 0.
                return i + 1;
            }
        }
        return 0;
    }
}
