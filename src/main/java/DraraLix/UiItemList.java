/*
 * Returns list entries by index, cast to UiItem, from the inherited items.
 */
package DraraLix;

class UiItemList extends ItemList 
{
   public UiItem getItem(int index) 
   {
       return (UiItem)this.items.get(index);
   }
}
