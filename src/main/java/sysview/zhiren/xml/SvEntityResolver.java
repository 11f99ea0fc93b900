/*
 * Returns null for every entity, so the parser falls back to its default resolution.
 */
package sysview.zhiren.xml;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class SvEntityResolver implements EntityResolver {
  public InputSource resolveEntity(String publicId, String systemId) {
    return null;
  }

}
