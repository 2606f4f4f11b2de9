package com.norrenia.yscms.business;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

/**
 * ContentProvider over a single table, notespage in dfsxnode.db. Each row pairs a url with list
 * text and created/modified timestamps.
 */
public class NodeProvider extends ContentProvider{
	  // Used for debugging and logging
    private static final String TAG = "NodeProvider";

    /**
     * Name and version of the node database.
     * 
     */
    private static final String DATABASE_NAME = "dfsxnode.db";
    /**
     * Raising this runs DatabaseHelper.onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;
    
    /**
     * Maps every column to itself. SQLiteQueryBuilder rejects any requested projection column that
     * is missing from this map.
     */
    private static HashMap<String, String> sNodePageProjectionMap;

    /*
     * Constants used by the Uri matcher to choose an action based on the pattern
     * of the incoming URI
     */
    // The incoming URI matches the NODESLIST URI pattern
    private static final int NODESLIST = 2;

    // The incoming URI matches the NODESLIST_URI URI pattern
    private static final int NODESLIST_URL = 1;
    
    // Handle to a new DatabaseHelper.
    private DatabaseHelper mOpenHelper;
    
    /**
     * A UriMatcher instance
     */
    private static final UriMatcher sUriMatcher;
    
    
    /**
     * The order here must match READ_NODELIST_URL_INDEX and READ_NODELIST_LIST_INDEX.
     */
    private static final String[] READ_NOTE_PROJECTION = new String[] {
            Node.NodeList._ID,           // Projection position 0, the note's id
            Node.NodeList.COLUMN_NAME_URL,
            Node.NodeList.COLUMN_NAME_LIST,
            
    };
	
    
    private static final int READ_NODELIST_URL_INDEX = 1;
    
    private static final int READ_NODELIST_LIST_INDEX = 2;
    
    /**
     * The database is not opened here. SQLiteOpenHelper creates or opens the file on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * /nodeslist returns every row. Any other URI is read as a url filter: one url after nodeslist
     * becomes an equality test, and several become an IN list.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(Node.NodeList.TABLE_NAME);
        
        switch (sUriMatcher.match(uri)) {
        case NODESLIST:
            qb.setProjectionMap(sNodePageProjectionMap);
            break;

        // This branch is reached for nodeslist/<url> and also for deeper paths such as
        // nodeslist/a/b, which the matcher does not recognise.
        default:
            qb.setProjectionMap(sNodePageProjectionMap);
            List<String> uriPaths = uri.getPathSegments();
            if(uriPaths.size() == 2){
            	// getPathSegments() decodes each segment and Uri.encode re-encodes it, so a
            	// segment "a b" is compared as 'a%20b'. Uri.encode leaves single quotes as they
            	// are, so they are doubled here to stay inside the SQL literal.
            	String NodeId = Uri.encode(uriPaths.get(Node.NodeList.NODEPAGE_URL_PATH_POSITION)).replace("'", "''");
            	qb.appendWhere("url= '"+ NodeId+"'");
            } else {
            	String whereStr  = Node.NodeList.COLUMN_NAME_URL + " IN (";
            	// Starts at 1 to skip "nodeslist", so /nodeslist/a/b gives url IN ('a','b'). With
            	// no segment after nodeslist, the list stays empty.
            	for(int i=1; i< uriPaths.size(); i++) {
            		if(i>1)
            			whereStr = whereStr + ",";
            		
            		whereStr = whereStr + "'";
            		String NodeId = Uri.encode(uriPaths.get(i)).replace("'", "''");
            		whereStr = whereStr + NodeId;
            		whereStr = whereStr + "'";
            	}
            	whereStr = whereStr + ")";
            	qb.appendWhere(whereStr);
            }
                       
            break;

        }
        
        String orderBy;
        
        
        if (TextUtils.isEmpty(sortOrder)) {
        	// Most recently modified rows come first.
        	orderBy = Node.NodeList.DEFAULT_SORT_ORDER;
        } else {
        	orderBy = sortOrder;
        }
        
        
        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        // Perform the query against the database
        Cursor c = qb.query(db , projection,
                selection, selectionArgs, null, null, orderBy);
        
        // Cursors built from this query, including CursorLoader's, are marked for reload when
        // notifyChange is called for this uri.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        
        return c;
    }
    
    /**
     * Only the two registered patterns have a type. The multi-url paths that query accepts throw
     * here.
     */
    public String getType(Uri uri) {

        String rtnType = null;

        // Use the Uri Matcher to identify the pattern and assign the proper MIME type
        switch (sUriMatcher.match(uri)) {

            // If the pattern is for the node list, returns a directory MIME type
            case NODESLIST:
            	rtnType = Node.NodeList.CONTENT_TYPE;
                break;

            // If the pattern is for a single node list entry, returns an item MIME type
            case NODESLIST_URL:
            	rtnType =  Node.NodeList.CONTENT_ITEM_TYPE;
                break;
            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        
        return rtnType;
    }
    
    
    /**
     * Inserts are accepted only on /nodeslist. url and list must both be present; created and
     * modified default to the current time in milliseconds.
     */
    public Uri insert(Uri uri, ContentValues initialValues) {

        // Validates the incoming URI. Only the full provider URI is allowed for inserts.
        if (sUriMatcher.match(uri) != NODESLIST) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

         // A map to hold the new record's values.
         ContentValues values;


         // If the incoming values map is not null, uses it for the new values.
         if (initialValues != null) {
             // The values are copied so the timestamp puts below do not change the caller's
             // ContentValues.
             values = new ContentValues(initialValues);

         } else {

             // Otherwise, create a new value map
             values = new ContentValues();
         }
         

         // Gets the current system time in milliseconds
         Long now = Long.valueOf(System.currentTimeMillis());

         // If the values map doesn't contain the creation date, sets the value to the current time.
         if (values.containsKey(Node.NodeList.COLUMN_NAME_CREATE_DATE) == false) {
             values.put(Node.NodeList.COLUMN_NAME_CREATE_DATE, now);
         }

         // If the values map doesn't contain the modification date, sets the value to the current
         // time.
         if (values.containsKey(Node.NodeList.COLUMN_NAME_MODIFICATION_DATE) == false) {
             values.put(Node.NodeList.COLUMN_NAME_MODIFICATION_DATE, now);
         }
       

         // If the values map doesn't contain the url, rejects the insert.
         if (values.containsKey(Node.NodeList.COLUMN_NAME_URL) == false) {
             // A row without a url could not be reached through the url URIs.
             throw new IllegalArgumentException("Unknown URI " + uri);

         }
         
         // If the values map doesn't contain the list, rejects the insert.
         if (values.containsKey(Node.NodeList.COLUMN_NAME_LIST) == false) {
             throw new IllegalArgumentException("Unknown LIST " + uri);

         }

         // Opens the database object in "write" mode.
         SQLiteDatabase db = mOpenHelper.getWritableDatabase();

         // Performs the insert and returns the ID of the new note.
         long rowId = db.insert(
        		 Node.NodeList.TABLE_NAME,        // The table to insert into.
                     Node.NodeList.COLUMN_NAME_LIST,  // A hack, SQLite sets this column value to null
                                                   // if values is empty.
                     values                        // A map of column names, and the values to insert
                                                   // into the columns.
             );



         // If the insert succeeded, the row ID exists.
         if (rowId > 0) {
        	 // url must have been put as a String, or this cast throws ClassCastException.
        	 String nodeId = (String) values.get(Node.NodeList.COLUMN_NAME_URL);
             // Creates a URI with the node's url appended to it.
        	 Uri NodeUri = Uri.withAppendedPath(Node.NodeList.CONTENT_URI, nodeId);

             // Notifies observers registered against this provider that the data changed.
             getContext().getContentResolver().notifyChange(NodeUri, null);
             // Returns CONTENT_URI/<url>, not a row id. Nothing makes url unique, so inserting the
             // same url twice adds a second row, and a url query returns both.
             return NodeUri;
         }


         // If the insert didn't succeed, then the rowID is <= 0. Throws an exception.
         throw new SQLException("Failed to insert row into " + uri);
    }
    
    
    /**
     * /nodeslist deletes by the caller's where; /nodeslist/<url> restricts the delete to that url.
     * The change is announced on the incoming uri.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        // Opens the database object in "write" mode.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere;

        int count;

        // Does the delete based on the incoming URI pattern.
        switch (sUriMatcher.match(uri)) {

            // If the incoming pattern matches the general pattern for node pages, does a delete
            // based on the incoming "where" columns and arguments.
            case NODESLIST:

                // A null where deletes every row.
                count = db.delete(
                	Node.NodeList.TABLE_NAME,  // The database table name
                    where,                     // The incoming where clause column names
                    whereArgs                  // The incoming where clause values
                );
                break;

            // If the incoming URI matches a single page url, does the delete based on the
            // incoming data, but modifies the where clause to restrict it to the
            // particular page url.
            case NODESLIST_URL:
                /*
                 * Starts a final WHERE clause by restricting it to the
                 * desired Url.
                 */
                finalWhere =
                	Node.NodeList.COLUMN_NAME_URL + " = " +
                    // The incoming URI specifies the NODESLIST url value. Chains it to
                    // the final WHERE clause.

                    // Re-encoded as in query, since the stored url is the encoded segment.
                    DatabaseUtils.sqlEscapeString(Uri.encode(uri.getPathSegments().
                        // Gets the url segment.
                          get(Node.NodeList.NODEPAGE_URL_PATH_POSITION)))
                ;

                /*
                 * If there were additional selection criteria, append them to
                 * the final WHERE clause
                 */
                if (where != null) {
                    // The url is inlined as an escaped literal, so whereArgs bind only into the
                    // caller's where.
                    finalWhere = finalWhere + " AND " + where;
                }

                // Performs the delete.
                count = db.delete(
                	Node.NodeList.TABLE_NAME,  // The database table name.
                    finalWhere,                // The final WHERE clause
                    whereArgs                  // The incoming where clause values.
                );
                break;

            // If the incoming pattern is invalid, throws an exception.
            default:
                // The multi-url paths that query accepts are rejected here.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        /*Gets a handle to the content resolver object for the current context, and notifies it
         * that the incoming URI changed. The object passes this along to the resolver framework,
         * and observers that have registered themselves for the provider are notified.
         */
        getContext().getContentResolver().notifyChange(uri, null);

        // Returns the number of rows deleted.
        return count;
    }
    
    /**
     * Follows the same URI rules as delete. Unlike delete, observers are notified under the url
     * taken from values (the incoming uri without one), and only when at least one row changed.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        // Opens the database object in "write" mode.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        String finalWhere;

        // Does the update based on the incoming URI pattern
        switch (sUriMatcher.match(uri)) {

            // If the incoming URI matches the general notes pattern, does the update based on
            // the incoming data.
            case NODESLIST:
                // Does the update and returns the number of rows updated.
                count = db.update(
                	Node.NodeList.TABLE_NAME, // The database table name.
                    values,                // A map of column names and new values to use.
                    where,                 // The where clause column names.
                    whereArgs              // The where clause column values to select on.
                );
                break;

            // If the incoming URI matches a single node url, does the update based on the incoming
            // data, but modifies the where clause to restrict it to the particular url.
            case NODESLIST_URL:
                // From the incoming URI, get the node url
                // Re-encoded as in query, since the stored url is the encoded segment.
                String noteId = Uri.encode(uri.getPathSegments().get(Node.NodeList.NODEPAGE_URL_PATH_POSITION));
                /*
                 * Starts creating the final WHERE clause by restricting it to the
                 * incoming page url.
                 */
                finalWhere =
                		Node.NodeList.COLUMN_NAME_URL +                              // The url column name
                    " = " +                                                   // test for equality
                    DatabaseUtils.sqlEscapeString(noteId)                     // the incoming url
                   ;

                // If there were additional selection criteria, append them to the final
                // WHERE clause
                if (where !=null) {
                    finalWhere = finalWhere + " AND " + where;
                }

                // Does the update and returns the number of rows updated.
                count = db.update(
                	Node.NodeList.TABLE_NAME, // The database table name.
                    values,                // A map of column names and new values to use.
                    finalWhere,            // The final WHERE clause to use
                                           // placeholders for whereArgs
                    whereArgs              // The where clause column values to select on, or
                                           // null if the values are in the where argument.
                );
                break;
            // If the incoming pattern is invalid, throws an exception.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        /*Gets a handle to the content resolver object for the current context, and notifies it
         * that the updated node changed. The object passes this along to the resolver framework,
         * and observers that have registered themselves for the provider are notified.
         */
        
        if (count > 0) {
            // A url in values must be a String. The notification goes to that url's entry, or to
            // the incoming uri when values carry no url.
            String nodeId = (String) values.get(Node.NodeList.COLUMN_NAME_URL);
             // Creates a URI with the node's url appended to it.
       	 Uri NodeUri = nodeId == null ? uri : Uri.withAppendedPath(Node.NodeList.CONTENT_URI, nodeId);

            // Notifies observers registered against this provider that the data changed.
            getContext().getContentResolver().notifyChange(NodeUri, null);
        }
        

        // Returns the number of rows updated.
        return count;
    }
    
    /**
     * This class helps open, create, and upgrade the database file. Set to package visibility
     * for testing purposes.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {

            // calls the super constructor, requesting the default cursor factory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            
        }

        
        /**
         *
         * Creates the underlying database with table name and column names taken from the
         * Node.NodeList class.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // There is no unique or not-null constraint on url or list.
            db.execSQL("CREATE TABLE " + Node.NodeList.TABLE_NAME + " ("
                    + Node.NodeList._ID + " INTEGER PRIMARY KEY,"
                    + Node.NodeList.COLUMN_NAME_URL + " TEXT,"
                    + Node.NodeList.COLUMN_NAME_LIST + " TEXT,"
                    + Node.NodeList.COLUMN_NAME_CREATE_DATE + " INTEGER,"
                    + Node.NodeList.COLUMN_NAME_MODIFICATION_DATE + " INTEGER"
                    + ");");
        }

        /**
         *
         * Upgrades the database by destroying the existing data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Logs that the database is being upgraded
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");

            // Kills the table and existing data
            db.execSQL("DROP TABLE IF EXISTS " + Node.NodeList.TABLE_NAME);

            // Recreates the database with a new version
            onCreate(db);
        }
    }
    
    /**
     * A block that instantiates and sets static objects
     */
    static {

        /*
         * Creates and initializes the URI matcher
         */
        // Create a new instance
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Add a pattern that routes URIs terminated with "nodeslist" to a node list operation
        sUriMatcher.addURI(Node.AUTHORITY, "nodeslist", NODESLIST);

        // Add a pattern that routes URIs terminated with "nodeslist" plus a url segment
        // to a single node list entry operation
        sUriMatcher.addURI( Node.AUTHORITY, "nodeslist/*", NODESLIST_URL);


        /*
         * Creates and initializes a projection map that returns all columns
         */

        // Creates a new projection map instance. The map returns a column name
        // given a string. The two are usually equal.
        sNodePageProjectionMap = new HashMap<String, String>();

        // Maps the string "_ID" to the column name "_ID"
        sNodePageProjectionMap.put(
        		Node.NodeList._ID,

            // The "_ID" column name.
        		Node.NodeList._ID);

        // Maps "url" to "url"
        sNodePageProjectionMap.put(
        		Node.NodeList.COLUMN_NAME_URL,
        		Node.NodeList.COLUMN_NAME_URL);

        // Maps "list" to "list"
        sNodePageProjectionMap.put(
        		Node.NodeList.COLUMN_NAME_LIST,
        		Node.NodeList.COLUMN_NAME_LIST);

        // Maps "created" to "created"
        sNodePageProjectionMap.put(
        		Node.NodeList.COLUMN_NAME_CREATE_DATE,
        		Node.NodeList.COLUMN_NAME_CREATE_DATE);

        // Maps "modified" to "modified"
        sNodePageProjectionMap.put(
        		Node.NodeList.COLUMN_NAME_MODIFICATION_DATE,
        		Node.NodeList.COLUMN_NAME_MODIFICATION_DATE);
    }

    /**
     * No special testing here, no special handles for databaseHelper
     */
    DatabaseHelper getOpenHelperForTest() {
        // Returns the helper only; the database itself opens on first use.
        return mOpenHelper;
    }
}
