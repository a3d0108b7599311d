/*
 * Adapts java.security.MessageDigest to DigestBase. The two-argument constructor records the
 * upper-cased algorithm and an optional provider, then initialize fetches a digest instance, from
 * the named provider when one is given. updateBlock and computeDigest pass their calls through to
 * that instance, and provider errors are rethrown as DigestException.
 */
package DraraLix;

import java.security.MessageDigest;

class MessageDigestWrapper extends DigestBase
{
  private String algorithm;
  private String provider = "";
  
  private MessageDigest digest = null;

  /**
   * Leaves digest null; clone sets every field itself after using this constructor.
   */
  public MessageDigestWrapper()
  {
  }

  public MessageDigestWrapper( String algorithm, String provider ) throws DigestException
  {
    if( !StringUtils.isEmpty( provider ) )
      this.provider = provider;

    algorithmCode = DigestAlgorithms.codeOf( algorithm );
    this.algorithm = algorithm.toUpperCase();
    
    initialize();
  }
  
  @Override
  public void initialize() throws DigestException
  { 
    try
    {
      if( provider.length() == 0 )
        digest = MessageDigest.getInstance( algorithm );
      else
        digest = MessageDigest.getInstance( algorithm, provider );
    }
    catch( Exception ex )
    { 
      throw new DigestException( ex.getMessage() );
    }
  }
  
  @Override
  protected void updateBlock( byte[] buf, int offset, int length ) throws DigestException
  {
    try  
    {
      digest.update( buf, offset, length ); 
    }
    catch( Exception ex )
    { 
      throw new DigestException( ex.getMessage() );
    }
  }

  @Override
  protected byte[] computeDigest() throws DigestException
  { 
    // MessageDigest.digest also resets the instance, so later updates start a new hash.
    return digest.digest(); 
  }
  
  public void reset() throws DigestException
  {
    digest.reset(); 
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  { 
    MessageDigestWrapper ret = new MessageDigestWrapper(); 
    ret.algorithm = algorithm; 
    ret.provider = provider; 
    ret.algorithmCode = DigestAlgorithms.codeOf( ret.algorithm );
    
    // The clone copies the running digest state, so the two objects then hash independently.
    ret.digest = (MessageDigest)digest.clone(); 
    
    return ret;
  }  
  
}
