package com.selsarel.web.proposal;

import com.selsarel.da.Category;
import com.selsarel.da.proposal.Proposal;

/*
 * Describer for proposal items.
 */
public class Describer  extends com.selsarel.web.Describer {
    
    /**
     * Null until set through the constructor or setter; every getItem method dereferences it, so
     * calling them on an unset describer throws NullPointerException.
     */
    private Proposal proposal;

    public Proposal getProposal() {
        return proposal;
    }

    public void setProposal(Proposal proposal) {
        this.proposal = proposal;
    }    
    
    /*
     *  Return the caption for this type of items.
     *  Get it from translation pointed to by key $Proposal
     */
    protected String getItemName(){
        
        // The caption is looked up per call through the supplier's translator, so it follows that
        // supplier's language setting.
        String itemName = proposal.getSupplier().getSupplierData().getTranslator().translate("$Proposal");
        
        return itemName;
    }
    
    /*
     *  Return the Name (no) for this type of items.
     */
    protected String getItemNo(){
         // The number is rendered with String.valueOf, so a number 42 becomes "42".
         return String.valueOf(this.proposal.getNo());
    }    

    /*
     *  Return the Category for this type of items.
     */
    protected Category getItemCategory(){
        return proposal.getCategory();
    }
    
    /*
     * Return the display title of the item.
     */ 
    protected String getItemTitle(){
        return proposal.getTitle();
    }
    
    public Describer() {

    }


    public Describer(Proposal proposal) {
        
        this.proposal = proposal;

    }
}
