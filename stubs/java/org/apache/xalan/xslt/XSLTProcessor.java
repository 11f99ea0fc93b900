/*
 * Stand-in for org.apache.xalan.xslt.XSLTProcessor of the Xalan-J 1 API, which no registry serves.
 * process() hands the work on to JAXP (javax.xml.transform); any failure comes back as SAXException.
 */
package org.apache.xalan.xslt;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.xml.sax.SAXException;

public class XSLTProcessor {
    public void process(XSLTInputSource xml, XSLTInputSource xsl, XSLTResultTarget target)
            throws SAXException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer(xsl.getSource());
            if (target.getEncoding() != null)
                t.setOutputProperty(OutputKeys.ENCODING, target.getEncoding());
            t.transform(xml.getSource(), target.getResult());
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }
}
