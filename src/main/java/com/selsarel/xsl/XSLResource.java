/*
 * Wraps one compiled stylesheet and runs it over XML given as a string, a W3C DOM node or
 * document, or a dom4j document, writing the output to a string or an output stream. Each overload
 * ends in transform(Source, Result), which builds a new Transformer from the stored Templates on
 * every call. All transform methods are synchronized on the resource, so concurrent callers
 * sharing one cached instance run one at a time.
 */
package com.selsarel.xsl;

import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.io.DocumentSource;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XSLResource {


    private Templates templates;


    public synchronized void transform(Source source, Result result) throws TransformerException {
        // A Transformer must not be shared between threads, so one is made per call from the
        // Templates, which can be shared.
        Transformer transformer = templates.newTransformer();
        transformer.transform(source, result);
    }


    public synchronized String transform(String xml) throws TransformerException {
        StringWriter sw = new StringWriter();
        transform(new StreamSource(new StringReader(xml)), new StreamResult(sw));
        return sw.toString();
    }


    public synchronized void transform(String xml, OutputStream out) throws TransformerException {
        transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
    }


    public synchronized String transform(Document doc) throws TransformerException {
        // Passes the document's root element, not the Document itself, as the DOMSource node.
        return this.transform(doc.getDocumentElement());
    }


    public synchronized String transform(Node node) throws TransformerException {
        StringWriter sw = new StringWriter();
        transform(new DOMSource(node), new StreamResult(sw));
        return sw.toString();
    }


    public synchronized void transform(Document doc, OutputStream out) throws TransformerException {
        transform(doc.getDocumentElement(), out);
    }


    public synchronized void transform(Node node, OutputStream out) throws TransformerException {
        transform(new DOMSource(node), new StreamResult(out));
    }


    public synchronized void transform(org.dom4j.Document doc, OutputStream out) throws TransformerException {
        transform(new DocumentSource(doc), new StreamResult(out));
    }


    public XSLResource(Templates templates) {
        this.templates = templates;
    }
}
