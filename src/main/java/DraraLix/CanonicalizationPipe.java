package DraraLix;

import java.io.InputStream;
import java.util.Vector;

/**
 * Chain of XML processors: each one's output feeds the next, and the last one's output is
 * collected here.
 */
class CanonicalizationPipe extends XmlProcessorBase implements XmlProcessorPipe
{
    protected Vector processors = new Vector();
    protected NameToken output = new NameToken();

    CanonicalizationPipe()
    {
        super();
        // Part of setup that must run after the base constructor.
        Q_();
    }

    public int size()
    {
        return processors.size();
    }

    public void addElementProcessor(String processingInstruction, int _maxLevel)
    {
        // A processor is appended at the end; its index is its position, used to route its output
        // onward.
        processors.add(new XmlElementProcessor(null, new Object()));

        XmlElementProcessor cur = (XmlElementProcessor) processors.get(processors.size() - 1);

        cur.a(this);
        cur.a(ag());
        // The index must match the list position, or output would go to the wrong next stage.
        cur.d(processors.size() - 1);
        cur.k(false);

        cur.c(_maxLevel);
        cur.k(processingInstruction);

        // Verbose mode is switched on only when the pipe has a logger.
        if (cur.ag() != null)
        {
            cur.j(true);
        }
    }

    public void addTransform(String sXPath, String prefixList, boolean ignoreComments, boolean includeLevels,
                             String inclusivePrefixList)
    {
        addTransform(sXPath, prefixList, ignoreComments, includeLevels, inclusivePrefixList, false);
    }

    public void addTransform(String sXPath, String prefixList, boolean ignoreComments, boolean includeLevels,
                             String inclusivePrefixList, boolean allNamespaces)
    {
        // The processor's transform is set from the method name and an unknown name throws.
        processors.add(new CanonicalizationProcessor(this, new Object()));

        CanonicalizationProcessor cur = (CanonicalizationProcessor) processors.get(processors.size() - 1);

        cur.a(this);
        cur.a(ag());
        cur.d(processors.size() - 1);
        cur.k(false);

        cur.c(prefixList);
        // Throws an AmfException with code 602 for an unsupported method name.
        cur.a(transformType(sXPath));
        cur.a(ignoreComments);
        cur.b(includeLevels);
        cur.d(inclusivePrefixList);
        cur.c(allNamespaces);

        if (cur.ag() != null)
        {
            cur.j(true);
        }
    }

    @Override
    public void reset()
    {
        // Removes all processors and discards any collected output.
        processors.clear();
        output.c();
    }

    /**
     * Text is fed to the first processor only; libVersion true also ends the input and writes the
     * summary.
     */
    public void setInputText(String text, boolean libVersion)
    {
        // With no processors the text is dropped and the output stays empty.
        if (processors.size() > 0)
        {
            ((XmlElementProcessor) processors.get(0)).b(text, libVersion);
        }

        if (libVersion)
        {
            writeSummary();
        }
    }

    public void setInputString(String ks)
    {
        // Output is cleared before a new input runs so results from earlier runs do not mix in.
        output.c();

        if (processors.size() > 0)
        {
            XmlElementProcessor firstProc = (XmlElementProcessor) processors.get(0);
            firstProc.r(ks);
            firstProc.q();
        }

        writeSummary();
    }

    public void setInputStream(InputStream io)
    {
        output.c();

        if (processors.size() > 0)
        {
            XmlElementProcessor firstProc = (XmlElementProcessor) processors.get(0);
            firstProc.a(io);
            firstProc.q();
        }

        writeSummary();
    }

    public String getOutput()
    {
        return output.a();
    }

    @Override
    public void setProcessorInput(int index, String data)
    {
        // Output goes to the next stage, or for the last stage into the collected output.
        if (index < size() - 1)
        {
            XmlElementProcessor next = (XmlElementProcessor) processors.get(index + 1);
            next.b(data, false);
        }
        else
        {
            output.a(data);
        }
    }

    @Override
    public void clearInputAt(int index)
    {
        // Sends an empty final chunk to the next stage; the last stage has nothing to clear.
        if (index < size() - 1)
        {
            XmlElementProcessor next = (XmlElementProcessor) processors.get(index + 1);
            next.b("", true);
        }
    }

    private int transformType(String transform)
    {
        int result = -1;

        NameToken s = new NameToken();
        s.b(transform);

        // The exclusive names are tested before the plain ones.
        if (s.d("EXC_C14N"))
        {
            result = 2;
        }
        else if (s.d("EXC_C14N_COMMENTS"))
        {
            result = 3;
        }
        else if (s.d("C14N"))
        {
            result = 0;
        }
        else if (s.d("C14N_COMMENTS"))
        {
            result = 1;
        }
        else if (s.d("C14N11"))
        {
            result = 4;
        }
        else if (s.d("C14N11_COMMENTS"))
        {
            result = 5;
        }
        else
        {
            NameToken emsg = new NameToken();
            emsg.b("The transform method '{0}' is not supported.");
            emsg.a("{0}", transform);

            // Names outside the six listed forms are rejected with code 602.
            throw new AmfException(602, emsg.a());
        }

        return result;
    }

    protected void writeSummary()
    {
        // The summary is written only when a logger is attached.
        if (ag() == null)
        {
            return;
        }

        t(d("The pipe contains {0} XML processors.", processors.size()));

        for (int i = 0; i < processors.size(); i++)
        {
            XmlElementProcessor proc = (XmlElementProcessor) processors.get(i);

            t(d("Input for processor {0}:", i));
            t(proc.s());
            // Clears each processor's saved input after it is logged.
            proc.q("");
        }

        t("Output for the last processor:");
        t(output.a());
    }
}
