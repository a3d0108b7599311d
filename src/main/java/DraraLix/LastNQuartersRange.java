package DraraLix;

/**
 * The Class LastNQuartersRange.
 */
class LastNQuartersRange extends aid {

	/**
	 * Class constructor.
	 *
	 * @param config the config
	 */
	public LastNQuartersRange(tec config) {
		super(config);
	}
	
	/** {@inheritDoc} */
	@Override
	public String a() {
		return "LAST_N_QUARTERS";
	}
	
	/** {@inheritDoc} */
	@Override
	public ytb b() {
		qcf today = new qcf();
		// This steps back to the first month of the current quarter and then a further 3 * b
		// months, e.g. month 5 with b = 2 gives -(1 + 6) = -7.
		today.f(-1 * ((today.k() - 1) % 3 + 3 * this.b));
		qcf startDate = new qcf(today.h(), today.k(), 1, 0, 0, 0);
		return new ytb(ztb.DATETIME, a.L().a(startDate));
	}
	
	/** {@inheritDoc} */
	@Override
	public ytb c() {
		qcf today = new qcf();
		// This steps back to the first month of the current quarter, so the range ends where the
		// current quarter starts.
		today.f((today.k() - 1) % 3 * -1);
		qcf endDate = new qcf(today.h(), today.k(), 1, 0, 0, 0);
		return new ytb(ztb.DATETIME, a.L().a(endDate));
	}
}
