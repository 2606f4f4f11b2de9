package com.norrenia.yscms.business;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract shared by NodeProvider and its clients: the authority, URIs, MIME types and column
 * names.
 */
public final class Node {

    public static final String AUTHORITY = "com.norrenia.yscms.provider.nodes";
    
    // This class cannot be instantiated
    private Node() {
    }
    
    /**
     * Notes table contract
     */
    public static final class NodeList implements BaseColumns{
    	
    	//table name
    	 public static final String TABLE_NAME = "notespage";
    	// This class cannot be instantiated
    	private NodeList() {
        }
    	
    	 private static final String PATH_NOTESLIST = "/nodeslist";

         /**
          * The trailing slash lets a url segment be appended directly, as in .../nodeslist/<url>.
          */
         private static final String PATH_NOTELIST_URL = "/nodeslist/";

         private static final String SCHEME = "content://";
         
         /**
          * The content URI for this table.
          */
         public static final Uri CONTENT_URI    = Uri.parse(SCHEME + AUTHORITY + PATH_NOTESLIST);

         /**
          * The base content URI for a single node list entry.
          */
         public static final Uri CONTENT_URL_URI_BASE  = Uri.parse(SCHEME + AUTHORITY + PATH_NOTELIST_URL);

         /**
          * The content URI pattern matching a node list entry by its url.
          */
         public static final Uri CONTENT_URL_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY + PATH_NOTELIST_URL + "/*");

         /**
          * The mime type of {@link #CONTENT_URI} providing a directory of notes.
          */
         public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.dfsx.node";

         /**
          * The mime type of a {@link #CONTENT_URI} sub-directory of a single note.
          */
         public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.dfsx.node";
         /**
          * The default sort order for this table
          */
         public static final String DEFAULT_SORT_ORDER = "modified DESC";
         
         /**
          * Rows are looked up by this column. The list column holds JSON text, which NodeLoaderCb
          * parses with JSONObject.
          */
         public static final String COLUMN_NAME_URL = "url";
         public static final String COLUMN_NAME_LIST = "list";
         
         public static final String COLUMN_NAME_CREATE_DATE = "created";
         /**
          * Holds milliseconds. DEFAULT_SORT_ORDER names this column, so renaming it means changing
          * both.
          */
         public static final String COLUMN_NAME_MODIFICATION_DATE = "modified";
         
         /**
          * Index into Uri.getPathSegments(): segment 0 is "nodeslist" and segment 1 is the url.
          */
         public static final int NODEPAGE_URL_PATH_POSITION = 1; 
    }

}
