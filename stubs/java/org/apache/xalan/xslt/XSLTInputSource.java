/*
 * Stand-in for org.apache.xalan.xslt.XSLTInputSource of the Xalan-J 1 API, which no registry
 * serves: an XML or XSL source, a file path or URL, or a stream.
 */
package org.apache.xalan.xslt;

import java.io.File;
import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class XSLTInputSource {
    private final Source source;

    public XSLTInputSource(String pathOrUrl) {
        File file = new File(pathOrUrl);
        source = file.exists() ? new StreamSource(file) : new StreamSource(pathOrUrl);
    }

    public XSLTInputSource(InputStream in) {
        source = new StreamSource(in);
    }

    Source getSource() {
        return source;
    }
}
