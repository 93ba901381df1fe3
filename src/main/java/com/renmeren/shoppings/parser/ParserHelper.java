/*
 * Wraps Parse backend calls for an inbox of messages, per-user read tracking, file downloads and
 * remote config. Read state lives in readList, which fetchReadList fills from the current user's
 * "userRead" list and updateReadInbox(String) refreshes. hasRead, getUnreadMessageObjects and
 * getReadMessageObjects depend on readList, so one of those two methods has to run first. The
 * query methods return nothing themselves; the caller's callback gets the results when the
 * background query finishes. dynamicContent fetches the remote config and hands it to
 * DynamicButtons.
 */
package com.renmeren.shoppings.parser;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.renmeren.shoppings.fragment.CollapsingFragment;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class ParserHelper extends Application {
	
	private static String TAG = "ParseHelper";
	private List<ParseObject> readMessageObjects;
	private List<ParseObject> unreadMessageObjects;
	private List<ParseObject> allMessages;
	private List<String> readList;

	private ParseObject readInbox;

	private String deviceToken;

	private ParseConfig pConfig;

	public void initialize(final String APPLICATION_ID, final String CLIENT_KEY, final String title, Context ctx) {
		
		new Thread() {
			public void run() {
			}   
		}.start();

	}

	public ParserHelper() {
	}
	
	/**
	 * Answers from the local readList only, with no server round trip, so readList must already be
	 * set by fetchReadList or updateReadInbox(String).
	 */
	public Boolean hasRead(String objectId)
    {
    	if(this.readList.contains(objectId)) {
    		return true;
    	} else {
    		return false;
    	}
    }
	
	/**
	 * When no user is logged in, nothing happens and readList keeps its previous value. A missing
	 * "userRead" field becomes an empty list, so later containment checks and queries still run.
	 */
	public void fetchReadList() {
		if(ParseUser.getCurrentUser() != null) {
			this.readList = ParseUser.getCurrentUser().getList("userRead");
			
			if(this.readList == null) {
				this.readList = new ArrayList<String>();
			}
		}
	}

	/**
	 * Fetches the newest 50 Inbox entries that have a title, ordered by "published" descending.
	 * getdMessageObjectsHome runs the same query capped at 20.
	 */
	public void getdMessageObjects(FindCallback<ParseObject> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Inbox");
		//Not include empty fields
		query.whereNotEqualTo("title", null);
		query.orderByDescending("published");
		query.setLimit(50);
		query.findInBackground(callback);
	}
	
	public void getdMessageObjectsHome(FindCallback<ParseObject> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Inbox");
		//Not include empty fields
		query.whereNotEqualTo("title", null);
		query.orderByDescending("published");
		query.setLimit(20);
		query.findInBackground(callback);
	}

	/**
	 * Unread means Inbox entries whose objectId is not in readList. Unlike the other list queries,
	 * no ordering or limit is set here.
	 */
	public void getUnreadMessageObjects(FindCallback<ParseObject> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Inbox");
		//Not include empty fields
		query.whereNotEqualTo("title", null);
		query.whereNotContainedIn("objectId", this.readList);

		query.findInBackground(callback);
	}

	/**
	 * No title filter is applied here, unlike the unread query.
	 */
	public void getReadMessageObjects(FindCallback<ParseObject> callback) {
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Inbox");
		query.whereContainedIn("objectId", this.readList);
		query.findInBackground(callback);
	}

	/**
	 * Replaces the whole "messagesRead" field of the ReadInbox object whose id is deviceToken. On
	 * a failed lookup it only logs.
	 */
	public void updateReadInbox(final List<String> newsArray) {

		ParseQuery<ParseObject> query = ParseQuery.getQuery("ReadInbox");
		query.getInBackground(deviceToken, new GetCallback<ParseObject>() {

			public void done(final ParseObject object, final ParseException e) {
				if (e == null) {
					object.put("messagesRead", newsArray);
					object.saveInBackground();
				} else {
					Log.d("ReadInbox", e.toString());
				}
			}
		});
	}

	/**
	 * addUnique adds the id only if it isn't already in "userRead", so repeated taps are harmless.
	 * readList is re-read from the local user object right away, so hasRead sees the change before
	 * the background save completes.
	 */
	public void updateReadInbox(final String objectId) {
		ParseUser.getCurrentUser().addUnique("userRead", objectId);
		ParseUser.getCurrentUser().saveInBackground();
		
		this.readList = ParseUser.getCurrentUser().getList("userRead");
	}

	/**
	 * type names the ParseFile field on the Inbox object. If the object or that file is missing,
	 * the callback is never invoked.
	 */
	public void getFileDownload(final String objectId, final String type,
			final GetDataCallback callback) {
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Inbox");
		query.getInBackground(objectId, new GetCallback<ParseObject>() {

			public void done(ParseObject object, ParseException e) {
				if (object != null) {
					ParseFile parseFile = object.getParseFile(type);
					if (parseFile != null) {
						parseFile.getDataInBackground(callback);
					}
				}
			}
		});
	}

	/**
	 * If the fetch fails, it falls back to the cached config from ParseConfig.getCurrentConfig().
	 * In both cases a non-null config is stored in pConfig and passed with the fragment to a new
	 * DynamicButtons task.
	 */
	public void dynamicContent(final CollapsingFragment collapsingFragment) {
		Log.d(TAG, "Getting the latest config...");
		ParseConfig.getInBackground(new ConfigCallback() {

			@Override
			public void done(ParseConfig result, ParseException error) {
				if (error == null) {
					Log.d(TAG, "Yay! Config was fetched from the server.");
					pConfig = result;
					
					if(pConfig != null)
						new DynamicButtons(pConfig, collapsingFragment).execute();
				} else {
					Log.e(TAG, "Failed to fetch. Using Cached Config."+ error.getLocalizedMessage());
					pConfig = ParseConfig.getCurrentConfig();	
					
					if(pConfig != null)
						new DynamicButtons(pConfig, collapsingFragment).execute();
				}
			}
		});
	}
}
