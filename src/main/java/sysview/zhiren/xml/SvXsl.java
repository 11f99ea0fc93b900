/*
 * Applies an XSL stylesheet to an XML source through Xalan's XSLTProcessor, returning the result
 * as a String or writing it to a caller's stream, and uses FOP's Driver to render formatting
 * output such as PDF. Every Xalan transform sets encodeType as the output encoding; the FOP path
 * does not use it. Failures follow one pattern: the exception text goes to errorMsg and the method
 * returns null or false.
 */
package sysview.zhiren.xml;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import org.apache.fop.apps.Driver;
import org.apache.fop.apps.InputHandler;
import org.apache.fop.apps.XSLTInputHandler;
import org.apache.xalan.xslt.XSLTInputSource;
import org.apache.xalan.xslt.XSLTProcessor;
import org.apache.xalan.xslt.XSLTProcessorFactory;
import org.apache.xalan.xslt.XSLTResultTarget;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 运用Xalan和FOP解析xml文件的xsl样式
 */
public class SvXsl {

  /** 輸出解碼方式 */
  private String encodeType = "Big5";

  public String getEncoding() {
      return encodeType;
  }

  public void setEncoding(String encode) {
      encodeType = encode;
  }

  /** 最后一次发生的错误的错误信息 */
  protected String errorMsg = "";

  /** 得到最后一次发生的错误的错误信息 */
  public String getErrorMsg() {
    return errorMsg;
  }

  /**
   * 构造函数
   */
  public SvXsl() {

  }
  /**
   * Sets the output encoding up front instead of keeping the default.
   */
  public SvXsl(String encode) {
      encodeType = encode;
  }

  /**
   * 传入xml和xsl文件路径，返回解析后的转换后文本
   * @param xml XML文件路径
   * @param xsl XSL文件路径
   * @return 成功时返回得到的转换后文本，失败返回null
   */
  public String getHtml(String xml, String xsl) {
    try {

        XSLTProcessor processor = XSLTProcessorFactory.getProcessor();
        XSLTInputSource xmlIn = new XSLTInputSource(xml);
        XSLTInputSource xslIn = new XSLTInputSource(xsl);

        StringWriter strWriter = new StringWriter();
        XSLTResultTarget target = new XSLTResultTarget(strWriter);
        // The target wraps a StringWriter, so the result is gathered as characters in memory.
        target.setEncoding( encodeType);

        processor.process(xmlIn, xslIn, target);

        // getCharacterStream hands back the StringWriter, whose toString is the whole transformed
        // text.
        return target.getCharacterStream().toString();

    }
    catch (SAXException s) {
      // Only SAXException is caught here; other runtime exceptions from the processor reach the
      // caller.
      errorMsg = s.toString();
    }
    return null;
  }

  /**
   * 传入xml和xsl文件路径，将解析后的转换后文本写入out流中
   * @param xml XML文件路径
   * @param xsl XSL文件路径
   * @param out 输出流
   * @return 成功时返回true
   */
  public boolean getHtml(String xml, String xsl, OutputStream out) {
    try {
        XSLTProcessor processor = XSLTProcessorFactory.getProcessor();
        XSLTInputSource xmlIn = new XSLTInputSource(xml);
        XSLTInputSource xslIn = new XSLTInputSource(xsl);

        // Output goes straight to out, with encodeType governing the bytes written; this method
        // does not close out.
        XSLTResultTarget target = new XSLTResultTarget(out);
        target.setEncoding(encodeType);
        processor.process(xmlIn, xslIn, target);

        return true;
    }
    catch (SAXException s) {
      errorMsg = s.toString();
    }
    return false;
  }

  /**
   * 传入xml和xsl文件流，返回解析后的转换后文本
   * @param xml XML文件流
   * @param xsl XSL文件流
   * @return 成功时返回得到的转换后文本，失败返回null
   */
  public String getHtml(InputStream xml, InputStream xsl) {
    try {

        XSLTProcessor processor = XSLTProcessorFactory.getProcessor();
        // Same as the path-based variant, with the sources read from the given streams.
        XSLTInputSource xmlIn = new XSLTInputSource(xml);
        XSLTInputSource xslIn = new XSLTInputSource(xsl);

        StringWriter strWriter = new StringWriter();
        XSLTResultTarget target = new XSLTResultTarget(strWriter);
        target.setEncoding(encodeType);

        processor.process(xmlIn, xslIn, target);

        return target.getCharacterStream().toString();

    }
    catch (SAXException s) {
      errorMsg = s.toString();
    }
    return null;
  }

  /**
   * 传入xml和xsl文件流，返回解析后的转换后文本到out流中
   * @param xml XML文件流
   * @param xsl XSL文件流
   * @param out 输出流
   * @return 成功时返回true
   */
  public boolean getHtml(InputStream xml, InputStream xsl, OutputStream out) {
    try {
        XSLTProcessor processor = XSLTProcessorFactory.getProcessor();
        XSLTInputSource xmlIn = new XSLTInputSource(xml);
        XSLTInputSource xslIn = new XSLTInputSource(xsl);

        XSLTResultTarget target = new XSLTResultTarget(out);
        target.setEncoding(encodeType);
        processor.process(xmlIn, xslIn, target);

        return true;
    }
    catch (SAXException s) {
      errorMsg = s.toString();
    }
    return false;
  }

    /* 將xml文件轉換為pdf格式文件 */
    public boolean getPDF(File xml, File xsl, OutputStream out) {
        // Driver.RENDER_PDF selects FOP's PDF renderer for getDocument.
        return getDocument(Driver.RENDER_PDF, xml, xsl, out);
    }

    /* 將xml文件按xsl樣式轉換為renderType所指定格式的文件, 寫入out流中
        呼叫時如有錯誤, 可用getErrorMsg()取得錯誤信息
    */
    public boolean getDocument(int renderType,File xml, File xsl, OutputStream out) {
        try {
            Driver driver = new Driver();
            driver.setRenderer(renderType);

            // XSLTInputHandler pairs the xml and xsl files so that its parser and input source
            // deliver the transformed result to driver.render.
            InputHandler ih = new XSLTInputHandler(xml, xsl);
            XMLReader xmlReader = ih.getParser();

            driver.setOutputStream(out);
            driver.render(xmlReader, ih.getInputSource());

        } catch (Exception e) { errorMsg = e.toString(); return false;}
        return true;
    }

}
