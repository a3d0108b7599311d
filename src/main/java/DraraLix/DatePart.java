package DraraLix;

/**
 * Enumeration used to identify a date part such as year, quarter, month, etc.
 */
public enum DatePart 
{
	NONE,
	YEAR,
	QUARTER,
	MONTH,
	DAY_OF_YEAR,
	DAY,
	WEEK,
	WEEKDAY,
	HOUR,
	MINUTE,
	SECOND,
	MILLISECOND,
	MICROSECOND,
	NANOSECOND,
	FIRST_YEAR_OF_THE_CENTURY,
	WEEKDAY_OF_THE_YEAR,
	WEEKDAY_OF_THE_MONTH,      
	FIRST_DAY_OF_WEEK,
	CENTURY,
	DECADE,
	MILLENNIUM,
	TZ_OFFSET,
	/**
	 * Constants are compared by position through ordinal(), so new ones belong at the end.
	 */
	ISO_WEEK,
	ISO_DAY_OF_WEEK,
	ISO_YEAR;
	
};
