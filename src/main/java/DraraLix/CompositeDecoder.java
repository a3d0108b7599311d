package DraraLix;

import java.util.Vector;

  /**
   * A parent decoder which will have children in the process of decoding.
   */
  abstract class CompositeDecoder extends AsnWriter
  {

    /**
     * Sum of header and content lengths of the children finished so far, compared with
     * contentLength for definite-length content.
     */
    private int bytesConsumed = 0;

    /**
     * The child decoders.
     */
    Vector children = new Vector();
    
    public CompositeDecoder()
    {
      // The default tag, 49, is the universal SET tag (0x31) in BER.
      tag = 49;
    }
    
    public void addChild(AsnWriter child)
    {
      children.add(child);
    }

    public int childCount()
    {
      return children.size();
    }

    public AsnWriter getChild(int i)
    {
      return (AsnWriter)children.get(i);
    }

    /**
     * Decodes children until this element is complete; a child that runs out of input is resumed
     * on the next call from the position returned.
     */
    @Override
    protected int decodeContent(byte[] buff, int pos)
    {
      // Keep track of how many children we have at any time
      int size;
      AsnWriter child;
      
      while (!complete)
      {
        size = children.size();
        
        // if there are no children or the last child in the list is 
        // finished, create a new one
        if (size <= 0 || getChild(size - 1).complete)
        {
          // the content may end before any child: check for its end first, and for an
          // indefinite length wait until the two bytes that may end it are in
          pos = checkTerminator(0, buff, pos);
          if (complete || indefiniteLength && pos + 1 >= buff.length)
            return pos;
          child = createChild();
          children.add(child);
        }
        else
          // otherwise, the last child in the list is still going...
          // pick up where it left off 
          child = getChild(size - 1);

        // now we have a child whose parent is still working..
        // fill up the new child
        child.setComplete(false);

        // read in the contents of this packet..
        // res will point to the next position that we need to start at..
        int res = child.decode(buff, pos);

            
        // if the child is still working, return the increased 
        // buffer pointer (res) to the parent
        if (!child.complete) 
          return res;
        
        // else, we finished the child, check for the end-of-section header
        child.onComplete();
        // The finished child's full encoded size is counted before checking whether this element
        // has ended.
        pos = checkTerminator(child.headerLength + child.contentLength, buff, res);
      }
      return pos;
    }

    protected abstract AsnWriter createChild();

    protected int checkTerminator(int childLength, byte[] sharedBuff, int pos)
    {
      // check for two extra bytes on the end
      bytesConsumed += childLength;
      // Indefinite-length content ends at two zero bytes, which are consumed; without both bytes
      // in the buffer, decoding goes on.
      if (indefiniteLength)
      {
        // found two empty bytes, then we're done
        if (sharedBuff.length > pos +1 && 
            readUnsignedByte(sharedBuff, pos) == 0 && readUnsignedByte(sharedBuff, pos+1) == 0)
        {
          complete = true;
          pos += 2;
        }
      }
      
      // otherwise, check if we've consumed this entire section..
      else if (bytesConsumed >= contentLength)
        complete = true;

      return pos;
    }    
  }
