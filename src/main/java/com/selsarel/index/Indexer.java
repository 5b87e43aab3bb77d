/*
 * Keeps one Lucene index per supplier, in a subdirectory of the configured index root named after
 * the supplier id. All methods are static and synchronized on the class, so writers and deleting
 * readers never overlap within one JVM. indexObjects creates or replaces an index. indexObject and
 * removeIndex work on an index that must already exist.
 */
package com.selsarel.index;

import com.selsarel.util.Params;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;

public class Indexer
{
	public static final String FIELD_KEY = "key";
	public static final String FIELD_ID = "id";
	public static final String FIELD_NO = "no";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_DATE = "date";
	
	/**
	 * CONF_SUFFIX names the confidential comment field. TRUE_CONST and FALSE_CONST are the flag
	 * values that Helper stores as literals.
	 */
	public static final String CONF_SUFFIX = "_conf";
	public static final String TRUE_CONST = "1";
	public static final String FALSE_CONST = "0";
	
	/**
	 * For example, supplier 7 maps to the subdirectory "7" of the index root.
	 */
	protected static File getIndexPath(Integer supplierId)
	{
		return new File(Params.getInstance().getIndexDirPath(), supplierId.toString());
	}

	public static synchronized File createIndexDir(Integer supplierId)
	{
		File index = getIndexPath(supplierId);
        // Verify the index dir exists, create it if needed
        if (! index.exists()) {
        	// mkdir creates only the last directory, so the configured index root must already
        	// exist.
        	index.mkdir();
        }
        
        return index;
	}
	
	private static final synchronized IndexWriter getWriter(File path, boolean bCreate) throws IOException
	{
		// With bCreate true, Lucene starts a new empty index at the path and discards any existing
		// one. With false, it opens the existing index.
		return new IndexWriter(path.getPath(), new EnglishPorterStemAnalyzer(), bCreate);			
	}

	protected static synchronized IndexWriter getWriter(Integer supplierId) throws IOException
	{
		// Opens without create, so the supplier's index must already have been built by
		// indexObjects.
		return getWriter(getIndexPath(supplierId), false); 
	}
	
	public static synchronized void optimizeIndex(Integer supplierId) throws IOException
	{
		IndexWriter writer = getWriter(supplierId);
		try {
	        writer.optimize();
		} 
		finally {
			if (writer != null) writer.close();
		}
	}
	
	public static synchronized void indexObjects(List docList, Integer supplierId) throws IOException
	{	        		
		if (docList != null)		
		{
	        // The whole supplier index is replaced. An empty list leaves an empty index, while a
	        // null list leaves the old one untouched.
	        IndexWriter writer = getWriter(createIndexDir(supplierId), true);
			try {
	            for (Iterator iter = docList.iterator(); iter.hasNext(); ) {
	    			writer.addDocument((Document) iter.next());
	            }
	            // Optimizing merges all segments once, after every document has been added.
	            writer.optimize();
			} 
			finally {
				if (writer != null) writer.close();
			}
		}
	}
	
	public static synchronized void indexObject(Document doc, Integer supplierId) throws IOException
	{
        IndexWriter writer = getWriter(supplierId);
		try {
			writer.addDocument(doc);
		} 
		finally {
			if (writer != null) writer.close();
		}
	}

	public static synchronized IndexReader getReader(Integer supplierId) throws IOException
	{
    	File index = getIndexPath(supplierId);
    	// The caller owns the returned reader and must close it.
    	return IndexReader.open(index);
	}
	
	public static synchronized void removeIndex(String key, Integer supplierId) throws IOException
	{
    	IndexReader reader = getReader(supplierId);
    	try {
			// Deletion through the reader takes effect when the reader is closed in the finally
			// block.
			reader.delete(new Term(FIELD_KEY, key));
    	}    	
		finally {
			if (reader != null) reader.close();
		}
    }
}
