/*
 * Base for the response parsers. parse builds a namespace-aware SAX reader, asks the subclass for
 * its content handler and streams the input through it, so the subclass callbacks fill its public
 * result fields as parsing goes. The callbacks here do nothing, so a subclass overrides only the
 * tags it needs.
 */
package com.garsaza.android.model.xmlparser;

import com.garsaza.android.utils.DebugLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlParser implements XmlHandler.IXmlHandler {
    
    private static final String TAG = "XmlParser";
    
    /**
     * Returns false for a null stream or for a configuration, SAX or I/O error, and true
     * otherwise. Unchecked exceptions from callbacks are not caught. Results from an earlier call
     * stay in the subclass fields.
     */
    public boolean parse(InputStream stream) {
        boolean result = true;
        if (stream == null) {
            DebugLogger.e(TAG, "stream is null");
            result = false;
        } else {
            DefaultHandler handler = getContentHandler();
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                // Namespace awareness lets XmlHandler look tags up by localName.
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(handler);
                // never load external entities
                xr.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        // An empty InputSource is returned for every external entity reference, so
                        // parsing continues without that entity's content.
                        return new InputSource(new StringReader(""));
                    }
                });
                InputSource inputSource = new InputSource(stream);
                xr.parse(inputSource);
            } catch (ParserConfigurationException e) {
                DebugLogger.e(TAG, "ParserConfigurationException: " + e.getMessage());
                result = false;
            } catch (SAXException e) {
                DebugLogger.e(TAG, "SAXException: " + e.getMessage());
                result = false;
            } catch (IOException e) {
                DebugLogger.e(TAG, "IOException: " + e.getMessage());
                result = false;
            }
        }
        return result;
    }
    
    @Override
    public void onDocumentStart() {
    }
    
    @Override
    public void onDocumentEnd() {
    }
    
    @Override
    public void onElementStart(int tag, Attributes attributes, String uri) throws SAXException {
    }
    
    @Override
    public void onElementEnd(int tag, String content, String uri) throws SAXException {
    }
    
    protected abstract DefaultHandler getContentHandler();
}
