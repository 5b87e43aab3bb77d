/*
 * Declares the remote calls a client makes against the ticketing service. Because it extends
 * java.rmi.Remote, every method declares RemoteException. Requests are addressed by the int number
 * that submitRequest or submitRequestEx returns, customers by the int id from createCustomer, and
 * users by login or by int id. login is the only call that declares InvalidLoginFault. logout,
 * getCustomers, getCustomer, lookupCustomer and getUsersForCustomer declare no
 * PermissionDeniedFault, while every other call does. The create and submit calls take primitive
 * flags and offsets, whereas the matching update calls take boxed Boolean or Integer values that a
 * caller may send as null.
 */
package com.selsarel.webservice.rrt;

/**
 * Remote interface of the ticketing service that identifies requests by number and manages
 * customers, customer users and their category access.
 */
public interface RemoteTicketingPort extends java.rmi.Remote {
    /**
     * Returns the new request's number. priv is a primitive boolean here, so every submission must
     * state it.
     */
    public int submitRequest(java.lang.String title, java.lang.String description, java.lang.String category, java.lang.String author, java.lang.String enteredBy, boolean priv, java.lang.String priority, java.lang.String type, java.util.Date requiredByDate) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Adds discussion, faq, estimatedCost and perceivedValue to submitRequest's parameters. The
     * two Double values are boxed, so they may be null even on submission.
     */
    public int submitRequestEx(java.lang.String title, java.lang.String description, java.lang.String category, java.lang.String author, java.lang.String enteredBy, boolean priv, java.lang.String priority, java.lang.String type, java.util.Date requiredByDate, boolean discussion, boolean faq, java.lang.Double estimatedCost, java.lang.Double perceivedValue) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Takes the same fields as submitRequest plus reqNo to pick the request. priv is a Boolean
     * here, so a caller can send null for it.
     */
    public void updateRequest(int reqNo, java.lang.String title, java.lang.String description, java.lang.String category, java.lang.String author, java.lang.String enteredBy, java.lang.Boolean priv, java.lang.String priority, java.lang.String type, java.util.Date requiredByDate) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Extends updateRequest with the extra fields of submitRequestEx. All of them are boxed here,
     * including discussion and faq, which were primitive on submission.
     */
    public void updateRequestEx(int reqNo, java.lang.String title, java.lang.String description, java.lang.String category, java.lang.String author, java.lang.String enteredBy, java.lang.Boolean priv, java.lang.String priority, java.lang.String type, java.util.Date requiredByDate, java.lang.Boolean discussion, java.lang.Boolean faq, java.lang.Double estimatedCost, java.lang.Double perceivedValue) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Answers with a Request bean, which nests User, Category and RequestCustomFields values.
     */
    public com.selsarel.webservice.rrt.Request lookupRequest(int reqNo) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Takes only the request number and returns void, so the caller learns of a refused call only
     * through a declared exception.
     */
    public void clientApproveRequest(int reqNo) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    public void approveRequest(int reqNo) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * responsibleUser is passed as a String, although Request.getResponsibleUser returns a full
     * User bean.
     */
    public void allocateRequest(int reqNo, java.lang.String responsibleUser) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    public void signOffRequest(int reqNo) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    public void closeRequest(int reqNo) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * status is a free String, whereas the calls above each name a single step.
     */
    public void setRequestStatus(int reqNo, java.lang.String status) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Names the field and its value as Strings, so a value of any kind must be sent as text.
     */
    public void updateRequestField(int reqNo, java.lang.String name, java.lang.String value) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Has the same name and value shape as updateRequestField, but for a custom field rather than
     * a built-in one.
     */
    public void updateRequestCustomField(int reqNo, java.lang.String name, java.lang.String value) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * resolution and author are both Strings. Request keeps resolutionAuthor as a User and also
     * has a resolutionDate, for which this call takes no argument.
     */
    public void setRequestResolution(int reqNo, java.lang.String resolution, java.lang.String author) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Returns the created RequestComment; its id and timestamp are not among the parameters.
     */
    public com.selsarel.webservice.rrt.RequestComment addRequestComment(int reqNo, java.lang.String user, java.lang.String comment, boolean confidential) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * priority is a String, matching the priority field of the RequestVote that comes back.
     */
    public com.selsarel.webservice.rrt.RequestVote addRequestVote(int reqNo, java.lang.String user, java.lang.String comment, java.lang.String priority) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    public com.selsarel.webservice.rrt.User login(java.lang.String username, java.lang.String password) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.InvalidLoginFault;
    public void logout() throws java.rmi.RemoteException;
    public com.selsarel.webservice.rrt.User lookupUser(java.lang.String login) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Returns a Users list rather than a single User, so more than one match can come back for one
     * address.
     */
    public com.selsarel.webservice.rrt.Users lookupUsersByEmail(java.lang.String email) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    public com.selsarel.webservice.rrt.Organisations getCustomers() throws java.rmi.RemoteException;
    public com.selsarel.webservice.rrt.Organisation getCustomer(int customerId) throws java.rmi.RemoteException;
    public com.selsarel.webservice.rrt.Organisation lookupCustomer(java.lang.String customerName) throws java.rmi.RemoteException;
    public com.selsarel.webservice.rrt.Users getUsersForCustomer(int customerId) throws java.rmi.RemoteException;
    /**
     * Returns the new customer's int id, which the later customer, category and user calls take.
     * gmtOffset and bAutomaticApproval are primitives here, so both must be given.
     */
    public int createCustomer(java.lang.String orgName, java.lang.String orgAddress, java.lang.String orgEmail, java.lang.String orgPhone, int gmtOffset, java.lang.String homeURL, boolean bAutomaticApproval) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * gmtOffset and bAutomaticApproval are boxed here, so unlike createCustomer a caller can send
     * null for them.
     */
    public void updateCustomer(int customerId, java.lang.String orgName, java.lang.String orgAddress, java.lang.String orgEmail, java.lang.String orgPhone, java.lang.Integer gmtOffset, java.lang.String homeURL, java.lang.Boolean bAutomaticApproval) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Takes two customer ids, with the source first and the destination second.
     */
    public void copyCategoryAccess(int srcCustomerId, int dstCustomerId) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    public void grantAccessToCategory(int customerId, java.lang.String category) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    public void revokeAccessToCategory(int customerId, java.lang.String category) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * customerID names the customer the new user belongs to. The int result is a user id of the
     * kind deleteCustomerUser takes.
     */
    public int createCustomerUser(int customerID, java.lang.String login, java.lang.String password, java.lang.String fullName, java.lang.String email, java.lang.String phone, int GMToffset) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Selects the user by login, not by id. Every new value is a reference or a boxed Integer, so
     * null can be sent for any of them.
     */
    public void updateCustomerUser(java.lang.String login, java.lang.String newPassword, java.lang.String newFullName, java.lang.String newEmail, java.lang.String newPhone, java.lang.Integer newGMToffset) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Returns a boolean instead of void. deleteCustomerUserByLogin addresses the same operation by
     * login string.
     */
    public boolean deleteCustomerUser(int userId) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    public boolean deleteCustomerUserByLogin(java.lang.String login) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    public void addCustomerComment(int customerId, java.lang.String commentText) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
    /**
     * Takes a customer id and returns the whole set of categories as one Categories value, while
     * grant and revoke change one category name at a time.
     */
    public com.selsarel.webservice.rrt.Categories getGrantedCategories(int customerId) throws java.rmi.RemoteException, com.selsarel.webservice.rrt.PermissionDeniedFault;
}
