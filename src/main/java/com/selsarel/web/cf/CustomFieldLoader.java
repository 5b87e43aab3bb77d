package com.selsarel.web.cf;

import com.selsarel.Role;
import com.selsarel.da.CustomField;
import com.selsarel.da.CustomFieldChoice;
import com.selsarel.da.request.RequestCustomFieldValue;
import com.selsarel.web.upload.FileUpload;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.hibernate.HibernateException;

/**
 * Reads the custom field values posted for a request form, either for saving or as search
 * criteria, limited to the fields the current role may see.
 */
public class CustomFieldLoader {

	// attributes //

	/**
	 * Current user session role.
	 */
	private Role role;
	
	/**
	 * Incoming request.
	 */
	private HttpServletRequest request;
	
	/**
	 * Incoming file upload.
	 */
	private FileUpload fileUpload;
	
	// public //

    private final String getParameter(String name) {
        // A multipart upload takes precedence over the plain request. When neither was given,
        // every parameter reads as absent.
        if (fileUpload != null)
            return fileUpload.getParameter(name);
        else if (request != null)
            return request.getParameter(name);
        return null;
    }

	/**
	 * If there is web parameters, which make sense in the current context, 
	 * then load them and return non-null RequestCustomFieldValue instance.
	 */
	public RequestCustomFieldValue loadSearch()
	throws HibernateException {
		return load(true);
	}
	
	/**
	 * If there is web parameters, which make sense in the current context, 
	 * then load them and return non-null RequestCustomFieldValue instance.
	 */
	public RequestCustomFieldValue loadSave()
	throws HibernateException {
		return load(false);
	}
	
	// helpers //
	
	protected RequestCustomFieldValue load(boolean bLoadForSearch)
	throws HibernateException {

		// Only the host organisation's active request fields are considered. A null list makes
		// load return null.
		List cfList = CustomField.getCustomFieldsForRequestsActive(role.getHostOrg().getId());
		if (cfList != null) {
			RequestCustomFieldValue rcfValue = new RequestCustomFieldValue();
			boolean bValuePresents = false;
			Iterator it = cfList.iterator();
			while (it.hasNext()) {
				CustomField cf = (CustomField)it.next();
				if (role.canSeeCustomField(cf)) {
					// The name cf_value_<number> must match the input names written by
					// CustomFieldRenderer.
					String s = getParameter("cf_value_" + cf.getNumber());
					
					// correct value for radio button if needed
					if (s == null && cf.isBoolean() && !bLoadForSearch)
						s = "false";
					else if (bLoadForSearch && cf.isBoolean() && cf.getSubtype() != CustomField.SUBTYPE_BOOL_CHECKBOX && "".equals(s))
						s = null;
					
					// save the value only if it is present
					// ...but for boolean type with radio behaviour 
					// always save false if TRUE option was not selected
					if (s != null) {
						// A boolean value forced to "false" on save also counts as present. So
						// saving returns non-null whenever a visible boolean field exists.
						bValuePresents = true;
						if (cf.isBoolean()) {
							// Any value other than the exact string "true" is treated as negative.
							boolean positive = "true".equals(s);
							
							// subtype 0 is the checkbox variant
							if (cf.getSubtype() == CustomField.SUBTYPE_BOOL_CHECKBOX)
								rcfValue.setCFValue(s, cf.getNumber());
							else
								rcfValue.setCFValue(positive ? cf.getYesLabel() : cf.getNoLabel(), cf.getNumber());
						} //if
						else if (cf.isChoice()) {
							// The posted value is the choice id, but its label is what gets
							// stored. An unknown id still marks a value as present while storing
							// nothing.
							CustomFieldChoice ch = CustomFieldChoice.get(s);
							if (ch!= null)
								rcfValue.setCFValue(ch.getLabel(), cf.getNumber());
						} //if
						else
							rcfValue.setCFValue(s, cf.getNumber());
					}
				}
			}
			// Null means no visible field supplied any value.
			return bValuePresents ? rcfValue : null;
		}
		return null;
	}

	public CustomFieldLoader(Role role, FileUpload fileUpload) {
		this.role = role;
		this.fileUpload = fileUpload;
	}

	public CustomFieldLoader(Role role, HttpServletRequest request) {
		this.role = role;
		this.request = request;
	}
}
