/*
 * Turns every SAX error and fatal error, and each warning unless warnings are set to be ignored,
 * into a thrown SAXParseException. The message gets a level prefix and keeps the original ids and
 * position, so parsing stops at the first problem reported.
 */
package sysview.zhiren.xml;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class SvErrorHandler implements ErrorHandler {
    /**
     * When true, warning returns silently; the no-argument constructor leaves it false, so
     * warnings then abort parsing as well.
     */
    boolean ignoreWarning = false;

    public SvErrorHandler() throws SAXParseException { }

    public SvErrorHandler(boolean ignoreWarning) throws SAXParseException {
        this.ignoreWarning = ignoreWarning;
    }

    public void warning(SAXParseException spe) throws SAXParseException {
        // Builds a new exception instead of rethrowing spe, so the prefix shows up in getMessage;
        // the public and system ids, line and column are copied over unchanged.
        if(!ignoreWarning) throw new SAXParseException("warnginh: "
                                                       + spe.getMessage(),
                                                       spe.getPublicId(),
                                                       spe.getSystemId(),
                                                       spe
                                                       .getLineNumber(),
                                                       spe
                                                       .getColumnNumber());
    }

    public void error(SAXParseException spe) throws SAXParseException {
        throw new SAXParseException("error: " + spe.getMessage(),
                                    spe.getPublicId(), spe.getSystemId(),
                                    spe.getLineNumber(), spe.getColumnNumber());
    }

    public void fatalError(SAXParseException spe) throws SAXParseException {
        throw new SAXParseException("fatalError: " + spe.getMessage(),
                                    spe.getPublicId(), spe.getSystemId(),
                                    spe.getLineNumber(), spe.getColumnNumber());
    }

}
