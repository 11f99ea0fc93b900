/*
 * Stand-in for org.apache.xalan.xslt.XSLTResultTarget of the Xalan-J 1 API, which no registry
 * serves: where a transform writes, a Writer or an OutputStream, and in which encoding.
 */
package org.apache.xalan.xslt;

import java.io.OutputStream;
import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

public class XSLTResultTarget {
    private final StreamResult result;
    private String encoding;

    public XSLTResultTarget(Writer writer) {
        result = new StreamResult(writer);
    }

    public XSLTResultTarget(OutputStream out) {
        result = new StreamResult(out);
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    String getEncoding() {
        return encoding;
    }

    /** The Writer given to the constructor, or null for a stream target. */
    public Writer getCharacterStream() {
        return result.getWriter();
    }

    Result getResult() {
        return result;
    }
}
