/*
 * Spring Validator for RequestCommand that rejects a missing command and any title or description
 * longer than the limits set through the setters, passing the limit as the message argument.
 */
package com.selsarel.customviews.validators;

import com.selsarel.customviews.commands.RequestCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class RequestValidator implements Validator {

    /**
     * Both limits are 0 until set, so any non-empty title or description is rejected before
     * configuration.
     */
    private int maxDescriptionSize;
    private int maxTitleSize;
    /**
     * Class compared in supports; filled on the first call.
     */
    static Class requestCommandClass;

    public boolean supports(Class clazz) {
        Class c = requestCommandClass;
        if (c == null) {
            c = loadClass("[Lcom.selsarel.customviews.commands.RequestCommand;", false);
            requestCommandClass = c;
        }
        // Exact class match, so subclasses of RequestCommand are not supported.
        if (clazz.equals(c)) {
            return true;
        }

        return false;
    }

    public void validate(Object command, Errors errors) {
        RequestCommand reqCommand = (RequestCommand) command;

        if (reqCommand == null) {
            // A null command is reported against the title field.
            errors.rejectValue("title", "error.not-specified", null, "Value required.");
        }
        else {
            // Only lengths strictly above the limit fail: with maxTitleSize 80, a title of 80
            // characters passes and one of 81 gives error.too-high with argument 80.
            if (reqCommand.getTitle().length() > maxTitleSize) {
                errors.rejectValue(
                    "title", "error.too-high", new Object[] {new Integer(maxTitleSize)}, "Value too high.");
            }
            if (reqCommand.getDescription().length() > maxDescriptionSize) {
                errors.rejectValue(
                    "description", "error.too-high",
                    new Object[] {new Integer(maxDescriptionSize)}, "Value too high.");
            }
        }
    }


    public int getMaxDescriptionSize() {
        return maxDescriptionSize;
    }

    public int getMaxTitleSize() {
        return maxTitleSize;
    }

    public void setMaxDescriptionSize(int size) {
        maxDescriptionSize = size;
    }

    public void setMaxTitleSize(int size) {
        maxTitleSize = size;
    }

    // Resolves the class by name; with x1 false the component type of the named array class is returned
    static Class loadClass(String x0, boolean x1) {
        try {
            Class clazz=Class.forName(x0);
            return x1?clazz:clazz.getComponentType();
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

}
