/*
 * Encodes and decodes a tagged sequence: header, type and value fields, an optional element tagged
 * 161, a body, and an optional element tagged 162. Encoding writes the present parts into a
 * separate buffer, wraps it under this codec's tag and appends the bytes. Decoding can resume:
 * each call returns the cursor reached and stops at the first element not yet complete. The two
 * flags keep each optional element's presence decision once its tag byte has been seen.
 */
package DraraLix;

class TaggedSegmentCodec extends SequenceCodec {
  TaggedElement firstOptional = new TaggedElement();
  ContentElement body = new ContentElement();
  DisabledTask secondOptional = new DisabledTask();
  private boolean firstTagRead = false;
  private boolean secondTagRead = false;
  // Where the content ends, set on the first call, which starts at the content.
  private int contentEnd = -1;

  public TaggedSegmentCodec() {
    // Both optional elements start absent, so writeTo emits them only after they are marked
    // present.
    firstOptional.setPresent(false);
    firstOptional.tag = 161;
    secondOptional.setPresent(false);
    secondOptional.tag = 162;
  }

  public TaggedSegmentCodec(ElementDefinition entry) {
    super(entry);
    firstOptional.setPresent(false);
    firstOptional.tag = 161;
    secondOptional.setPresent(false);
    secondOptional.tag = 162;
  }

  @Override
  public void writeTo(AsnEncoder buf) throws AmfException {
    AsnEncoder segmentBuf = new AsnEncoder();
    headerField.writeTo(segmentBuf);
    typeField.writeTo(segmentBuf);
    valueField.writeTo(segmentBuf);
    if (firstOptional.isPresent()) {
      // The tag is set again just before writing, so the element is always encoded under 161.
      firstOptional.setTag(161);
      firstOptional.writeTo(segmentBuf);
    }
    body.writeTo(segmentBuf);
    if (secondOptional.isPresent()) {
      secondOptional.setTag(162);
      secondOptional.writeTo(segmentBuf);
    }
    // The parts are built in a separate buffer so they can be wrapped under this codec's tag
    // before going to the caller's buffer.
    segmentBuf.wrap(tag);
    buf.append(segmentBuf.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int pos) {
    if (contentEnd < 0) {
      // With pos 10 and a contentLength of 20, the content ends at 30.
      contentEnd = pos + contentLength;
    }
    int cursor = headerField.decode(data, pos);
    if (!headerField.complete) {
      return cursor;
    }
    cursor = typeField.decode(data, cursor);
    if (!typeField.complete) {
      return cursor;
    }
    cursor = valueField.decode(data, cursor);
    if (!valueField.complete) {
      return cursor;
    }
    // Optional elements are recognized by their leading tag byte.
    if (!firstTagRead) {
      // If no byte is left to peek at, the tag check waits for the next call.
      if (cursor >= data.length) {
        return cursor;
      }
      readFirstTag(data, cursor);
    }
    if (firstOptional.isPresent()) {
      cursor = firstOptional.decode(data, cursor);
      if (!firstOptional.complete) {
        return cursor;
      }
    }
    cursor = body.decode(data, cursor);
    if (!body.complete) {
      return cursor;
    }
    // The trailing optional element is only looked for while the content goes on after the body;
    // its tag, and the element, wait for more data.
    if (indefiniteLength || cursor < contentEnd) {
      // For a definite length whose body ends exactly at contentEnd (for example, 30 of 30), the
      // second optional element is skipped as absent.
      if (!secondTagRead) {
        if (cursor >= data.length) {
          return cursor;
        }
        readSecondTag(data, cursor);
      }
      if (secondOptional.isPresent()) {
        cursor = secondOptional.decode(data, cursor);
        if (!secondOptional.complete) {
          return cursor;
        }
      }
    }

    // Once every expected part is decoded, finishDecode completes the decode from the final
    // cursor.
    return finishDecode(data, cursor);
  }

  protected void readFirstTag(byte[] data, int pos) {
    // Any tag other than 161 at this position marks the first optional element absent.
    if (peekTag(data, pos) == 161) {
      firstOptional.setPresent(true);
    } else {
      firstOptional.setPresent(false);
    }
    firstTagRead = true;
  }

  protected void readSecondTag(byte[] data, int pos) {
    if (peekTag(data, pos) == 162) {
      secondOptional.setPresent(true);
    } else {
      secondOptional.setPresent(false);
    }
    secondTagRead = true;
  }
}
