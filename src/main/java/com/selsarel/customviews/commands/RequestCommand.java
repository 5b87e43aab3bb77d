/*
 * Plain bean holding four string values: title, description, resolution and a category id. Its
 * getters and setters store values exactly as given, with no validation, so each field stays null
 * until its setter is called.
 */
package com.selsarel.customviews.commands;

public class RequestCommand {

    private String title;

    private String description;

    private String resolution;

    /**
     * The category id is kept as a string and is never parsed to a number here.
     */
    private String categoryId;


    public String getDescription() {
        return description;
    }


    public String getTitle() {
        return title;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    public String getCategoryId() {
        return categoryId;
    }


    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }


    public String getResolution() {
        return resolution;
    }


    public void setResolution(String resolution) {
        this.resolution = resolution;
    }
    
}
