/*
 * A connection task whose validity check passes only when a result-set owner has been set and is
 * not closed.
 */
package DraraLix;

class ConnectionTracker extends AbstractTask implements Trackable
{
  private ResultSetOwner owner;

  public ConnectionTracker( Connection2 connection ){ super( connection ); }
  
  public void setOwner( ResultSetOwner owner ){ this.owner = owner; }
  
  @Override
  protected boolean isOwnerValid()
  {
    if( owner == null ) return false;
    
    return !owner.isClosed();
  }
  
  
}
