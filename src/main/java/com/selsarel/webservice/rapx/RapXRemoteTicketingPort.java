/*
 * Remote interface of a ticketing service: login returns a User and logout ends the session, while
 * the other methods look up, submit, update, close, sign off, allocate, approve, set the status
 * of, comment on or vote on a Request. Each method declares RemoteException; request methods may
 * also throw PermissionDeniedFault and login InvalidLoginFault. Both faults extend AxisFault and
 * so are RemoteExceptions too.
 */
package com.selsarel.webservice.rapx;

/**
 * Remote interface of the request service that identifies requests by database id.
 */
public interface RapXRemoteTicketingPort extends java.rmi.Remote {
    /**
     * The only method that names a request by its int id rather than by a Request object.
     */
    public com.selsarel.webservice.rapx.Request lookupRequest(int id) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    /**
     * Takes RequestEditableData rather than a Request and returns the Request the service makes
     * from it.
     */
    public com.selsarel.webservice.rapx.Request submitRequest(com.selsarel.webservice.rapx.RequestEditableData requestData) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    public com.selsarel.webservice.rapx.Request updateRequest(com.selsarel.webservice.rapx.Request request) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    public com.selsarel.webservice.rapx.Request closeRequest(com.selsarel.webservice.rapx.Request request) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    public com.selsarel.webservice.rapx.Request signOffRequest(com.selsarel.webservice.rapx.Request request) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    /**
     * The responsible user is passed as a full User object.
     */
    public com.selsarel.webservice.rapx.Request allocateRequest(com.selsarel.webservice.rapx.Request request, com.selsarel.webservice.rapx.User responsibleUser) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    public com.selsarel.webservice.rapx.Request approveRequest(com.selsarel.webservice.rapx.Request request) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    public com.selsarel.webservice.rapx.Request clientApproveRequest(com.selsarel.webservice.rapx.Request request) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    public com.selsarel.webservice.rapx.Request setRequestStatus(com.selsarel.webservice.rapx.Request request, com.selsarel.webservice.rapx.RequestStatus status) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    /**
     * confidential is a Boolean, so null can be passed as well as true or false.
     */
    public com.selsarel.webservice.rapx.RequestComment addRequestComment(com.selsarel.webservice.rapx.Request request, com.selsarel.webservice.rapx.User user, java.lang.String comment, java.lang.Boolean confidential) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    public com.selsarel.webservice.rapx.RequestVote addRequestVote(com.selsarel.webservice.rapx.Request request, com.selsarel.webservice.rapx.User user, com.selsarel.webservice.rapx.Priority priority, java.lang.String comment) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.PermissionDeniedFault;
    /**
     * A refused login throws InvalidLoginFault, not PermissionDeniedFault.
     */
    public com.selsarel.webservice.rapx.User login(java.lang.String username, java.lang.String password) throws java.rmi.RemoteException, com.selsarel.webservice.rapx.InvalidLoginFault;
    /**
     * Declares only RemoteException, without either fault.
     */
    public void logout() throws java.rmi.RemoteException;
}
