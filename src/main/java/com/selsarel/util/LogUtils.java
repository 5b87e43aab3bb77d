/*
 * Returns a log4j Category named after the given class's fully qualified name.
 */
package com.selsarel.util;

import org.apache.log4j.Category;

public class LogUtils 
{	
	public static Category getLog(Class c) 
	{
		return Category.getInstance(c.getName());		
	
	}
}
