package com.selretro.lippincott;

/**
 * A topic (question set) of a library item, ordered by id as the pack numbers them.
 */
public class Topic implements Comparable<Topic> {

	/**
	 * Id of the pseudo topic that holds the flagged cards. Real topic ids are positive and
	 * Data.ALL_SETS is -1, so -2 clashes with neither.
	 */
	public static final int FLAGGED_CARDS_TOPIC_ID = -2;

	private int id;
	private String name;

	public Topic(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(Topic other) {
		// Integer.compare rather than subtraction, so ids far apart, such as negative pseudo ids
		// against large ones, cannot overflow the result.
		return Integer.compare(id, other.id);
	}
}
