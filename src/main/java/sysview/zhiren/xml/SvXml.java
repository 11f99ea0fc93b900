/*
 * Loads an XML document into a DOM through one of three load overloads and then answers queries
 * against it: direct child elements of a node, filtered by name and optionally by a small
 * attribute expression; elements reached by a slash-separated path from the root; the first text
 * child; and attributes. A load must succeed before getRoot or the path queries, since they read
 * the stored doc. No method throws on failure: each catches the exception, stores its text in
 * errorMsg and returns false or null, so callers test the result and then read getErrorMsg. The
 * attribute filter uses splits to break its expression into an operand stack and an operator
 * stack, then evaluates copies of both for each child whose name matches.
 */
package sysview.zhiren.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import sysview.zhiren.function.SvString;

/**
 * 提供xml的加载和读取服务
 */
public class SvXml {
    /** xml文件对象 */
    private Document doc = null;

    /**
     * Passed to factory.setValidating by every load; load(InputStream) also hands it to
     * SvErrorHandler as the ignore-warning flag, so with validation on, warnings are ignored
     * there.
     */
    private boolean validating = false;

    /** 最近一次错误信息, 例外 */
    protected String errorMsg = "";

    /** get errorMsg */
    public String getErrorMsg() {
        // Holds the text of the latest failure; a later successful call does not reset it.
        return errorMsg;
    }

    /**
     * 设置验证属性
     * @param isValidating 是否需要验证
     */
    public void setValidating(boolean isValidating) {
        // Takes effect only on the next load call, because each load builds a new factory from the
        // current value.
        validating = isValidating;
    }

    /** get Document object */
    public Document getDoc() {
        return doc;
    }

    /** get root */
    public Element getRoot() {
        // doc stays null until a load succeeds, so calling this earlier throws
        // NullPointerException; the path-based getElement methods catch that and return null.
        return doc.getDocumentElement();
    }

    /** 构造函数 */
    public SvXml() {}

    /**
     * 构造函数中加载XML文件
     *
     * @param fileDir  xml文件目录
     * @param fileName xml文件名
     */
    public SvXml(String fileDir, String fileName) {
        // Runs with validation off, since setValidating cannot be called before the constructor;
        // the boolean result is dropped, so a failure shows only as getDoc() returning null and a
        // non-empty getErrorMsg().
        load(fileDir, fileName);
    }

    /**
     * 构造函数中加载XML文件
     *
     * @param filePathName xml文件路径
     */
    public SvXml(String filePathName) {
        load(filePathName);
    }

    /**
     * 读取xml文件，并建立xml对象
     *
     * @param is     输入流
     * @return 是否成功
     */
    public boolean load(InputStream is) {
        try {
            // A new factory on each call picks up the current validating flag.
            DocumentBuilderFactory factory = DocumentBuilderFactory.
                                             newInstance();
            //Configure the factory here, if desired.
            factory.setValidating(validating);
            //不解析外部實體
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // These switch off external general and parameter entities and, through a
            // parser-specific feature, loading of an external DTD when not validating; if the
            // factory rejects a feature, setFeature throws ParserConfigurationException and the
            // load fails through the catch below.
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // Unlike the two file-based loads, the error handler here gets validating as its
            // ignore-warning flag: with validation on, warnings are skipped; with it off, any
            // warning aborts the parse.
            DocumentBuilder builder = factory.newDocumentBuilder();
            //Configure the builder here, if desired.
            builder.setErrorHandler(new SvErrorHandler(validating));

            // doc is assigned only after parse returns, so a failed load leaves the previously
            // loaded document in place.
            doc = builder.parse(is);
            return true;
        } catch (IOException ie) {
            errorMsg = ie.toString();
        } catch (ParserConfigurationException e) {
            errorMsg = e.toString();
        } catch (SAXParseException se) {
            // SAXParseException must be caught before SAXException because it is a subclass; the
            // "\\n" pieces put a backslash and the letter n into the text, not a line break.
            errorMsg = "錯誤原因：" + se.getMessage() + "\\n錯誤檔案："
                       + se.getSystemId();
            // SAX reports -1 when the line is unknown, so the position part is appended only when
            // the parser supplied one.
            if (se.getLineNumber() >= 0) {
                errorMsg += "\\n錯誤位置：第 " + se.getLineNumber() + " 列, 第 "
                            + se.getColumnNumber() + " 行";
            }

        } catch (SAXException sxe) {
            errorMsg = sxe.toString();
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        // Reached only after one of the catches above has filled errorMsg.
        return false;
    }

    /**
     * 读取xml文件，并建立xml对象
     *
     * @param fileDir  xml文件目录
     * @param fileName xml文件名
     * @return 是否成功
     */
    public boolean load(String fileDir, String fileName) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.
                                             newInstance();
            //Configure the factory here, if desired.
            factory.setValidating(validating);
            //不解析外部實體
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // The handler here uses the no-argument constructor, so warnings abort parsing
            // whatever validating is set to.
            DocumentBuilder builder = factory.newDocumentBuilder();
            //Configure the builder here, if desired.
            builder.setErrorHandler(new SvErrorHandler());

            // File(fileDir, fileName) joins directory and name; a null fileDir makes fileName
            // resolve on its own.
            doc = builder.parse(new File(fileDir, fileName));

            return true;
        } catch (IOException ie) {
            errorMsg = ie.toString();
        } catch (ParserConfigurationException e) {
            errorMsg = e.toString();
        } catch (SAXParseException se) {
            errorMsg = "錯誤原因：" + se.getMessage() + "\\n錯誤檔案："
                       + se.getSystemId();
            if (se.getLineNumber() >= 0) {
                errorMsg += "\\n錯誤位置：第 " + se.getLineNumber() + " 列, 第 "
                            + se.getColumnNumber() + " 行";
            }

        } catch (SAXException sxe) {
            errorMsg = sxe.toString();
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        return false;
    }

    /**
     * 从路径和文件名建立xml对象
     *
     * @param sXmlFileName 路径及文件名
     * @return boolean 返回是否成功
     */
    public boolean load(String sXmlFileName) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.
                                             newInstance();
            //Configure the factory here, if desired.
            factory.setValidating(validating);
            //不解析外部實體
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            DocumentBuilder builder = factory.newDocumentBuilder();
            //Configure the builder here, if desired.
            builder.setErrorHandler(new SvErrorHandler());

            // parse(String) takes its argument as a URI, unlike load(String, String), which builds
            // a File from a directory and a name.
            doc = builder.parse(sXmlFileName);

            return true;
        } catch (SAXParseException se) {
            errorMsg = "錯誤原因：" + se.getMessage() + "\\n錯誤檔案："
                       + se.getSystemId();
            if (se.getLineNumber() >= 0) {
                errorMsg += "\\n錯誤位置：第 " + se.getLineNumber() + " 列, 第 "
                            + se.getColumnNumber() + " 行";
            }

        } catch (SAXException sxe) {
            errorMsg = sxe.toString();
        } catch (ParserConfigurationException e) {
            errorMsg = e.toString();
        } catch (IOException ie) {
            errorMsg = ie.toString();
        } catch (Exception e) {
            errorMsg = e.toString();

        }
        return false;
    }

    //----------------------------------------------------------------
    //  ノード取得 -- start
    //----------------------------------------------------------------
    /**
     * 获取node中的所有子元素
     *
     * @param node 例如 doc.getDocumentElement()；或是其子节点
     * @return 非空时，返回符合条件的元素的数组
     */
    public Element[] getElement(Node node) {
        // Same result as getChildren(node).
        return getChildren(node);
    }

    /**
     * 获取node中的所有子元素
     *
     * @param node 例如 doc.getDocumentElement()；或是其子节点
     * @return 非空时，返回符合条件的元素的数组
     */
    public Element[] getChildren(Node node) {
        try {
            // Returns null when the node has no children at all, but an empty array when it has
            // children and none are elements: <a> </a> has one text child, so it yields
            // Element[0].
            if(node.getFirstChild()==null) return null;

            NodeList nodes = node.getChildNodes();
            // Sized by the count of all child nodes, which bounds the number of element children;
            // matches are packed from index 0 and index counts them.
            Element elements[] = new Element[nodes.getLength()];
            int index =0;
            //得到所有的子Element
            for(int i=0; i<elements.length; i++) {
                Node n = nodes.item(i);
                if(n.getNodeType() == Node.ELEMENT_NODE) {
                    elements[index++] = (Element)n;
                }
            }

            // Copies only the first index slots, trimming the unused tail.
            Element results[] = new Element[index];
            for(int i=0; i<results.length; i++) {
                results[i] = elements[i];
            }

            return results;
        }
        catch (Exception e) {
            // A null node throws here, so the method returns null with errorMsg set.
            errorMsg = e.toString();
        }
        return null;
    }

    /**
     * 获取node中的符合条件的子元素
     *
     * @param  node 例如 doc.getDocumentElement()；或是其子节点
     * @param  eleName 所要获取子元素的名称
     * @return 非空时，返回所有名称为eleName的元素的数组
     */
    public Element[] getElement(Node node, String eleName) {
        return getChildren(node, eleName);
    }

    /**
     * 获取node中的符合条件的子元素
     *
     * @param  node 例如 doc.getDocumentElement()；或是其子节点
     * @param  eleName 所要获取子元素的名称
     * @return 非空时，返回所有名称为eleName的元素的数组
     */
    public Element[] getChildren(Node node, String eleName) {
        try {
            if(node.getFirstChild()==null) return null;

            NodeList nodes = node.getChildNodes();
            Element elements[] = new Element[nodes.getLength()];
            int index =0;
            //得到所有的子Element
            for(int i=0; i<elements.length; i++) {
                Node n = nodes.item(i);
                if(n.getNodeType() == Node.ELEMENT_NODE) {
                    // Compares against getNodeName, so the match is exact and case-sensitive and
                    // includes any namespace prefix.
                    if(eleName.equals(n.getNodeName()))
                        elements[index++] = (Element)n;
                }
            }

            // Unlike the one-argument getChildren, finding no match returns null, not an empty
            // array.
            if(index==0) return null;

            Element results[] = new Element[index];
            for(int i=0; i<results.length; i++) {
                results[i] = elements[i];
            }

            return results;
        }
        catch (Exception e) {
            errorMsg = e.toString();
        }
        return null;
    }

    /**
     * 获取node中的符合条件的子元素
     *
     * @param  node 例如 doc.getDocumentElement()；或是其子节点
     * @param  eleName 所要获取子元素的名称;
     * @param  attrLimit 屬性限制條件, 可以使用==, !=, &&, ||操作符,
     *                   例：atr1==atr321, 限制atr1值須為atr321
     *
     * @return 非空時，返回所有符合條件的元素的數組
     */
    public Element[] getElement(Node node, String eleName, String attrLimit) {
        return getChildren(node, eleName, attrLimit);
    }

    /**
     * 获取node中的符合條件的子元素
     *
     * @param  node 例如 doc.getDocumentElement()；或是其子节点
     * @param  eleName 所要获取子元素的名称;
     * @param  attrLimit 屬性限制條件, 可以使用==, !=, &&, ||操作符,
     *                   例：atr1==atr321, 限制atr1值須為atr321
     *
     * @return 非空時，返回所有符合條件的元素的數組
     */
    public Element[] getChildren(Node node, String eleName,
                                            String attrLimit) {
        try {
            if(node.getFirstChild()==null) return null;

            // Parentheses are tokens only so that they split operands apart; splits records only
            // tokens at index 2 and up, so parentheses never reach the operator stack and group
            // nothing.
            String tokens[] = new String[] {"(", ")", "==", "!=", "&&", "||"};
            Stack operateStack = new Stack();
            // splits fills operateStack as an out parameter with operators in left-to-right order
            // and returns the operands in the same order; for "a==1&&b!=2" the operands are
            // a,1,b,2 and the operators ==,&&,!= (top last). An empty attrLimit makes splits
            // return null, and the first name match then throws at clone, so the method returns
            // null with errorMsg set.
            Stack storeStack = splits(attrLimit, tokens, operateStack);
            Stack calcStack = new Stack();

            NodeList nodes = node.getChildNodes();
            Element elements[] = new Element[nodes.getLength()];
            int index =0;

            //得到所有的子Element
            for(int i=0; i<elements.length; i++) {
                boolean isContain = false;
                Node n = nodes.item(i);
                if(n.getNodeType() == Node.ELEMENT_NODE) {
                    if(eleName.equals(n.getNodeName())) {
                        // Evaluation pops both stacks, so each matching element works on fresh
                        // copies of the stacks parsed once above.
                        Stack os = (Stack)operateStack.clone();
                        Stack ss = (Stack)storeStack.clone();
                        // calcStack holds the boolean results for one element and is reused, so it
                        // is emptied before each evaluation.
                        calcStack.clear();

                        Element e = (Element) n;
                        //将操作字符串由顶部至底部提出计算
                        while(!os.empty() || !ss.empty()) {
                            // Operators come off the top, so the expression is evaluated from its
                            // rightmost operator leftward.
                            String operator = (String)os.pop();
                            //&&, || 需两个结果: 先算出其左边的比较, 再合并
                            if((operator.equals("&&") || operator.equals("||")) && calcStack.size() < 2) {
                                String compare = (String)os.pop();
                                os.push(operator);
                                operator = compare;
                            }
                            if(operator.equals("==")) {
                                // The value is on top of the operand stack and the attribute name
                                // under it; getAttribute returns "" for an absent attribute, so
                                // "x!=1" holds for elements that lack x.
                                calcStack.push( new Boolean(((String)ss.pop()).equals(e.getAttribute((String)ss.pop()))) );
                            }
                            else if(operator.equals("!=")) {
                                calcStack.push( new Boolean(!((String)ss.pop()).equals(e.getAttribute((String)ss.pop()))) );
                            }
                            else if(operator.equals("&&")) {
                                // Because evaluation runs right to left with no precedence,
                                // "a==1&&b==2||c==3" is computed as a==1 && (b==2 || c==3), and
                                // "a==1||b==2&&c==3" as a==1 || (b==2 && c==3).
                                calcStack.push( new Boolean(((Boolean)calcStack.pop()).booleanValue() && ((Boolean)calcStack.pop()).booleanValue()) );
                            }
                            else if(operator.equals("||")) {
                                calcStack.push( new Boolean(((Boolean)calcStack.pop()).booleanValue() || ((Boolean)calcStack.pop()).booleanValue()) );
                            }
                        }
                        // The last value left on calcStack is the result of the whole expression.
                        isContain = ((Boolean)calcStack.pop()).booleanValue();
                    }
                }
                // Elements with another name, and non-element nodes, keep isContain false and are
                // skipped.
                if(isContain)  elements[index++] = (Element)n;
            }

            //暫無元素
            if(index == 0) return null;

            //将有元素的集合填入数组
            Element results[] = new Element[index];
            for(int i=0; i<results.length; i++) {
                results[i] = elements[i];
            }

            return results;
        }
        catch (Exception e) {
            errorMsg = e.toString();
        }
        return null;
    }

    //----------------------------------------------------------------
    //  ノード取得, 相對路徑 -- start
    //----------------------------------------------------------------
    /**
     * 获得相對路徑的元素; 嫌多輪循環慢, 慎用
     * @param eleName 以'/'分隔的相對路徑
     */
    public Element[] getElement(String eleName) {
        // The path starts at the children of the root element, so "a/b" finds every b under every
        // a child of the root; the root's own name is not part of the path.
        try {
            String names[] = SvString.split(eleName, '/');
            return searchElement(getRoot(), names, 0);
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        return null;
    }

    /**
     * Walks one path segment per recursion level, collecting matches depth first so that results
     * stay in document order within each branch.
     */
    protected Element[] searchElement(Node node, String names[], int i) {
        try {
            // Also covers an empty names array, which yields null.
            if(i>=names.length) return null;

            Element el[] = getChildren(node, names[i]);

            if(el == null) return null;
            // At the last segment the direct matches are the answer and no further descent is
            // needed.
            if(i==names.length-1) return el;

            ArrayList arrList  = new ArrayList();
            int count = 0;
            for(int n=0; n<el.length; n++) {
                Element[] tmp = searchElement(el[n], names, i+1);
                if(tmp != null) {
                    for(int k=0; k<tmp.length; k++)
                        arrList.add(tmp[k]);
                }
            }//end of for(int n=0; n<el.length; n++)

            count = arrList.size();
            // If no branch reached the last segment, count is 0 and control falls through to
            // return null.
            if(count>0) {
                el = new Element[count];
                for(int k=0; k<count; k++)
                    el[k] = (Element)arrList.get(k);
                return el;
            }
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        return null;
    }

    /**
     * 获得相對路徑的元素; 嫌多輪循環慢, 慎用
     * @param parent_ele 以'/'分隔的相對路徑
     * @param attrLimit 最後一層元素的屬性限制條件
     */
    public Element[] getElement(String parent_ele, String attrLimit) {
        // attrLimit filters only the elements named by the last path segment; the earlier segments
        // match by name alone.
        try {
            String names[] = SvString.split(parent_ele, '/');
            return searchElement(getRoot(), attrLimit, names, 0);
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        return null;
    }

    protected Element[] searchElement(Node node, String attrLimit, String names[], int i) {
        try {
            if(i>=names.length) return null;

            Element el[] = null;

            // Intermediate levels use the name-only getChildren; the attribute expression is
            // applied only at the last level.
            if (i<names.length-1)
                el = getChildren(node, names[i]);
            else
                el = getChildren(node, names[i], attrLimit);

            if(el == null) return null;
            if(i==names.length-1) return el;

            ArrayList arrList  = new ArrayList();
            int count = 0;
            for(int n=0; n<el.length; n++) {
                Element[] tmp = searchElement(el[n], attrLimit, names, i+1);
                if(tmp != null) {
                    for(int k=0; k<tmp.length; k++)
                        arrList.add(tmp[k]);
                }
            }//end of for(int n=0; n<el.length; n++)

            count = arrList.size();
            if(count>0) {
                el = new Element[count];
                for(int k=0; k<count; k++)
                    el[k] = (Element)arrList.get(k);
                return el;
            }
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        return null;
    }
    //----------------------------------------------------------------
    //  ノード取得, 相對路徑 -- end
    //----------------------------------------------------------------

    /**
     * 获得指定结点中的文字内容
     */
    public String getText(Node node) {
        try {
            // Returns null both for a childless node and, through the loop below, for a node with
            // no text child.
            if(node.getFirstChild()==null) return null;

            NodeList nodes = node.getChildNodes();
            String result = null;
            //find Text Element
            for(int i=0, len=nodes.getLength(); i<len; i++) {
                Node n = nodes.item(i);
                // Only the first TEXT_NODE child is returned: <a>x<b/>y</a> yields "x", and <a>
                // <b/>t</a> yields the single space; CDATA sections are a different node type and
                // are skipped.
                if(n.getNodeType() == Node.TEXT_NODE) {
                    result = n.getNodeValue();
                    break;
                }
            }
            return result;
        }
        catch (Exception e) {
            errorMsg = e.toString();
        }
        return null;
    }

    //----------------------------------------------------------------
    //  ノード取得 -- end
    //----------------------------------------------------------------

    //----------------------------------------------------------------
    //  属性値取得 -- start
    //----------------------------------------------------------------
    /**
     * 获得指定结点属性的内容
     * @param attr_name 标签属性名称
     */
    public String getAttr(Element ele, String attr_name) {
        // DOM getAttribute returns "" rather than null when the attribute is absent.
        return ele.getAttribute(attr_name);
    }

    /**
     * 获得指定结点属性的内容
     * @return 如果元素无属性值, 则返回null
     */
    public Attr[] getAttr(Node ele) {
        try {
            // Non-element nodes, and elements with no attributes, both give null rather than an
            // empty array.
            if (ele.getNodeType() != Node.ELEMENT_NODE) return null;

            NamedNodeMap attrs = ele.getAttributes();

            if (attrs.getLength() == 0) return null;
            else {
                Attr[] attrsArr = new Attr[attrs.getLength()];
                for (int i = 0; i < attrsArr.length; i++) {
                    attrsArr[i] = (Attr)attrs.item(i);
                }

                return attrsArr;
            }
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        return null;
    }

    /**
     * 获得指定结点属性的内容
     */
    public Attr getAttr(Node ele, String attr_name) {
        try {
            // Matches by getNodeName, so a prefixed attribute must be asked for with its prefix;
            // no match returns null.
            if (ele.getNodeType() != Node.ELEMENT_NODE) return null;

            NamedNodeMap attrs = ele.getAttributes();

            for (int i = 0; i < attrs.getLength(); i++)
                if (attr_name.equals(attrs.item(i).getNodeName()))
                    return (Attr) attrs.item(i);
        } catch (Exception e) {
            errorMsg = e.toString();
        }
        return null;
    }

    //----------------------------------------------------------------
    //  属性値取得 -- end
    //----------------------------------------------------------------

    /* 将字符串str按strArr中的字符(串)分割, 分割出的字串按顺序放入返回的stack中;
     * 匹配到strArr中索引位>=2的字符(串)时, 按顺序放入brk中
     */
    public Stack splits(String str, String[] strArr, Stack brk) {
        // At each character position the tokens are tried in array order and the first that fits
        // wins; a lone '=' or '&' matches none and stays part of the operand text. Example: "a ==
        // 1&&b!=2" gives operands a,1,b,2 (trimmed) and pushes ==,&&,!= into brk; brk is never
        // cleared, so callers pass a fresh stack.
        try {
            // An empty string returns null; a null str throws here and also returns null through
            // the catch.
            if(str.equals("")) return null;

            Stack stack = new Stack();
            int j = 0;
            int i = 0;
            int k = 0;
            int len = str.length();
            int mark = 0;

            String tmp = "";
            for(i=0; i<len; i++) {
                for(j=0; j<strArr.length; j++) {
                    mark = strArr[j].length();
                    //剩餘長度不足時不匹配
                    if(i+mark > len || !str.substring(i, i+mark).equals(strArr[j])) continue;
                    //截取過程中遇到strArr中的字串

                    //new token
                    tmp = str.substring(k, i).trim();
                    // Text between two tokens is trimmed and dropped if empty, so adjacent tokens
                    // such as ")&&" add no blank operand.
                    if(!tmp.equals("")) stack.push(tmp);

                    // Only tokens at index 2 and up are recorded, so the first two tokens in
                    // strArr act purely as separators.
                    if(j>=2) brk.push(strArr[j]);
                    //set start position to next
                    k = i + mark;
                    //將i放到匹配項後的第一項
                    i = i+mark-1;
                    break;
                }
            }//end of for() --analyse
            // Whatever follows the last token is the final operand.
            tmp = str.substring(k).trim();
            if(!tmp.equals("")) stack.push(tmp);

            return stack;
        }
        catch(Exception e) {
            errorMsg = e.toString();
        }
        return null;
    }

    //----------------------------------------------------------------
    //  Test -- start
    //----------------------------------------------------------------
    public static void main(String[] args) throws FileNotFoundException {

        // Manual check: loads one local file with validation off and prints the error text when
        // loading fails.
        SvXml xmlDoc = new SvXml();
        xmlDoc.setValidating(false);
        if(!xmlDoc.load(new FileInputStream("e:\\aaa\\091Y0D001031.di"))) {
            System.out.println(xmlDoc.getErrorMsg());
        }
    }
    //----------------------------------------------------------------
    //  Test -- end
    //----------------------------------------------------------------
}
