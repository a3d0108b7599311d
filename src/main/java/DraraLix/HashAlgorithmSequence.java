package DraraLix;

/**
 * SEQUENCE of three optional, context-tagged algorithm fields; the hash field defaults to SHA-1.
 */
class HashAlgorithmSequence extends AsnWriter
{
  AsnSequence hashAlgorithm = new AsnSequence();
  MaskGenAlgorithm maskGenAlgorithm = new MaskGenAlgorithm();
  AsnSequence sourceAlgorithm = new AsnSequence();
  
  public HashAlgorithmSequence() 
  { 
    tag = 48; // SEQUENCE
    hashAlgorithm.algorithm.oid = "1.3.14.3.2.26"; // SHA-1 by default
    sourceAlgorithm.algorithm.oid = "1.2.840.113549.1.1.9"; // id-pSpecified by default,
    sourceAlgorithm.parameters = new AsnWriter(); // with an empty OCTET STRING
    sourceAlgorithm.parameters.tag = 4;
    sourceAlgorithm.parameters.data = ByteConstants.EMPTY;
  }
  
  @Override
  protected void clear()
  {
  }
  
  @Override
  protected int decodeContent( byte[] bytes, int startPos )
  {
    int offset = startPos;
    AsnWriter w = null;
    
    // Each field is decoded only when its tag comes next, so they must appear in the order [0],
    // [1], [2]; a missing field keeps its current value.
    if( peekTag( bytes, offset ) == 0xA0 ) // [0]
    {
      w = new AsnWriter();
      w.setTag( 0xA0 );
      offset = w.decode( bytes, offset );    
      hashAlgorithm = new AsnSequence();
      hashAlgorithm.decode( w.data );
    }

    if( peekTag( bytes, offset ) == 0xA1 ) // [1]
    {
      w = new AsnWriter();
      w.setTag( 0xA1 );
      offset = w.decode( bytes, offset );    
      maskGenAlgorithm = new MaskGenAlgorithm();
      maskGenAlgorithm.decode( w.data );
    }

    if( peekTag( bytes, offset ) == 0xA2 ) // [2]
    {
      w = new AsnWriter();
      w.setTag( 0xA2 );
      offset = w.decode( bytes, offset );    
      sourceAlgorithm = new AsnSequence();
      sourceAlgorithm.decode( w.data );
    }

    decoded = true;
  
    return offset;
  }
  
  @Override
  public void writeTo( AsnEncoder encoder ) throws AmfException
  {
    AsnEncoder enc1 = new AsnEncoder();
    AsnEncoder enc2 = null;
    
    // default values are not encoded
    if( !hashAlgorithm.algorithm.oid.equals( "1.3.14.3.2.26" ) )
    {
      enc2 = new AsnEncoder();
      hashAlgorithm.writeTo( enc2 );
      enc2.wrap( 0xA0 );
      enc1.append( enc2.toByteArray() );
    }
      
    if( !maskGenAlgorithm.hashParameter.algorithm.oid.equals( "1.3.14.3.2.26" ) )
    {
      enc2 = new AsnEncoder();
      maskGenAlgorithm.writeTo( enc2 );
      enc2.wrap( 0xA1 );
      enc1.append( enc2.toByteArray() );
    }
      
    enc2 = new AsnEncoder();
    sourceAlgorithm.writeTo( enc2 );
    enc2.wrap( 0xA2 );
    enc1.append( enc2.toByteArray() );
    
    enc1.wrap( tag );
    encoder.append( enc1.toByteArray() );
  }
  
}
