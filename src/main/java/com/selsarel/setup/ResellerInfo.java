package com.selsarel.setup;

/**
 * The reseller's branding, set in setup-servlet.xml and shown by the wizard's views
 * (model key <code>resellerInfo</code>).
 */
public class ResellerInfo {
    private String name;
    /**
     * Both stay null unless the configuration sets them.
     */
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
