/*
 * Notification event about a news item, or about a comment on it, carrying the news number and,
 * for comments, the comment id. Its XML data joins the supplier data XML, the news XML and, when a
 * comment is given, the comment XML. The extra field holds the news status code as a decimal
 * string.
 */
package com.selsarel.notify;

import com.selsarel.da.Organisation;
import com.selsarel.da.User;
import com.selsarel.da.news.News;
import com.selsarel.da.news.NewsComment;

/**
 * Event associated with a news.
 */
public class NewsEvent extends NotificationEvent {

    public NewsEvent() {
    }

    public NewsEvent(String type, Organisation supplier, User user, 
        News news, boolean notifyActor) {
        
        super(type, supplier, user, news.getNo(), null, 
            null, notifyActor);
        
        String xml = new StringBuffer()
        	.append(news.getSupplier().getSupplierData().toXML())
        	.append(news.toXML()).toString();
        setXmlData(xml);
        
        setExtra(String.valueOf(news.getStatus().getCode()));
    }
    
    public NewsEvent(String type, Organisation supplier, User user,
        News news, NewsComment nc, boolean notifyActor) {
        
        super(type, supplier, user, 
            news.getNo(), nc.getId(), null, notifyActor);
        
        String xml = new StringBuffer()
        	.append(news.getSupplier().getSupplierData().toXML())
        	.append(news.toXML())
        	.append(nc.toXML()).toString();
        setXmlData(xml);
        
        setExtra(String.valueOf(news.getStatus().getCode()));
    }
    
}
