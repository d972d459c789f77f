/*
 * Turns the current date into a single integer of the form yyyymmdd.
 */
package zenratra.com.gislotgame.util;

import java.util.Calendar;

public class DateUtil {
	/**
	 * Captured once at construction, so every call on the same instance reports that same day.
	 */
	Calendar data = Calendar.getInstance();

	// data come intero aaaammgg
	public int GetDateISO() {
		// Calendar months count from zero, hence the +1 before scaling.
		return data.get(Calendar.YEAR) * 10000 + (data.get(Calendar.MONTH) + 1) * 100 + data.get(Calendar.DAY_OF_MONTH);
	}
}
