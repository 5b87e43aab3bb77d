/*
 * Builds a line chart of how many RENT or REAC notification events the session role's host
 * organisation received as supplier, counted per calendar year and week and optionally limited to
 * a date range. The method reads the role, runs one grouped query, and turns each {year, week,
 * count} row into a "year-week" label and a value in a single series.
 */
package com.selsarel.chart;

import com.jrefinery.chart.ChartFactory;
import com.jrefinery.chart.JFreeChart;
import com.jrefinery.data.CategoryDataset;
import com.jrefinery.data.DefaultCategoryDataset;
import com.selsarel.Role;
import com.selsarel.notify.NotificationEvent;
import com.selsarel.query.ConditionSet;
import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;
import com.selsarel.web.SessionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RequestsByWeekChart extends Chart {
	
	protected Context getChartContext(Date from, Date to, HttpServletRequest request) throws Exception {

		Role role = SessionUtils.getRole(request.getSession());
		// Without a role in the session no chart is built, and callers get null instead of a
		// Context.
		if(role == null) 
			return null;

		String WEEKNO = "weekNo";
		String COUNT = "cnt";
		
		QueryFragment qf = new QueryFragment();
		// Counts events per year and week number; each result row is {year, week, count}, and the grouping and
		// ordering use the same expressions so rows come out in year and week order.
		qf.select("YEAR(ne.timestamp), WEEK(ne.timestamp), COUNT(*)").from(NotificationEvent.class, "ne");
		ConditionSet where = qf.getWhereClause();
		where.eq("ne.supplier.id", role.getHostOrg().getId());
		where.add(new ConditionSet(" or ").
				eq("ne.type", "RENT").eq("ne.type", "REAC"));
		// Both bounds are inclusive, and a null bound leaves that side of the range open.
		if(from != null) where.gt_eq("ne.timestamp", from);
		if(to != null) where.lt_eq("ne.timestamp", to);
		qf.orderBy("YEAR(ne.timestamp), WEEK(ne.timestamp)");
		qf.groupBy("YEAR(ne.timestamp), WEEK(ne.timestamp)");
		
		List l = HibernateGet.getMany(qf);

		String[] series = {"request count"};
	    Number[][] data = new Number[1][l.size()];
	    List<Object> weeksl = new ArrayList<Object>();
	    List<Object> datal = new ArrayList<Object>();
	    for(Iterator it = l.iterator(); it.hasNext();) {
	    	Object[] row = (Object[]) it.next();
	    	// For example, a row {2005, 3, 12} becomes the label "2005-3" with the value 12 at the
	    	// same index in datal.
	    	weeksl.add(String.valueOf(row[0]) + "-" + String.valueOf(row[1]));
	    	datal.add(row[2]);
	    }
	    // datal has exactly l.size() elements, so toArray fills the row that was allocated above
	    // in place rather than creating a new array.
	    data[0] = datal.toArray(data[0]);
	    
		String[] weeks = weeksl.toArray(new String[weeksl.size()]);
	    CategoryDataset catdata = new DefaultCategoryDataset(series, weeks, data);
	    JFreeChart chart = ChartFactory.createLineChart("Requests by week", "week No.", "request count", catdata, false);

	    // The chart is rendered at 600 by 400 pixels.
	    return new Context(chart, 600, 400);
	    
	}
}
