package DraraLix;

/**
 *	Base interface for custom schema visitor implementations
 *
 */
interface SchemaVisitor
{
	/**
	 *	A new table is visited
	 *
	 */
	void visitTable( TableMetadata table );

	/**
	 *	A new column is visited
	 *
	 */
	void visitColumn( ColumnMetadata column );

	/**
	 *	Table was visited
	 *
	 */
	void endTable( TableMetadata table );

	/**
	 *	Index visited
	 *
	 */
	void visitIndex( IndexMetadata index );

	/**
	 *	View visited
	 *
	 */
	void visitView( ViewMetadata view );

	/**
	 *	View was visited
	 *
	 */
	void endView( ViewMetadata view );

	/**
	 *	Constraint visited
	 *
	 */
	void visitConstraint( ConstraintMetadata constraint );

  /**
   * A helper method to describe a column in the DDL statements
   * @param column the column to describe
   */
  String describeColumn( ColumnMetadata column );
}
