/*
 * Reads string values under two registry roots by invoking native methods of the platform
 * Preferences implementation through reflection, and falls back to the reg command when a direct
 * query yields no bytes. The static block resolves the reflective methods once, trying int-handle
 * signatures first and long-handle ones second, and records which set worked in useLongHandles.
 * readRegistryValue picks a Preferences root from the handle, readValue picks the int or long
 * path, and each path opens the key, queries the value, closes the key and decodes the bytes.
 * Errors inside a read are rethrown as AmfException.
 */
package DraraLix;

import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/**
 * Reads values from the registry file of the host machine.
 */
public class RegistryReader
{

  private static Preferences userRoot = Preferences.userRoot();
  private static Preferences systemRoot = Preferences.systemRoot();
  /**
   * Methods are looked up on the runtime class of the user root and are then invoked on both
   * roots.
   */
  private static Class<? extends Preferences> prefsClass = userRoot.getClass();

  private static Method openKeyInt = null;
  private static Method openKeyLong = null;

  private static Method closeKeyInt = null;
  private static Method closeKeyLong = null;

  private static Method queryValueInt = null;
  private static Method queryValueLong = null;

  private static Method enumValueInt = null;
  private static Method enumValueLong = null;

  private static Method queryInfoKeyInt = null;
  private static Method queryInfoKeyLong = null;

  private static Method enumKeyExInt = null;
  private static Method enumKeyExLong = null;

  private static Method createKeyExInt = null;
  private static Method createKeyExLong = null;

  private static Method setValueExInt = null;
  private static Method setValueExLong = null;

  private static Method deleteKeyInt = null;
  private static Method deleteKeyLong = null;

  private static Method deleteValueInt = null;
  private static Method deleteValueLong = null;

  /**
   * Set only when every long-handle lookup succeeds. It then decides which pair of read methods
   * readValue calls.
   */
  private static boolean useLongHandles = false;

  static
  {
    try
    {
      // setAccessible is called on each method found so that invoke works even when the method is
      // not public.
      openKeyInt = prefsClass.getDeclaredMethod("WindowsRegOpenKey", new Class[] { Integer.TYPE, byte[].class, Integer.TYPE });
      if (openKeyInt != null) openKeyInt.setAccessible(true);
      closeKeyInt = prefsClass.getDeclaredMethod("WindowsRegCloseKey", new Class[] { Integer.TYPE });
      if (closeKeyInt != null) closeKeyInt.setAccessible(true);
      queryValueInt = prefsClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] { Integer.TYPE, byte[].class });
      if (queryValueInt != null) queryValueInt.setAccessible(true);
      enumValueInt = prefsClass.getDeclaredMethod("WindowsRegEnumValue", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE });
      if (enumValueInt != null) enumValueInt.setAccessible(true);
      queryInfoKeyInt = prefsClass.getDeclaredMethod("WindowsRegQueryInfoKey1", new Class[] { Integer.TYPE });
      if (queryInfoKeyInt != null) queryInfoKeyInt.setAccessible(true);
      enumKeyExInt = prefsClass.getDeclaredMethod("WindowsRegEnumKeyEx", new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE });
      if (enumKeyExInt != null) enumKeyExInt.setAccessible(true);
      createKeyExInt = prefsClass.getDeclaredMethod("WindowsRegCreateKeyEx", new Class[] { Integer.TYPE, byte[].class });
      if (createKeyExInt != null) createKeyExInt.setAccessible(true);
      setValueExInt = prefsClass.getDeclaredMethod("WindowsRegSetValueEx", new Class[] { Integer.TYPE, byte[].class, byte[].class });
      if (setValueExInt != null) setValueExInt.setAccessible(true);
      deleteValueInt = prefsClass.getDeclaredMethod("WindowsRegDeleteValue", new Class[] { Integer.TYPE, byte[].class });
      if (deleteValueInt != null) deleteValueInt.setAccessible(true);
      deleteKeyInt = prefsClass.getDeclaredMethod("WindowsRegDeleteKey", new Class[] { Integer.TYPE, byte[].class });
      if (deleteKeyInt != null) deleteKeyInt.setAccessible(true);
    }
    catch (Exception exc)
    {
      // Runs when any int-handle lookup throws. If these lookups fail too, the needed Method
      // fields can stay null, so a later invoke throws inside the read's try block and is reported
      // as an AmfException.
      try
      {
        openKeyLong = prefsClass.getDeclaredMethod("WindowsRegOpenKey", new Class[] { Long.TYPE, byte[].class, Integer.TYPE });
        if (openKeyLong != null) openKeyLong.setAccessible(true);
        closeKeyLong = prefsClass.getDeclaredMethod("WindowsRegCloseKey", new Class[] { Long.TYPE });
        if (closeKeyLong != null) closeKeyLong.setAccessible(true);
        queryValueLong = prefsClass.getDeclaredMethod("WindowsRegQueryValueEx", new Class[] { Long.TYPE, byte[].class });
        if (queryValueLong != null) queryValueLong.setAccessible(true);
        enumValueLong = prefsClass.getDeclaredMethod("WindowsRegEnumValue", new Class[] { Long.TYPE, Integer.TYPE, Integer.TYPE });
        if (enumValueLong != null) enumValueLong.setAccessible(true);
        queryInfoKeyLong = prefsClass.getDeclaredMethod("WindowsRegQueryInfoKey1", new Class[] { Long.TYPE });
        if (queryInfoKeyLong != null) queryInfoKeyLong.setAccessible(true);
        enumKeyExLong = prefsClass.getDeclaredMethod("WindowsRegEnumKeyEx", new Class[] { Long.TYPE, Integer.TYPE, Integer.TYPE });
        if (enumKeyExLong != null) enumKeyExLong.setAccessible(true);
        createKeyExLong = prefsClass.getDeclaredMethod("WindowsRegCreateKeyEx", new Class[] { Long.TYPE, byte[].class });
        if (createKeyExLong != null) createKeyExLong.setAccessible(true);
        setValueExLong = prefsClass.getDeclaredMethod("WindowsRegSetValueEx", new Class[] { Long.TYPE, byte[].class, byte[].class });
        if (setValueExLong != null) setValueExLong.setAccessible(true);
        deleteValueLong = prefsClass.getDeclaredMethod("WindowsRegDeleteValue", new Class[] { Long.TYPE, byte[].class });
        if (deleteValueLong != null) deleteValueLong.setAccessible(true);
        deleteKeyLong = prefsClass.getDeclaredMethod("WindowsRegDeleteKey", new Class[] { Long.TYPE, byte[].class });
        if (deleteKeyLong != null) deleteKeyLong.setAccessible(true);
        useLongHandles = true;
      }
      catch (Exception exc2)
      {
      }
    }
  }

  /**
   * Only the two root handles below are handled. Any other value throws, for example hkey 0 gives
   * "Registry is not supported. (hkey=0)". The result can be null when the key cannot be opened.
   */
  public static String readRegistryValue(int hkey, String key, String valuename) throws AmfException {
    String val = null;
    if (hkey == 0x80000002) {
      // read from HKEY_LOCAL_MACHINE        
      val = readValue(systemRoot, hkey, key, valuename);
    }

    else if (hkey == 0x80000001) {
      // read from HKEY_CURRENT_USER
      val = readValue(userRoot, hkey, key, valuename);
    }

    else {
      throw new AmfException(0, "Registry is not supported. (hkey=" + hkey + ")");
    }

    return val;
  }




  private static String readValue(Preferences root, int hkey, String keyname, String valueName) throws AmfException {

    String val = "";

    // The flag fixed by the static block chooses between the int-handle and long-handle
    // signatures.
    if (!useLongHandles)
      val = readStringInt(root, hkey, keyname, valueName);
    else
      val = readStringLong(root, hkey, keyname, valueName);

    return val;
  }







  private static String readStringInt(Preferences root, int hkey, String keyname, String valueName) throws AmfException {

    String val = null;

    try
    {
      // The open call returns a pair: res[0] is the key handle and res[1] is a status, where
      // anything nonzero means the key was not opened.
      int[] res = (int[])openKeyInt.invoke(root, new Object[] {new Integer(hkey), toCString(keyname), new Integer(0x20019)});

      if (res[1] != 0)
      {
        // Returns before the close call, because no handle was obtained.
        return null;
      }

      byte[] buf = (byte[])queryValueInt.invoke(root, new Object[] {new Integer(res[0]), toCString(valueName)});

      // The key is closed before the bytes are decoded, so the handle is released even when the
      // value is then fetched through reg.
      closeKeyInt.invoke(root, new Object[] { new Integer(res[0]) });

      // Bytes are decoded with the platform default charset. trim also removes a trailing NUL,
      // since code 0 is below a space.
      if (buf != null)
        val = new String(buf).trim();
      else
        val = queryRegExe(hkey, keyname, valueName);
    }
    catch (Exception e)
    {
      // Any reflective or decoding failure, including an InvocationTargetException, becomes one
      // AmfException carrying the original message.
      throw new AmfException(0, "Failed to readString. (" + e.getMessage() + ")");
    }
    return val;

  }

  private static String readStringLong(Preferences root, int hkey, String keyname, String valueName) throws AmfException {

    String val = null;

    try
    {
      // Widening the int handle sign-extends it. For example, 0x80000002 is negative as an int and
      // becomes 0xFFFFFFFF80000002 as a long.
      long[] res = (long[])openKeyLong.invoke(root, new Object[] {new Long(hkey), toCString(keyname), new Integer(0x20019)});

      if (res[1] != 0)
      {
        return null;
      }

      byte[] buf = (byte[])queryValueLong.invoke(root, new Object[] {new Long(res[0]), toCString(valueName)});

      closeKeyLong.invoke(root, new Object[] { new Long(res[0]) });

      if (buf != null)
        val = new String(buf).trim();
      else
        val = queryRegExe(hkey, keyname, valueName);
    }
    catch (Exception e)
    {
      throw new AmfException(0, "Failed to readString. (" + e.getMessage() + ")");
    }
    return val;

  }

  /**
   * Builds a NUL-terminated byte array by keeping only the low 8 bits of each char. For example,
   * "ab" becomes {97, 98, 0}.
   */
  private static byte[] toCString(String s) {
    byte[] b = new byte[s.length() + 1];
    for (int i = 0; i < s.length(); i++)
      b[i] = (byte)s.charAt(i);
    b[s.length()] = 0;
    return b;
  }

  /**
   * Invokes the reg.exe to query the registry. Only for Windows.
   * @param hkey the root key handle
   * @param keyname the key path below the root key
   * @param valueName the name of the value to read
   * @return String value
   */
  private static final String queryRegExe(int hkey, String keyname, String valueName) 
  {
    // A handle other than these two leaves the key path unprefixed.
    if (hkey == 0x80000001)
      keyname = "HKEY_CURRENT_USER\\" + keyname;
    if (hkey == 0x80000002)
      keyname = "HKEY_LOCAL_MACHINE\\" + keyname;
    // Builds the command from the full root name plus key path; key path and value name are each
    // one argument, spaces included.
    String[] cmd = {"reg", "query", keyname, "/v", valueName};
    String value = null;

    try {
      // Only standard output is captured; the error stream is closed without being read.
      Process p = Runtime.getRuntime().exec(cmd);
      // Output is drained on a separate thread so the process is not blocked on a full output pipe
      // while waitFor waits.
      StreamGobbler reader = new StreamGobbler(p.getInputStream());
      reader.start();
      p.waitFor();
      // Joining the reader after waitFor ensures all output has been collected before it is
      // parsed.
      reader.await();
      // The process has ended; its streams are closed.
      p.getOutputStream().close();
      p.getInputStream().close();
      p.getErrorStream().close();

      try {
        value = reader.getOutput();
        // The type is the token starting at the first "REG_", and the value is everything after
        // the next space, trimmed. For example, "  Name    REG_SZ    hello" gives type REG_SZ and
        // value "hello". An index of 0 counts as not found.
        int i = value.indexOf("REG_");
        if (i <= 0)
          return "";
        i = value.indexOf(" ", i);
        if (i <= 0)
          return "";
        String type = value.substring(value.indexOf("REG_"), i).trim();
        value = value.substring(i).trim();

        if (type.equals("REG_DWORD")) {
          // Only a hex DWORD is rewritten: the digits after the prefix go to NumberUtil.parseHex,
          // and its result is kept as a string.
          if (value.startsWith("0x") || value.startsWith("0X")) {
            value = value.substring(2);
            value = NumberUtil.parseHex(value) + "";
          }
        }
      }
      catch(Exception e) {
        // A parsing failure gives a single space, which is distinct from the empty string returned
        // when no type is found.
        value = " ";
      }
    }
    catch (Exception e) {
      // A failure to start the process, or an interruption while waiting, returns null.
      return null;
    }

    return value;
  }

  /**
   * Helper class which reads an InputStream when running Runtime.exec(String command).
   * Needed to read the output of an operating system command.
   */
  static class StreamGobbler implements Runnable {
    /**
     * The stream is owned by the started process; the owning method closes it after await returns.
     */
    private InputStream is;
    private Thread thread;
    private StringWriter sw = new StringWriter();

    public StreamGobbler(InputStream is) {
      this.is = is;
      thread = ThreadUtil.newThread(this);
    }

    /**
     * Must be called before await. getOutput holds the complete output only after await returns.
     */
    public void start() {
      thread.start();
    }

    public void await() throws InterruptedException {
      thread.join();
    }

    /**
     * Runs the thread.
     * Reads the output of the input stream created by Runtime.exec().
     */
    public void run() {
      try {
        int c;
        // Each byte is written as the char with that code, so bytes above 127 are not decoded as
        // multibyte text.
        while ((c = is.read()) != -1)
          sw.write(c);
      }
      catch (Exception e) {
      }
    }

    public String getOutput() {
      return sw.toString();
    }
  }
}
