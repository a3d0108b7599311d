package DraraLix;

/**
 * Receives the output of the processor at an index, and its end.
 */
interface XmlProcessorPipe
{
    void setProcessorInput(int index, String data);

    /**
     * Comes after setProcessorInput for the same index and marks that output as complete.
     */
    void clearInputAt(int index);
}
