/*
 * Evaluates INDEXOF with two or three arguments. It returns null when the text or the search value
 * is null. Otherwise it converts both to strings, clamps an optional start position, and searches
 * with the context's case-sensitivity setting.
 */
package DraraLix;

import java.sql.Types;

/**
 * This is the built-in INDEXOF function.
 */
public class IndexOfFunction extends BaseFunction {

  public IndexOfFunction() {
    super("INDEXOF", Types.INTEGER, 2, 3);
  }

  @Override
  public Object evaluate(
      EvaluationContext context, Object[] args)
      throws Exception {
    checkArgumentCount(args);

    if (isNullValue(args[0])) {
      return null;
    }

    if (isNullValue(args[1])) {
      return null;
    }

    String strToSearch = converter.asString(args[0], null);
    String strToFind = converter.asString(args[1], null);
    int start = 0;
    if (args.length > 2) {
      int position = OAuthUtil.toInt(converter.asString(args[2], null), 0);
      // The start is clamped into the string. For a length of 5, a position of 10 gives 4 and -3
      // gives 0. An empty string gives min(position, -1), which is then raised to 0.
      start = Math.max(Math.min(position, strToSearch.length() - 1), 0);
    }

    return findIndex(context.isCaseSensitive(), strToSearch, strToFind, start);
  }

  static int findIndex(
      boolean isCaseSensitive, String strToSearch, String strToFind, int start) {

    if (strToSearch == null || strToFind == null) {
      return -1;
    }

    if (isCaseSensitive) {
      return strToSearch.indexOf(strToFind, start);
    }

    // Without case sensitivity, both a lower-cased and an upper-cased search run. The earliest hit
    // from either is returned, and -1 only when both fail.
    int indexLower = strToSearch.toLowerCase().indexOf(
        strToFind.toLowerCase(), start);
    int indexUpper = strToSearch.toUpperCase().indexOf(
        strToFind.toUpperCase(), start);

    if (indexLower == -1) {
      return indexUpper;
    }

    if (indexUpper == -1) {
      return indexLower;
    }

    return Math.min(indexLower, indexUpper);
  }
}
