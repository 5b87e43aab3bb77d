/*
 * Base servlet for PNG charts: doGet parses optional from and to dates, asks the subclass for a
 * Context and writes its chart at the context's width and height. Any failure, including an
 * unparseable date, is logged and rethrown as a ServletException.
 */
package com.selsarel.chart;

import com.jrefinery.chart.JFreeChart;
import com.selsarel.Role;
import com.selsarel.web.SessionUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.jfree.chart.ChartUtilities;

/**
 * Serves a chart as a PNG image; "from" and "to" take dates in the supplier's input format.
 */
public abstract class Chart extends HttpServlet {

	private static Category log = Category.getInstance(Chart.class);

	protected abstract Context getChartContext(Date from, Date to, HttpServletRequest request) throws Exception;

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		try {
			Role role = SessionUtils.getRole(request.getSession());
			Date from = null;
			Date to = null;
			// Without a role in the session both dates stay null and any date parameters are
			// ignored.
			if(role != null) {
				DateFormat df = role.getHostOrg().getSupplierData().getInputDateFormat();
				String s = request.getParameter("from");
				// An empty or absent parameter leaves the bound null rather than failing the
				// parse.
				if(s != null && s.length() > 0) from = df.parse(s);
				s = request.getParameter("to");
				if(s != null && s.length() > 0) to = df.parse(s);
			}
			Context context = getChartContext(from, to, request);
			// A null context ends the request before a content type or any bytes are written.
			if(context == null)
				return;
			response.setContentType("image/png");
			OutputStream out = response.getOutputStream();
			ChartUtilities.writeChartAsPNG(out, context.chart, context.width, context.height);
			out.flush();
		} catch(Exception e) {
			log.error("chart failed", e);
			throw new ServletException(e);
		}
	}

	protected class Context {
		JFreeChart chart;
		int width;
		int height;

		public Context(JFreeChart chart, int width, int height) {
			this.chart = chart;
			this.width = width;
			this.height = height;
		}
	}
}
