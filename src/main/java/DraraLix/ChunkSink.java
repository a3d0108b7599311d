/*
 * Callback interface that receives data chunks and reports when it is complete.
 */
package DraraLix;

public interface ChunkSink {
	
    void write(DataChunk chunk, byte[] chunkCodes, Object context, boolean[] length);
    
    boolean isComplete();
    
}
