package DraraLix;

/**
 * Class providing a byte source to a CompressionEngine, and its StreamSource sink.
 * 
 */

public class ByteStreamWrapper implements StreamSource {

	private CompressionEngine engine = null;

	private ByteSource input = null;

	/**
	 * Constructs the stream with null source.
	 */
	public ByteStreamWrapper() {

		this(null);

	}

	/**
	 * Constructs the stream for specified byte source.
	 * 
	 * @param input -a source of bytes
	 */
	public ByteStreamWrapper(ByteSource input) {

		this(input, null);

	}

	/**
	 * Constructs the stream for specified byte source and options.
	 * 
	 * @param input -a source of bytes
	 * @param options -an options object, this stream when null
	 */
	public ByteStreamWrapper(ByteSource input, Object options) {

		this.input = input;

		try {

			// With null options, this wrapper serves as the options object.
			engine = new CompressionEngine(this, (options == null) ? this : options);

			engine.initializing = true;

			engine.setNoWrap(false);

			engine.setCompressionLevel(0);

			engine.setWindowSize(100);

			engine.setStrategy(0);

			engine.setBufferSize(16);

			// An AmfException during setup, the source's included, is rethrown unchecked.
			engine.setInput(input == null ? new byte[0] : input.read());

		} catch (AmfException e) {
			throw new UncheckedAmfException(e);
		}

		// Cleared after setup, so later setters take their normal path.
		engine.initializing = false;

	}

	public void setCompressionLevel(int level) {

		try {

			engine.setCompressionLevel(level);

		} catch (AmfException e) {

			// Checked engine errors are rethrown unchecked, as UncheckedAmfException.
			throw new UncheckedAmfException(e);

		}

	}

	public byte[] getOutput() {

		return engine.getOutput();

	}

	public void setBufferSize(int bufferSize) {

		try {

			engine.setBufferSize(bufferSize);

		} catch (AmfException e) {

			throw new UncheckedAmfException(e);

		}

	}

	public String readString(String encoding) {

		try {

			return engine.readString(encoding);

		} catch (AmfException e) {

			throw new UncheckedAmfException(e);

		}

	}

	public void flush() {

		try {

			engine.flush();

		} catch (AmfException e) {

			throw new UncheckedAmfException(e);

		}

	}

}
