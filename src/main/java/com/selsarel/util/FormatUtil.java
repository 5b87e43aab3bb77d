package com.selsarel.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil
{
	/**
	 * This formatting utility function formats the date for presentation 
	 * according to the format string passed in
	 * 
	 * @param formatString	Format string according to which the date should be formatted
	 * @param inputDate	Date that needs to be formatted 
	 * @return	Formatted date presented as a String
	 */
	public static String formatDate(String formatString, Date inputDate) 
	{
		if (inputDate == null)
		{
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(formatString);	
		return formatter.format(inputDate);
	}
	
	public static String formatDouble(String formatString, double inp) 
	{
		DecimalFormat decf = new DecimalFormat(formatString);
	    // The FieldPosition only receives the fraction field's bounds, and it is discarded.
	    return decf.format(inp, new StringBuffer(), new FieldPosition(NumberFormat.FRACTION_FIELD)).toString();		
	}
	
	public static String formatDouble(double inp) 
	{
		// Gives at most three fraction digits, with no trailing zeros and no forced integer digit.
		// For example, 0.5 gives ".5" and 1.23456 gives "1.235".
		return formatDouble("#.###",inp);
	}
	
	public static String formatDouble(Double inp) 
	{
		return (inp != null ? formatDouble(inp.doubleValue()): "");
	}
		
}
