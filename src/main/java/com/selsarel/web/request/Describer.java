/*
 * Supplies the request-specific parts of a description to the base describer: the translated item
 * label, the request number, its category and its title. Every value is read from the held
 * Request, so one must be set through the constructor or setRequest before any override is called.
 */
package com.selsarel.web.request;

import com.selsarel.da.Category;
import com.selsarel.da.request.Request;

public class Describer extends com.selsarel.web.Describer {

// -- Fields --

    private Request request;

// -- Properties --

    public Request getRequest() { return request; }

    public void setRequest(Request request) {
        this.request = request;
    }

// -- Overrides --

    protected String getItemName() {
        // The label comes from the supplier's translator for the key "$Request", so it follows
        // each supplier's wording.
        return request.getSupplier().getSupplierData().getTranslator().translate("$Request");
    }

    protected String getItemNo() {
        // The request number is converted to a string here.
        return String.valueOf(request.getNo());
    }

    protected Category getItemCategory() {
        return request.getCategory();
    }

    protected String getItemTitle() {
        return request.getTitle();
    }

// -- Constructors --

    public Describer() { }

    public Describer(Request request) {
        this.request = request;
    }
} // End of Describer
