/*
 * An encodable raw-byte payload with tag 3. writeTo refuses null or empty data, or a first byte
 * above 7, with error 445; otherwise it passes the bytes and tag to the encoder.
 */
package DraraLix;

/**
 * Class representing byte array payload.
 * 
 */

class ByteArrayPayload extends AsnWriter {
	
    public ByteArrayPayload() {
    	
        this.tag = 3;
        
    }

    public ByteArrayPayload(byte[] value) {
    	
        this.tag = 3;
        
        this.data = value;
        
    }

    @Override
    public void writeTo(AsnEncoder encoder) throws AmfException {
    	
        if ((this.data == null) || (this.data.length == 0) || (this.data[0] > 7)) {
        	
            throw new AmfException(445, "Error encoding.");
            
        }
        
        encoder.writeBytes(this.data, this.tag);
        
    }
    
}
