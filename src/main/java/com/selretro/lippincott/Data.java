package com.selretro.lippincott;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers for loading and ordering questions, persisting simple vars and
 * serialized objects, tracking card statuses and keeping test records.
 */
public class Data {

	public static final String VAR_PREV_PURCHASES_LOADED = "priorPurchases";
	public static final String VAR_CURRENT_LIBITEM = "curLibItem";
	public static final String VAR_SELECTED_TOPICS = "selectedTopics";
	public static final String VAR_QUIZ_SIZE = "quizSize";
	public static final String VAR_SHOW_TOOLBAR = "showToolbar";
	public static final String VAR_IAP_LIST_LOADED = "iap_loaded";
	public static final String VAR_DOWNLOADED_DATA_VERSION = "downloadedDataVersion";
	public static final String VAR_DATA_MORE_TO_COME_DISPLAYED = "moreToCodeDisplayed";
	public static final String VAR_LIBRARY_LOADED = "libLoaded";
	public static final String VAR_FLAGGED_CARD_IDS = "flaggedCards";
	public static final String VAR_CARD_STATUS = "cardStatus";
	public static final String VAR_PROGRESS_CURRENT = "progressCurrent";
	public static final String VAR_PROGRESS_MAX = "progressMax";
	public static final String VAR_PRIOR_PURCHASE_OFFSET = "priorPurchaseOffset";
	private static final String VAR_TEST_RECORDS = "testRecords";
	public static final String VAR_CATEGORY_STUDY_STATE = "catStudyState-";
	public static final char CORRECT_STATUS = '1';
	public static final char INCORRECT_STATUS = '0';
	public static final char NEVER_ANSWERED_STATUS = '-';
	/**
	 * -1 is the marker value for every set or every card, and it is never a real id.
	 */
	public static final int ALL_SETS = -1;
	public static final int ALL_CARDS = -1;

	public static final NumberFormat ONE_DECIMAL_PLACE = new DecimalFormat("#,##0.0");
	public static final NumberFormat TWO_DECIMAL_PLACES = new DecimalFormat("#,##0.00");
	/**
	 * Both products fit in an int: a week is 604800000 ms and a day is 86400000 ms.
	 */
	public static final long MILLISECONDS_PER_WEEK = 1000 * 60 * 60 * 24 * 7;
	public static final long MILLISECONDS_PER_DAY = 1000 * 60 * 60 * 24;
	public static final SimpleDateFormat SHORT_DATE_TIME_FORMAT = new SimpleDateFormat("MM/dd/yy h:mm");
	
	public static String APP_ID = "lippincott";

	public static String UTF8_ENCODING = "UTF-8";
	public static final int QUIZ_MODE = 0;
	public static final int EXAM_MODE = 1;
	
	private static boolean cachedPurchased = false;
	private static String cachedTag = null;
	private static List<QuestionDataObject> questions = null;
	
	
	static Random RANDOM = new Random();
	
	static StringBuffer cardStatusCache = null;
	
	static String cardStatusCacheVar = null;
	
	private static ArrayList<TestRecord> testRecords = null;

	/**
	 * Returns a list containing the indexes of cards that match the sets in question
	 * and are purchased
	 * @param context
	 * @param desiredSetIds
	 * @return
	 */
	public static ArrayList<Integer> getCardsBySetIds(Context context, ArrayList<Integer> desiredSetIds) {
		ArrayList<Integer> cardOrder = new ArrayList<Integer>();
		for (int i = 0; 
			i < Data.getNumQuestions();
			i++) {
			QuestionDataObject qdo = Data.getQuestion(i);
			// be sure this question's topic is desired and purchased
			if (desiredSetIds.contains(qdo.getTopicId()) &&
				isQuestionSetPurchased(context, qdo.getPurchaseId())) {
				cardOrder.add(i);
			}
		}
		return cardOrder;
	}
	
	public static int getNumQuestionsInSets(Context context, ArrayList<Integer> desiredSetIds) {
		return getCardsBySetIds(context, desiredSetIds).size();
	}
	
	public static void loadQuestionCache(Context context, String tag, boolean purchased) {
		// The cache is reloaded only when the purchase flag or tag differs from the cached ones.
		// Otherwise the existing list and its indexes stay valid.
		if (purchased != cachedPurchased || !tag.equals(cachedTag)) {
			Log.d(APP_ID, "loading Question Cache");
			questions = getQuestions(context, purchased);
		}
		else {
			Log.d(APP_ID, "using previously cached questions for " + cachedTag + " purchased=" + cachedPurchased);
		}
	}
	
	
	/**
	 * Creates an ordering of card indexes used to locate cards in the question array.
	 * At most maxCards cards are picked at random, never answered cards first, then
	 * incorrectly answered ones, then correctly answered ones.
	 *  
	 * @param context
	 * @param desiredSetIds
	 * @param maxCards
	 * @return
	 */
	public static ArrayList<Integer> getCardOrder(Context context, ArrayList<Integer> desiredSetIds, int maxCards) {
		
		// Indexes here are positions in the cached question list, so the question cache must
		// already be loaded for the current library item before a card order is built.
		ArrayList<Integer> matchingCards = getCardsBySetIds(context, desiredSetIds);
		Log.d(APP_ID, "matchingCards contains " + matchingCards.size());
		Log.d(APP_ID, "desiredSetIds=" + desiredSetIds);
		ArrayList<Integer> cardOrder = new ArrayList<Integer>();

		// group cards into 3 categories, have never been answered, those answered incorrectly, and those answered correctly
		// and then randomly add cards from that category until the desired size is reached.
		ArrayList<Integer> incorrectCards = new ArrayList<Integer>();
		ArrayList<Integer> correctCards = new ArrayList<Integer>();
		ArrayList<Integer> neverAnsweredCards = new ArrayList<Integer>();
		for (int cardInt : matchingCards) {
			QuestionDataObject qdo = Data.getQuestion(cardInt);
			
			char cardStatus = getCardStatus(qdo.getQuestionId());
			switch(cardStatus) {
			case INCORRECT_STATUS:
				incorrectCards.add(cardInt);
				break;
			case CORRECT_STATUS:
				correctCards.add(cardInt);
				break;
			default:
				neverAnsweredCards.add(cardInt);
			}
		}
		
		// The order of these three calls sets the priority. Never answered cards fill the quiz
		// first, then incorrect ones, then correct ones. With maxCards=10 and 6 never answered, 3
		// incorrect and 20 correct cards, the quiz gets all 6, then all 3, then 1 random correct
		// card.
		addRandomCardsFrom(cardOrder, neverAnsweredCards, maxCards);
		addRandomCardsFrom(cardOrder, incorrectCards, maxCards);
		addRandomCardsFrom(cardOrder, correctCards, maxCards);

		// get a properly ordered card list
		cardOrder = orderCards(cardOrder);
		Log.d(APP_ID, "getCardOrder for " + desiredSetIds + " returning " + cardOrder.size() + " maxCards=" + maxCards);
		return cardOrder;
	}
	
	private static void addRandomCardsFrom(ArrayList<Integer> cardOrder, ArrayList<Integer> source, int maxCards) {
		// Stops when either the source runs out or the quiz is full. If there are fewer matching
		// cards than maxCards, the result is simply shorter.
		while (source.size() > 0 && cardOrder.size() < maxCards) {
			// A random position is removed from the source, so no card can be picked twice.
			int r = Math.abs(RANDOM.nextInt()) % source.size();
			Integer index = source.remove(r);
			cardOrder.add(index);
		}
	}
	
	/**
	 * This order maintains premise-based questions ordered without interruption, and select
	 * a special card to be first in the cluster.
	 * 
	 * @param source ArrayList of card indexes; emptied by this method
	 * @return
	 */
	private static ArrayList<Integer> orderCards(ArrayList<Integer> source) {
		ArrayList<Integer> orderedArray = new ArrayList<Integer>();
		while (source.size() > 0) {
			// first remove a card from the sources
			int r = Math.abs(RANDOM.nextInt()) % source.size();
			int i = source.remove(r);
			orderedArray.add(i);
			QuestionDataObject qdo = Data.getQuestion(i);
			
			// if it is a new premise cluster, add all other qdos with that same cluster 
			if (qdo.getPremiseTag() != null && qdo.getPremiseTag().length() > 0) {
				// figure out where the first one in the cluster is
				int firstOfCluster = orderedArray.size() - 1;
				int sourceIter = 0;
				while (sourceIter < source.size()) {
					int cardInt = source.get(sourceIter);
					QuestionDataObject sourceQdo = Data.getQuestion(cardInt);
					if (qdo.getPremiseTag().equals(sourceQdo.getPremiseTag()) ) {
						boolean addToEnd = true;
						// The marker is looked for in the question text, and only among the
						// remaining cards. If the randomly drawn card itself carries the marker,
						// it stays first because it already heads the cluster.
						if (sourceQdo.getQuestion().contains("alwaysFirst")) {
							// we found the question that should always be first, move it up.
							addToEnd = false;
						}
						if (addToEnd) {
							orderedArray.add(cardInt);
						}
						else {
							orderedArray.add(firstOfCluster, cardInt);
						}
						// Removing shifts the next card into sourceIter, so the loop continues
						// without incrementing. Otherwise a card would be skipped.
						source.remove(sourceIter);
						continue;
					}
					sourceIter++;
				}
			}
		}
		return orderedArray;
	}
	
	/**
	 * Gets a Question by its position within the list.
	 * @param arrayIndex
	 * @return
	 */
	public static QuestionDataObject getQuestion(int arrayIndex) {
		// This throws if the question cache has not been loaded. arrayIndex is a list position,
		// not a question id.
		return questions.get(arrayIndex);
	}
	
	/**
	 * Gets a question using the persisted Id
	 * @param questionId
	 * @return
	 */
	public static QuestionDataObject getQuestionByQuestionId(int questionId) {
		if (questions != null) {
			for (QuestionDataObject qdo : questions) {
				if (qdo.getQuestionId() == questionId) {
					return qdo;
				}
			}
		}
		Log.d(APP_ID, "****** getQuestionByQuestionId returning null for id=" + questionId);
		return null;
	}
	
	
	public static int getNumQuestions() {
		return questions.size();
	}
	
	private static boolean isQuestionSetPurchased(Context context, int purchaseId) {
		// Every question set counts as purchased here, so selection depends only on the topic ids.
		return true;	
	}

	/**
	 * saves a non-object var (like primitive) var
	 * @param varName
	 * @param val
	 * @throws IOException
	 */
	public static void saveVar(String varName, String val) throws IOException {
		FileOutputStream ofs = new FileOutputStream(getFilename(varName));
		ofs.write(val.getBytes(UTF8_ENCODING));
		ofs.close();
		// The card status cache is keyed by the current library item, so changing that item drops
		// the cache. The next status access then reloads the new item's string.
		if (varName.equals(VAR_CURRENT_LIBITEM)) {
			cardStatusCache = null;
		}
	}
	
	/**
	 * deletes the file holding a var
	 * @param varName
	 */
	public static void deleteVar(String varName) {
		File f = new File(getFilename(varName));
		f.delete();
	}
	
	/**
	 * Returns a filename string
	 * @param varName
	 * @return
	 */
	private static String getFilename(String varName) {
		// The var name is appended with no separator after "datafiles". Names that carry a library
		// item prefix therefore become distinct files in the app's data directory.
		return "/data/data/" + Application.getApplicationPackageName() + "/datafiles" + varName;
	}
	
	/**
	 * Retrieves a String value from the provided variable name.
	 * @param varName
	 * @return
	 */
	public static String readVar(String varName) {
		String filename = getFilename(varName);
		String read = null;
		try {
			File f = new File(filename);
			// The buffer is sized from the file length and the bytes are decoded with the platform
			// default charset, while saveVar writes UTF-8. A missing file leaves the result null.
			byte[] buff = new byte[(int) f.length()];
			FileInputStream inStream = new FileInputStream(getFilename(varName));
			inStream.read(buff); // fill in the buffer
			inStream.close();
			read = new String(buff);
			Log.d(APP_ID, "readVar( " + varName + " ) returning " + read);
		} catch (FileNotFoundException fnfe) {
			// no big deal our file was just missing.
			Log.d(APP_ID, "FileNotFound attempting to readVar of " + varName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return read;
	}
	
	/**
	 * Returns an int value from the provided variable name, or if not found the default value.
	 * @param varName
	 * @param defaultValue
	 * @return
	 */
	public static int readInt(String varName, int defaultValue) {
		String val = readVar(varName);
		int retVal = defaultValue;
		try {
			// A missing var gives null, and that or any non-number text falls through to
			// defaultValue.
			retVal = Integer.parseInt(val);
		}
		catch (Exception e) {
			// any problem, ignore
		}
		return retVal;
		
	}

	/**
	 * saves a single integer
	 * @param varName
	 * @param val
	 * @throws IOException 
	 */
	public static void saveInt(String varName, int val) throws IOException {
		saveVar(varName, "" + val);
	}
	
	/**
	 * Returns a boolean reading from the provided string.
	 * @param varName
	 * @param defaultValue
	 * @return
	 */
	public static boolean readBoolean(String varName, boolean defaultValue) {
		String val = readVar(varName);
		boolean retVal = defaultValue;
		// Null or empty text keeps the default. Any other text that is not "true" (ignoring case)
		// reads as false.
		if (val != null && ! "".equals(val)) {
			retVal = Boolean.parseBoolean(val);
		}
		return retVal;
	}
	
	/**
	 * saves a boolean to a varibale
	 * @param varName
	 * @param val
	 * @throws IOException 
	 * @throws UnsupportedEncodingException 
	 */
	public static void saveBoolean(String varName, boolean val) throws UnsupportedEncodingException, IOException {
		saveVar(varName, "" + val);
	}
	
	/**
	 * reads a serialized array of integers from a file, or an empty list if none was read.
	 * @param varName
	 * @return
	 */
	public static ArrayList<Integer> readIntList(String varName) {
		Serializable retVal = readSerializable(varName);
		if (retVal == null) {
			retVal = new ArrayList<Integer>();
		}
		// The cast is unchecked. A var holding some other serializable type fails only later, when
		// elements are used as Integers.
		return (ArrayList<Integer>)retVal;
	}
	
	/**
	 * Serializes an array of integers to a file.
	 * @param varName
	 * @param val
	 */
	public static void saveIntList(String varName, ArrayList<Integer> val) throws UnsupportedEncodingException, IOException {
		saveSerializable(varName, val);
		
	}
	
	public static void saveSerializable(String varName, Serializable val) throws FileNotFoundException, IOException {
		Log.e(APP_ID, ">>>>>>>>>>>>>>>>>saving serializable" + varName + " as " + val);
		ObjectOutputStream ofs = new ObjectOutputStream(new FileOutputStream(Data.getFilename(varName)));
		ofs.writeObject(val);
		ofs.close();
	}
	
	public static Serializable readSerializable(String varName) {
		ObjectInputStream inS = null;
		FileInputStream fileIn = null;
		Object retVal = null;
		try {
			// Any failure returns null, including a missing file, a non-serialized file such as
			// one holding an empty string, or an unknown class. Callers treat null as nothing
			// stored.
			fileIn = new FileInputStream(Data.getFilename(varName));
			inS = new ObjectInputStream(fileIn);
			retVal = inS.readObject();
			inS.close();
			Log.e(APP_ID, "read " + varName + " as " + retVal.toString() + ".");
		} catch (Exception e) {
			// missing or unreadable var
			System.out.println("readSerializable caught " + e + " for " + varName);
			retVal = null;
			if (fileIn != null)
				try { fileIn.close(); } catch (IOException ignored) { }
		}
		return (Serializable)retVal;
	}
	
	/**
	 * Constructs a String with a comma separated list of the values found in the provided list
	 * @param list
	 * @return
	 */
	public static String toCsvString(List list) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			Object obj = list.get(i);
			sb.append(obj.toString());
			// No comma follows the last item. An empty list gives "".
			if (i+1 != list.size()) {
				sb.append(",");
			}
			
		}
		return sb.toString();
	}
	
	/**
	 * parses 0 to many integers from a String that contains a comma separated list
	 * of ints
	 * @param string
	 * @return
	 */
	public static ArrayList<Integer> fromCsvString(String string) {
		ArrayList<Integer> retVal = new ArrayList<Integer>();
		try {
			if (string != null && string.length() > 0) {
				String []toks = string.split(",");
				for (int i =0; i < toks.length; i++) {
					// Parsing stops at the first bad token and keeps the ones already read. For
					// example, "1,2,x,4" gives [1,2], and null or "" gives an empty list.
					retVal.add(Integer.valueOf(toks[i]));
				}
			}
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Retrieves a list of all of the sets available and stores them into a map keyed by their
	 * integer IDs.
	 * 
	 * If data is downloaded, the current materials library will provide the topics, otherwise
	 * the local database query result will be used.
	 * @param context
	 * @return
	 */
	public static Map<Integer, Topic> getTopics(Context context) {
		Map<Integer,Topic> topics = new HashMap<Integer,Topic>();
		Materials materials = Materials.getInstance(Data.readVar(Data.VAR_CURRENT_LIBITEM));
		Log.d(APP_ID, "in getTopics() materials=" + materials);
		// Downloaded materials win only if they have at least one category. Otherwise topics come
		// from the DataSet table, skipping ids of 0 or less.
		if (materials != null && materials.getCategories().size() > 0) {
			// if we have a downloaded file, gather the topics from there. 
			for (Topic topic : materials.getCategories() ) {
				topics.put(topic.getId(), topic);
			}
		}
		else {
			Log.d(APP_ID, "getTopics() reading from 'DataSet' table)");
			// read from database
			String []columns = { "id", "Name" };
			Cursor cursor = StudyDbAdapter.getInstance(context).genericQuery("DataSet", columns, "id>0 order by id", null);
			try {
				if (cursor.moveToFirst()) {
					do {
						int id = cursor.getInt(0);
						String name = StudyDbAdapter.getString(cursor, 1);
						Log.d(APP_ID, "id="+id+ " name=" + name);
						topics.put(id, new Topic(id, name));
					}
					while (cursor.moveToNext());
				}
			}
			finally {
				cursor.close();
			}
		}
		Log.d(APP_ID, "Data.getTopics returning " + topics.size() + " Map");
		return topics;
	}
	
	/**
	 * Retrieves the Questions in the current database, only the free ones unless
	 * getAll is set, and returns them as a List
	 * @param context
	 * @param getAll
	 * @return
	 */
	public static List<QuestionDataObject> getQuestions(Context context, boolean getAll) {
		List<QuestionDataObject> questions = new ArrayList<QuestionDataObject>();
		String []columns = { "QuestionId", "SetId", "PremiseTag", "Question",
				"Options", "Conclusion", "CorrectAnswer", 
				Application.getPurchaseIdColumnName(), "UseCount", "Subcategory"};
		Cursor cursor = StudyDbAdapter.getInstance(context).genericQuery("DataItem", columns,  
				getAll? "" : Application.getPurchaseIdColumnName() + "=0", null);
		boolean useSubcat = Application.usesSubcategory();
		try {
			if (cursor.moveToFirst()) {
				do {
					int questionId = cursor.getInt(0);
					int topicId = cursor.getInt(1);
					String premiseTag = cursor.getString(2);
					String question = StudyDbAdapter.getString(cursor, 3);
					String options = StudyDbAdapter.getString(cursor, 4);
					String conclusion = StudyDbAdapter.getString(cursor, 5);
					String correctAnswer = cursor.getString(6);
					int purchaseId = cursor.getInt(7);
					int useCount = cursor.getInt(8);
					String subcategory = cursor.getString(9);
					if (useSubcat) {
						// add the subcategory into the question for use during quizzes
						if (subcategory != null && subcategory.length() > 0) {
							// The subcategory is prefixed as an HTML paragraph ahead of the
							// question text, so anything searching that text also sees it.
							question = subcategory + "<p>" + question;
						}
					}
					
					// don't include questions with no answer id.
					if (correctAnswer.length() > 0) {
						QuestionDataObject qdo = new QuestionDataObject(questionId, topicId, question, options, conclusion, correctAnswer.charAt(0), purchaseId, premiseTag, useCount);
						questions.add(qdo);
					}
				}
				while (cursor.moveToNext());
			}
		}
		finally {
			cursor.close();
		}
		return questions;
	}
	

	
	/**
	 * Retrieves the number of questions in the current database within the specified topic
	 * @param context
	 * @param topicId
	 * @param allowAll
	 * @return
	 */
	public static int getNumCardsInTopic(Context context, int topicId, boolean allowAll) {
		String query = "select count(*) from DataItem where SetId=" + topicId +
					(allowAll? "" : " and " + Application.getPurchaseIdColumnName() + "=0");
		return StudyDbAdapter.getInstance(context).rawCount(query);
	}

	/**
	 * Returns the premise contained within the specified setId and premise tag. This is kept in a separate
	 * table shared by multiple questions.
	 * @param SetId
	 * @param PremiseTag
	 * @return
	 */
	public static String getPremise(Context context, int SetId, String PremiseTag) {
		String retVal = "";
		String []columns = {"Premise"};
		String []args = { Integer.toString(SetId), PremiseTag };
		// When no premise row matches the set and tag, the result is an empty string rather than
		// null.
		Cursor cursor = StudyDbAdapter.getInstance(context).genericQuery("Premise", columns, "SetId=? AND Tag=?", args);
		try {
			if (cursor.moveToFirst()) {
				retVal = StudyDbAdapter.getString(cursor, 0);
			}
		}
		finally {
			cursor.close();
		}
		
		return retVal;
	}
	
	/**
	 * Retrieves a total number of questions available in the current database
	 * that the user has answered previously
	 * @param context
	 * @param canGetAll
	 * @return
	 */
	public static int getTotalQuestionsAnswered(Context context, boolean canGetAll) {
		int retVal;
		String query;
		query = "select count(*) from DataItem where useCount>0 " +
				(canGetAll? "" : " and " + Application.getPurchaseIdColumnName() + "=0");
		retVal = StudyDbAdapter.getInstance(context).rawCount(query);
		Log.d(APP_ID, "query: " + query + " returned " + retVal);
		return retVal;
	}
	
	/**
	 * Retrieves the total number of questions available in the current database
	 * @param context
	 * @param canGetAll
	 * @return
	 */
	public static int getTotalQuestionsAvailable(Context context, boolean canGetAll) {
		int retVal;
		String query;
		query = "select count(*) from DataItem " +
				(canGetAll? "" : " where " + Application.getPurchaseIdColumnName() + "=0");
		retVal = StudyDbAdapter.getInstance(context).rawCount(query);
		Log.d(APP_ID, "query: " + query + " returned " + retVal);
		return retVal;
	}
	
	/**
	 * Retrieves the number of questions available in the current database within
	 * the specified topic that have previously been answered.
	 * @param context
	 * @param SetId
	 * @param canGetAll
	 * @return
	 */
	public static int getNumQuestionsAnswered(Context context, int SetId, boolean canGetAll) {
		int retVal;
		String query;
		query = "select count(*) from DataItem where useCount>0 and SetId=" + SetId +
				(canGetAll? "" : " and " + Application.getPurchaseIdColumnName() + "=0");
		retVal = StudyDbAdapter.getInstance(context).rawCount(query);
		Log.d(APP_ID, "query: " + query + " returned " + retVal);
		return retVal;
	}
	
	public static void markQuestionAnswered(Context context, int questionId) {
		Log.d(APP_ID, "Setting UseCount to 1 for QuestionId=" + questionId);
		ContentValues args = new ContentValues();
		// The count is set to 1, not incremented. Later checks only test useCount>0.
		args.put("UseCount", Integer.valueOf(1));
		String []selectionArgs = { Integer.toString(questionId) };
		StudyDbAdapter.getInstance(context).genericUpdate("DataItem", args, "QuestionId=?", selectionArgs);
		Log.d(APP_ID, "markQuestionAnswered for questionId=" + questionId);
	}


	/**
	 * strings the integers together by placing the delimiter between them in place of commas.
	 * @param ints
	 * @param delimiter
	 * @return
	 */
	public static String toDelimitedString(ArrayList<Integer> ints, String delimiter) {
		boolean first = true;
		StringBuffer buff = new StringBuffer();
		for (Integer i : ints) {
			if (first) {
				first = false;
			}
			else {
				buff.append(delimiter);
			}
			buff.append(i.toString());
		}
		return buff.toString();
	}


	/**
	 * Counts how many of the cached questions with the given question ids
	 * have previously been answered.
	 * @param context
	 * @param ids
	 * @return
	 */
	public static int getNumQuestionsAnswered(Context context, ArrayList<Integer> ids) {
		int retVal = 0;
		for (Integer idInt : ids) {
			int id = idInt.intValue();
			QuestionDataObject qdo = Data.getQuestionByQuestionId(id);
			Log.d(APP_ID, "getNumQuestionsAnswered id="+id + " qdo=" + qdo);
			// Ids not in the cached list are ignored rather than counted. This uses the cached
			// useCount, which markQuestionAnswered does not update.
			if (qdo != null && qdo.getUseCount() > 0) {
				retVal++;
			}
		}
		return retVal;
	}
	
	/***
	 * Loads the previous card statuses from var, if they are not already loaded
	 */
	private static void initCardStatusCache() {
		// The status var name is the current library item followed by "cardStatus". Each library
		// item therefore keeps its own string, and the cache is built once per item.
		if (cardStatusCache == null) {
			
			String curLib = readVar(Data.VAR_CURRENT_LIBITEM);
			cardStatusCacheVar = curLib + Data.VAR_CARD_STATUS;
			String cardStatuses = readVar(cardStatusCacheVar);
			if (cardStatuses == null) {
				cardStatuses = "";
			}
			cardStatusCache = new StringBuffer(cardStatuses);
			
		}
		if (cardStatusCache == null) {
			cardStatusCache = new StringBuffer();
		}

	}
	
	/***
	 * Returns the status for the card
	 * @param index
	 * @return
	 */
	private static char getCardStatus(int index) {
		// The index is the question id and is used as a character position in the status string.
		// Ids beyond the stored length count as never answered.
		initCardStatusCache();
		if (index >= cardStatusCache.length()) {
			return NEVER_ANSWERED_STATUS;
		}
		return cardStatusCache.charAt(index); 
	}
	
	public static void setCardStatus(int index, char status) throws UnsupportedEncodingException, IOException {
		Log.d(APP_ID, "setCardStatus questionId=" + index + " status=" + status);
		initCardStatusCache();
		// The string is padded with never answered marks up to the index. For example, with cache
		// "10", setCardStatus(4, '1') gives "10--1", and that whole string is written back to
		// disk.
		while (cardStatusCache.length() <= index) {
			cardStatusCache.append(NEVER_ANSWERED_STATUS);
		}
		cardStatusCache.setCharAt(index, status);
		saveVar(cardStatusCacheVar, cardStatusCache.toString());
	}

	/**
	 * Adds a test record to the stored records of the current library item.
	 * @param rec
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void saveTestRecord(TestRecord rec) throws FileNotFoundException, IOException {
		// get it from a potentially disk based store
		getTestRecords().add(rec);
		
		// persist it to disk
		String curLib = Data.readVar(Data.VAR_CURRENT_LIBITEM);
		Data.saveSerializable(curLib + VAR_TEST_RECORDS, testRecords);
	}
	
	/**
	 * returns an array of the TestRecords for the current library item,
	 * read from disk, or an empty list if none were stored
	 * @return
	 */
	public static ArrayList<TestRecord> getTestRecords() {
		String curLib = Data.readVar(Data.VAR_CURRENT_LIBITEM);
		// The list is re-read on every call. The stored file belongs to the current library item.
		testRecords = (ArrayList<TestRecord>)readSerializable(curLib + VAR_TEST_RECORDS);
		if (testRecords == null) {
			testRecords = new ArrayList<TestRecord>();
		}
			
		return testRecords;
	}
	
	/**
	 * Saves blank string into var and frees up the cached test records.
	 * @throws IOException 
	 * @throws UnsupportedEncodingException 
	 */
	public static void deleteAllTestRecords() throws UnsupportedEncodingException, IOException {
		String curLib = Data.readVar(Data.VAR_CURRENT_LIBITEM);
		// An empty string is not a serialized object, so the next read fails and getTestRecords
		// returns an empty list.
		Data.saveVar(curLib + VAR_TEST_RECORDS, "");
		testRecords = null; // free up memory
	}
	
	/**
	 * Constructs var name that can be used to save and retrieve different 
	 * cached CategoryStudyState objects
	 * @param curLibItem
	 * @param curSelectedTopicIds
	 * @return
	 */
	public static String getCategoryStudyStateVarName(String curLibItem, ArrayList<Integer> curSelectedTopicIds) {
		
		// The name depends on the order of the topic ids. For example, library item "abc" with
		// topics [3,7] gives "abc-catStudyState-_3_7", and [7,3] names a different var.
		StringBuffer buff = new StringBuffer(curLibItem + "-" + VAR_CATEGORY_STUDY_STATE);
		for (Integer topic : curSelectedTopicIds) {
			buff.append("_" + topic);
		}
		return buff.toString();
	}
	
	/**
	 * Saves a non-null CategoryStudyState object to var for future retrieval.
	 * @param curLibItem
	 * @param curSelectedTopicIds
	 * @param catStudyState
	 * @throws IOException
	 */
	public static void saveCategoryStudyState(String curLibItem, 
			ArrayList<Integer> curSelectedTopicIds, CategoryStudyState catStudyState) throws IOException {
		Log.d(APP_ID, "saveCategoryStudyState");
		// A null state is ignored, and any previously saved state is left in place.
		if (catStudyState != null) {
			Data.saveSerializable(getCategoryStudyStateVarName(curLibItem, curSelectedTopicIds), catStudyState);
		}
	}
	
	/**
	 * Returns a prior cached CategoryStudyState, or null if not found.
	 * @param curLibItem
	 * @param curSelectedTopicIds
	 * @return
	 */
	public static CategoryStudyState getCategoryStudyState(String curLibItem, ArrayList<Integer> curSelectedTopicIds) {
		return (CategoryStudyState)readSerializable(getCategoryStudyStateVarName(curLibItem, curSelectedTopicIds));
	}
	
	/**
	 * Deletes a stored CategoryStudyState.
	 * @param curLibItem
	 * @param curSelectedTopicIds
	 */
	public static void deleteCategoryStudyState(String curLibItem, 
			ArrayList<Integer> curSelectedTopicIds) {
		Data.deleteVar(getCategoryStudyStateVarName(curLibItem, curSelectedTopicIds));
	}
}
