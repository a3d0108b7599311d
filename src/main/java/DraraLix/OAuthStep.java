package DraraLix;

/**
 * Pipeline step of OAuth connections (see OAuthDefaults/AuthorizationRequest): hands every call on.
 */
class OAuthStep extends ForwardingPipeline {
    public OAuthStep(Context context, Pipeline next) {
        super(context, next);
    }
}
