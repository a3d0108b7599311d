/*
 * Holds a mutable start and end integer pair for package use.
 */
package DraraLix;

class IntRange {
    int start;
    int end;

    IntRange() {
    }
}
