package DraraLix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * One stage of a CanonicalizationPipe: collects its input, and on the last chunk passes the
 * transformed text to the pipe under its index, then ends it. Stand-in for the suite's element
 * processor: this base stage passes its input on unchanged (the maximum level and processing
 * instruction are kept, not applied); CanonicalizationProcessor transforms.
 */
class XmlElementProcessor extends XmlProcessorBase
{
    private XmlProcessorPipe pipe;
    private int index = 0;
    protected boolean validating = false;
    private boolean verbose = false;
    private int maxLevel = 0;
    private String processingInstruction = "";
    private final NameToken input = new NameToken();
    private final NameToken inputLog = new NameToken();

    XmlElementProcessor(XmlProcessorPipe pipe, Object owner)
    {
        this.pipe = pipe;
    }

    public void setPipe(XmlProcessorPipe pipe)
    {
        this.pipe = pipe;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    /** Whether the XML is validated against its DTD when parsed. */
    public void setValidating(boolean validating)
    {
        this.validating = validating;
    }

    /** Verbose stages keep a log of the input they receive. */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    public void setMaxLevel(int maxLevel)
    {
        this.maxLevel = maxLevel;
    }

    public void setProcessingInstruction(String processingInstruction)
    {
        this.processingInstruction = processingInstruction;
    }

    /** Adds a chunk of input; the last chunk runs the stage. */
    public void addInput(String text, boolean last)
    {
        // Chunks add up here until the last one. process then empties the buffer.
        input.append(text);
        if (verbose)
        {
            // The log is kept apart from the input: process never clears it, and only reset and
            // setInputLog change it.
            inputLog.append(text);
        }
        if (last)
        {
            process();
        }
    }

    public void setInputString(String text)
    {
        // Drops what was collected and adds the text as a chunk that is not the last, so the stage
        // does not run yet. In verbose mode the text is also appended to the log.
        input.clear();
        addInput(text, false);
    }

    public void setInputStream(InputStream stream)
    {
        try
        {
            // The whole stream is read into memory and decoded as UTF-8. It is not closed here.
            setInputString(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            // Only the message of the IOException is kept.
            throw new AmfException(e.getMessage());
        }
    }

    public String getInputLog()
    {
        return inputLog.getValue();
    }

    public void setInputLog(String text)
    {
        inputLog.setValue(text);
    }

    /** Transforms the collected input, hands it to the pipe and ends this stage's output. */
    public void process()
    {
        // Transform first, then empty the buffer before handing on. If the pipe feeds this stage
        // again, it starts from nothing. clearInputAt always follows setProcessorInput for the
        // same index.
        String result = transform(input.getValue());
        input.clear();
        pipe.setProcessorInput(index, result);
        pipe.clearInputAt(index);
    }

    @Override
    public void reset()
    {
        // The pipe, index and settings stay as they are.
        input.clear();
        inputLog.clear();
    }

    protected String transform(String xml)
    {
        return xml;
    }
}
