/*
 * Handles a request by building a ConnectorContext from the store and resolving a listener for it.
 * Plain listeners process the settings and input directly. An iterating listener instead gets a
 * background task that runs it through DelegateHandler; the task is created once per session and
 * cached under the iterator key, and the listener is resumed on the first request and on later
 * ones that carry a cursor.
 */
package DraraLix;

public class RequestHandler implements RequestProcessor {
   @Override
   public String getName() {
      return null;
   }

   @Override
   public void handle(MetadataStore store) throws ConnectorException {
      ConnectorContext context = new ConnectorContext(store);
      RecordListener listener = ListenerRegistry.getInstance().resolve(context.getSettings(), context.getInput(), context);
      if (listener instanceof IteratingListener) {
         this.handleWithIterator(context, (IteratingListener)listener);
      } else {
         listener.process(context.getSettings(), context.getInput(), context);
      }

   }

   // Reuses the iterator cached in the session state, creating it on the first call.
   private void handleWithIterator(ConnectorContext context, IteratingListener listener) throws ConnectorException {
      SessionState state = ConnectorUtils.getSessionState(context.getSession());
      boolean created = false;
      IteratorHolder holder = (IteratorHolder)state.get("iterator");
      if (holder == null) {
         created = true;
      }

      if (created) {
         BackgroundTask task = context.getSession().createTask(new RequestHandler.DelegateHandler(listener), context.getSession().getId());
         // Timeout defaults to 120 when the setting is absent.
         task.setTimeout(context.getSettings().getInt("Timeout", 120));
         holder = new IteratorHolder(task);
         listener.attach(holder.handle);
         ConnectorUtils.getSessionState(context.getSession()).put("iterator", holder);
      }

      // A later request without a cursor resumes nothing; a failed resume drops the cached holder,
      // so the next request builds a new task.
      if (created || !OAuthUtil.isNullOrEmpty(context.getCursor())) {
         try {
            listener.resume(holder.handle, context);
         } catch (ConnectorException e) {
            state.remove("iterator");
            throw e;
         }
      }

   }

   public class DelegateHandler implements RequestProcessor {
      private RecordListener delegate;

      public DelegateHandler(RecordListener delegate) {
         this.delegate = delegate;
      }

      @Override
      public String getName() {
         return null;
      }

      @Override
      public void handle(MetadataStore store) throws ConnectorException {
         ConnectorContext context = new ConnectorContext(store);
         this.delegate.process(context.getSettings(), context.getInput(), context);
      }
   }
}
