/*
 * Builds proposal notification events whose xmlData concatenates the supplier data XML and the
 * proposal XML. In the forms that take a comment, support, commitment or rejection, that object's
 * XML is appended last. Each public constructor stores the proposal number as itemId and the
 * proposal status code as a string in extra. The added object's id goes into extraId, which stays
 * null in the plain form.
 */
package com.selsarel.notify;

import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.proposal.Proposal;
import com.selsarel.da.proposal.ProposalComment;
import com.selsarel.da.proposal.ProposalCommitment;
import com.selsarel.da.proposal.ProposalRejection;
import com.selsarel.da.proposal.ProposalSupport;

/**
 * Special event class that captures the proposal data as XML.
 *
 */
public class ProposalEvent extends NotificationEvent {
	/**
	 * Kept protected, so only subclasses and classes in this package can create an event without
	 * arguments.
	 */
	protected ProposalEvent() {
		super();
	}
	public ProposalEvent(String eventType, Organisation supplier, User user, Proposal prop, boolean notifyActor) {
		// The XML uses the proposal's own supplier, not the supplier argument, and is set after
		// construction; setXmlData also clears any cached document.
		super(eventType, supplier, user, prop.getNo(), null, null, notifyActor);
		String xml = prop.getSupplier().getSupplierData().toXML()
					+ prop.toXML();
		this.setXmlData(xml);
		this.setExtra(String.valueOf(prop.getStatus().getCode()));
	}
	public ProposalEvent(String eventType, Organisation supplier, User user, Proposal prop, ProposalComment pc, boolean notifyActor) {
		// Same as the plain form, with the comment's id as extraId and its XML appended after the
		// proposal.
		super(eventType, supplier, user, prop.getNo(), pc.getId(), null, notifyActor);
		String xml = prop.getSupplier().getSupplierData().toXML()
					+ prop.toXML()
					+ pc.toXML();
		this.setXmlData(xml);
		this.setExtra(String.valueOf(prop.getStatus().getCode()));
	}
	public ProposalEvent(String eventType, Organisation supplier, User user, Proposal prop, ProposalSupport ps, boolean notifyActor) {
		super(eventType, supplier, user, prop.getNo(), ps.getId(), null, notifyActor);
		String xml = prop.getSupplier().getSupplierData().toXML()
					+ prop.toXML()
					+ ps.toXML();
		this.setXmlData(xml);
		this.setExtra(String.valueOf(prop.getStatus().getCode()));
	}
	public ProposalEvent(String eventType, Organisation supplier, User user, Proposal prop, ProposalCommitment pc, boolean notifyActor) {
		super(eventType, supplier, user, prop.getNo(), pc.getId(), null, notifyActor);
		String xml = prop.getSupplier().getSupplierData().toXML()
					+ prop.toXML()
					+ pc.toXML();
		this.setXmlData(xml);
		this.setExtra(String.valueOf(prop.getStatus().getCode()));
	}
	public ProposalEvent(String eventType, Organisation supplier, User user, Proposal prop, ProposalRejection pr, boolean notifyActor) {
		// Same pattern for a rejection: its id becomes extraId and its XML is appended last.
		super(eventType, supplier, user, prop.getNo(), pr.getId(), null, notifyActor);
		String xml = prop.getSupplier().getSupplierData().toXML()
					+ prop.toXML()
					+ pr.toXML();
		this.setXmlData(xml);
		this.setExtra(String.valueOf(prop.getStatus().getCode()));
	}
}
