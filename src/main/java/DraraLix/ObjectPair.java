package DraraLix;

/**
 * A pair of kind 3.
 */
public class ObjectPair extends PairBase {

	/**
	 * Creates new instance of the pair of objects.
	 * 
	 * @param first  - an object representing first value
	 * @param second - an object representing second value
	 */
	public ObjectPair(Object first, Object second) {

		super(first, second);

		setKind(3);

	}

}
