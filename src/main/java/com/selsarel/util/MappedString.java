/*
 * Base for Hibernate persistent enum values carrying an integer id and a name. Equality and hash
 * code use only the id, which toInt hands to Hibernate.
 */
package com.selsarel.util;

import net.sf.hibernate.PersistentEnum;

public abstract class MappedString implements PersistentEnum 
{
	protected int id;
	protected String name;
	
	public boolean equals(Object obj) 
	{
		return (obj != null
			&& obj instanceof MappedString
			&& ((MappedString) obj).id == this.id);
	}
	
	public int hashCode() 
	{
		return id;
	}
	
	public int getId() 
	{		
		return id;
	}
	
	public String getName() 
	{
		return name;
	}

	
	public int toInt() 
	{		
		return getId();
	}

	public MappedString(int id, String name) 
	{		
		this.id = id;
		this.name = name;
	}

}
