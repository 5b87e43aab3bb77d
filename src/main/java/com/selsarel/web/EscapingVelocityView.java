/*
 * A Velocity view that lets a template switch HTML escaping of inserted references on and off. It
 * registers itself as the reference-insertion handler on each render context. The on/off flag is
 * held per thread and reset at the start of each render, so one render's setting does not carry
 * into the next.
 */
package com.selsarel.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.ReferenceInsertionEventHandler;
import org.apache.velocity.context.Context;
import org.springframework.web.servlet.view.velocity.VelocityView;
import org.springframework.web.util.HtmlUtils;

public class EscapingVelocityView extends VelocityView implements ReferenceInsertionEventHandler {
	/**
	 * Holds Boolean.TRUE while escaping is on and null while it is off.
	 */
	private static ThreadLocal escaping = new ThreadLocal();
	
	public Object referenceInsert(String reference, Object value) {
	  
		// Inserting $velocityEscapingControl outputs an empty string. It turns escaping on only
		// when the value's text is "true" in any case; null or any other value turns it off.
		if (reference.equals("$velocityEscapingControl")) {
			
			boolean turnOn = false;
			if (value!=null) {
				turnOn = new Boolean(value.toString()).booleanValue();
			}
			
			if (turnOn) {
				escaping.set(Boolean.TRUE);				
			} 
			else {
				escaping.set(null);
			}
			
			return "";			
		}
		else {
			
			if (value!=null) {
				
				boolean escapingOn;
				
				if (escaping.get()==null) {
					escapingOn=false;
				}
				else {
					escapingOn=true;
				}
				
				if (escapingOn) {
					// Escaping goes through Spring's HtmlUtils, so for example '<' becomes &lt;.
					return HtmlUtils.htmlEscape(value.toString());
				}
				else {
					return value.toString();				
				}
				
			}
			else {
				return null;
			}
		}
	}
	
	
	protected void exposeHelpers(Context velocityContext, HttpServletRequest request) 
    throws Exception {
      
      EventCartridge ec = new EventCartridge();
      ec.addEventHandler(this);
      ec.attachToContext(velocityContext);
      
      // Exposes the Spring request context to templates as "rc".
      setRequestContextAttribute("rc");
    }

  protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
	  
	  // every rendering starts with escaping turned off
	  escaping.set(null);
	  
	  super.renderMergedOutputModel(model, request, response);
  }	
  
}
