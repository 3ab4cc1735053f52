/*
 * Holds one quiz question with its choices, correct-answer letter, explanation, topic and purchase
 * ids, premise tag and use count. The constructor normalizes the raw values once, and afterwards
 * only purchaseId (through its setter) and the public timeScore can change; toString renders up to
 * seven choices for logging.
 */
package com.selretro.lippincott;

public class QuestionDataObject {		

	public int timeScore;
	private int questionId;
	private int topicId;
	private String question;
	private String[] choices;
	private String explanation;
	private char correctAnswer;	
	private int purchaseId;
	private String premiseTag;
	private int useCount;
	
	/**
	 * choiceString must not be null; splitting with limit -1 keeps trailing empty entries, so
	 * "A␟B␟" yields three choices with the last one empty.
	 */
	public QuestionDataObject(int questionId, int topicId, String question, String choiceString, String explanation, char correctAnswer, int purchaseId, String premiseTag, int useCount) {
		this.questionId = questionId;
		this.topicId = topicId;
		this.question = question;
		
		// choices are separated by the ASCII unit separator character
		choices = choiceString.split("\\x1f", -1);
		
		this.explanation = explanation;
		// A lowercase letter such as 'b' is stored as 'B', so getCorrectAnswer always returns the
		// uppercase form of what was given.
		this.correctAnswer = Character.toUpperCase(correctAnswer);
		this.purchaseId = purchaseId;
		// A null, empty or whitespace-only tag such as "  " is stored as null, so callers test for
		// null only.
		if(premiseTag == null || premiseTag.trim().length() == 0)
			this.premiseTag = null;
		else
			this.premiseTag = premiseTag;
		this.useCount = useCount;
	}
			
		
	public int getQuestionId() {
		return questionId;
	}

	public int getTopicId() {
		return topicId;
	}

	public String getQuestion() {
		return question;
	}

	public String getExplanation() {
		return explanation;
	}

	public char getCorrectAnswer() {
		return correctAnswer;
	}

	/**
	 * Returns the internal array, so changes the caller makes to its elements are seen by this
	 * object.
	 */
	public String[] getChoices() {
		return choices;
	}


	public String getPremiseTag() {
		return premiseTag;
	}

	public void setPurchaseId(int purchaseId) {
		this.purchaseId = purchaseId;
	}

	public int getPurchaseId() {
		return purchaseId;
	}

	public int getUseCount() {
		return useCount;
	}


	@Override
	public String toString() {
			// Choices past index 6 are not printed, and missing slots print **NULL**.
			return 
			"topicId:" + topicId + 
			" question: " + question + 
			" choice[0]: " + (choices.length > 0 ? choices[0] : "**NULL**") +
			" choice[1]: " + (choices.length > 1 ? choices[1] : "**NULL**") +
			" choice[2]: " + (choices.length > 2 ? choices[2] : "**NULL**") +
			" choice[3]: " + (choices.length > 3 ? choices[3] : "**NULL**") + 
			" choice[4]: " + (choices.length > 4 ? choices[4] : "**NULL**") +
			" choice[5]: " + (choices.length > 5 ? choices[5] : "**NULL**") +
			" choice[6]: " + (choices.length > 6 ? choices[6] : "**NULL**") + 
			" explanation: " + explanation + 
			" correctAnswer: " + correctAnswer + 
			" useCount: " + useCount;
	}



	
}
