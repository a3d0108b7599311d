package DraraLix;

/**
 * ContentInfos ::= SEQUENCE OF ContentInfo;
 */
class ContentInfoSequence extends CompositeDecoder
{
	/**
	 * Constructor.
	 */
	public ContentInfoSequence()
	{
		// 0x30 is the BER tag for a constructed SEQUENCE.
		tag = 0x30;
	}


	/**
	 * Produces BER encoded data.
	 *
	 * @param encoder the encoder to use
	 * @throws AmfException if something goes wrong
	 */
	@Override
	public void writeTo(AsnEncoder encoder) throws AmfException
	{
		AsnEncoder encoded = new AsnEncoder();
		// Every child must be a ContentInfo; any other type aborts the encoding with error 222.
		for(int i = 0; i < children.size(); i++)
			if(children.get(i) instanceof ContentInfo)
				((ContentInfo) children.get(i)).writeTo(encoded);
			else
				throw new AmfException(222, "Type validation error in ContentInfos.");
		// The tag is applied only after all the children have been encoded into the buffer.
		encoded.wrap(tag);
		encoder.append(encoded.toByteArray());
	}


	/**
	 * Creates a new ContentInfo instance.
	 *
	 * @return ContentInfo instance reference
	 */
	@Override
	protected AsnWriter createChild()
	{
		return new ContentInfo();
	}
}
