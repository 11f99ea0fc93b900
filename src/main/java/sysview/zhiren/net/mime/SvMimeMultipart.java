package sysview.zhiren.net.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import sysview.zhiren.function.SvString;

/**
 * <code>SvMimeMultipart</code> 是為 MIME 格式的資料內容， 由多種相關資料組成。
 * 包含資料分析及資料內容。
 *
 * @see sysview.zhiren.servlet.mime.SvMultipartRequest
 *
 */

public class SvMimeMultipart {
    /**
     * MIME 資料內容資料流。
     */
    protected InputStream in;

    /**
     * 內容型態。
     */
    private String contentType;

    /**
     * 編碼型態。
     */
    protected String encodeType;

    /**
     * MIME 資料分隔字串。
     */
    protected String boundary;

    /**
     * MIME 資料內容物件列表。
     */
    protected ArrayList bodyList;

    /**
     * 錯誤訊息。
     */
    protected String errorMsg = "";

    /**
     * 取得錯誤訊息的方法。
     */
    public String getErrorMsg() { return errorMsg; }

    /**
     * 建構元。<p>
     *
     * 以給定的資料流、內容型態及編碼型態建構物件。
     *
     * @param in                MIME 資料內容資料流。
     * @param contentType       內容型態。
     * @param encodeType       編碼型態。
     */
    public SvMimeMultipart(InputStream in, String contentType, String encodeType) {
        this.in = in;
        this.contentType = contentType;
        this.encodeType  = encodeType;
    }

    /**
     * 分析 MIME 格試資料、儲存內容物件於記憶體、並產生 MIME 資料內容物件列表。
     * 分析建構時指定的資料流， 並依此資料流及先定的內容型態
     * 重新定義組合此資料流。
     *
     * @return boolean
     */
    public boolean init() {
        try {
            // Extract boundary string
            boundary = extractBoundary();
            if(boundary == null) {
                errorMsg = "boundary not found!";
                return false;
            }

            // Read next line
            String line;
            if((line = readLine()) == null) {
                errorMsg = "格式錯誤 : " + line;
                return false;
            }

            if (!line.startsWith("--" + boundary)) {
                errorMsg =  boundary + ": 資料格式錯誤 : " + line;
                return false;
            }

            // Process each body parts
            bodyList = new ArrayList();

            byte buffer[] = new byte[8192];
            int  nRead;
            while ((nRead = readLine(buffer)) >= 0) {
                // Process body parts header
                SvMimeBodyPart bodyPart = new SvMimeBodyPart();

                // Read MIME header
                while (nRead != 2  || buffer[0] != '\r'
                                   || buffer[1] != '\n') {
                    bodyPart.addHeaderLine(new String(buffer, 0, nRead, encodeType));
                    if ((nRead = readLine(buffer)) < 0) break;
                }

                // Read MIME body
                int c;
                ByteArrayOutputStream baStream = new ByteArrayOutputStream();

                while ((c = in.read()) >= 0) {
                    if(c == '-') {  // maybe boundary start
                        if ((c = in.read()) < 0) {
                            errorMsg = "資料流格式錯誤";
                            return false;
                        }
                        if(c != '-') {  // not a boundary, write it into baStream
                            baStream.write('-');
                            baStream.write(c);
                        } else {  // maybe boundary, read line check it
                            if((nRead = readLine(buffer)) < 0) {
                                errorMsg = "資料流格式錯誤";
                                return false;
                            }
                            String mayBeBoundary
                                = new String(buffer, 0, nRead, "ISO-8859-1");

                            if(mayBeBoundary.startsWith(boundary)) {
                                break; // end of body
                            } else {
                                baStream.write('-');
                                baStream.write('-');
                                baStream.write(buffer, 0, nRead);
                            }
                        }
                    } else {
                        baStream.write(c);
                    }
                }

                baStream.flush();

                // Store body
                bodyPart.addContent(baStream); // add body to body part
                baStream.close();
                bodyList.add(bodyPart);

            } // end of loop

            return true;

        } catch(IOException e) {
            errorMsg = e.toString();

        } catch(Exception e) {
            errorMsg = e.toString();
        }

        return false;
    }

    /**
     * 由內容型態 "Content-Type" 取得資料分隔字串。
     * @return <code>String</code> 資料分隔字串。
     */
    protected String extractBoundary() {
        try {
            String arr[] = SvString.parseIgnoreCase(contentType,
                                "? boundary= ?");

            if(arr == null) {
                errorMsg = "boundary not found : " + SvString.getErrorMsg();
                return null;
            }

            return arr[1];

        } catch(Exception e) {
            errorMsg = e.toString();
            return null;
        }
    }

    /**
     * 讀取一行 MIME 內容資料。
     *
     * @return <code>String</code>
     * 傳回擷取資料的一行。
     */
    protected String readLine() {
        try {
            String str = "";
            byte buffer[] = new byte[8192];
            int  nRead;

            if ((nRead = readLine(buffer)) >= 0) // 讀取行內容
                str = new String(buffer, 0, nRead, "ISO-8859-1");

            if (str.length() == 0)
                return "";

            return str;

        } catch(Exception e) {
            errorMsg = e.toString();
            return null;
        }
    }

    /**
     * 擷取下一行 MIME 格式資料，存入 buffer。
     *
     * @param buffer a byte buffer
     * @return <code>int</code>
     * 傳回讀取字元資料的數量，否則傳回 -1。讀取錯誤時拋出 IOException。
     */
    protected int readLine(byte buffer[]) throws IOException {
        try {
            int c = in.read();

            if (c < 0) return -1;

            int i = 0;
            int lastIndex = buffer.length - 1;

            do {
                buffer[i++] = (byte)c;

                if(c == '\r') { // 是 0Dh(13)與 0Ah(10)
                    if((c = in.read()) < 0)
                        return i;   // EOF

                    buffer[i++] = (byte) c;
                    if(c == '\n')
                        return i;
                }

                if(i >= lastIndex) {
                    return i;
                }

            } while((c = in.read()) >= 0);

            return i;

        } catch(IOException e) {
            errorMsg = e.toString();
            throw e;
        } catch(Exception e) {
            errorMsg = e.toString();
        }

        return -1;
    }

    /**
     * 取得 MIME 資料內容物件之一。
     * 索引值必須合理。
     *
     * @param index        要取得物件的索引值。
     * @return <code>SvMimeBodyPart</code> 傳回與索引值相關的 MIME 資料內容物件。
     */
    public SvMimeBodyPart getBodyPart(int index) {
        return (SvMimeBodyPart) bodyList.get(index);
    }

    /**
     * 取得 MIME 資料內容物件列表中的物件個數。
     * @return <code>int</code> 傳回 MIME 資料內容物件列表中的物件個數。
     */
    public int getBodyCount() {
        return bodyList.size();
    }

    /**
     * 關閉  <code>SvMimeMultipart</code> 資料流。
     *
     * @return boolean。
     */
    public boolean close() {
        try {
            in.close();
        } catch (IOException e) {
            errorMsg = "data stream can't close: " + e.toString();
            return false;
        }

        return true;
    }
}
