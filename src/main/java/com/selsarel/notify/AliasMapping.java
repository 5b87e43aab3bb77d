package com.selsarel.notify;

import java.util.HashMap;
import java.util.Map;

/**
 * Mapping from aliases to actual classes.
 */
public class AliasMapping {
    
    /**
     * Lazily created shared instance; free() drops it, so the next getMapping() starts with an
     * empty map.
     */
    private static AliasMapping aliasMapping = null;
    
	private Map aliasMap;
	
	
	/** 
	 * Get the alias mapping object
	 */
	public synchronized static AliasMapping getMapping() {
	    // Synchronized so concurrent first calls cannot create two instances.
	    if (aliasMapping == null) {
	        aliasMapping = new AliasMapping();
	    }
	    return aliasMapping;
	}
	
	/**
	 * Free the alias mapping object, invoking all needed cleanup.
	 */
	public synchronized static void free() {
	    aliasMapping = null;
	}
	
	/**
	 * Add alias mapping for class name. If an alias mapping for 
	 * <code>alias</code> is already defined it will be replaced.
	 */
	public void addAlias(String alias, String className) {
		// The map itself is not synchronized, so concurrent add and remove calls are not guarded
		// here.
		aliasMap.put(alias, className);
	}
	
	/**
	 * Remove alias mapping.
	 */
	public void removeAlias(String alias) {
		aliasMap.remove(alias);
	}
	
	/**
	 * Remove all aliases.
	 */
	public void removeAllAliases() {
	    aliasMap.clear();
	}
	
	/**
	 * Create object associated with alias/class name provided. Returned object
	 * is casted to {@link Object}.
	 */
	public Object makeObject(String aliasOrClassName) 
		throws ConfigurationException {

		Class cls = null;
		try {
			// An unknown alias is tried as a fully qualified class name, so a class can be named
			// directly without an alias.
			if (aliasMap.containsKey(aliasOrClassName)) {
				cls = Class.forName((String)aliasMap.get(aliasOrClassName));
			}
			else {
				cls = Class.forName(aliasOrClassName);
			}
			
			// Requires an accessible no-argument constructor; any failure is wrapped in
			// ConfigurationException.
			return cls.newInstance();
		}
		catch(Exception e) {
			// cls is still null in the message when the class lookup itself failed.
			throw new ConfigurationException(
				"Exception when trying to instantiate class " 
					+ cls + " (alias " 
					+ aliasOrClassName + ')' , e);
		}
	}
	
	/**
	 * Reset internal ivars.
	 */
	private final void resetAliasMap() {
	    aliasMap = null;
	}
	
	private AliasMapping() {
		resetAliasMap();
		aliasMap = new HashMap();
	}
	
}
