/*
 * Persistent settings of one mailbox of a supplier: connection fields (proto, server, username,
 * password), the deleteEmails and priv flags, blockSubject, and the category, priority and request
 * type references. It is a plain bean with no logic or checks.
 */
package com.selsarel.da;

import com.selsarel.da.request.RequestType;

import java.io.Serializable;

/**
 * One mailbox whose messages become new requests of a supplier.
 */
public class PostByEmailSettings implements Serializable {

	/** identifier field */
	private Integer id;

	/**
	 * The owning supplier organisation; null until set.
	 */
	private Organisation supplier;

	/**
	 * Takes any string; nothing here checks the protocol name or the server.
	 */
	private String proto;

	private String server;

	private String username;

	private String password;

	/**
	 * Primitive, so false until set.
	 */
	private boolean deleteEmails;

	/**
	 * Stored as given; null until set.
	 */
	private String blockSubject;

	/**
	 * Category, priority and type are entity references, each null until set.
	 */
	private Category category;

	private Priority priority;

	private RequestType type;

	/**
	 * Primitive, false until set; its getter is isPriv.
	 */
	private boolean priv;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Organisation getSupplier() {
		return this.supplier;
	}

	public void setSupplier(Organisation supplier) {
		this.supplier = supplier;
	}

	public String getProto() {
		return this.proto;
	}

	public void setProto(String proto) {
		this.proto = proto;
	}

	public String getServer() {
		return this.server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isDeleteEmails() {
		return this.deleteEmails;
	}

	public void setDeleteEmails(boolean deleteEmails) {
		this.deleteEmails = deleteEmails;
	}

	public String getBlockSubject() {
		return this.blockSubject;
	}

	public void setBlockSubject(String blockSubject) {
		this.blockSubject = blockSubject;
	}

	public Category getCategory() {
		return this.category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public Priority getPriority() {
		return this.priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	public RequestType getType() {
		return this.type;
	}

	public void setType(RequestType type) {
		this.type = type;
	}

	public boolean isPriv() {
		return this.priv;
	}

	public void setPriv(boolean priv) {
		this.priv = priv;
	}
}
