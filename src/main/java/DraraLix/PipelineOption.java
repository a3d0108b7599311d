package DraraLix;

/**
 * How the pipeline for a request is built: NORMALIZED adds identifier normalization.
 */
public enum PipelineOption {
    /**
     * DEFAULT builds the pipeline without the normalizing step.
     */
    DEFAULT, NORMALIZED
}
