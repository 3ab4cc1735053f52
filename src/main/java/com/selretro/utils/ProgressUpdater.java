package com.selretro.utils;

/**
 * Both current and maxSteps are step counts, so current/maxSteps gives the fraction done, e.g. 3
 * of 12 is a quarter.
 */
public interface ProgressUpdater {

	/**
	 * Update a progress indicator for lengthy process
	 * @param title the message being updated
	 * @param maxSteps max number of progress indicators
	 * @param current current progress value
	 */
	public void updateProgressMessage(String title,int maxSteps,int current);

}
