package DraraLix;

public class As2Sender implements As2EventSink {

  private As2SenderEngine sender = null;
  private As2SenderListener listener = null;
 
  public As2Sender()
  {
	  this(null);
  }
  
  public As2Sender(As2SenderListener listener)
  {
	  this(listener, null);
  }

  /**
   * ss is passed to the engine as its second argument, and this instance stands in when ss is
   * null.
   */
  public As2Sender(As2SenderListener listener, Object ss)
  {
    this.listener = listener;
    try
    {
      sender = new As2SenderEngine(this, (ss == null) ? this : ss);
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
  
  /**
   * Checked AmfException is rethrown unchecked so callers need not declare it.
   */
  public void setOptions (String pOptions) {
    try
    {
      sender.apply(new RequestEntry(pOptions));
    }
    catch(AmfException exc)
    {
      throw new UncheckedAmfException(exc);
    }
  }
  
  public void setParameter (int pindex, String msgFrom, String msgTo, String oid)
  {
	try
	{
	  sender.apply(new RequestEntry(pindex, msgFrom, msgTo, oid));
	}
	catch(AmfException exc)
	{
	  throw new UncheckedAmfException(exc);
	}
  }
  
  public String getOption (String pOptName)
  {
    try
    {
      return sender.config(pOptName);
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
	// Every event is forwarded to the listener only if one was given; with none, events are
	// dropped.
	if (listener != null)
      listener.onConnected(statusCode, description);
  }
  @Override
  public void onDisconnected (int statusCode, String description) {
    if (listener != null)
      listener.onDisconnected(statusCode, description);
  }
  @Override
  public void onEndTransfer (int bytesTransferred) {
    if (listener != null)
      listener.onEndTransfer(bytesTransferred);
  }
  @Override
  public void onError (int bytesTransferred, String text) {
    if (listener != null)
      listener.onError(bytesTransferred, text);
  }
  @Override
  public void onHeader (String caCert, String header) {
    if (listener != null)
      listener.onHeader(caCert, header);
  }
  @Override
  public void onPayload (String serverCertStored, byte[] serverCertEncoded) {
    if (listener != null)
      listener.onPayload(serverCertStored, serverCertEncoded);
  }
  @Override
  public void onLog (String optionName, String requestURL, String responseURL, byte[] data) {
    if (listener != null)
      listener.onLog(optionName, requestURL, responseURL, data);
  }
  @Override
  public void onServerAuthentication (byte[] accepted, String EDIType, String EDIName, String timestamp, boolean[] bValid) {
    if (listener != null)
      listener.onServerAuthentication(accepted, EDIType, EDIName, timestamp, bValid);
  }
  @Override
  public void onStatus(String message) {
    if (listener != null)
      listener.onStatus(message);
  }
  @Override
  public void onStartTransfer (int msgid) 
  {
	  if (listener != null)
        listener.onStartTransfer(msgid);
  
  }
  
  @Override
  public void onTransfer(int direction, long bytesTransferred, int percentDone, byte data[])
  {
   	  if (listener != null)
         listener.onTransfer(direction, bytesTransferred, percentDone, data);
  
  }
  
  
}
