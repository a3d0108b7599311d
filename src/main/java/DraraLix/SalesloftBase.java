/*
 * Declares a package-private BaseProvider subclass that adds no members.
 */
package DraraLix;

class SalesloftBase extends BaseProvider {
}
