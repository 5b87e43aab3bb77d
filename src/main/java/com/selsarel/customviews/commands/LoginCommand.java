package com.selsarel.customviews.commands;

/**
 * Form backing bean for the portal login: user name and password.
 */
public class LoginCommand {

    private String userName;

    /**
     * Held as given in the bean; nothing here checks or transforms it.
     */
    private String password;


    public String getUserName() {
        return userName;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getPassword() {
        return password;
    }


    public void setPassword(String password) {
        this.password = password;
    }
    
}
