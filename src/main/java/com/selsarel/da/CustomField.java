/*
 * Describes a supplier-defined extra field of type boolean, text or choice, with its labels, input
 * size and visibility flags, and loads the fields of one supplier through a query built with
 * QueryFragment. The static lookups narrow by supplier and usage, optionally to active fields
 * only, and sort by a named property. getChoices hands the field itself to CustomFieldChoice to
 * get its options. Equality and hashing use the identifier only.
 */
package com.selsarel.da;

import com.selsarel.query.QueryFragment;
import com.selsarel.util.HibernateGet;

import java.io.Serializable;
import java.util.List;

import net.sf.hibernate.HibernateException;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class CustomField implements java.io.Serializable {

	/**
	 * Subtype codes reuse the values 0 and 1 for boolean and choice fields, so a subtype can only
	 * be read together with the type string.
	 */
	public static final int SUBTYPE_BOOL_CHECKBOX = 0;

	public static final int SUBTYPE_BOOL_CHOICES = 1;

	public static final int SUBTYPE_CHOICE_RADIOBUTTONS = 0;

	public static final int SUBTYPE_CHOICE_COMBOBOX = 1;

	public static final String BOOLEAN_TYPE = "boolean";

	public static final String TEXT_TYPE = "text";

	public static final String CHOICE_TYPE = "choice";

	public static final String USED_FOR_REQUESTS = "req";

	public static final int MAX_FIELDS_QTY = 15;

	/** identifier field */
	protected Integer id;

	/** persistent field */
	protected Organisation supplier;

	/** persistent field */
	protected java.lang.String title;

	/** persistent field */
	protected java.lang.String type;

	protected int inputHeight;

	protected int inputWidth;

	/** nullable persistent field */
	protected java.lang.String yesLabel;

	protected int subtype;

	/** persistent field */
	protected boolean hiddenFromClient;

	/** persistent field */
	protected boolean mandatory;

	protected boolean active;

	/** nullable persistent field */
	protected java.lang.String usedFor;

	/** nullable persistent field */
	protected String noLabel;

	/** persistent field */
	protected int number;

	public String toString() {
		return new ToStringBuilder(this).append("id", getId()).toString();
	}

	public boolean equals(Object other) {
		if (!(other instanceof CustomField))
			return false;
		CustomField castOther = (CustomField) other;
		return new EqualsBuilder().append(this.getId(), castOther.getId())
				.isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder().append(getId()).toHashCode();
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Organisation getSupplier() {
		return this.supplier;
	}

	public void setSupplier(Organisation supplier) {
		this.supplier = supplier;
	}

	public java.lang.String getTitle() {
		return this.title;
	}

	public void setTitle(java.lang.String title) {
		this.title = title;
	}

	public java.lang.String getType() {
		return this.type;
	}

	public void setType(java.lang.String type) {
		this.type = type;
	}

	public int getInputHeight() {
		return this.inputHeight;
	}

	public void setInputHeight(int height) {
		this.inputHeight = height;
	}

	public int getInputWidth() {
		return this.inputWidth;
	}

	public void setInputWidth(int width) {
		this.inputWidth = width;
	}

	public java.lang.String getYesLabel() {
		return this.yesLabel;
	}

	public void setYesLabel(java.lang.String yesLabel) {
		this.yesLabel = yesLabel;
	}

	public int getSubtype() {
		return this.subtype;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public boolean isHiddenFromClient() {
		return this.hiddenFromClient;
	}

	public void setHiddenFromClient(boolean hiddenFromClient) {
		this.hiddenFromClient = hiddenFromClient;
	}

	public boolean isMandatory() {
		return this.mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public java.lang.String getUsedFor() {
		return this.usedFor;
	}

	public void setUsedFor(java.lang.String usedFor) {
		this.usedFor = usedFor;
	}

	public String getNoLabel() {
		return this.noLabel;
	}

	public void setNoLabel(String noLabel) {
		this.noLabel = noLabel;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * The constant sits on the left of equals, so a null type gives false here and in the two
	 * checks below instead of throwing.
	 */
	public boolean isBoolean() {
		return BOOLEAN_TYPE.equals(getType());
	}

	public boolean isText() {
		return TEXT_TYPE.equals(getType());
	}

	public boolean isChoice() {
		return CHOICE_TYPE.equals(getType());
	}

	/**
	 * Request fields in ascending id order, whether active or not; the next method adds the active
	 * filter.
	 */
	public static List getCustomFieldsForRequests(Integer supplierId)
			throws HibernateException {
		return getCustomFields(supplierId, USED_FOR_REQUESTS, "id", true, false);
	}

	public static List getCustomFieldsForRequestsActive(Integer supplierId)
	throws HibernateException {
		return getCustomFields(supplierId, USED_FOR_REQUESTS, "id", true, true);
	}

	/**
	 * orderField is a property name without alias: for example "title" with asc false becomes an
	 * order on cf.title descending, while a null orderField falls back to cf.id ascending and
	 * ignores asc.
	 */
	public static List getCustomFields(Integer supplierId, String usedFor,
			String orderField, boolean asc, boolean bActiveOnly)
			throws HibernateException {
		QueryFragment qf = new QueryFragment();
		qf.from( CustomField.class,"cf" );
		// Both conditions are chained on the same where clause, so a field must match the supplier
		// id and the usage string.
		qf.getWhereClause().eq("cf.supplier.id", supplierId).eq("cf.usedFor",
				usedFor);
		if (bActiveOnly){
			qf.getWhereClause().eq("cf.active", true);
		}
		if (orderField != null) {
			qf.orderBy(new StringBuffer("cf.").append(orderField).toString(),
					asc);
		} else {
			qf.orderBy("cf.id", true);
		}
		return HibernateGet.getMany(qf);
	}

	/**
	 * Delegates to CustomFieldChoice, passing this field; nothing is stored on this object, so
	 * each call goes through that lookup again.
	 */
	public List getChoices() throws HibernateException {
		return CustomFieldChoice.getChoices(this);
	}
}
