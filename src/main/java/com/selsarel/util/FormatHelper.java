/*
 * Builds a Date from string fields for year, month, day, optional hours and minutes, plus a minute
 * offset that is added on.
 */
package com.selsarel.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class FormatHelper 
{
	public static Date getDate(String year, String month, String day, String hours, String minutes, String gmtOffset)
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		try
		{
			// Month goes straight to Calendar, so it is zero-based: "0" means January.
			c.set(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
			if (hours != null && !"".equals(hours))
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
			if (minutes != null && !"".equals(minutes))
				c.set(Calendar.MINUTE, Integer.parseInt(minutes));
		}
		catch (NumberFormatException nfe)
		{
			// fall back to a fixed default date on unparsable input
			c.set(1980, 0, 1, 0, 0);
		}
			
		int offset = 0;
		try
		{
			offset = Integer.parseInt(gmtOffset);
		}
		catch (NumberFormatException nfe)
		{
			// A null or unparsable offset adds nothing.
			offset = 0;
		}
		c.add(Calendar.MINUTE, offset);
		
		// Removes the default zone's raw offset, ignoring daylight saving; under UTC+2 the result
		// moves two hours earlier.
		return new Date(c.getTime().getTime() - TimeZone.getDefault().getRawOffset());                                      
	}	
}
