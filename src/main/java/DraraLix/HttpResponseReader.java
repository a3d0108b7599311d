/*
 * Holds an HTTP response body and headers, which are either set directly or read from a request
 * object. getContent returns set content, or reads the whole request stream once and keeps it, or
 * returns an empty array when neither exists. getInputStream opens the request stream, wrapped
 * when streamed is set. Setting content or headers while a request is held first clears the
 * request, content and headers, and both setters recompute hasBody.
 */
package DraraLix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class HttpResponseReader {

    private Object request = null;

    private HeaderList headerStore = new HeaderList();

    private byte[] content = null;

    private String contentType = "";

    /**
     * Set true only by the setters, when content is non-empty and at least one header is stored.
     */
    private boolean hasBody = false;

    private boolean streamed = false;

    /**
     * The streamed flag is kept as it is.
     */
    private void clear() {
    	
        request = null;
        content = null;
        headerStore.clear();
        hasBody = false;
        contentType = "";
        
    }

    public InputStream getInputStream() throws AmfException {
    	
        try{
        	
            InputStream response = null;
            
            if (streamed) {
            	
                response = new WrappedInputStream(StreamUtil.open(request));
                
            } else {
            	
                response = StreamUtil.open(request);
                
            }
            
            return response;
            
        } catch (IOException e) {
        	
            throw new AmfException(4001, "Cannot obtain HTTP request input stream;");
            
        }
        
    }

    private void readFully() throws AmfException {
    	
        // The stream opened here is closed here, also after a read error.
        try (InputStream response = getInputStream()) {
        	
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            
            byte[] buffer = new byte[0x1000];
            
            int length = 0;
            
            // Reads 4096-byte blocks until read returns 0 or -1 at end of stream.
            while ((length = response.read(buffer, 0, buffer.length)) > 0) {
            	
                stream.write(buffer, 0, length);
                
            }
            
            content = stream.toByteArray();
            
        } catch (IOException e) {
        	
            throw new AmfException(305, "Cannot read data from HTTP request.");
            
        }
        
    }

    public byte[] getContent() throws AmfException {
    	
        // Null content means nothing has been read yet. With no request there is nothing to read,
        // so ByteConstants.EMPTY is returned and nothing is cached.
        if (content == null) {
        	
            if (request == null) {
            	
                return ByteConstants.EMPTY;
                
            }
            
            readFully();
            
        }
        
        return content;
        
    }

    public HeaderList getHeaders() {
    	
        return headerStore;
        
    }

    public void setContent(byte[] content) {
    	
        if (request != null) {
        	
            clear();
            
        }
        
        // Null and empty both leave content unset; getContent then returns ByteConstants.EMPTY,
        // since a request was cleared above.
        if ((content == null) || (content.length == 0)) {
        	
            this.content = null;
            
        } else {
        	
            this.content = content;
            
        }
        
        hasBody = ((this.content == null) || (this.content.length <= 0)) ? false
                : (headerStore.entries().size() > 0);
        
    }

    public void setHeaders(Vector list) {
    	
        if (request != null) {
        	
            clear();
            
        }
        
        // Replaces rather than appends: a null list leaves no headers, and each element must be a
        // HeaderEntry or the cast throws ClassCastException.
        headerStore.clear();
        
        if (list != null) {
        	
            for (int i = 0; i < list.size(); i++) {
            	
                HeaderEntry entry = (HeaderEntry) list.get(i);
                
                headerStore.add(entry.getName(), entry.getValue());
                
            }
            
        }
        
        hasBody = ((content == null) || (content.length <= 0)) ? false : (headerStore.entries().size() > 0);
        
    }

}
