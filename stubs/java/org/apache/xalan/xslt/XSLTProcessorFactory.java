/*
 * Stand-in for org.apache.xalan.xslt.XSLTProcessorFactory of the Xalan-J 1 API, which no registry
 * serves. Hands out processors that run on the JDK's JAXP transformer.
 */
package org.apache.xalan.xslt;

public class XSLTProcessorFactory {
    public static XSLTProcessor getProcessor() {
        return new XSLTProcessor();
    }
}
