/*
 * Wraps an As2SenderEngine that does the actual sending, gives it fixed defaults when it is built,
 * and relays each engine event to an optional listener. All constructors chain to the
 * three-argument one, which creates the engine with this instance as its event sink and then
 * applies the defaults. The option and parameter methods pass requests to that same engine. A
 * checked AmfException from the engine is rethrown as UncheckedAmfException, so callers never
 * handle checked exceptions.
 */
package DraraLix;

public class As2Sender implements As2EventSink {

  /**
   * Created in the constructor; every option call goes through it.
   */
  private As2SenderEngine sender = null;
  /**
   * May be null; every event callback checks it and drops the event when it is.
   */
  private As2SenderListener listener = null;
 
  public As2Sender()
  {
	  // Passes a null listener, so events raised by the engine are discarded.
	  this(null);
  }
  
  public As2Sender(As2SenderListener listener)
  {
	  this(listener, null);
  }

  /**
   * owner is passed to the engine as its second argument, and this instance stands in when owner is
   * null.
   */
  public As2Sender(As2SenderListener listener, Object owner)
  {
    this.listener = listener;
    try
    {
      // The engine gets this object as its event sink, which is how its events reach the on*
      // methods below.
      sender = new As2SenderEngine(this, (owner == null) ? this : owner);
	  // initializing is true only while the defaults below are applied, and is cleared after
	  // the block; an AmfException from a setter is rethrown unchecked.
	  sender.initializing = true;
      sender.setCompressionEnabled(false);
      sender.setAs2From("");
      
      sender.setAs2To("");
      sender.setSubject("");
      sender.setEncodingType(0);
      sender.setEncryptionAlgorithm("3DES");
      sender.setLogDirectory("");
      sender.setMessageId("");
      sender.setMdnTo("");
      // Most text defaults start empty, but the MDN options start with a full receipt request.
      sender.setMdnOptions("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
      sender.setMdnDeliveryOption("");
      sender.setOrganization("");
      sender.setRecipientCertificate("");
      sender.setSignatureAlgorithm("sha-256");
      sender.setRequestMode(0);
      sender.setUrl("");
      sender.setTimeout(60);
      sender.setEdiData("");
      sender.setAsyncMdn(false);
      sender.setMdnRequested(false);
      sender.setProductInfo("IPWorks EDI AS2Sender Component - www.nsoftware.com");
      
    }
    catch(AmfException exc) { throw new UncheckedAmfException(exc); }
    sender.initializing = false;
  }
  
  public void setOptions (String options) {
    try
    {
      // The raw options string is wrapped in a RequestEntry and handed to the engine.
      sender.apply(new RequestEntry(options));
    }
    catch(AmfException exc)
    {
      throw new UncheckedAmfException(exc);
    }
  }
  
  public void setParameter (int index, String msgFrom, String msgTo, String messageId)
  {
	try
	{
	  // Follows the same path as setOptions, but the entry is built from an index plus from, to
	  // and message id values.
	  sender.apply(new RequestEntry(index, msgFrom, msgTo, messageId));
	}
	catch(AmfException exc)
	{
	  throw new UncheckedAmfException(exc);
	}
  }
  
  public String getOption (String name)
  {
    try
    {
      // Returns whatever the engine's config lookup yields for name.
      return sender.config(name);
    }
    catch(AmfException exc)
    {
      throw new UncheckedAmfException(exc);
    }
  }
  
  /*
   * begin As2EventSink implementations 
   */

  @Override
  public void onConnected (int statusCode, String description) {
	// Every callback here follows this pattern: when a listener is set it receives the arguments
	// unchanged, otherwise nothing happens.
	if (listener != null)
      listener.onConnected(statusCode, description);
  }
  @Override
  public void onDisconnected (int statusCode, String description) {
    if (listener != null)
      listener.onDisconnected(statusCode, description);
  }
  @Override
  public void onEndTransfer (int messageNumber) {
    if (listener != null)
      listener.onEndTransfer(messageNumber);
  }
  @Override
  public void onError (int statusCode, String text) {
    if (listener != null)
      listener.onError(statusCode, text);
  }
  @Override
  public void onHeader (String name, String value) {
    if (listener != null)
      listener.onHeader(name, value);
  }
  @Override
  public void onPayload (String contentType, byte[] body) {
    if (listener != null)
      listener.onPayload(contentType, body);
  }
  @Override
  public void onLog (String messageId, String requestUrl, String logFile, byte[] data) {
    if (listener != null)
      listener.onLog(messageId, requestUrl, logFile, data);
  }
  @Override
  public void onServerAuthentication (byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    // The accept array is passed by reference, so a value the listener writes into it is seen by
    // whoever holds the same array.
    if (listener != null)
      listener.onServerAuthentication(certificate, subject, issuer, status, accept);
  }
  @Override
  public void onStatus(String message) {
    if (listener != null)
      listener.onStatus(message);
  }
  @Override
  public void onStartTransfer (int messageNumber) 
  {
	  if (listener != null)
        listener.onStartTransfer(messageNumber);
  
  }
  
  @Override
  public void onTransfer(int direction, long bytesTransferred, int percentDone, byte data[])
  {
   	  if (listener != null)
         listener.onTransfer(direction, bytesTransferred, percentDone, data);
  
  }
  
  
}
