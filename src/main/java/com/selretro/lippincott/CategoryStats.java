/*
 * Serializable counts of questions asked and answered correctly for one category, with the score
 * as their ratio.
 */
package com.selretro.lippincott;

import java.io.Serializable;

public class CategoryStats implements Serializable {
	private static final long serialVersionUID = 1L;
	private int numQuestionsAsked;
	private int numCorrect;
	
	public CategoryStats() {
		this(0, 0);
	}

	public CategoryStats(int initNumQuestions, int initCorrect) {
		numQuestionsAsked = initNumQuestions;
		numCorrect = initCorrect;
	}
	
	public void setNumQuestionsAsked(int newValue) {
		numQuestionsAsked = newValue;
	}
	
	public void setNumCorrect(int newValue) {
		numCorrect = newValue;
		// Checked after assigning, so callers must raise numQuestionsAsked before numCorrect; 3
		// correct of 2 asked throws, though the new value stays set.
		if (getNumCorrect() > getNumQuestionsAsked()) {
			throw new RuntimeException(" correct "+getNumCorrect()+" > questionsAsked "+getNumQuestionsAsked());
		}
	}
	
	public int getNumQuestionsAsked() {
		return numQuestionsAsked;
	}
	
	public int getNumCorrect() {
		return numCorrect;
	}
	
	public double getScore() {
		if (getNumCorrect() > getNumQuestionsAsked()) {
			throw new RuntimeException(" correct "+getNumCorrect()+" > questionsAsked "+getNumQuestionsAsked());
		}
		// Fraction, not percent: 3 of 4 gives 0.75, and with nothing asked 0.0/0 yields NaN.
		return (1.0 * getNumCorrect()) / getNumQuestionsAsked();
	}
	
}
