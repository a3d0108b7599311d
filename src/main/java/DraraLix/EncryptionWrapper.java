/*
 * Adapts an EncryptionEngine to callers that do not handle checked exceptions: every engine call
 * that can raise AmfException is rethrown as UncheckedAmfException. The constructor loads a full
 * set of defaults while the engine's initializing flag is set. The engine reports errors and
 * progress back through this object, which forwards them to the listener when one is given.
 */
package DraraLix;

/**
 * Wraps an EncryptionEngine, turning its checked AmfException into UncheckedAmfException and
 * forwarding engine events to an optional listener.
 */
public class EncryptionWrapper implements EncryptionEvents {

  private EncryptionEngine engine = null;
  private EncryptionListener listener = null;

  public EncryptionWrapper() {
    this(null);
  }

  public EncryptionWrapper(EncryptionListener listener) {
    this(listener, null);
  }

  public EncryptionWrapper(EncryptionListener listener, Object target) {
    this.listener = listener;

    try {
      // When no target is given, this wrapper serves as both the event sink and the target.
      engine = new EncryptionEngine(this, target == null ? this : target);

      // The initializing flag stays set while defaults are applied and is cleared afterwards; an
      // AmfException from setup is rethrown unchecked.
      engine.initializing = true;
      engine.setUseHex(false);
      engine.setCipherMode(1);
      engine.setPaddingMode(0);
      engine.setRevision(2);
      engine.setUseSalt(false);
      // Byte inputs default to empty arrays, not null.
      engine.setSalt(new byte[0]);
      engine.setInputData(new byte[0]);
      engine.setKeyFormat(2);
      engine.setInputFile("");
      engine.setUserPassword(new byte[0]);
      engine.setOwnerPassword(new byte[0]);
      engine.setKdfAlgorithm("KDF2");
      engine.setHashAlgorithm(2);
      engine.setOutputFile("");
      engine.setOverwrite(false);
      engine.setEncryptText(false);
    } catch (AmfException e) {
      throw new UncheckedAmfException(e);
    }
    // This line is reached only when every setter succeeded; otherwise construction ends with the
    // unchecked exception.
    engine.initializing = false;

  }

  public void setRevision(int revision) {

    try {
      engine.setRevision(revision);
    } catch (AmfException e) {
      throw new UncheckedAmfException(e);
    }
  }

  public byte[] getOutput() {

    // Returned straight from the engine with no exception conversion.
    return engine.getOutput();
  }

  public void setUserPassword(String userPassword) {

    try {
      // The string is turned into bytes with the engine's current encoding, so a change of
      // encoding before this call changes the stored password bytes.
      engine.setUserPassword(StringUtils.toBytes(userPassword, engine.getEncoding()));
    } catch (AmfException e) {
      throw new UncheckedAmfException(e);
    }
  }

  public void setAttribute(String attribute) {

    try {
      // The attribute text goes to the engine's settings object for it to parse and apply.
      engine.getSettings().apply(attribute);
    } catch (AmfException e) {
      throw new UncheckedAmfException(e);
    }
  }

  public String decryptText(String text) {

    try {
      return engine.decryptText(text);
    } catch (AmfException e) {
      throw new UncheckedAmfException(e);
    }
  }

  public void flush() {

    try {
      engine.flush();
    } catch (AmfException e) {
      throw new UncheckedAmfException(e);
    }
  }

  @Override
  public void onError(int code, String description) {

    // With no listener, events are dropped.
    if (listener != null) {
      listener.onError(code, description);
    }
  }

  @Override
  public void onProgress(long bytesProcessed, int percentDone) {

    if (listener != null) {
      listener.onProgress(bytesProcessed, percentDone);
    }
  }

}
