/*
 * Reads and writes a DER SEQUENCE made of three context-tagged algorithm fields: [0] hash, [1]
 * mask generation and [2] source, with defaults set by the constructor. decodeContent replaces
 * each field that is present and keeps the default for any that is absent. writeTo builds the
 * content in a separate encoder, skips the hash and mask fields while their hash OID is still the
 * default, and then wraps the result in the sequence tag before appending it.
 */
package DraraLix;

class HashAlgorithmSequence extends AsnWriter
{
  AsnSequence hashAlgorithm = new AsnSequence();
  AsnOptionalSequence maskGenAlgorithm = new AsnOptionalSequence();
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
    AsnWriter tagged = null;
    
    // The fields are read only in the order [0], [1], [2]; a field that appears out of that order
    // is not read and the returned offset stops before it.
    if( peekTag( bytes, offset ) == 0xA0 ) // [0]
    {
      tagged = new AsnWriter();
      tagged.setTag( 0xA0 );
      // decode returns the offset just past the tagged wrapper, and the wrapper's inner bytes are
      // decoded on their own into a new sequence.
      offset = tagged.decode( bytes, offset );    
      hashAlgorithm = new AsnSequence();
      hashAlgorithm.decode( tagged.data );
    }

    if( peekTag( bytes, offset ) == 0xA1 ) // [1]
    {
      tagged = new AsnWriter();
      tagged.setTag( 0xA1 );
      offset = tagged.decode( bytes, offset );    
      maskGenAlgorithm = new AsnOptionalSequence();
      maskGenAlgorithm.decode( tagged.data );
    }

    if( peekTag( bytes, offset ) == 0xA2 ) // [2]
    {
      tagged = new AsnWriter();
      tagged.setTag( 0xA2 );
      offset = tagged.decode( bytes, offset );    
      sourceAlgorithm = new AsnSequence();
      sourceAlgorithm.decode( tagged.data );
    }

    decoded = true;
  
    return offset;
  }
  
  @Override
  public void writeTo( AsnEncoder encoder ) throws AmfException
  {
    AsnEncoder content = new AsnEncoder();
    AsnEncoder field = null;
    
    // default values are not encoded
    if( !hashAlgorithm.algorithm.oid.equals( "1.3.14.3.2.26" ) )
    {
      field = new AsnEncoder();
      hashAlgorithm.writeTo( field );
      field.wrap( 0xA0 );
      content.append( field.toByteArray() );
    }
      
    // The mask field is tested by the OID of its inner hash parameter, not by its own algorithm
    // OID.
    if( !maskGenAlgorithm.hashParameter.algorithm.oid.equals( "1.3.14.3.2.26" ) )
    {
      field = new AsnEncoder();
      maskGenAlgorithm.writeTo( field );
      field.wrap( 0xA1 );
      content.append( field.toByteArray() );
    }
      
    // The source field is always written, even while it still holds its constructor defaults.
    field = new AsnEncoder();
    sourceAlgorithm.writeTo( field );
    field.wrap( 0xA2 );
    content.append( field.toByteArray() );
    
    content.wrap( tag );
    encoder.append( content.toByteArray() );
  }
  
}
