package com.selsarel.customviews.wrappers;

import com.selsarel.Role;
import com.selsarel.Utils;
import com.selsarel.da.User;
import com.selsarel.util.LinkDiscloser;

import java.util.Date;
import java.util.List;

import net.sf.hibernate.HibernateException;

import org.springframework.web.util.HtmlUtils;

/**
 * Classe di wrapping di base.
 * 
 * E' utlizzata per supportare una più semplicie scrittura lato presentazione.
 * Contiene i metodi pubblici visibili direttamente, i quali mascherano
 * parzialmente o totalmente, il comportamento sottostante degli oggetti, nello
 * specifico quello di Role e quello verso l'utilizzo del dominio di Open Data
 * Access (protetto).
 * 
 */
public class ViewObjectWrapper {

	protected Role role;

	/** Ritorna l'HTML escapato o &nbsp; se la stringa e' nulla */
	protected String htmlEscape(String src) {
		if (src != null)
			return HtmlUtils.htmlEscape(src);
		/*
		 * cosi' le celle vuote mantengono ugualmente l'altezza di una riga per
		 * esigenze di allineamento
		 */
		return "&nbsp;";
	}

	/** Ritorna la login dell'utente o &nbsp; se la la login nulla */
	protected String getUserLoginHTML(User user) {
		if (user != null)
			return htmlEscape(user.getLogin());
		else
			return "&nbsp;";
	}

	/**
	 * Both parts are escaped, but separator is appended as given, so it may hold markup.
	 */
	protected String getUserLoginAndOrgNameHTML(User user, String separator) {
		if (user != null) {
			// senza organizzazione viene restituita solo la login
			if (user.getOrg() == null)
				return htmlEscape(user.getLogin());
			return new StringBuffer().append(htmlEscape(user.getLogin()))
					.append(separator).append(htmlEscape(user.getOrg().getName()))
					.toString();
		} else
			return "&nbsp;";
	}

	protected String getUserLoginAndOrgNameHTML(User user) {
		return getUserLoginAndOrgNameHTML(user, "/");
	}

	/**
	 * Takes its format from the host organisation of the current role, so role must be set.
	 */
	protected String formatDateLong(Date date) {
		if (date == null) return "";
		return role.getHostOrg().getSupplierData().getOutputDateTimeFormat()
				.format(date);
	}

	protected String formatDateShort(Date date) {
		if (date == null) return "";
		return role.getHostOrg().getSupplierData().getOutputDateFormat().format(
				date);
	}

	/**
	 * Order matters: links are scanned before the objects they point to are fetched. Rendering
	 * options and the text transformation are set only afterwards and are applied when the tokens
	 * are substituted.
	 */
	protected String prepareHTML(String src) throws HibernateException {
		// link discloser:
		// cerca i link...
		LinkDiscloser ld = new LinkDiscloser(role);
		ld.setRequestUrl("details?reqId=");
		ld.setProposalUrl("#");
		ld.setNewsUrl("#");
		List tokens = ld.scanLinks(src);
		ld.fetchObjects();
		ld.setRenderAnchors(true);
		ld.setTransformation(new Utils.LineBreaker(new Utils.HyperLinker(
				new Utils.XMLEscaper())));
		return ld.substituteLinks(tokens);
	}

	/**
	 * Costruttore
	 * 
	 * @param role
	 */
	public ViewObjectWrapper(Role role) {
		this.role = role;
	}

}
