/*
 * Stack of ints backed by an array that doubles in size when full.
 */
package DraraLix;

class IntStack
{
    private int[] stack = new int[16];
    private int capacity = 16;
    private int count = 0;

    public void clear()
    {
        count = 0;
    }

    public void push(int val)
    {
        stack[count++] = val;

        // Growth follows the store that fills the array: the 16th push copies all 16 values into a
        // 32-slot array.
        if (count == capacity)
        {
            int[] old = stack;

            capacity *= 2;
            stack = new int[capacity];

            System.arraycopy(old, 0, stack, 0, count);
        }
    }

    public int pop()
    {
        int val = peek();
        count--;
        return val;
    }

    /**
     * There is no empty check, so peek or pop on an empty stack throws
     * ArrayIndexOutOfBoundsException.
     */
    public int peek()
    {
        return stack[count - 1];
    }

    public int size()
    {
        return count;
    }
}
