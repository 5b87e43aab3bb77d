package com.selsarel.customviews;

import java.io.File;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Context of one theme: relative paths (its config file, settings, templates) resolve inside the
 * theme's directory; paths starting with "/" stay servlet-context paths.
 */
public class CustomViewXmlApplicationContext extends XmlWebApplicationContext 
{
	private File basePath;

	public void setBasePath(File basePath)
	{
		this.basePath = basePath;
	}

	protected Resource getResourceByPath(String path)
	{
		// Without a base path, or for a path starting with "/", lookup falls back to the web
		// context; e.g. "settings.xml" becomes basePath/settings.xml.
		if (basePath != null && !path.startsWith("/")){
			return new FileSystemResource(new File(basePath, path));
		}
		return super.getResourceByPath(path);
	}
}
