/*
 * Integer payload with tag 2. It writes its value through the encoder and decodes up to four
 * big-endian content bytes into a sign-extended int.
 */
package DraraLix;

/**
 * Class representing integer payload.
 * 
 */

class IntegerPayload extends AsnWriter {
	
    int value;

    public IntegerPayload() {
    	
        this.tag = 2;
        
    }

    @Override
    public void writeTo(AsnEncoder encoder) throws AmfException {
    	
        encoder.writeInteger(value, this.tag);
        
    }

    @Override
    protected void decode() {
    	
        if (this.contentLength > 4) {
        	
            throw new AmfException(446, "Error decoding.");
            
        }
        
        // Starts at -1 when the top bit is set so the shifts keep the sign: bytes FF 7F decode to
        // -129.
        this.value = ((this.data[0] & 0x80) != 0) ? (-1) : 0;
        
        for (int i = 0; i < this.contentLength; i++) {
        	
            this.value = (this.value << 8) | (this.data[i] & 0xff);
            
        }
        
    }
    
}
