/*
 * Chains XML processors so that each one's output becomes the next one's input, and collects the
 * last processor's output as the pipe's result. Callers add processors in order with
 * addElementProcessor or addTransform, then feed input to the first one through setInputText,
 * setInputString or setInputStream. Processors call back setProcessorInput and clearInputAt with
 * their own index, which routes data to index + 1 or into output. When a logger is set, each input
 * run ends with a logged summary.
 */
package DraraLix;

import java.io.InputStream;
import java.util.Vector;

class CanonicalizationPipe extends XmlProcessorBase implements XmlProcessorPipe
{
    /**
     * Position in this vector is each processor's index and decides where its output goes, so the
     * order of adding matters.
     */
    protected Vector processors = new Vector();
    protected NameToken output = new NameToken();

    CanonicalizationPipe()
    {
        super();
        setup();
    }

    public int size()
    {
        return processors.size();
    }

    public void addElementProcessor(String processingInstruction, int maxLevel)
    {
        // The new processor takes its index from its position just after being appended, which
        // setProcessorInput relies on.
        processors.add(new XmlElementProcessor(null, new Object()));

        XmlElementProcessor cur = (XmlElementProcessor) processors.get(processors.size() - 1);

        cur.setPipe(this);
        cur.setLogger(getLogger());
        cur.setIndex(processors.size() - 1);
        cur.setValidating(false);

        cur.setMaxLevel(maxLevel);
        cur.setProcessingInstruction(processingInstruction);

        if (cur.getLogger() != null)
        {
            cur.setVerbose(true);
        }
    }

    public void addTransform(String method, String prefixList, boolean ignoreComments, boolean includeLevels,
                             String inclusivePrefixList)
    {
        addTransform(method, prefixList, ignoreComments, includeLevels, inclusivePrefixList, false);
    }

    public void addTransform(String method, String prefixList, boolean ignoreComments, boolean includeLevels,
                             String inclusivePrefixList, boolean allNamespaces)
    {
        processors.add(new CanonicalizationProcessor(this, new Object()));

        CanonicalizationProcessor cur = (CanonicalizationProcessor) processors.get(processors.size() - 1);

        cur.setPipe(this);
        cur.setLogger(getLogger());
        cur.setIndex(processors.size() - 1);
        cur.setValidating(false);

        cur.setPrefixList(prefixList);
        // transformType runs after the processor was appended, so an unknown method name throws
        // while the processor is already in the chain.
        cur.setTransform(transformType(method));
        cur.setIgnoreComments(ignoreComments);
        cur.setIncludeLevels(includeLevels);
        cur.setInclusivePrefixList(inclusivePrefixList);
        cur.setAllNamespaces(allNamespaces);

        if (cur.getLogger() != null)
        {
            cur.setVerbose(true);
        }
    }

    @Override
    public void reset()
    {
        // Clears the configured processors too, so the chain must be built again before new input.
        processors.clear();
        output.clear();
    }

    /**
     * Text is fed to the first processor only; last true also ends the input and writes the
     * summary.
     */
    public void setInputText(String text, boolean last)
    {
        // With no processors the text is dropped. Unlike the other input setters, output is not
        // cleared here, so the chunks of one document accumulate.
        if (processors.size() > 0)
        {
            ((XmlElementProcessor) processors.get(0)).addInput(text, last);
        }

        if (last)
        {
            writeSummary();
        }
    }

    /**
     * Clears earlier output, then runs the first processor on the whole string in one call; later
     * processors receive their data through setProcessorInput.
     */
    public void setInputString(String text)
    {
        output.clear();

        if (processors.size() > 0)
        {
            XmlElementProcessor firstProc = (XmlElementProcessor) processors.get(0);
            firstProc.setInputString(text);
            firstProc.process();
        }

        writeSummary();
    }

    public void setInputStream(InputStream stream)
    {
        output.clear();

        if (processors.size() > 0)
        {
            XmlElementProcessor firstProc = (XmlElementProcessor) processors.get(0);
            firstProc.setInputStream(stream);
            firstProc.process();
        }

        writeSummary();
    }

    public String getOutput()
    {
        return output.getValue();
    }

    @Override
    public void setProcessorInput(int index, String data)
    {
        // With three processors, index 0 or 1 forwards to processor 1 or 2, while index 2, the
        // last, appends to output.
        if (index < size() - 1)
        {
            XmlElementProcessor next = (XmlElementProcessor) processors.get(index + 1);
            next.addInput(data, false);
        }
        else
        {
            output.append(data);
        }
    }

    @Override
    public void clearInputAt(int index)
    {
        // Tells the next processor that its input is complete; the last processor has no
        // successor, so nothing happens for it.
        if (index < size() - 1)
        {
            XmlElementProcessor next = (XmlElementProcessor) processors.get(index + 1);
            next.addInput("", true);
        }
    }

    private int transformType(String transform)
    {
        // Each supported name maps to a fixed code, for instance "C14N" to 0 and
        // "EXC_C14N_COMMENTS" to 3; any other name throws AmfException 602 naming the method.
        int result = -1;

        NameToken name = new NameToken();
        name.setValue(transform);

        if (name.equals("EXC_C14N"))
        {
            result = 2;
        }
        else if (name.equals("EXC_C14N_COMMENTS"))
        {
            result = 3;
        }
        else if (name.equals("C14N"))
        {
            result = 0;
        }
        else if (name.equals("C14N_COMMENTS"))
        {
            result = 1;
        }
        else if (name.equals("C14N11"))
        {
            result = 4;
        }
        else if (name.equals("C14N11_COMMENTS"))
        {
            result = 5;
        }
        else
        {
            NameToken message = new NameToken();
            message.setValue("The transform method '{0}' is not supported.");
            message.replace("{0}", transform);

            throw new AmfException(602, message.getValue());
        }

        return result;
    }

    protected void writeSummary()
    {
        if (getLogger() == null)
        {
            return;
        }

        log(format("The pipe contains {0} XML processors.", processors.size()));

        for (int i = 0; i < processors.size(); i++)
        {
            XmlElementProcessor proc = (XmlElementProcessor) processors.get(i);

            log(format("Input for processor {0}:", i));
            log(proc.getInputLog());
            // Each input log is emptied after it is logged, so the next summary shows only the
            // next run.
            proc.setInputLog("");
        }

        log("Output for the last processor:");
        log(output.getValue());
    }
}
