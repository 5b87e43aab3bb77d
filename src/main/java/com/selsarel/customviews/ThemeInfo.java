/*
 * Holds one theme's data: name, config file path, url, archive name and a disabled flag, plus two
 * inner beans for author details and configuration flags. It computes nothing, and unset fields
 * stay null, false or 0.
 */
package com.selsarel.customviews;

/**
 * What is known of one theme: its registry entry, the authors' notes from viewInfo.xml and the
 * settings of its config bean.
 */
public class ThemeInfo 
{
	/**
	 * An inner (non-static) class, so an instance is made through an existing ThemeInfo, as
	 * info.new AuthorsInfo(), and keeps a reference to it.
	 */
	public class AuthorsInfo 
	{
		private String author;

		private String authorEmail;

		private String authorUrl;

		private String description;

		public String getAuthor()
		{
			return author;
		}

		public void setAuthor(String author)
		{
			this.author = author;
		}

		public String getAuthorEmail()
		{
			return authorEmail;
		}

		public void setAuthorEmail(String authorEmail)
		{
			this.authorEmail = authorEmail;
		}

		public String getAuthorUrl()
		{
			return authorUrl;
		}

		public void setAuthorUrl(String authorUrl)
		{
			this.authorUrl = authorUrl;
		}

		public String getDescription()
		{
			return description;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}
	}

	/**
	 * Also inner, so it is created as info.new ConfigurationInfo() from an existing ThemeInfo.
	 */
	public class ConfigurationInfo 
	{
		/**
		 * Stays 0 until setCategoryType is called.
		 */
		private int categoryType;

		/**
		 * These are Boolean objects, unlike the primitive flags below, so they may be null and
		 * their getters return null as is. Callers that unbox them must check for null first.
		 */
		private Boolean newReqDiscussion;

		private Boolean newReqFAQ;

		/**
		 * Primitive flags default to false.
		 */
		private boolean newReqPrivate;

		private boolean showCategoriesTree;

		private boolean showOrgRequestsOnly;

		public int getCategoryType()
		{
			return categoryType;
		}

		public void setCategoryType(int categoryType)
		{
			this.categoryType = categoryType;
		}

		public Boolean getNewReqDiscussion()
		{
			return newReqDiscussion;
		}

		public void setNewReqDiscussion(Boolean newReqDiscussion)
		{
			this.newReqDiscussion = newReqDiscussion;
		}

		public Boolean getNewReqFAQ()
		{
			return newReqFAQ;
		}

		public void setNewReqFAQ(Boolean newReqFAQ)
		{
			this.newReqFAQ = newReqFAQ;
		}

		public boolean isNewReqPrivate()
		{
			return newReqPrivate;
		}

		public void setNewReqPrivate(boolean newReqPrivate)
		{
			this.newReqPrivate = newReqPrivate;
		}

		public boolean isShowCategoriesTree()
		{
			return showCategoriesTree;
		}

		public void setShowCategoriesTree(boolean showCategoriesTree)
		{
			this.showCategoriesTree = showCategoriesTree;
		}

		public boolean isShowOrgRequestsOnly()
		{
			return showOrgRequestsOnly;
		}

		public void setShowOrgRequestsOnly(boolean showOrgRequestsOnly)
		{
			this.showOrgRequestsOnly = showOrgRequestsOnly;
		}
	}

	/**
	 * Like the other top-level strings, null until set; nothing here checks its value.
	 */
	private String name;

	private String configFilePath;

	private String url;

	private String archiveName;

	/**
	 * False unless set, so isDisabled returns false for a new ThemeInfo.
	 */
	private boolean disabled;

	/**
	 * Null until setAuthorsInfo is called; getAuthorsInfo does not create one.
	 */
	private AuthorsInfo authorsInfo;

	/**
	 * Null until set, like authorsInfo.
	 */
	private ConfigurationInfo configurationInfo;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getConfigFilePath()
	{
		return configFilePath;
	}

	public void setConfigFilePath(String configFilePath)
	{
		this.configFilePath = configFilePath;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getArchiveName()
	{
		return archiveName;
	}

	public void setArchiveName(String archiveName)
	{
		this.archiveName = archiveName;
	}

	public boolean isDisabled()
	{
		return disabled;
	}

	public void setDisabled(boolean disabled)
	{
		this.disabled = disabled;
	}

	public AuthorsInfo getAuthorsInfo()
	{
		return authorsInfo;
	}

	public void setAuthorsInfo(AuthorsInfo authorsInfo)
	{
		this.authorsInfo = authorsInfo;
	}

	public ConfigurationInfo getConfigurationInfo()
	{
		return configurationInfo;
	}

	public void setConfigurationInfo(ConfigurationInfo configurationInfo)
	{
		this.configurationInfo = configurationInfo;
	}
}
