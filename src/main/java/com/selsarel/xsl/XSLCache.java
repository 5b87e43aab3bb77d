/*
 * Compiles XSL stylesheets into reusable templates and keeps them in one shared, process-wide
 * instance, keyed by the name passed to get. A name not yet in the map is resolved against
 * basePath, compiled through a new TransformerFactory and stored, so later lookups return the same
 * XSLResource. clear and invalidate drop entries so the next get compiles the stylesheet again
 * from the file. free drops the whole instance, so the next getCache starts with an empty map and
 * no base path.
 */
package com.selsarel.xsl;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class XSLCache {


    private static XSLCache _cache;
    private Map cachedResources;
    private String basePath;


    public static synchronized XSLCache getCache() {
        if (_cache == null) {
            _cache = new XSLCache();
        }
        return _cache;
    }


    public static synchronized void free() {
        _cache = null;
    }


    public XSLResource get(String name) throws TransformerConfigurationException {
        // Is the template in our cache?
        Object obj = cachedResources.get(name);
        if (obj != null)
            return (XSLResource) obj;
        else {
            // While basePath is unset (null), java.io.File resolves the name against the working
            // directory; with base /xsl and name a.xsl the path is /xsl/a.xsl.
            String pathToXslFile = new File(basePath, name).getAbsolutePath();
            TransformerFactory factory = TransformerFactory.newInstance();
            Templates templates = factory.newTemplates(new StreamSource(pathToXslFile));
            XSLResource res = new XSLResource(templates);
            cachedResources.put(name, res);
            return res;
        }

    }


    public void clear() {
        cachedResources.clear();
    }


    public Iterator getCachedKeys() {
        return cachedResources.keySet().iterator();
    }


    public void invalidate(String name) {
        cachedResources.remove(name);
    }


    public String getBasePath() {
        return basePath;
    }


    public void setBasePath(String path) {
        basePath = path;
    }


    private XSLCache() {
        initCachedResources();
    }


    public static void main(String args[]) {

    }


    private final void initCachedResources() {
        cachedResources = Collections.synchronizedMap(new HashMap());
    }
}
