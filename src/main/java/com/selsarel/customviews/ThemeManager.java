/*
 * Keeps a registry of themes, each backed by its own child Spring context built from a per-theme
 * XML bean file, and stores the theme list as <theme> elements in one XML configuration file. On
 * startup a ThemeInfoLoader is built and every <theme> element becomes a ThemeInfo keyed by name,
 * with a context loaded for each one not marked disabled. The synchronized add, enable, disable,
 * reload and remove methods keep three things in step: themeInfoMap, the factoryMap of live
 * contexts, and the XML file. Each XML helper re-reads the file and rewrites it whole.
 */
package com.selsarel.customviews;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Category;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationObjectSupport;
import org.springframework.web.servlet.ViewResolver;

public class ThemeManager extends WebApplicationObjectSupport implements InitializingBean, DisposableBean {

    /**
     * Maps a theme name to its live context. Only themes that are loaded have an entry, so
     * disabled themes are absent. getThemeFactory reads it outside the synchronized methods, so
     * the map itself is wrapped.
     */
    private Map factoryMap = Collections.synchronizedMap(new HashMap());

    private String themesBaseDir;

    private String configFilePath;

    private ViewResolver systemThemeViewResolver;

    private String systemThemeName;

    /**
     * Sorted map so getThemes returns themes sorted by name.
     */
    private Map themeInfoMap = new ConcurrentSkipListMap();

    /**
     * Created in afterPropertiesSet and null before that, so no theme can be loaded or reloaded
     * earlier.
     */
    private ThemeInfoLoader themeInfoLoader;


    public String getThemesBaseDir() {
        return themesBaseDir;
    }


    public void setThemesBaseDir(String themesBaseDir) {
        this.themesBaseDir = themesBaseDir;
    }


    public ViewResolver getSystemThemeViewResolver() {
        return systemThemeViewResolver;
    }


    public void setSystemThemeViewResolver(ViewResolver systemThemeViewResolver) {
        this.systemThemeViewResolver = systemThemeViewResolver;
    }


    public String getSystemThemeName() {
        return systemThemeName;
    }


    public void setSystemThemeName(String systemThemeName) {
        this.systemThemeName = systemThemeName;
    }


    public WebApplicationContext getThemeFactory(String themeName) {
        // Returns null for an unknown name, a disabled theme, or a theme whose context failed to
        // load.
        return (WebApplicationContext)factoryMap.get(themeName);
    }


    protected File getConfigurationFile() throws IOException {
        // The path is resolved through the application context, and getFile throws IOException
        // unless the resource is a real file on disk.
        return getApplicationContext().getResource(getConfigFilePath()).getFile();
    }


    protected void writeConfiguration(File file, Document document) throws IOException {
        // Pretty printing re-indents the whole document, so the file is rewritten in full and its
        // original layout is not kept.
        XMLWriter writer = new XMLWriter(new FileWriter(file), OutputFormat.createPrettyPrint());
        writer.write(document);
        writer.close();
    }


    protected Document readConfiguration(File file) throws MalformedURLException, DocumentException {
        SAXReader reader = new SAXReader();
        return reader.read(file); 
    }


    // Finds the <theme> child with the given name without building an XPath expression from it
    private Element findThemeElement(Element root, String themeName) {
        // String.valueOf turns a null name into "null", so equals never throws; a null name then
        // matches only a theme literally called "null". Only the first matching element is
        // returned.
        String name = String.valueOf(themeName);
        for (Iterator iter = root.elements("theme").iterator(); iter.hasNext(); ) {
            Element el = (Element)iter.next();
            if (name.equals(el.attributeValue("name"))) return el;
        }
        return null;
    }


    protected void disableThemeXML(String themeName) throws IOException, MalformedURLException, DocumentException {
        File f = getConfigurationFile();
        Document document = readConfiguration(f);
        Element root = document.getRootElement();
        Element themeEl = findThemeElement(root, themeName);
        // An unknown name leaves the file untouched and writes nothing.
        if (themeEl != null) {
            themeEl.addAttribute("disabled", "true");
            writeConfiguration(f, document);
        }
    }


    protected void removeThemeXML(String themeName) throws IOException, MalformedURLException, DocumentException {
        File f = getConfigurationFile();
        Document document = readConfiguration(f);
        Element root = document.getRootElement();
        Node themeNode = findThemeElement(root, themeName);
        if (themeNode != null) {
            // If duplicate names exist, only the first matching element is removed.
            root.remove(themeNode);
            writeConfiguration(f, document);
        }
    }


    protected void enableThemeXML(String themeName) throws IOException, MalformedURLException, DocumentException {
        File f = getConfigurationFile();
        Document document = readConfiguration(f);
        Element root = document.getRootElement();
        Element themeEl = findThemeElement(root, themeName);
        if (themeEl != null) {
            // The file is rewritten even when no disabled attribute was present.
            Attribute att = themeEl.attribute("disabled");
            if (att != null) {
                themeEl.remove(att);
            }
            writeConfiguration(f, document);
        }
    }


    public synchronized boolean disableTheme(String themeName) throws MalformedURLException, IOException, DocumentException {
        ThemeInfo ti = (ThemeInfo)themeInfoMap.get(themeName);
        // Returns false only for an unknown name. An already disabled theme returns true and
        // nothing changes.
        if (ti == null) return false;
        if (!ti.isDisabled()) {
            // The in-memory flag is set and the context is closed before the XML write, so if the
            // write throws, the theme stays disabled here while the file still lists it as
            // enabled.
            ti.setDisabled(true);
            closeContext(themeName);
            factoryMap.remove(themeName);
            disableThemeXML(themeName);
        }
        return true;
    }


    public synchronized boolean enableTheme(String themeName) throws MalformedURLException, IOException, DocumentException {
        ThemeInfo ti = (ThemeInfo)themeInfoMap.get(themeName);
        if (ti == null) return false;
        if (ti.isDisabled()) {
            // The context is loaded first, so if loading throws, the theme stays marked disabled
            // and the file is unchanged.
            loadTheme(themeName, ti.getConfigFilePath());
            enableThemeXML(themeName);
            ti.setDisabled(false);
        }
        return true;
    }


    public synchronized boolean reloadTheme(String themeName) throws IOException, MalformedURLException, DocumentException {
        ThemeInfo ti = (ThemeInfo)themeInfoMap.get(themeName);
        if (ti == null) return false;
        // If themeInfoLoader.load throws, the theme has already been removed and stays out of
        // themeInfoMap.
        themeInfoMap.remove(themeName);
        ti = themeInfoLoader.load(themeName);
        themeInfoMap.put(ti.getName(), ti);
        if (!ti.isDisabled()) {
            // The old context is closed and dropped before the new one is built, because loadTheme
            // would otherwise overwrite the map entry and leave the old context open.
            closeContext(themeName);
            factoryMap.remove(themeName);
            loadTheme(themeName, ti.getConfigFilePath());
        }
        return true;
    }


    protected void closeContext(String themeName) {
        AbstractApplicationContext ctx = (AbstractApplicationContext)factoryMap.get(themeName);
        if (ctx != null) {
            ctx.close();
        }
    }


    public synchronized boolean removeTheme(String themeName) throws MalformedURLException, IOException, DocumentException {
        ThemeInfo ti = (ThemeInfo)themeInfoMap.get(themeName);
        if (ti == null) return false;
        // In-memory state is cleared before the file and the directory change. The deleted
        // directory is themesBaseDir/themeName, for example themes/blue for the theme "blue".
        closeContext(themeName);
        factoryMap.remove(themeName);
        themeInfoMap.remove(themeName);
        removeThemeXML(themeName);
        FileUtils.deleteDirectory(new File(getApplicationContext().getResource(getThemesBaseDir()).getFile(), themeName));
        return true;
    }

    @SuppressWarnings("unchecked")
	public void loadConfigs() {
        try {
            Document document = readConfiguration(getConfigurationFile());
            Element root = document.getRootElement();
            // Selects only direct <theme> children of the root element.
            List entries = root.selectNodes("theme");
            getLog().debug(new StringBuffer("Total themes are: ").append(entries.size()).toString());
            for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
                ThemeInfo ti = themeInfoLoader.load((Element)iter.next());
                themeInfoMap.put(ti.getName(), ti);
                if (!ti.isDisabled()) {
                    getLog().debug(new StringBuffer("Loading theme \"").append(ti.getName()).append("\" from ").append(ti.getConfigFilePath()).toString());
                    loadTheme(ti.getName(), ti.getConfigFilePath());
                }
            }
        } catch (IOException ioe) {
            getLog().error(ioe);
        } catch (DocumentException de) {
            getLog().error(de);
        }
    }


	private static final Category getLog() {
		// Looks up the log4j category on every call, with no cached logger.
		return Category.getInstance(ThemeManager.class);
	}

	public void cleanup() {
        // Closes each live context but leaves the entries in factoryMap.
        Iterator it = factoryMap.values().iterator();
        while (it.hasNext()) {
            ((AbstractApplicationContext)it.next()).close();
        }
    }

	public boolean isUniqueThemeName(String themeName) {
        // A name is unique only when no ThemeInfo exists under it, so disabled themes still hold
        // their names.
        boolean unique = false;
        if (themeInfoMap.get(themeName) == null) {
            unique = true;
        }
        return unique;
    }

	public Collection getThemes() {
        // Returns a live view sorted by name, so later adds and removes show through to the
        // caller.
        return themeInfoMap.values();
    }


    public synchronized boolean addTheme(String themeName, String themeConfigFilePath) throws IOException, MalformedURLException, DocumentException {
        // For example, addTheme("blue", "/themes/blue/views.xml") appends <theme name="blue"
        // configFile="/themes/blue/views.xml"/>. The context is loaded before the file is written,
        // so if loading fails, neither the file nor themeInfoMap changes.
        if (isUniqueThemeName(themeName)) {
            File f = getConfigurationFile();
            Document document = readConfiguration(f);
            Element root = document.getRootElement();
            Element themeEl = root.addElement("theme");
            themeEl.addAttribute("name", themeName);
            themeEl.addAttribute("configFile", themeConfigFilePath);
            loadTheme(themeName, themeConfigFilePath);
            writeConfiguration(f, document);
            // The ThemeInfo is built from the newly added element, so it carries only the two
            // attributes set above.
            ThemeInfo ti = themeInfoLoader.load(themeEl);
            themeInfoMap.put(ti.getName(), ti);
            return true;
        }
        return false;
    }


	protected void loadTheme(String name, String themeConfigFilePath) throws IOException {
		CustomViewXmlApplicationContext ctx = new CustomViewXmlApplicationContext();
		ctx.setParent(getWebApplicationContext());
		// For example, the theme "blue" gets the namespace "customview:blue".
		ctx.setNamespace(new StringBuffer("customview:").append(name).toString());
		ctx.setServletContext(getServletContext());
		File themeConfigFile = getApplicationContext().getResource(themeConfigFilePath).getFile().getAbsoluteFile();
		// The base path is the directory of the theme's config file, and the config location is
		// just the file's bare name inside it.
		ctx.setBasePath(themeConfigFile.getParentFile());
		ctx.setConfigLocations(new String[] {themeConfigFile.getName()});
		// The context is stored only after refresh succeeds, so a failed refresh leaves no map
		// entry. Any existing entry for the name is overwritten without being closed.
		ctx.refresh();
		factoryMap.put(name, ctx);
	}


	public String getConfigFilePath() {
        return configFilePath;
    }


	public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }


	public void afterPropertiesSet() throws IOException {
        // Needs themesBaseDir and configFilePath set and resolvable to files on disk. The loader
        // must exist before loadConfigs runs, because loadConfigs uses it for every theme.
        themeInfoLoader = new ThemeInfoLoader(getApplicationContext().getResource(getThemesBaseDir()).getFile(), getConfigurationFile(), getServletContext());
        loadConfigs();
    }

	public void destroy() {
        // Closes every live context when the container destroys this bean.
        cleanup();
    }

}
