package DraraLix;

/**
 * ContentInfos ::= SEQUENCE OF ContentInfo;
 */
class ContentInfoSequence extends ci
{
	/**
	 * Constructor.
	 */
	public ContentInfoSequence()
	{
		// 0x30 is the BER tag for a constructed SEQUENCE.
		m = 0x30;
	}


	/**
	 * Produces BER encoded data.
	 *
	 * @param encoder the encoder to use
	 * @throws tla if something goes wrong
	 */
	@Override
	public void a(tk encoder) throws tla
	{
		tk encoded = new tk();
		// Every child must be an rja; any other type aborts the encoding with error 222.
		for(int i = 0; i < children.size(); i++)
			if(children.get(i) instanceof rja)
				((rja) children.get(i)).a(encoded);
			else
				throw new tla(222, "Type validation error in ContentInfos.");
		// The tag is applied only after all the children have been encoded into the buffer.
		encoded.e(m);
		encoder.a(encoded.C());
	}


	/**
	 * Creates a new rja instance.
	 *
	 * @return rja instance reference
	 */
	@Override
	protected AsnWriter createChild()
	{
		return new rja();
	}
}
