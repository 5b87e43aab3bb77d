/*
 * Plain bean holding five string settings: default and root category ids, and a request type id,
 * status code and priority id. Its getters and setters store values exactly as given, with no
 * parsing or checks, and every field is null until set.
 */
package com.selsarel.customviews.commands;

public class SupplierSettingsCommand {

    private String defaultCategoryId;

    private String rootCategoryId;

    private String requestTypeId;

    private String requestStatusCode;

    private String requestPriorityId;


    public String getDefaultCategoryId() {
        return defaultCategoryId;
    }


    /**
     * The parameter is named categoryId but is stored in defaultCategoryId. There is no separate
     * categoryId field.
     */
    public void setDefaultCategoryId(String categoryId) {
        this.defaultCategoryId = categoryId;
    }


    public String getRequestPriorityId() {
        return requestPriorityId;
    }


    /**
     * The priority id stays a string, and no check is made that it refers to an existing priority.
     */
    public void setRequestPriorityId(String requestPriorityId) {
        this.requestPriorityId = requestPriorityId;
    }


    public String getRequestStatusCode() {
        return requestStatusCode;
    }


    public void setRequestStatusCode(String requestStatusCode) {
        this.requestStatusCode = requestStatusCode;
    }


    public String getRequestTypeId() {
        return requestTypeId;
    }


    public void setRequestTypeId(String requestTypeId) {
        this.requestTypeId = requestTypeId;
    }


    public String getRootCategoryId() {
        return rootCategoryId;
    }


    public void setRootCategoryId(String rootCategoryId) {
        this.rootCategoryId = rootCategoryId;
    }
    
}
