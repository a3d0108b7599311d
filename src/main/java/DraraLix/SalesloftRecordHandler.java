/*
 * Declares a RecordHandlerBase subclass whose constructors pass an optional listener to the base.
 */
package DraraLix;

public class SalesloftRecordHandler extends RecordHandlerBase {
    public SalesloftRecordHandler() {
        this(null);
    }

    public SalesloftRecordHandler(RecordListener listener) {
        super(listener);
    }


}
