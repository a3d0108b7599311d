/*
 * A hash-map cache whose addIfAbsent leaves an existing entry untouched, and whose removeAll
 * clears the whole map when the key list is null.
 */
package DraraLix;

import java.util.List;

public class ConstraintMap extends HashMapBase<Key, Value> implements Cache
{
  public ConstraintMap( MapConfig config )
  {
    super( config );
  }
  
  @Override
  public void addIfAbsent( Key key, Value value )
  {
    if( !containsKey( key ) ) super.put( key, value );
  }
  
  @Override
  public Value lookup( Key key )
  {
    return super.get( key );
  }
  
  @Override
  public void removeAll( List<Key> keys )
  {
    if( keys == null ) clear();
    else
    {
      for( Key key : keys )
        remove( key );
    }
  }
  
}
