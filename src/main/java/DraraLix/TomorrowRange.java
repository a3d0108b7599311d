package DraraLix;

/**
 * The Class TomorrowRange.
 */
class TomorrowRange extends aid {

	/**
	 * Class constructor.
	 *
	 * @param config the config
	 */
	public TomorrowRange(tec config) {
		super(config);

	}
	
	/** {@inheritDoc} */
	@Override
	public String a() {
		return "TOMORROW";
	}
	
	/** {@inheritDoc} */
	@Override
	public ytb b() {
		qcf startDate = new qcf();
		// Adds one day; the time is then cut to midnight, so the range starts at the beginning of
		// tomorrow.
		startDate.b(1);
		qcf tomorrow = new qcf(startDate.h(), startDate.k(), startDate.l(), 0, 0, 0);
		return new ytb(ztb.DATETIME, a.L().a(tomorrow));
	}
	
	/** {@inheritDoc} */
	@Override
	public ytb c() {
		qcf endDate = new qcf();
		// Two days ahead at midnight is the end boundary, which is the end of tomorrow.
		endDate.b(2);
		qcf endOfTomorrow = new qcf(endDate.h(), endDate.k(), endDate.l(), 0, 0, 0);
		return new ytb(ztb.DATETIME, a.L().a(endOfTomorrow));
	}
}
