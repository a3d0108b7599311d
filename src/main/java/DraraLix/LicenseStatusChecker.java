/*
 * Reports the license state through single-element array out-parameters and a boolean result. All
 * outputs are reset first, then filled from LicenseManager's validation.
 */
package DraraLix;

public class LicenseStatusChecker {

  public static boolean checkLicense(String[] pLicenseInfo,
      boolean[] pIsLicensed, boolean[] pIsTrial,
      int[] pRemainingDays) throws Exception {
    pLicenseInfo[0] = "";
    pRemainingDays[0] = 0;
    pIsLicensed[0] = false;
    pIsTrial[0] = false;
    int[] pErrorCheck = {0};
    String[] info = {""};
    try {
      info[0] = LicenseManager.validate(0, null, pErrorCheck,
          info, false, false, pRemainingDays);
    } catch (Exception ignored) {
    }

    // Error code 0 means licensed; the trial flag is set only when the info text begins with
    // "EXPIRING TRIAL".
    if (pErrorCheck[0] == 0) {
      if (!OAuthUtil.isNullOrEmpty(info[0])
          & OAuthUtil.normalize(info[0]).startsWith("EXPIRING TRIAL")) {
        pIsTrial[0] = true;
      }
      pLicenseInfo[0] = LicenseManager.formatInfo(info[0]);

      return true;
    }

    // Any other code fails, and code 9 still marks a trial.
    pIsTrial[0] = pErrorCheck[0] == 9;
    pLicenseInfo[0] = "NOT LICENSED";

    return false;
  }
}
