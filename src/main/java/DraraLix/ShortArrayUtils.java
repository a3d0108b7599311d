/*
 * Fills every slot of a short array with 1024.
 */
package DraraLix;

import java.util.Arrays;

public abstract class ShortArrayUtils {
	
    public static final void fillWithDefaultValue(short[] values) {
    	
        Arrays.fill(values, (short) 1024);
        
    }
    
}
