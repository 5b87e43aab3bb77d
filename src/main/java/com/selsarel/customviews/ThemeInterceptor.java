/*
 * Spring MVC interceptor that selects a theme from the second segment of the request path.
 * preHandle passes system-theme requests straight through. For other requests it stores the
 * theme's web application context from ThemeManager as a request attribute, or answers 404 and
 * stops the chain. postHandle resolves the handler's view name through the system resolver or the
 * theme's viewResolver bean. setManager must be called before any request is handled.
 */
package com.selsarel.customviews;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.util.UrlPathHelper;

public class ThemeInterceptor implements HandlerInterceptor
{
	private final Category getLog() 
	{
		return Category.getInstance(ThemeInterceptor.class);
	}
	
	private static final String DEFAULT_FACTORY_ATTRIBUTE_NAME = "factory";

	private ApplicationContext context;
	
	private ThemeManager manager;

	private String factoryAttName;

	/**
	 * Retreives a name of the theme from the request passed.
	 * @param request Request to process
	 * @return requested theme name
	 */
	protected String getThemeName(HttpServletRequest request)
	{
		// Example: /views/blue/index.html becomes views/blue/index.html, idx is 5 and idx2 is 10,
		// giving blue. /views, /views/ and /views/blue all give an empty name, because the theme
		// segment must be followed by another slash.
		UrlPathHelper upl = new UrlPathHelper();
		String path = upl.getPathWithinApplication(request);
		
		if (path.startsWith("/")){
			path = path.substring(1);
		}
		
		int idx = path.indexOf('/');
		if (idx == -1 || idx >= (path.length() - 1)){
			return "";
		}
		
		int idx2 = path.indexOf('/', idx + 1);
		if (idx2 != -1){
			return path.substring(idx+1, idx2);
		}
		
		return "";
	}
	
	/**
	 * Checks whether current theme is system theme
	 * @param request Request to process
	 * @return true if current theme is system theme
	 */
	protected boolean isSystemTheme(HttpServletRequest request)
	{
		return getThemeName(request).equals(manager.getSystemThemeName());
	}
	
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception 
	{
		if (isSystemTheme(request)){
			return true;
		}
		
		WebApplicationContext context = lookupFactory(request);
		getLog().debug("Bean factory is :" + context);
		
		// Handlers and views can read the context under factoryAttName, which is factory unless
		// changed.
		if (context != null){// theme found
			request.setAttribute(getFactoryAttName(), context);
			return true;
		}
		
		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		
		return false;
	}
	
	private final WebApplicationContext lookupFactory(HttpServletRequest request)
	{
		String themeName = getThemeName(request);
		getLog().debug("Theme name is:" + themeName);
		
		WebApplicationContext factory = manager.getThemeFactory(themeName);
		return factory;
	}

	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception 
	{
		// Handlers that render the response themselves return no ModelAndView, so there is nothing
		// to resolve.
		if (modelAndView == null){
			return;
		}
		
		if (isSystemTheme(request)){
			getLog().debug("Post handle. Handling SYSTEM theme named : \"" + getThemeName(request) + '"');
			resolveView(manager.getSystemThemeViewResolver(), modelAndView);
			return;
		}
		
		WebApplicationContext factory = lookupFactory(request);
		getLog().debug("Post handle. Factory is : " + factory);
		if (factory != null){
			// The theme context must define a bean named viewResolver. When no context is found,
			// the view name is left for the dispatcher's own resolvers.
			ViewResolver viewResolver = (ViewResolver)factory.getBean("viewResolver");
			resolveView(viewResolver, modelAndView);
		}
	}
	
	protected void resolveView(ViewResolver viewResolver, ModelAndView modelAndView)
		throws Exception
	{
		getLog().debug("Model and view is " + modelAndView);
		// A ModelAndView that already holds a View object has no name and is left unchanged.
		if (modelAndView.getViewName() == null){
			return;
		}
		getLog().debug("Resolving view \"" + modelAndView.getViewName() + "\" with " + viewResolver);
		View view = viewResolver.resolveViewName(modelAndView.getViewName(), null);
		getLog().debug("Resolved view is " + view);
		
		// Replacing the name with the resolved View makes the dispatcher render this object
		// instead of resolving the name again.
		modelAndView.setViewName(null);
		modelAndView.setView(view);
	}

	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) 
	{

	}

	public ThemeManager getManager() 
	{
		return manager;
	}

	public void setManager(ThemeManager manager) 
	{
		this.manager = manager;
	}

	public String getFactoryAttName() 
	{
		return factoryAttName;
	}

	public void setFactoryAttName(String factoryAttName) 
	{
		this.factoryAttName = factoryAttName;
	}
	
	/**
	 * Supplies the default attribute name, so calling setFactoryAttName is optional.
	 */
	private final void initFields()
	{
		factoryAttName =  DEFAULT_FACTORY_ATTRIBUTE_NAME;
	}
	
	public ThemeInterceptor()
	{
		initFields();
	}
}
