/*
 * Validates the supplier setup form. Five fields are required, the password must equal its
 * confirmation, and a non-empty email address must pass InternetAddress parsing and validation.
 * Errors accumulate and nothing returns early, so every problem is reported in one pass. The
 * injected emptyErrorMessage serves as both the error code and the default text for missing
 * fields.
 */
package com.selsarel.setup.validators;

import com.selsarel.setup.commands.SupplierInfoCommand;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

public class SupplierInfoValidator implements Validator {
	
	private String emptyErrorMessage;

	public boolean supports(Class clazz) {
		if (clazz.equals(com.selsarel.setup.commands.SupplierInfoCommand.class))
			return true;
		else
			return false;
	}

	public void validate(Object obj, Errors errors) {
		SupplierInfoCommand supInfo = (SupplierInfoCommand) obj;
		
		// Required fields:
		ValidationUtils.rejectIfEmpty(errors, "email_address", emptyErrorMessage, emptyErrorMessage);
		ValidationUtils.rejectIfEmpty(errors, "fullname", emptyErrorMessage, emptyErrorMessage);
		ValidationUtils.rejectIfEmpty(errors, "org_name", emptyErrorMessage, emptyErrorMessage);
		ValidationUtils.rejectIfEmpty(errors, "password", emptyErrorMessage, emptyErrorMessage);
		ValidationUtils.rejectIfEmpty(errors, "username", emptyErrorMessage, emptyErrorMessage);
		
		// This runs even after a missing-password error. Two empty passwords compare equal and add
		// no error here.
		if(!supInfo.getPassword().equals(supInfo.getPassword2())) {
			errors.rejectValue("password2", "setupErrors.nonMatchingPassword", "Passwords must match");
		}
		
		String email = supInfo.getEmail_address();
		int emailLength = email.length();
		System.out.println(new StringBuffer("Length: ").append(emailLength).toString());
		// If the email_address is not empty, is it well formed?
		if(emailLength > 0) {
			try {
				InternetAddress initialEmail = new InternetAddress(supInfo.getEmail_address());
				// validate applies stricter syntax rules than the constructor, so both steps can
				// throw AddressException.
				initialEmail.validate();
				System.out.println("Address OK");
			} catch(AddressException ae) {
				String addressError = "Please enter a valid email address: ";
				errors.rejectValue("email_address", "setupErrors.InvalidEmailAddress", new StringBuffer().append(addressError).append(ae.getLocalizedMessage()).toString());
			}
		}
			
	}
	
	
	/**
	 * Adds a NotAlpha error unless every character is a letter or digit. commons-lang counts an
	 * empty string as alphanumeric and null as not.
	 */
	private final void isAlphaNumeric(Errors errors, String value, String field) {
		if(! StringUtils.isAlphanumeric(value)) {
			errors.rejectValue(field, "setupErrors.NotAlpha", "Value must consist of only alphabetic characters");
		}
	}

	/**
	 * @return Returns the emptyErrorMessage.
	 */
	public String getEmptyErrorMessage() {
		return emptyErrorMessage;
	}

	/**
	 * @param value The emptyErrorMessage to set.
	 */
	public void setEmptyErrorMessage(String value) {
		emptyErrorMessage = value;
	}

}
