package com.selsarel.license.validators;

import com.selsarel.license.commands.CertificateRequestCommand;

import java.util.StringTokenizer;

import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

/**
 * Spring validator for the certificate request form; only CertificateRequestCommand is accepted,
 * per supports().
 */
public class CertificateRequestValidator implements Validator {

    public CertificateRequestValidator() {
    }

    public void validate(Object command, Errors errors) {
        CertificateRequestCommand certReq = (CertificateRequestCommand)command;
        // confirm that the required fields are completed

        final String notEmpty = "This field may not be blank";
        // rejectIfEmpty rejects null or zero-length values only, so whitespace-only input passes
        // these checks.
        ValidationUtils.rejectIfEmpty(errors, "licenseeContact", "licenseError.noLicenseeContact", notEmpty);
        ValidationUtils.rejectIfEmpty(errors, "emailAddresses", "licenseError.noEmails", notEmpty);
        ValidationUtils.rejectIfEmpty(errors, "messageTemplate", "licenseError.noTemplate", notEmpty);
        ValidationUtils.rejectIfEmpty(errors, "maxSuppliers", "licenseError.noMaxSuppliers", notEmpty);
        ValidationUtils.rejectIfEmpty(errors, "maxClients", "licenseError.noMaxClients", notEmpty);
        ValidationUtils.rejectIfEmpty(errors, "expiryDate", "licenseError.noExpiryDate", notEmpty);
        // emailFrom shares the noEmails code with emailAddresses, so both fields show the same
        // message key.
        ValidationUtils.rejectIfEmpty(errors, "emailFrom", "licenseError.noEmails", notEmpty);

        // now confirm that the sender address is valid
        checkEmail(certReq.getEmailFrom(), "emailFrom", errors);

        // check the numerical data is...numerical
        if (!StringUtils.isNumeric(certReq.getMaxClients()))
            errors.rejectValue("maxClients", "licenseErrors.notNumerical", "Value must be an integer");
        // StringUtils.isNumeric accepts only digits, so "-5" and "1.0" are rejected while an empty
        // string passes here.
        if (!StringUtils.isNumeric(certReq.getMaxSuppliers()))
            errors.rejectValue("maxSuppliers", "licenseErrors.notNumerical", "Value must be an integer");

        // Later steps call length() on licensee name and split the address list, so they run only
        // once the basic checks have passed.
        if (errors.getErrorCount() == 0) { // no use checking these if we have other, fundemental errors!
            // confirm that all of the emails in the 'emailAddresses' field are valid
            String addresses = certReq.getEmailAddresses();
            // Addresses are one per line; consecutive CR and LF characters act as a single
            // separator, so blank lines add no tokens.
            StringTokenizer st = new StringTokenizer(addresses, "\n\r", false);
            while (st.hasMoreTokens()) {
                checkEmail(st.nextToken(), "emailAddresses", errors);
            }

            // ensure that the user can't submit the form both selecting a current client, and specifying new client data
            final String notBoth = "You must either select an existing client, or enter a Licensee name";
            // A selection of -1 means no existing client was chosen.
            boolean bIsSelection = certReq.getClientSelection() != -1;
            boolean bIsNewLicensee = certReq.getLicenseeName().length() > 0;
            // Exactly one of selection and new licensee name must be given; both or neither are
            // rejected.
            if (bIsSelection == bIsNewLicensee)
                errors.rejectValue("licenseeName", "licenseError.noOrgName", notBoth);
        }
    }

    /**
     * helper method for validate, will confirm that the 2 string fields in the command are numerical
     * @param cr
     * @return true if they are both numerical, false otherwise
     */
    private final boolean checkNumerical(CertificateRequestCommand cr) {
        // Same test as the inline checks in validate, without recording errors.
        if (StringUtils.isNumeric(cr.getMaxClients()) &&
            StringUtils.isNumeric(cr.getMaxSuppliers()))
            return true;

        return false;
    }



    /**
     * Confirm that the given address is a well constructed email address
     *
     * @param address the address to examine
     * @param field the name of the field that contains the address
     * @param errors any errors will be added to this errors object
     */
    private final void checkEmail(String address, String field, Errors errors) {
        // Any parse failure is turned into a field error, and the exception text is appended to
        // the message.
        try {
            new InternetAddress(address);
        }
        catch(Exception e) {
            final String errorMessage = "Email Address incorrectly formatted: ";
            errors.rejectValue(field, "LicenseError.BadEmail", new StringBuffer(errorMessage).append(e.getLocalizedMessage()).toString());
        }
    }

    public boolean supports(Class cls) {
        if (cls.equals(CertificateRequestCommand.class))
            return true;

        return false;
    }
}
