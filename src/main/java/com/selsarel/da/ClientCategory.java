/*
 * Persistent link of a client organisation to a category, with a generated Integer id and no
 * logic.
 */
package com.selsarel.da;

import java.io.Serializable;

/**
 * A client organisation's grant of a category.
 */
public class ClientCategory implements Serializable {

    /** identifier field */
    private Integer id;

    /** persistent field */
    private ClientOrganisation client;

    /** persistent field */
    private Category category;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public ClientOrganisation getClient() {
        return this.client;
    }

    public void setClient(ClientOrganisation client) {
        this.client = client;
    }

    public Category getCategory() {
        return this.category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    /**
     * Builds an unsaved link; id stays null until the session saves it.
     */
    public ClientCategory(ClientOrganisation client, Category category) {
        this.client = client;
        this.category = category;
    }

    /**
     * No-argument constructor that Hibernate uses to create loaded instances; both references
     * start null.
     */
    public ClientCategory() {
    }
}
