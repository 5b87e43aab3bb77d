/*
 * Persistent option of a custom field, with lookups for all options of one field and for one
 * option by id.
 */
package com.selsarel.da;

import com.selsarel.util.HibernateGet;

import java.io.Serializable;
import java.util.List;

import net.sf.hibernate.HibernateException;

/**
 * One option of a "choice" custom field; its label is what a request stores.
 */
public class CustomFieldChoice implements Serializable {

	/** identifier field */
	private Integer id;

	/** persistent field */
	private CustomField customField;

	/** persistent field */
	private String label;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public CustomField getCustomField() {
		return this.customField;
	}

	public void setCustomField(CustomField customField) {
		this.customField = customField;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * cf must already be saved, because a null id fails with a NullPointerException at intValue.
	 * Ordering by id keeps the list order stable between calls.
	 */
	public static List getChoices(CustomField cf) throws HibernateException {
		return HibernateGet.getMany(
				"select ch from com.selsarel.da.CustomFieldChoice ch where ch.customField.id=? order by ch.id",
				cf.getId().intValue());
	}

	/**
	 * A non-numeric id returns null.
	 */
	public static CustomFieldChoice get(String id) throws HibernateException {
		// Integer.parseInt accepts no surrounding spaces, so " 12" returns null, and so does a
		// null id.
		try {
			return (CustomFieldChoice) HibernateGet.getOne(
					"select ch from com.selsarel.da.CustomFieldChoice ch where ch.id=?",
					Integer.parseInt(id));
		} catch (NumberFormatException nfe) {
			return null;
		}
	}
}
