package com.syvitor.model.json;

/**
 * Plain holder with public fields; when unset, gpsPingAllowed is false and gpsPingPeriod is 0.
 */
public class GpsPingConfig {

	/**
	 * Gps ping allowed
	 */
	public boolean gpsPingAllowed;

	public long gpsPingPeriod;
}
