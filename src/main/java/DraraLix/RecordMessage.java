package DraraLix;

/**
 * PKCS#1 RSAPrivateKey: a SEQUENCE element (tag 48) made of nine fixed fields followed by an optional SEQUENCE
 * element (tag 48, PKCS#1's otherPrimeInfos).
 */
class RecordMessage extends AsnWriter
{
	PrimitiveField version;
	BytesField modulus;
	BytesField publicExponent;
	BytesField privateExponent;
	BytesField prime1;
	BytesField prime2;
	BytesField exponent1;
	BytesField exponent2;
	BytesField coefficient;
	FlagField otherPrimeInfos;

	private boolean initialized = false;
	// Where the content ends, set on the first call, which starts at the content.
	private int contentEnd = -1;

	public RecordMessage()
	{
		super();
		super.tag = 48;

		this.version = new PrimitiveField();
		this.modulus = new BytesField();
		this.publicExponent = new BytesField();
		this.privateExponent = new BytesField();
		this.prime1 = new BytesField();
		this.prime2 = new BytesField();
		this.exponent1 = new BytesField();
		this.exponent2 = new BytesField();
		this.coefficient = new BytesField();
		this.otherPrimeInfos = new FlagField();
	}

	@Override
	public void writeTo(AsnEncoder asnEncoder)
			throws AmfException
	{
		AsnEncoder childAsnEncoder = new AsnEncoder();
		this.version.writeTo(childAsnEncoder);
		this.modulus.writeTo(childAsnEncoder);
		this.publicExponent.writeTo(childAsnEncoder);
		this.privateExponent.writeTo(childAsnEncoder);
		this.prime1.writeTo(childAsnEncoder);
		this.prime2.writeTo(childAsnEncoder);
		this.exponent1.writeTo(childAsnEncoder);
		this.exponent2.writeTo(childAsnEncoder);
		this.coefficient.writeTo(childAsnEncoder);

		// The trailing element is only written when marked present, and its tag is set to 48
		// right before writing.
		if (this.otherPrimeInfos.isPresent())
		{
			this.otherPrimeInfos.setTag(48);
			this.otherPrimeInfos.writeTo(childAsnEncoder);
		}

		childAsnEncoder.wrap(this.tag);
		asnEncoder.append(childAsnEncoder.toByteArray());
	}

	/**
	 * Decoding stops at the first invalid field and returns the offset reached so far, without
	 * reading the rest or calling finishDecode.
	 */
	@Override
	protected int decodeContent(byte[] readBuffer, int offset)
	{
		if (contentEnd < 0)
			contentEnd = offset + contentLength;
		offset = version.decode(readBuffer, offset);
		if (!version.complete)
			return offset;

		offset = modulus.decode(readBuffer, offset);
		if (!modulus.complete)
			return offset;

		offset = publicExponent.decode(readBuffer, offset);
		if (!publicExponent.complete)
			return offset;

		offset = privateExponent.decode(readBuffer, offset);
		if (!privateExponent.complete)
			return offset;

		offset = prime1.decode(readBuffer, offset);
		if (!prime1.complete)
			return offset;
		offset = prime2.decode(readBuffer, offset);
		if (!prime2.complete)
			return offset;
		offset = exponent1.decode(readBuffer, offset);
		if (!exponent1.complete)
			return offset;
		offset = exponent2.decode(readBuffer, offset);
		if (!exponent2.complete)
			return offset;
		offset = coefficient.decode(readBuffer, offset);

		if (!coefficient.complete)
			return offset;

		// Whether the optional element is present is decided only once per instance; later decodes
		// reuse that answer.
		if (!initialized)
		{
			// When the content ends after the ninth field, the optional element is absent; while
			// it goes on, the element's tag waits for more input.
			if (!indefiniteLength && offset >= contentEnd)
				return finishDecode(readBuffer, offset);
			if (offset >= readBuffer.length)
				return offset;

			checkFlagByte(readBuffer, offset);
		}

		if (this.otherPrimeInfos.isPresent())
		{
			offset = otherPrimeInfos.decode(readBuffer, offset);
			if (!otherPrimeInfos.complete)
				return offset;
		}

		return finishDecode(readBuffer, offset);
	}
	
	// Marks the optional trailing element as present when the next tag is 48.
	private void checkFlagByte(byte[] readBuffer, int offset)
	{
		if (peekTag(readBuffer, offset) == 48)		
			otherPrimeInfos.setPresent(true);
		
		initialized = true;
	}
}
