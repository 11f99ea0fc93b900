package sysview.zhiren.net.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import sysview.zhiren.function.SvString;

/**
 * <code>SvMimeBodyPart</code> 為 MIME 格式的資料內容，
 * 由多種相關資料組成。
 * 由 <code>SvMimeMultipart</code> 所產生。
 * 包含資料主體及資料內容。
 *
 * @see sysview.zhiren.net.mime.SvMimeMultipart
 *
 */

public class SvMimeBodyPart {
    /**
     * bodyPart 的 header 資料。
     */
    protected Hashtable header;

    /**
     * bodyPart 的 資料內容。
     */
    private ByteArrayInputStream in = null;

    /**
     * 錯誤訊息。
     */
    protected String errorMsg = "";

    /**
     * 取得錯誤訊息的方法。
     */
    public String getErrorMsg() { return errorMsg; }

    /**
     * 取得 MIME 檔頭值。
     *
     * @param headerName header 檔頭名稱。
     */
    public String getHeader(String headerName) {
        return (String) header.get(headerName);
    }

    /**
     * 取得 MIME 資料內容資料流。
     *
     * @return <code>ByteArrayInputStream</code>。
     */
    public ByteArrayInputStream getContent() {
        return in;
    }

    /**
     * 建構元。
     */
    public SvMimeBodyPart() {
        header = new Hashtable();
    }

    /**
     * 使用指定的 <code>String</code> 做為 MIME 資料檔頭設定值。
     *
     * @param text Text message.
     * @return void
     */
    public void addHeaderLine(String text) {
        String key = SvString.left(text, ':');
        String value = SvString.right(text, ':');
        header.put(key, value.trim());
    }

    /**
     * 設定  MIME 內文資料內容。
     *
     * @param baStream <code>ByteArrayOutputStream</code>。
     * @return void
     */
    public void addContent(ByteArrayOutputStream baStream) {
        // Drop the trailing CR LF that precedes the boundary.
        byte[] bytes = baStream.toByteArray();
        in = new ByteArrayInputStream(bytes, 0, bytes.length - 2);
    }

    /**
     * 取得內容型態 "Content-Type" 的值。
     * @return <code>String</code> 內容型態。
     */
    public String getContentType() {
        try {
            return (String) header.get("Content-Type");
        } catch(Exception e) {
            errorMsg = e.toString();
            return null;
        }
    }

    /**
     * 關閉 MIME 資料內容資料流。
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
