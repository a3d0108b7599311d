/*
 * An append-only list of RowFilter items: addItem creates, stores and returns a new one for the
 * caller to fill, and current starts null.
 */
package DraraLix;

import java.util.ArrayList;
import java.util.List;

public class ElementList
{
  
  private List<RowFilter> items = new ArrayList<RowFilter>();

  public RowFilter current = null;
  
  public int count()
  {
    return items.size();
  }
    
  public RowFilter getItem( int index )
  {
    return items.get( index ); 
  }
  
  public RowFilter addItem()
  {
    RowFilter result = new RowFilter();
    
    items.add( result );
    
    return result;
  }
  
}
