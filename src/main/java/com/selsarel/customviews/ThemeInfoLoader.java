/*
 * Builds ThemeInfo objects for installed themes. load(String) reads the themes config file on
 * every call, picks the matching theme element and passes it to load(Element). That method copies
 * the element's attributes, then reads two optional files from the theme's folder under
 * themesBaseDir: viewInfo.xml for author details, and config.xml, loaded as an application context
 * whose config bean fills ConfigurationInfo. Every XML read goes through createReader.
 */
package com.selsarel.customviews;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;

import javax.servlet.ServletContext;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ThemeInfoLoader 
{
	private File themesBaseDir;

	private File themesConfigFile;
	
	private ServletContext servletContext;
	
	public ThemeInfo load(String themeName) throws IOException, MalformedURLException, DocumentException
	{
		SAXReader reader = createReader();
		Document document = reader.read(themesConfigFile);
		Element root = document.getRootElement();
		Element themeEl = null;
		// Elements without a name attribute are skipped; if several share the name, the first
		// wins. No match returns null.
		for (Iterator it = root.elements("theme").iterator(); it.hasNext();){
			Element candidate = (Element)it.next();
			String name = candidate.attributeValue("name");
			if (name != null && name.equals(themeName)){
				themeEl = candidate;
				break;
			}
		}
		if (themeEl != null){
			return load(themeEl);
		}
		
		return null;
	}

	
	public ThemeInfo load(Element themeEl) throws IOException, MalformedURLException, DocumentException
	{
		ThemeInfo ti = new ThemeInfo();
		ti.setName(themeEl.attributeValue("name"));
		ti.setConfigFilePath(themeEl.attributeValue("configFile"));
		
		String accessURL = themeEl.attributeValue("url");
		// An empty url or archive attribute is treated like a missing one and leaves the ThemeInfo
		// value unset.
		if (accessURL != null && !accessURL.equals("")){
			ti.setUrl(accessURL);
		}
		
		String archiveName = themeEl.attributeValue("archive");
		if (archiveName != null && !archiveName.equals("")){
			ti.setArchiveName(archiveName);
		}
		
		String disabled = themeEl.attributeValue("disabled");
		boolean isDisabled = false;
		// Only the exact lowercase value true disables the theme; True or yes leave it enabled.
		if (disabled != null && disabled.equals("true")){
			isDisabled = true;
		}
		
		ti.setDisabled(isDisabled);
		
		// The path is themesBaseDir/<name>/viewInfo.xml. A missing file leaves AuthorsInfo unset,
		// and each missing child element leaves only that field unset.
		File themeInfoFile = new File(new File(themesBaseDir, ti.getName()),
									  ThemeArchive.INFO_FILE_NAME);
		
		if (themeInfoFile.exists()){
			SAXReader reader = createReader();
			Document document = reader.read(themeInfoFile);
			Element root = document.getRootElement();
			
			ThemeInfo.AuthorsInfo themeAuthorsInfo = ti.new AuthorsInfo();
			
			Element authorEl = root.element("author");
			if (authorEl != null){
				themeAuthorsInfo.setAuthor(authorEl.getText());
			}
			
			Element authorEmailEl = root.element("authorEmail");
			if (authorEmailEl != null){
				themeAuthorsInfo.setAuthorEmail(authorEmailEl.getText());
			}
			
			Element authorUrlEl = root.element("authorUrl");
			if (authorUrlEl != null){
				themeAuthorsInfo.setAuthorUrl(authorUrlEl.getText());
			}
			
			Element descriptionEl = root.element("description");
			if (descriptionEl != null){
				themeAuthorsInfo.setDescription(descriptionEl.getText());
			}
			
			ti.setAuthorsInfo(themeAuthorsInfo);
		}
		
		File themeConfigFile = new File(new File(themesBaseDir, ti.getName()),
										ThemeArchive.CONFIG_FILE_NAME);
		if (themeConfigFile.exists()){
			SAXReader reader = createReader();
			Document document = reader.read(themeConfigFile);
			Element root = document.getRootElement();
			// The context gets the servlet context and the theme folder as base path before
			// refresh loads config.xml. The six values are then copied from its config bean.
			CustomViewXmlApplicationContext ctx = new CustomViewXmlApplicationContext();
			ctx.setServletContext(servletContext);
			ctx.setBasePath(themeConfigFile.getParentFile());
			ctx.setConfigLocations(new String[]{themeConfigFile.getName()});
			ctx.refresh();
			Configuration configuration = (Configuration)ctx.getBean("config", Configuration.class);
			if (configuration != null){
				ThemeInfo.ConfigurationInfo themeConfigurationInfo = ti.new ConfigurationInfo();
				themeConfigurationInfo.setCategoryType(configuration.getCategoryType());
				themeConfigurationInfo.setNewReqDiscussion(configuration.isNewReqDiscussion());
				themeConfigurationInfo.setNewReqFAQ(configuration.isNewReqFAQ());
				themeConfigurationInfo.setNewReqPrivate(configuration.isNewReqPrivate());
				themeConfigurationInfo.setShowCategoriesTree(configuration.isShowCategoriesTree());
				themeConfigurationInfo.setShowOrgRequestsOnly(configuration.isShowOrgRequestsOnly());
				ti.setConfigurationInfo(themeConfigurationInfo);
			}
			// Closed once the values are copied, so the returned ThemeInfo holds no reference to
			// the context.
			ctx.close();
		}

		return ti;
	}
	
	private SAXReader createReader()
	{
		SAXReader reader = new SAXReader();
		// external entities and DTDs are not resolved
		try{
			// If any setFeature call throws, the features after it are not set and the reader is
			// returned as it stands.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}catch(SAXException e){
			// the underlying parser does not support these features
		}
		return reader;
	}
	
	/**
	 * themesConfigFile lists the themes; themesBaseDir holds one folder per theme, named after it.
	 */
	public ThemeInfoLoader(File themesBaseDir, File themesConfigFile, ServletContext servletContext)
	{
		this.themesBaseDir = themesBaseDir;
		this.themesConfigFile = themesConfigFile;
		this.servletContext = servletContext;
	}
	
}
