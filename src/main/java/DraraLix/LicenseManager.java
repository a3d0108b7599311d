package DraraLix;

/**
 * Licence validation. This build holds no licence key and recognises none: validate always fails,
 * with code 1 when no key is given and 2 for any key, so LicenseStatusChecker answers NOT LICENSED.
 */
final class LicenseManager {

    /**
     * Validates the licence key for the product; the error code goes to errorCheck[0], the days
     * left to remainingDays[0]. Returns the licence information text ("" when not licensed).
     */
    public static String validate(int product, String key, int[] errorCheck, String[] info, boolean silent, boolean trialAllowed, int[] remainingDays) {
        // Code 1 is for a null or empty key and 2 for any other key. No path sets 0.
        errorCheck[0] = OAuthUtil.isNullOrEmpty(key) ? 1 : 2;
        remainingDays[0] = 0;
        // Each out-array is written at index 0 only, so callers must pass arrays of length at
        // least one.
        info[0] = "";
        return info[0];
    }

    /** The licence information as shown to a user. */
    public static String formatInfo(String info) {
        // A null becomes an empty string. Surrounding blanks are cut.
        return info == null ? "" : info.trim();
    }
}
