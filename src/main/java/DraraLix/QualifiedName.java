/*
 * Holds two name tokens and exposes their text. clone is a shallow copy, so a clone shares both
 * tokens with the original.
 */
package DraraLix;

public class QualifiedName implements Cloneable
{
  private NameToken first = new NameToken();
  private NameToken second = new NameToken();
  
  public String getFirstPart(){ return first.getText(); }

  public String getSecondPart(){ return second.getText(); }
  
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
  
}
