package com.selsarel.index;

import com.selsarel.util.SelectionRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.lucene.document.DateField;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;

/**
 * Runs search criteria against the Lucene index of the role's host organisation and returns one
 * page of hits, as given by the selection range.
 */
public class GlobalSearcher
{
	/**
	 * One hit: the stored fields of the found document and its score in percent.
	 */
	public static class Result
	{
		protected String id;
		protected String no;
		protected String type;
		protected String title;
		protected Date date;
		protected int score;

		public String getId()
		{
			return id;
		}

		public String getNo()
		{
			return no;
		}

		public String getTitle()
		{
			return title;
		}

		public Date getDate()
		{
			return date;
		}

		public int getScore()
		{
			return score;
		}

		public String toString()
		{
			return new StringBuffer().append(type).append(id).append(" #").append(no).append(' ').append(title).toString();
		}

		protected Result(Document doc, float score)
		{
			this.id = doc.get(Indexer.FIELD_ID);
			this.no = doc.get(Indexer.FIELD_NO);
			this.type = doc.get(Indexer.FIELD_TYPE);
			this.title = doc.get(Helper.RequestIndexFields.TITLE);
			String sDate = doc.get(Indexer.FIELD_DATE);
			this.date = sDate != null ? DateField.stringToDate(sDate) : null;
			// Scores of Hits are normally at most 1; 0.876 becomes 87, since the cast truncates
			// rather than rounds.
			this.score = (int)(score * 100);
		}
	}

	/**
	 * Sets the total number of hits on the range and returns the hits of its page.
	 */
	public static List search(SearchCriteria sc, SelectionRange sr) throws Exception
	{
		IndexReader reader = Indexer.getReader(sc.getRole().getHostOrg().getId());
		IndexSearcher searcher = new IndexSearcher(reader);
		try {
			Hits hits = searcher.search(new QueryConstructor().constructQuery(sc));
			// The total is set from all hits before the page is cut.
			sr.setTotalSize(hits.length());
			// e.g. 25 hits, start 20, length 10: end is 25, so the page holds 5; a start past the
			// hit count yields an empty list.
			int end = Math.min(hits.length(), sr.getRangeStart() + sr.getRangeLength());
			List results = new ArrayList();
			for (int i = sr.getRangeStart(); i < end; i++) {
				results.add(new Result(hits.doc(i), hits.score(i)));
			}
			return results;
		}
		finally {
			// Closing the searcher leaves a reader passed in from outside open, so the reader is
			// closed as well.
			searcher.close();
			reader.close();
		}
	}
}
