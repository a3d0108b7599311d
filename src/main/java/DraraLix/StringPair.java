/*
 * Holds two public strings, first and second, with no checks.
 */
package DraraLix;

class StringPair
{
  public String first;
  
  public String second;
}
