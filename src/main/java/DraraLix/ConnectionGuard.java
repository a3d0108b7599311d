/*
 * A connection task that counts as valid only while an owner is set and that owner reports it is
 * not closed.
 */
package DraraLix;

class ConnectionGuard extends AbstractTask implements Watchable
{
  private Owner owner;

  public ConnectionGuard( Connection2 connection ){ super( connection ); }
  
  public void setOwner( Owner owner ){ this.owner = owner; }
  
  @Override
  protected boolean isOwnerValid()
  {
    if( owner == null || owner.isClosed() ) 
      return false;
      
    return true;
  }
}
