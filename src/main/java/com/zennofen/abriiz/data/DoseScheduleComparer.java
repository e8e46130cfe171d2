package com.zennofen.abriiz.data;

import java.util.Comparator;

/*
 * This class supports comparison of two dose schedule references. The
 * comparison is done first on the schedule times. If desired, the dose IDs
 * can also factor into the comparison.
 */
public class DoseScheduleComparer implements Comparator<DoseSchedule> {
	private final boolean mIncludeId;

	/**
	 * Constructor
	 * 
	 * @param includeId
	 *            true if the comparison should include dose IDs; false
	 *            otherwise
	 */
	public DoseScheduleComparer(boolean includeId) throws IllegalArgumentException {
		mIncludeId = includeId;
	}

	/**
	 * Comparison as specified by {@link Comparator#compare(Object, Object)}.
	 * 
	 * @param sched1
	 *            schedule to be compared
	 * @param sched2
	 *            schedule to be compared
	 * @return zero if equal, negative if sched1 is less than sched2, and
	 *         positive if greater than
	 */
	@Override
	public int compare(DoseSchedule sched1, DoseSchedule sched2) {
		int result;
		
		// A null schedule sorts before any non-null one.
		if ((sched1 == null) && (sched2 == null)) {
			result = 0;
		}
		else if (sched1 == null) {
			result = -1;
		}
		else if (sched2 == null) {
			result = 1;
		}
		else {
			// Try to compare the times
			result = Integer.valueOf(sched1.getTime()).compareTo(sched2.getTime());
			
			// If necessary, try to compare by dose ID
			if ((result == 0) && mIncludeId) {
				// Tie-break by ID only when asked. Without it, equal times compare as 0, and a
				// sorted set keeps just one of them. Both dose IDs must be non-null here.
				result = sched1.getDose().getDoseId().compareTo(sched2.getDose().getDoseId());
			}
		}
		
		return result;
	}
}
