/*
 * Produces the same event descriptions as the base class, but as plain text for the dashboard. It
 * overrides the request, proposal, news and questionnaire describers. Each one swaps in the
 * supplier label and appends only "label #id", with no link, no request lookup and no extra text.
 * Category and user events still use the base class versions, links and all.
 */
package com.selsarel.web.log;

import com.selsarel.da.Organisation;
import com.selsarel.da.SupplierData;
import com.selsarel.notify.NotificationEvent;

/**
 * A helper  for describe common events.
 *  
 */
public class DashboardEventDescriber extends CommonEventDescriber {

    public DashboardEventDescriber() {

    }

    public void describeRequest(NotificationEvent evt) {
        Organisation supplier = evt.getSupplier();
        SupplierData sd = supplier.getSupplierData();
        // super.description and this.description are the same inherited field. The template that
        // describeEvent stored is rewritten in place. Unlike the base class, no request lookup is
        // made, so there is no "(not found)" case.
        this.description = replaceLabels(super.description, "Request", sd.getRequestLabel())
                + " " + sd.getRequestLabel() + " #" + evt.getItemId();
    }

    public void describeProposal(NotificationEvent evt) {
        Organisation supplier = evt.getSupplier();
        SupplierData sd = supplier.getSupplierData();
        this.description = replaceLabels(super.description, "Proposal", sd.getProposalLabel())
                + " " + sd.getProposalLabel() + " #" + evt.getItemId();
    }

    public void describeNews(NotificationEvent evt) {
        Organisation supplier = evt.getSupplier();
        SupplierData sd = supplier.getSupplierData();
        this.description = replaceLabels(super.description , "News", sd.getNewsLabel())
                + " " + sd.getNewsLabel() + " #" + evt.getItemId();
    }

    public void describeQre(NotificationEvent evt) {
        Organisation supplier = evt.getSupplier();
        SupplierData sd = supplier.getSupplierData();
        this.description = replaceLabels(super.description, "Questionnaire", sd.getQreLabel())
                + " " + sd.getQreLabel() + " #" + evt.getItemId();
    }       
    
}
