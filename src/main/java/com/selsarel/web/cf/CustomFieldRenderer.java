/*
 * Writes HTML table rows for the host organisation's active request custom fields that the role
 * may see, in one of six modes: blank input forms, prefilled forms, read-only values, or a
 * search-criteria summary. showCustomFields fetches the field list, picks the first-option label
 * and sends each field to one helper, and all output goes to the writer given at construction. The
 * edit, redisplay and summary modes read the value object stored by setRequestCustomFieldValue, so
 * that setter should be called before those modes. Inputs are named "cf_value_" plus the field
 * number, the parameter names CustomFieldLoader reads back.
 */
package com.selsarel.web.cf;

import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.CustomField;
import com.selsarel.da.CustomFieldChoice;
import com.selsarel.da.request.RequestCustomFieldValue;
import com.selsarel.i18n.Translator;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;

public class CustomFieldRenderer {

	// constants //

	public static final int MODE_ADD_REQUEST = 0;
	/**
	 * Modes 1 and 3 prefill inputs from the stored value, and modes 2 and 3 show boolean and
	 * choice fields as dropdowns whose empty first option means "any".
	 */
	public static final int MODE_EDIT_REQUEST = 1;
	public static final int MODE_SEARCH_NEW = 2;
	public static final int MODE_SEARCH_AGAIN = 3;
	public static final int MODE_DISPLAY_VALUE = 4;
	public static final int MODE_DISPLAY_SEARCH_CRITERIA = 5;

	// attributes //

	/**
	 * Current user session role.
	 */
	private Role role;
	
	/**
	 * Output messages sink.
	 */
	private Writer out;

	/**
	 * RequestCustomFieldValue instance.
	 * Can be null.
	 */
	private RequestCustomFieldValue rcfValue;

	// public //

	/**
	 * Set RequestCustomFieldValue instance.
	 * Can be null.
	 */
	public void setRequestCustomFieldValue(RequestCustomFieldValue rcfValue) {
		// Read only by the edit, search-again, display-value and search-criteria modes; the add
		// and new-search modes ignore it.
		this.rcfValue = rcfValue;
	}

	// helpers //

	protected void displayCFBody(
	    CustomField cf, 
	    Translator translator, 
	    String firstOption, 
	    boolean variantsAsDropdown) 
	throws IOException, HibernateException {

		// Writes one row of empty inputs, used for adding a request and for a new search.
		out.write("<tr>");
		out.write("<td class=\"headerTD\">" + Utils.xmlEscape(cf.getTitle()) + "</td>");

		out.write("<td class=\"stdCell\">");

		String inputName = "cf_value_" + cf.getNumber();

		if (cf.isText()) {
			// Height 1 gives a one-line input capped at 255 characters; any other height gives a
			// textarea with that many rows.
			if (cf.getInputHeight() == 1)
				out.write( "<input type='text' name='" + inputName + "' size='" + cf.getInputWidth() + "' maxlength='255'>");
			else
				out.write("<textarea name='" + inputName + "' rows='" + cf.getInputHeight() + "' cols='" + cf.getInputWidth() + "'></textarea>");
		} //if
		else if (cf.isBoolean()) {

			// An untouched search dropdown submits "", which the loader turns into null for
			// non-checkbox booleans, so the field drops out of the criteria.
			if (variantsAsDropdown) {
				out.write("<select name='" + inputName + "'>");
				out.write("<option value=''>" + firstOption + "</option>");
				out.write("<option value='true'>" + Utils.xmlEscape(cf.getYesLabel()) + "</option>");
				out.write("<option value='false'>" + Utils.xmlEscape(cf.getNoLabel()) + "</option>");
				out.write("</select>");
			} //if
			else {
				// subtype 0 is the checkbox variant
				if (cf.getSubtype() == CustomField.SUBTYPE_BOOL_CHECKBOX)
					out.write("<input name='" + inputName + "' type='checkbox' value='true'>");
				else {
					// A checkbox submits "true" only when ticked; when saving, the loader treats a
					// missing parameter as "false".
					out.write("<input name='" + inputName + "' type='radio' value='true'>" + Utils.xmlEscape(cf.getYesLabel()) 
						+ "<br>");
					// The no option starts checked, so an untouched form submits "false" and the
					// loader stores the no label.
					out.write("<input name='" + inputName + "' type='radio' value='false' checked>" + Utils.xmlEscape(cf.getNoLabel()));
				}
			} //else
		} //else if
		else if (cf.isChoice()) {

			List cl = cf.getChoices();

			// subtype 1 is the dropdown variant, subtype 0 the radio variant
			if (cf.getSubtype() == CustomField.SUBTYPE_CHOICE_COMBOBOX || variantsAsDropdown) {
				// Combobox fields, and every choice field when rendering a search, use a dropdown;
				// the null selected value leaves only the empty first option selected.
				displayDropdown(cf.getChoices(), out, inputName, firstOption, null);
			} //if
			else if (cf.getSubtype() == CustomField.SUBTYPE_CHOICE_RADIOBUTTONS && cl != null && cl.size() > 0) {

				// Optional radio groups sit in a two-cell table so a clear link, which calls a
				// clearCFRadio script on the page, can sit at the right; mandatory groups get no
				// way to unselect.
				if (!cf.isMandatory())
					out.write(
					    "<table border='0' width='100%'>"
					    + "<tr>"
					    + "<td align='left' valign='bottom'>");
				
				Iterator iter = cl.iterator();
				while (iter.hasNext()) {
					CustomFieldChoice ch = (CustomFieldChoice)iter.next();

					// Option values are choice ids; the loader maps the submitted id back through
					// CustomFieldChoice.get and stores the choice label, not the id.
					out.write("<input type='radio' name='"+inputName+"' value='"+ch.getId()+"'>"+Utils.xmlEscape(ch.getLabel())+"<br>");
				}

				if (!cf.isMandatory()) {
					out.write(
					    "</td>"
					    + "<td align='right' valign='bottom'>[ <b><a href=\"javascript:clearCFRadio('" + inputName + "')\">" + translator.translate("clear") + "</a></b> ]</td>"
					    + "</tr>"
					    + "</table>");
				}
			} //else if
		} //else if

		out.write("</td>");

		out.write("</tr>");
	}
	
	/**
	 * Same layout as displayCFValueEdit's blank counterpart, but each input is prefilled or
	 * selected from the stored value for this field number.
	 */
	protected void displayCFValueEdit(
	    CustomField cf, 
	    RequestCustomFieldValue rcfValue, 
	    Writer out, 
	    Translator translator, 
	    String firstOption, 
	    boolean variantsAsDropdown) 
	throws IOException, HibernateException {

		out.write("<tr>");
		out.write("<td class=\"headerTD\">" + Utils.xmlEscape(cf.getTitle()) + "</td>");

		out.write("<td class=\"stdCell\">");

		String inputName = "cf_value_" + cf.getNumber();

		// With no value object this stays "", so text inputs start blank and no label matches.
		String fVal = "";

		if (rcfValue != null)
			fVal = rcfValue.getCFValue(cf.getNumber());

		if (cf.isText()) {
			if (cf.getInputHeight() == 1)
				out.write( "<input type='text' name='" + inputName + "' size='" + cf.getInputWidth() + "' maxlength='255' value='" + Utils.xmlEscape(fVal) + "'>");
			else
				out.write("<textarea name='" + inputName + "' rows='" + cf.getInputHeight() + "' cols='" + cf.getInputWidth() + "'>" + Utils.xmlEscape(fVal) + "</textarea>");
		} //if
		else if (cf.isBoolean()) {

			if (variantsAsDropdown) {
				out.write("<select name='" + inputName + "'>");
				out.write("<option value=''>" + firstOption + "</option>");
				// The checkbox subtype is matched on the raw "true"/"false" strings, other subtypes
				// by label. The loader stores those strings only for the checkbox subtype and stores
				// the yes/no labels otherwise.
				out.write("<option value='true'" + ((cf.getSubtype() == CustomField.SUBTYPE_BOOL_CHECKBOX ? "true" : cf.getYesLabel()).equals(fVal) ? " selected" : "") + '>' + Utils.xmlEscape(cf.getYesLabel()) + "</option>");
				out.write("<option value='false'" + ((cf.getSubtype() == CustomField.SUBTYPE_BOOL_CHECKBOX ? "false" : cf.getNoLabel()).equals(fVal) ? " selected" : "") + '>' + Utils.xmlEscape(cf.getNoLabel()) + "</option>");
				out.write("</select>");
			} //if
			else {
				// subtype 0 is the checkbox variant
				if (cf.getSubtype() == CustomField.SUBTYPE_BOOL_CHECKBOX)
					out.write("<input name='" + inputName + "' type='checkbox' value='true'" + ("true".equals(fVal) ? " checked" : "") + '>');
				else {
					// Non-checkbox booleans are stored as labels, so the check compares with the
					// labels: a stored "Yes" equal to the yes label checks the first radio, and a
					// value matching neither label checks none.
					out.write("<input name='" + inputName + "' type='radio' value='true'" + (cf.getYesLabel().equals(fVal) ? " checked" : "") + '>' + Utils.xmlEscape(cf.getYesLabel()) + "<br>");
					out.write("<input name='" + inputName + "' type='radio' value='false'" + (cf.getNoLabel().equals(fVal) ? " checked" : "") + '>' + Utils.xmlEscape(cf.getNoLabel()));
				}
			} //else
		} //else if
		else if (cf.isChoice()) {

			List cl = cf.getChoices();

			// subtype 1 is the dropdown variant, subtype 0 the radio variant
			if (cf.getSubtype() == CustomField.SUBTYPE_CHOICE_COMBOBOX || variantsAsDropdown) {
				// The stored value is a choice label, while option values are ids, so
				// displayDropdown matches on the label.
				displayDropdown(cl, out, inputName, firstOption, fVal);
			} //if
			else if (cf.getSubtype() == CustomField.SUBTYPE_CHOICE_RADIOBUTTONS && cl != null && cl.size() > 0) {
				
				if (!cf.isMandatory())
					out.write(
					    "<table border='0' width='100%'>"
					    + "<tr>"
					    + "<td align='left' valign='bottom'>");
											
				Iterator iter = cl.iterator();
				while (iter.hasNext()) {
					CustomFieldChoice ch = (CustomFieldChoice)iter.next();

					// Matched on the label for the same reason; with two choices sharing a label,
					// both would be marked checked.
					out.write("<input type='radio' name='" + inputName + "' value='" + ch.getId() + '\'' + (ch.getLabel().equals(fVal) ? " checked" : "") + '>' + Utils.xmlEscape(ch.getLabel()) + "<br>");
				}

				if (!cf.isMandatory()) {
					out.write(
					    "</td>"
					    + "<td align='right' valign='bottom'>[ <b><a href=\"javascript:clearCFRadio('" + inputName + "')\">" + translator.translate("clear") + "</a></b> ]</td>"
					    + "</tr>"
					    + "</table>");
				}
			} //else if
		} //else if

		out.write("</td>");

		out.write("</tr>");
	}

	/**
	 * A null list yields a select holding only the first option; a null fieldVal selects nothing.
	 */
	private final void displayDropdown(List choiceList, Writer out, String inputName, String firstOption, String fieldVal) 
	throws IOException {

		out.write("<select name='" + inputName + "'>");
		out.write("<option value=''>" + firstOption + "</option>");

		if (choiceList != null) {
			Iterator iter = choiceList.iterator();
			while (iter.hasNext()) {
				CustomFieldChoice ch = (CustomFieldChoice)iter.next();
				out.write("<option value='" + ch.getId() + '\'' + (fieldVal != null && ch.getLabel().equals(fieldVal) ? " selected" : "") + '>' + Utils.xmlEscape(ch.getLabel()) + "</option>");
			}
		}

		out.write("</select>");
	}

	public void displayCFValue(CustomField cf, RequestCustomFieldValue rcfVal, Writer out) 
	throws IOException {
		// Read-only row showing the stored text or label.
		out.write("<tr>");
		out.write("<td class=\"headerTD\">" + Utils.xmlEscape(cf.getTitle()) + "</td>");

		String cfVal = rcfVal != null ? rcfVal.getCFValue(cf.getNumber()) : null;

		// A missing or empty value writes a non-breaking space so the cell is never empty.
		out.write(
		    "<td class=\"stdCell\">" 
		        + ((cfVal == null || cfVal.equals("")) ? "&nbsp;" : Utils.xmlEscape(cfVal))
		    + "</td>");

		out.write("</tr>");
	}

	public void displayCFValueSearch(CustomField cf, RequestCustomFieldValue rcfVal, Writer out) 
	throws IOException {
		// Writes nothing for empty values; each set field becomes ";" plus title, colon and bold
		// value, for example ";Priority:<b>High</b>", so entries chain into one line.
		String cfVal = rcfVal.getCFValue(cf.getNumber());

		if (cfVal != null && !cfVal.equals("")) {
			out.write(	";"	+ Utils.xmlEscape(cf.getTitle()) + ':');
			out.write("<b>" + Utils.xmlEscape(cfVal) + "</b>");
		} //if
	}

	// public //

	public void showCustomFields(int mode) 
	throws HibernateException, IOException {

		// Uses the same active list and visibility check as the loader, so the rendered inputs
		// match the parameters it reads.
		List cfList = CustomField.getCustomFieldsForRequestsActive(role.getHostOrg().getId());
		if (cfList != null && cfList.size() > 0) {
			Translator translator = role.getHostOrg().getSupplierData().getTranslator();
			Iterator it = cfList.iterator();
			while (it.hasNext()) {
				CustomField cf = (CustomField)it.next();
				if (role.canSeeCustomField(cf)) {

					// Optional fields in add and edit modes keep the blank first option; display
					// modes never use it.
					String firstOption = "&nbsp;";

					// set first option
					if ((mode == MODE_ADD_REQUEST || mode == MODE_EDIT_REQUEST) && cf.isMandatory())
						firstOption = translator.translate("-- select a value --");
					else if (mode == MODE_SEARCH_NEW || mode == MODE_SEARCH_AGAIN)
						firstOption = translator.translate("--- Any ---");

					// Add and new-search both render blank inputs; only the search case forces
					// dropdowns.
					if (mode == MODE_ADD_REQUEST || mode == MODE_SEARCH_NEW) {
						displayCFBody(
						    cf, 
						    translator, 
						    firstOption, 
						    mode == MODE_SEARCH_NEW);
					}
					else if (mode == MODE_EDIT_REQUEST || mode == MODE_SEARCH_AGAIN)
						displayCFValueEdit(
						    cf, 
						    rcfValue,
						    out,
						    translator, 
						    firstOption, 
						    mode == MODE_SEARCH_AGAIN);
					else if (mode == MODE_DISPLAY_VALUE)
						displayCFValue(
						    cf, 
						    rcfValue, 
						    out);
					else if (mode == MODE_DISPLAY_SEARCH_CRITERIA)
						displayCFValueSearch(
						    cf, 
						    rcfValue, 
						    out); 
				} //if
			} //while
		} //if
	}

	// constructor //

	public CustomFieldRenderer(Role role, Writer out) {
		this.role = role;
		this.out = out;
	}
}
