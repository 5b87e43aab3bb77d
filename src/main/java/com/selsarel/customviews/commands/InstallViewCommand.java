/*
 * Bean holding one view file value through a plain getter and setter.
 */
package com.selsarel.customviews.commands;

public class InstallViewCommand {

    private String viewFile;


    public String getViewFile() {
        return viewFile;
    }


    public void setViewFile(String viewFile) {
        this.viewFile = viewFile;
    }
    
}
