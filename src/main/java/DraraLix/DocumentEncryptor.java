package DraraLix;

/**
 * Wraps a TextCipherEngine, converting AmfException to UncheckedAmfException and forwarding message,
 * attribute and tag events to an optional listener.
 */
public class DocumentEncryptor implements TextCipherEvents {

  private TextCipherEngine encryptor = null;
  private TextCipherListener listener = null;

  public DocumentEncryptor() {
    this(null);
  }

  public DocumentEncryptor(TextCipherListener listener) {
    this(listener, null);
  }

  public DocumentEncryptor(TextCipherListener listener, Object target) {
    this.listener = listener;

    // Defaults include port 88 and a 60 timeout; the initializing flag is cleared after the block,
    // and an AmfException from setup is rethrown unchecked.
    try {
      encryptor = new TextCipherEngine(this, target == null ? this : target);
      encryptor.initializing = true;
      encryptor.setSecure(false);
      encryptor.setServer("");
      encryptor.setPort(88);
      encryptor.setRealm("");
      encryptor.setUser("");
      encryptor.setPassword("");
      encryptor.setTimeout(60);
      encryptor.setServiceName("");
      encryptor.setVerbose(false);
    } catch (AmfException e) {
      throw new UncheckedAmfException(e);
    }
    encryptor.initializing = false;
  }

  public String decrypt(String text) {

    try {
      return encryptor.decrypt(text);
    } catch (AmfException e) {
      throw new UncheckedAmfException(e);
    }
  }

  @Override
  public void onMessage(int length, String text) {

    // Without a listener every event is dropped.
    if (listener != null) {
      listener.onMessage(length, text);
    }
  }

  @Override
  public void onAttribute(int count, String name, String value) {

    if (listener != null) {
      listener.onAttribute(count, name, value);
    }
  }

  @Override
  public void onTag(int count, String tagName) {

    if (listener != null) {
      listener.onTag(count, tagName);
    }
  }
}
