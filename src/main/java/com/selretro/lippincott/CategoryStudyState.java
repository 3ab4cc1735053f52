package com.selretro.lippincott;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

// Object representing the current study state for a category.
// Includes a list of question IDs to quiz on, the user's cumulative
// chosen answers for each of these questions, and the "current" 
// running state of the quiz.
//
// State includes:
//    ArrayList<Integer> cardOrder;  // array of IDs of cards to continue testing on
//    StringBuffer chosenAnswers;    // '?' for not yet answered, otherwise the chosen answer for the cardOrder item at the same index
//    int mode                        // review or quiz
//    int currentCardIndex            // 0-based index into chosenAnswer string and corresponding cardOrder array
//    int secondsRemaining
////////////////////////////////////////////////////////////////////////////////////
public class CategoryStudyState implements Serializable {
	private static final long serialVersionUID = 1L;
	//////////////////////////////////////////////////
	// Constants
	private static final int SECONDS_PER_QUESTION = 90;
	public static final int    QUIZ_MODE = 0;
	public static final int    REVIEW_MODE = 1;
	private static final char  NO_CHAR = '0';
	private static final char  YES_CHAR = '1';
	public  static final char  NO_ANSWER = '?';

	//////////////////////////////////////////////////
	// Members
	private ArrayList<Integer> cardOrder;  // array of IDs of cards to continue testing on
	private StringBuffer       chosenAnswers;   // string of ?ABCD mapping to 1-1 the questions to be quizzed on
	private StringBuffer 	viewedExplanations; // string of 0=not viewed, 1=viewed mapping 1-1 the questions quizzed on
	private int maxQuestionPref;
	private int currentCardIndex;   // 0-based index into chosenAnswer String and corresponding cardOrder array
	private int mode;               // review or quiz
	private int secondsRemaining;
	private int elapsedSeconds = 0;
	
	//////////////////////////////////////////////////
	// Methods
	
	public String toString() {
		return "CatStudyStack mode="+mode+" cardOrder="+cardOrder+" currentCardIndex="+currentCardIndex+" chosenAnswers="+chosenAnswers;
	}
	
	//////////////////////////////////////////////////
	// constructors
	public CategoryStudyState() {
		this(QUIZ_MODE, null, 0);
	}

	// this constructor initializes the state (supplies an ordered list of card ids, starts with no chosen answers,
	// and sets the current card to 0)
	public CategoryStudyState(int initMode, ArrayList<Integer> initCardOrder, int maxQuestions) {
		// This runs before any field is set, so it always logs index 0 and null answers.
		Log.d(Data.APP_ID, "created from params mode="+initMode+" currentCardIndex="+currentCardIndex+" chosenAnswers="+chosenAnswers);
		setMode(initMode);
		setCurrentCardIndex(0);
		// With no card order secondsRemaining stays 0.
		if (initCardOrder != null ) {
			setSecondsRemaining(calculateTestDuration(initCardOrder));
		}
		cardOrder = initCardOrder;
		maxQuestionPref = maxQuestions;
		chosenAnswers   = new StringBuffer();
		viewedExplanations = new StringBuffer();
	}
	
	/**
	 * E.g. 10 cards give 900 seconds.
	 */
	public static int calculateTestDuration(ArrayList<Integer> initCardOrder) {
		return initCardOrder.size() * SECONDS_PER_QUESTION;
	}

	//////////////////////////////////////////////////
	// Getters and Setters
	public int getMode() {
		return mode;
	}

	public void setMode(int newValue) {
		Log.d(Data.APP_ID, "setMode set to "+newValue);
		mode = newValue;		
	}

	public int getMaxQuestionPref() {
		return maxQuestionPref;
	}

	public boolean isReviewing() {
		return mode == REVIEW_MODE;
	}

	public int getNumQuestions() {
		return cardOrder != null ? cardOrder.size() : 0;
	}

	public boolean explanationViewed(int cardIndex) {
		// Indexes past the recorded string count as not viewed.
		return cardIndex < viewedExplanations.length() && viewedExplanations.charAt(cardIndex) == YES_CHAR;
	}
	public void setExplanationViewed(int cardIndex, boolean viewed) {
		// Pads with NO_CHAR so any index can be set, leaving earlier cards marked as not viewed.
		while (cardIndex >= viewedExplanations.length()) {
			viewedExplanations.append(NO_CHAR);
		}
		viewedExplanations.setCharAt(cardIndex, viewed ? YES_CHAR : NO_CHAR);	
	}

	/**
	 * Out-of-range indexes, negative ones included, read as unanswered.
	 */
	public char getChosenAnswer(int cardIndex) {
		return cardIndex >= 0 && cardIndex < chosenAnswers.length() ? chosenAnswers.charAt(cardIndex) : NO_ANSWER;
	}
	
	/**
	 * Unanswered cards inside the recorded range count as wrong, since '?' never matches a correct
	 * answer. Cards past the end of chosenAnswers are not counted.
	 */
	public int getNumWrong() {
		int wrong = 0;
		for (int i=0; i<chosenAnswers.length(); ++i) {
			if (isWrong(i)) {
				wrong += 1;
			}
		}
		return wrong;
	}
	
	public int getNumQuestionsAnswered() {
		int answered = 0;
		for (int i=0; i<chosenAnswers.length(); ++i) {
			if (isAnswered(i)) {
				answered += 1;
			}
		}
		Log.d(Data.APP_ID, "getNumQuestionsAnswered="+answered);
		return answered;
	}
	
	public boolean isAnswered(int cardIndex) {
		return getChosenAnswer(cardIndex) != NO_ANSWER;
	}
	
	/**
	 * Percentage of answered cards that are correct, rounded, e.g. 2 of 3 gives 67. Unanswered
	 * cards do not count, and with none answered the result is 0.
	 */
	public int getScore() {
		int answered = 0;
		int correct = 0;
		for (int i=0; i<chosenAnswers.length(); ++i) {
			char chosenAnswer = getChosenAnswer(i);
			if (chosenAnswer != NO_ANSWER) {
				answered += 1;
				QuestionDataObject question = Data.getQuestion(cardOrder.get(i));
				if (chosenAnswer == question.getCorrectAnswer()) {
					correct += 1;
				}
			}
		}
		Log.d(Data.APP_ID, "answered="+answered+" correct="+correct);
		return answered == 0 ? 0 : (int)Math.round((100.0 * correct) / answered);		
	}
	
	public void setChosenAnswer(int cardIndex, char answer) {
		Log.d(Data.APP_ID, "setChosenAnswer for "+cardIndex+" answer="+answer);
		// Pads skipped cards with NO_ANSWER so each position stays matched to the same position in
		// cardOrder.
		while (cardIndex >= chosenAnswers.length()) {
			chosenAnswers.append(NO_ANSWER);
		}
		chosenAnswers.setCharAt(cardIndex, answer);
	}
	
	public ArrayList<Integer> getCardOrder() {
		return cardOrder;
	}
	
	public int getCurrentCardIndex() {
		return currentCardIndex;
	}
	
	public void setCurrentCardIndex(int newValue) {
		currentCardIndex = newValue;
	}
	
	/**
	 * Needs a non-null cardOrder with a card at cardIndex, even if the card is unanswered.
	 */
	public boolean isCorrect(int cardIndex) {
		char chosenAnswer = getChosenAnswer(cardIndex); 
		char correctAnswer = Data.getQuestion(cardOrder.get(cardIndex)).getCorrectAnswer();
		return chosenAnswer == correctAnswer;
	}

	public boolean isWrong(int cardIndex) {
		return !isCorrect(cardIndex);
	}

	public boolean isCurrentCardCorrect() {
		return isCorrect(getCurrentCardIndex());
	}

	public int getSecondsRemaining() {
		return secondsRemaining;
	}

	public void setSecondsRemaining(int newValue) {
		// Negative values are clamped to 0.
		secondsRemaining = newValue < 0 ? 0 : newValue;
	}

	public void setElapsedSeconds(int newValue) {
		elapsedSeconds = newValue;
	}
	
	public int getElapsedSeconds() {
		return elapsedSeconds;
	}

	public boolean isCurrentCardAnswered() {
		return getChosenAnswer(getCurrentCardIndex()) != CategoryStudyState.NO_ANSWER;
	}

}
