package DraraLix;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflate engine of ByteStreamWrapper, done by java.util.zip: flush compresses the input into the
 * output (a zlib stream, or raw deflate with noWrap); readString inflates the input as text.
 * Settings are checked unless initializing is raised; the window size is kept only, as
 * java.util.zip always uses a 32 KB window.
 */
public class CompressionEngine {

	public boolean initializing = false;

	private boolean noWrap = false;
	private int compressionLevel = Deflater.DEFAULT_COMPRESSION;
	private int windowSize = 15;
	private int strategy = Deflater.DEFAULT_STRATEGY;
	private int bufferSize = 16;
	private byte[] input = ByteConstants.EMPTY;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/**
	 * @param sink -the events interface (the engine raises no events)
	 * @param owner -the object the engine works for
	 */
	public CompressionEngine(StreamSource sink, Object owner) {
	}

	public void setNoWrap(boolean noWrap) throws AmfException {
		this.noWrap = noWrap;
	}

	/** Levels 0 (store) to 9 (best). */
	public void setCompressionLevel(int level) throws AmfException {
		if (!initializing && (level < 0 || level > 9)) {
			throw new AmfException("Invalid compression level: " + level);
		}
		this.compressionLevel = level;
	}

	public void setWindowSize(int windowSize) throws AmfException {
		this.windowSize = windowSize;
	}

	/** 0 default, 1 filtered, 2 Huffman only. */
	public void setStrategy(int strategy) throws AmfException {
		if (!initializing && (strategy < 0 || strategy > 2)) {
			throw new AmfException("Invalid strategy: " + strategy);
		}
		this.strategy = strategy;
	}

	/** The work buffer size, in KB. */
	public void setBufferSize(int bufferSize) throws AmfException {
		if (!initializing && bufferSize <= 0) {
			throw new AmfException("Invalid buffer size: " + bufferSize);
		}
		this.bufferSize = bufferSize;
	}

	public void setInput(byte[] data) throws AmfException {
		this.input = data;
	}

	public byte[] getOutput() {
		return output.toByteArray();
	}

	/** Compresses the input given so far into a finished stream appended to the output. */
	public void flush() throws AmfException {
		Deflater deflater = new Deflater(compressionLevel, noWrap);
		deflater.setStrategy(strategy);
		deflater.setInput(input);
		deflater.finish();
		byte[] buffer = new byte[bufferSize * 1024];
		while (!deflater.finished()) {
			int n = deflater.deflate(buffer);
			output.write(buffer, 0, n);
		}
		deflater.end();
		input = ByteConstants.EMPTY;
	}

	/** Inflates the input and returns it as text in the encoding; CorruptDataException if it is not compressed data. */
	public String readString(String encoding) throws AmfException {
		Inflater inflater = new Inflater(noWrap);
		inflater.setInput(input);
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[bufferSize * 1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					if (input.length > 0) {
						throw new CorruptDataException();
					}
					break;
				}
				text.write(buffer, 0, n);
			}
			return text.toString(encoding);
		} catch (DataFormatException e) {
			throw new CorruptDataException();
		} catch (UnsupportedEncodingException e) {
			throw new AmfException("Unsupported encoding: " + encoding);
		} finally {
			inflater.end();
		}
	}
}
