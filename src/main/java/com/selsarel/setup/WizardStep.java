package com.selsarel.setup;

/**
 * This overly simplistic class is used by the install wizard Page Flow 
 * to create page navigation. 
 * This implementation should be relatively easy to modify to handle most basic
 * wizard implementations even if you have multiple parallel input pages
 * that eventually melt away into a final single success page.
 */
public class WizardStep {
    /**
     * Holds the navigation for a single wizard step; nothing checks the values, and any page that
     * was never set stays null.
     */
    private String successMessage;
    private String inputPage;
    private String successPage;
    private String failurePage;
    public String getFailurePage() {
        return failurePage;
    }

    public String getInputPage() {
        return inputPage;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public String getSuccessPage() {
        return successPage;
    }

    public void setFailurePage(String failurePage) {
        this.failurePage = failurePage;
    }

    public void setInputPage(String inputPage) {
        this.inputPage = inputPage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public void setSuccessPage(String successPage) {
        this.successPage = successPage;
    }

}
