package DraraLix;

/**
 * Base of a service provider; the requests themselves go through RequestHandler.
 */
public abstract class BaseProvider {
}
