/*
 * Parses a multipart/form-data servlet request line by line, turning each part into either a plain
 * form field, kept in a name-keyed table, or an uploaded file, written under a directory or held
 * as an in-memory stream. A process overload records the size limit, encoding and boundary, then
 * hands off to processInput (memory) or processInputFile (disk). These loop over parts, pass each
 * header line to extractDisposition and let saveParameter, saveInputStream or saveFile consume the
 * rest of that part. Every byte read goes through readLine(byte[]), which counts totalRead against
 * maxSize; errors are reported through errorMsg instead of exceptions.
 */
package sysview.zhiren.servlet.mime;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

import sysview.zhiren.function.SvString;

/**
 * <code>SvMultipartRequest</code> 是為 multipart/form-data 網頁格式的資料內容，
 * 由多種相關資料組成，一般為上傳資料所需要的資料結構。
 * 包含資料分析及資料內容。
 *
 */

public class SvMultipartRequest {
    /**
     * the max-size
     */
    final int MAXSIZE = 1048576;

    /**
     * boundary keyword of the content type
     */
    final String BOUNDARY = "boundary=";

    /**
     * the servlet request
     */
    protected ServletRequest request = null;

    /**
     * Target folder for saved uploads, set only by the path-taking process overloads; saveFile
     * resolves every written file against it.
     */
    protected File directory = null;

    /**
     * 上傳資料的容許總長度。
     */
    protected int maxSize = MAXSIZE;

    /**
     * 網頁客戶請求的型別。一般為 "multipart/form-data"。
     */
    protected String contentType = null;

    /**
     * 網頁客戶請求的編碼型別。
     */
    protected String encodeType = null;

    /**
     * 網頁客戶請求的多向性上傳檔案分隔字串。
     */
    protected String boundary = null;

    /**
     * Request body stream, fetched inside process and closed before process returns on both its
     * success and its checked-failure branch.
     */
    protected ServletInputStream in = null;

    /**
     * One entry per saved upload in arrival order: File objects when filled by processInputFile,
     * ByteArrayInputStream objects when filled by processInput; index i lines up with index i of
     * filenameList.
     */
    protected ArrayList fileList = null;

    /**
     * Client-side file names with any directory part removed; a renamed disk file still appears
     * here under the client's name.
     */
    protected ArrayList filenameList = null;

    /**
     * Maps the name of the file actually written on disk to the client's file name, so a numbered
     * duplicate such as photo0.jpg can be traced back to photo.jpg.
     */
    protected Hashtable fileHash = new Hashtable();

    /**
     * Field values by field name; a repeated name holds all its values joined with "<" + boundary
     * + ">", which getParameters splits apart again.
     */
    protected Hashtable parameterHash = new Hashtable();

    /**
     * Running count of body bytes read through readLine(byte[]); process compares it with maxSize
     * after parsing to reject oversized bodies of unknown length.
     */
    private int totalRead = 0;

    /**
     * 錯誤訊息。
     */
    protected String errorMsg = "";

    /**
     * base constructor.
     */
    public SvMultipartRequest(ServletRequest request) {
        // Does no parsing; a process overload must be called before any getter returns data.
        this.request = request;
    }

    /**
     * base constructor.
     */
    public SvMultipartRequest(ServletRequest request ,String path) {
        this.request = request;

        // Parses at once with the default MAXSIZE of 1048576 bytes; success also clears messages
        // left by non-fatal steps, so a non-empty getErrorMsg afterwards is the only failure
        // signal.
        if(process(path)) {
            errorMsg = "";
        }
    }

    /**
     * base constructor.
     */
    public SvMultipartRequest(ServletRequest request, String path, int maxSize) {
        this.request = request;

        // Same as above, with the caller's size limit instead of MAXSIZE.
        if(process(path, maxSize)) {
            errorMsg = "";
        }
    }

    /**
     * 由 request 取得網頁資料 boundary 字串。
     *
     * @param type        request.getContentType() 內容。
     * @return String。
     */
    protected String extractBoundary(String type) {
        try {
            String arr[] = SvString.parseIgnoreCase(type,
                "multipart/form-data ? boundary= ?");

            // No match: SvString's own message is appended so the reason is kept.
            if(arr == null) {
                errorMsg = new StringBuffer("boundary not found : ")
                               .append(SvString.getErrorMsg()).toString();
                return null;
            }

            // Delimiter lines in the body are "--" followed by the token, so the prefix is added
            // here; if arr[1] is abc the stored boundary is --abc, and every startsWith check
            // compares against that.
            StringBuffer sb = new StringBuffer("--");
            sb.append(arr[1]);

            return sb.toString();
        } catch(Exception e) {
            errorMsg = e.toString();

            return null;
        }
    }

    /**
     * 由 Content-Disposition 行取得欄位名稱及檔名。
     *
     * @param str        Content-Disposition 行內容。
     * @return String[]。
     */
    protected String[] extractDisposition(String str) {
        // The pattern with filename is tried before the name-only one; callers branch on the
        // result's length, treating two elements as a plain field and three as a file field, with
        // arr[1] the field name and arr[2] the file name.
        try {
            String arr[] = null;

            // with File
            arr = SvString.parseIgnoreCase(str,
                "Content-Disposition: ? ; name=\" ? \"; filename=\" ? \"");

            if(arr == null) {
                // Normal Text Field
                arr = SvString.parseIgnoreCase(str,
                    "Content-Disposition: ? ; name=\" ? \"");

                if(arr == null) {
                    errorMsg = new StringBuffer("Content disposition corrupt: ")
                                   .append(str).toString();
                    return null;
                }
            }

            // Fewer than three elements means a plain field, returned without touching the name.
            if(arr.length < 3)
                return arr;

            // chop path off of filename, only supply the fileName
            int idx = Math.max(arr[2].lastIndexOf('/'), arr[2].lastIndexOf('\\'));

            // idx is the later of the last '/' and last '\\', or -1 when neither occurs; for
            // C:\docs\a.txt it is 7, leaving a.txt, while a bare a.txt is kept as is.
            if (idx >= 0)
                arr[2] = arr[2].substring(idx+1);

            return arr;
        } catch (Exception e) {
            errorMsg = e.toString();

            return null;
        }
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Get fileName list.
     *
     * @param void
     * @return String String[]
     */
    public String[] getFilenames() {
        try {
            // Before any process call filenameList is null; the exception is caught, errorMsg is
            // set and null returned.
            String[] str = new String[filenameList.size()];

            for (int i=0; i < str.length; i++) {
                str[i] = (String) filenameList.get(i);
            }

            return str;
        } catch(Exception e) {
            errorMsg = new StringBuffer("SvMultipartRequest.getFilenames error: ")
                           .append(e.toString()).toString();

            return null;
        }
    }

    /**
     * Get File list.
     *
     * @param void
     * @return File File[]
     */
    public File[] getFiles() {
        try {
            // Elements are cast to File, matching what processInputFile stores through saveFile.
            File[] files = new File[fileList.size()];

            for (int i=0; i < files.length; i++) {
                files[i] = (File) fileList.get(i);
            }

            return files;
        } catch(Exception e) {
           errorMsg = new StringBuffer("SvMultipartRequest.getFiles error: ")
                          .append(e.toString()).toString();

           return null;
        }
    }

    /**
     * Get InputStream list.
     *
     * @param void
     * @return InputStream InputStream[]
     */
    public InputStream[] getInputStreams() {
        try {
            // Elements are cast to InputStream, matching what processInput stores through
            // saveInputStream.
            InputStream[] streams = new InputStream[fileList.size()];

            for (int i=0; i < streams.length; i++) {
                streams[i] = (InputStream) fileList.get(i);
            }

            return streams;
        } catch (Exception e) {
            errorMsg = new StringBuffer("SvMultipartRequest.getInputStreams error: ")
                           .append(e.toString()).toString();
            return null;
        }
    }

    /**
     * Get original File Name.
     *
     * @param name File name.
     * @return String original File name.
     */
    public String getOriginFile(String name) {
        // Only saveFile fills fileHash, so after in-memory processing this returns null for every
        // name.
        return (String) fileHash.get(name);
    }

    /**
     * Get parameter.
     *
     * @param name 名稱。<BR>
     * @param defaultValue 預設值。<BR>
     * @return String 傳回字串。
     */
    public String getParameter(String name, String defaultValue) {
        try {
            // A field sent more than once comes back as one string with the boundary joiner
            // between values; use getParameters to separate them.
            String str = (String) parameterHash.get(name);
            if(str != null)
                return str;

        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return defaultValue;
    }

    /**
     * Get parameters.
     *
     * @param name 名稱。<BR>
     * @param defaultValue 預設值。<BR>
     * @return String[] 傳回字串。
     */
    public String[] getParameters(String name, String defaultValue) {
        try {
            // Splits on the same "<" + boundary + ">" joiner used in processInput; boundary
            // already starts with "--", so with boundary --abc the stored value 1<--abc>2 yields
            // the two values. An absent field splits the default value instead.
            String[] str = SvString.split(getParameter(name, defaultValue),
                                          "<" + boundary + ">");

            if(str != null)
                return str;

        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return null;
    }

    /**
     * 處理由 SERVLET 所要求的網頁資料請求。
     *
     * @param void
     * @return boolean。
     */
    public boolean process() {
        // In-memory mode: uploads become streams and no directory is needed.
        return process(MAXSIZE);
    }

    /**
     * 處理由 SERVLET 所要求的網頁資料請求。
     *
     * @param maxSize 上傳資料的容許最大長度。
     * @return boolean。
     */
    public boolean process(int maxSize) {
        try {
            // Get max-size
            this.maxSize = maxSize;

            // Get request-type
            contentType = request.getContentType();

            // Get charcter-encoding
            encodeType = request.getCharacterEncoding();
            // When the request declares no charset, header lines and field values are decoded as
            // Big5.
            if(encodeType == null)
                encodeType = "Big5";

            // Check: Request format
            if (!contentType.toLowerCase().startsWith("multipart/form-data")) {
                errorMsg = "Posted content type isn't multipart/form-data. Can't process.";
                return false;
            }

            // Check: Content length
            int contentLength = request.getContentLength();
            // getContentLength gives -1 when the length is unknown, which passes this check; the
            // limit is then enforced while reading through totalRead.
            if (contentLength > this.maxSize) {
                errorMsg = new StringBuffer("Posted content length (")
                                     .append(contentLength).append(") exceeds limit (")
                                     .append(this.maxSize).append(")").toString();
                return false;
            }

            // Extract boundary
            boundary = extractBoundary(contentType);

            // Read InputStream
            in = request.getInputStream();

            // 長度未知時, 超過 maxSize 的讀取會中止 (見 readLine)
            if (processInput() && totalRead <= this.maxSize) {
                // When readLine(byte[]) refuses to read past the limit, readLine() returns an
                // empty string and processInput ends with true, so this totalRead test is what
                // turns that stop into a failure.
                in.close();
            } else {
                in.close();
                // The stream is closed here too, so a rejected body is not left open.
                return false;
            }

            return true;

        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return false;
    }

    /**
     * 處理由 SERVLET 所要求的網頁資料請求。
     *
     * @param path 要擺放檔案的目錄。
     * @return boolean。
     */
    public boolean process(String path) {
        // Disk mode with the default limit.
        return process(path, MAXSIZE);
    }

    /**
     * 處理由 SERVLET 所要求的網頁資料請求。
     *
     * @param path 要擺放檔案的目錄。
     * @param maxSize 上傳資料的容許最大長度。
     * @return boolean。
     */
    public boolean process(String path, int maxSize) {
        // The directory is checked before anything is read from the request, so a bad path fails
        // without consuming the body.
        try {
            // Get Directory
            directory = new File(path);

            // Get max-size
            this.maxSize = maxSize;

            // Check directory
            if(!directory.isDirectory()) {
                errorMsg = new StringBuffer("the path (").append(path)
                              .append(") is not a directory!").toString();
                return false;
            }

            if(!directory.canWrite()) {
                errorMsg = new StringBuffer("the directory (").append(directory.getPath())
                              .append(") can not be writed!").toString();
                return false;
            }

            // Get request-type
            contentType = request.getContentType();

            // Get charcter-encoding
            encodeType = request.getCharacterEncoding();

            // Same Big5 fallback as the in-memory path.
            if(encodeType == null)
                encodeType = "Big5";

            // Check: Request format
            if (!contentType.toLowerCase().startsWith("multipart/form-data")) {
                errorMsg = "Posted content type isn't multipart/form-data";
                return false;
            }

            // Check: Content length
            int contentLength = request.getContentLength();

            // A length of -1 passes here; the check after processInputFile covers that case.
            if (contentLength > this.maxSize) {
                errorMsg = new StringBuffer("Posted content length (")
                               .append(contentLength).append(") exceeds limit (")
                               .append(this.maxSize).append(")").toString();
                return false;
            }

            // Extract boundary
            boundary = extractBoundary(contentType);

            // Read InputStream
            in = request.getInputStream();

            // 長度未知時, 超過 maxSize 的讀取會中止 (見 readLine)
            if (processInputFile() && totalRead <= this.maxSize) {
                // As in process(int), a read stopped by the limit still returns true from
                // processInputFile and is rejected by the totalRead test.
                in.close();
            }  else {
                in.close();
                return false;
            }

            return true;

        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return false;
    }

    /**
     * 分析上傳網頁資料長度，及 網頁請求相關參數資料內容。
     * 包含資料內容屬性。MIME 方式。
     *
     * @param void
     * @return boolean。
     */
    protected boolean processInput() {
        try {
            // Read next line
            String str = readLine();
            // The body must open with a delimiter line; anything else is treated as malformed and
            // nothing is parsed.
            if (!str.startsWith(boundary)) {
                errorMsg = new StringBuffer(boundary).append("上傳資料格式錯誤 : ")
                               .append(str).toString();
                return false;
            }

            // Process input parts
            fileList = new ArrayList();
            filenameList = new ArrayList();

            // Each pass expects a Content-Disposition line, and each helper consumes its part
            // through the next delimiter line, so the next readLine lands on the following part's
            // header. An empty string (end of data or limit reached) or null (decode failure) ends
            // the loop.
            while ((str = readLine()) != null && str.length() != 0) {
                // Add first line, header part
                String arr[] = extractDisposition(str);
                if(arr == null)
                    return false;

                if(arr.length == 2) { // Normal Field, add parameter
                    String value = saveParameter();

                    if(value != null) {
                        String name = arr[1];

                        // Example: field tag sent as x then y with boundary --abc is stored as
                        // x<--abc>y.
                        if(parameterHash.containsKey(name)) { // same name, add together
                            String tStr = (String) parameterHash.get(name);
                            parameterHash.put(name, new StringBuffer(tStr)
                                                        .append("<")
                                                        .append(boundary)
                                                        .append(">")
                                                        .append(value).toString());
                        } else {
                            parameterHash.put(name, value);
                        }

                        continue;
                    }
                } else if(arr.length == 3) { // File Field
                    // A null result with a non-empty file name means saving failed and parsing
                    // stops; with an empty name it means the file input was left blank, and the
                    // part is skipped.
                    InputStream file = saveInputStream(arr[2]); // filename is arr[2]

                    if(file != null) {
                        fileList.add( file );
                        filenameList.add( arr[2] );
                    } else if(arr[2].length() > 0) { // 檔案儲存失敗
                        return false;
                    }

                    continue;
                }
            } // end of loop

            return true;

        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return false;
    }

    /**
     * 分析上傳網頁資料長度，及 網頁請求相關參數資料內容。
     * 包含資料內容屬性。MIME 方式。
     *
     * @param void
     * @return boolean。
     */
    protected boolean processInputFile() {
        // Same flow as processInput, except file parts are written to disk through saveFile and
        // fileList receives File objects.
        try {
            // Read next line
            String str = readLine();
            if (!str.startsWith(boundary)) {
                errorMsg = new StringBuffer(boundary).append("上傳資料格式錯誤 : ")
                               .append(str).toString();
                return false;
            }

            // Process input parts
            fileList = new ArrayList();
            filenameList = new ArrayList();

            while ((str = readLine()) != null && str.length() != 0) {
                // Add first line, header part
                String arr[] = extractDisposition(str);

                if(arr == null)
                    return false;

                if(arr.length == 2) { // Normal Field, add parameter
                    String value = saveParameter();

                    if(value != null) {
                        String name = arr[1];

                        if(parameterHash.containsKey(name)) { // same name, add together
                            String tStr = (String) parameterHash.get(name);

                            parameterHash.put(name, new StringBuffer(tStr)
                                                        .append("<")
                                                        .append(boundary)
                                                        .append(">")
                                                        .append(value).toString());
                        } else {
                            parameterHash.put(name, value);
                        }

                        continue;
                    }
                } else if(arr.length == 3) { // File Field
                    // saveFile may store the upload under a numbered name; filenameList still gets
                    // the client's name.
                    File file = saveFile( arr[2] );

                    if(file != null) {
                        fileList.add( file );
                        filenameList.add( arr[2] );
                    } else if(arr[2].length() > 0) { // 檔案儲存失敗
                        return false;
                    }

                    continue;
                }
            } // end of loop

            return true;

        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return false;
    }

    /**
     * 由 網頁資料擷取下一行，及 分析此行資料內容。
     * 由  "process" 方法所呼叫。
     *
     * @param void
     * @return <code>String</code> 傳回讀取字串資料內容。
     */
    protected String readLine() {
        try {
            // A line longer than the buffer comes back from readLine(byte[]) in 8192-byte pieces,
            // so reading repeats while a piece fills the buffer exactly; a 10000-byte line is read
            // as 8192 then 1808 bytes and joined.
            ByteArrayOutputStream strBuf = new ByteArrayOutputStream();

            byte[] buf = new byte[8192];
            int len = 0;

            do {
                // 每次最大讀取 8192 byte
                if((len = readLine(buf)) >= 0) {
                    strBuf.write(buf, 0, len);
                }
            } while(len == 8192);

            // No bytes at all means end of data or the size limit was hit; callers treat the empty
            // string as the end of parsing.
            if (strBuf.size() == 0)
                return "";

            // 整行一次轉換成 encodeType, 多位元組字元才不會被切開
            return new String(strBuf.toByteArray(), 0, strBuf.size() - 2, encodeType);

        } catch (UnsupportedEncodingException e) {
            errorMsg=e.toString();

        } catch (Exception e) {
            errorMsg=e.toString();
        }

        return null;
    }

    /**
     * 擷取下一行網頁資料。由  "process" 方法所呼叫。
     *
     * @param buf a byte buffer
     * @return <code>int</code> 傳回讀取字元資料的數量。
     */
    protected int readLine(byte[] buf) {
        try {
            // The check comes before the read, so the last accepted read can push totalRead up to
            // one buffer past maxSize; process detects that afterwards.
            if(totalRead > maxSize) {
                errorMsg = new StringBuffer("exceed max size : ").append( totalRead )
                               .toString();
                return -1;
            }

            // ServletInputStream.readLine stops after a newline or when the buffer is full and
            // returns -1 at end of stream.
            int len = in.readLine(buf, 0, buf.length);

            if(len > 0) totalRead += len;

            return len;

        } catch(Exception e) {
           errorMsg = e.toString();

           return -1;
        }
    }

    /**
     * 儲存網頁要求的檔案。
     *
     * @param filename 檔名作為建檔之用。
     * @return <code>File</code>
     * 傳回上傳儲存的檔案實體目錄。
     */
    protected File saveFile(String filename) {
        FileOutputStream fs = null;
        File file = null;
        String str;

        try {
           // Get content type / don't do anything with
            if((str = readLine()) == null) {
                errorMsg = "Content type not found!";
                return null;
            }

            // Read next line / it should be empty
            str = readLine();
            if((str == null) || (str.length() > 0)) {
                errorMsg = new StringBuffer("this line should be empty : ")
                               .append(str).toString();
                return null;
            }

            // Check filename
            if(filename.length() == 0) { // 沒有指定檔案名稱
                // A blank file input has one line of content, which is skipped together with the
                // delimiter after it; a missing delimiter only sets errorMsg, and null is still
                // returned.
                readLine(); // content

                str = readLine(); // boundary

                if (!str.startsWith(boundary)) {
                    errorMsg = new StringBuffer("this line have no boundary : ")
                                   .append(boundary).toString();
                }

                return null;
            } else { // 有指定檔案名稱
                // Get correct directory
                file = new File(directory, filename);
                // Each candidate name is built from the original filename with n counting up from
                // 0, until a name that does not yet exist is found.
                int n = 0;

                // 如果已有此檔案
                while(file.exists()) {
                    // 將檔名設定為 "主檔名n.副檔名"，ex: photo0.jpg, photo1.jpg
                    file = new File(directory, new StringBuffer(SvString.lastLeft(filename, '.'))
                                                   .append(n).append(".")
                                                   .append(SvString.lastRight(filename, '.')).toString());

                    n++;
                }

                // Save file to directory
                fs = new FileOutputStream(file);

                BufferedOutputStream out = new BufferedOutputStream(fs, 8192);

                // Process file content
                int     nRead;
                byte    buf[] = new byte[8192];
                // Lines are written one step late: each line waits in tmp until the next line
                // proves not to be a delimiter, so the CR LF that belongs to the delimiter can be
                // cut from the last content line. With content AB CR LF followed by --abc--, tmp
                // holds 4 bytes and 4 - 2 = 2 bytes are written.
                byte    tmp[] = new byte[8192];
                int     nTmp = 0;

                // 邊界前的 CR LF 不屬於檔案內容
                int lastIndex = 2;

                // On the first pass nTmp is 0, so nothing is written until a second line arrives.
                while ((nRead = readLine(buf)) >= 0) {
                    // Requiring more than two bytes and two leading dashes avoids decoding most
                    // content lines before the startsWith test.
                    if ((nRead > lastIndex)
                        && (buf[0] == '-')
                        && (buf[1] == '-')
                        && ((new String(buf, 0, nRead, encodeType)).startsWith(boundary))) {
                        // 寫入前面的內容
                        out.write(tmp, 0, nTmp - lastIndex);
                        break;
                    }

                    out.write(tmp, 0, nTmp);

                    nTmp = nRead;

                    // buf is overwritten by the next read, so the line is copied into tmp.
                    for (int i = 0; i < nRead; i++) tmp[i] = buf[i];
                }

                // 結束邊界前資料已中斷時, 寫入最後一行
                if (nRead < 0) out.write(tmp, 0, nTmp);

                // Close file
                out.flush();
                out.close();
                fs.close();
            }

            // Also reached for nothing else: the empty-filename branch returned earlier, so file
            // is set here.
            fileHash.put(file.getName(), filename);

            return file;

        } catch(Exception e) {
            errorMsg = e.toString();
            // 寫入失敗時關閉並刪除未完成的檔案
            if (fs != null) {
                // fs is only set after file was chosen, so the unfinished file is closed and
                // removed from the directory.
                try { fs.close(); } catch(Exception ce) {}
                file.delete();
            }
        }

        return null;
    }

    /**
     * 儲存網頁要求的檔案。
     *
     * @param filename 檔名作為建檔之用。
     * @return <code>ByteArrayInputStream</code>
     * 傳回上傳儲存的資料流。
     */
    protected InputStream saveInputStream(String filename) {
        // Same part layout and one-line-delay trimming as saveFile, but the bytes collect in
        // memory and are returned as a ByteArrayInputStream.
        String str;

        try {
           // Get content type / don't do anything with it
            if((str = readLine()) == null) {
                errorMsg = "Content type not found!";
                return null;
            }

            // Read next line / it should be empty
            str = readLine();

            if((str == null) || (str.length() > 0)) {
                errorMsg = new StringBuffer("this line should be empty : ")
                               .append(str).toString();
                return null;
            }

            // Check filename
            if(filename.length() == 0) {
                // 沒有指定檔案名稱
                readLine(); // content

                str = readLine(); // boundary

                if (!str.startsWith(boundary)) {
                    errorMsg = new StringBuffer("this line have no boundary : ")
                                   .append(boundary).toString();
                }

                return null;
            } else {
                // 有指定檔案名稱
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // Process file content
                int     nRead;
                byte    buf[] = new byte[8192];
                byte    tmp[] = new byte[8192];
                int     nTmp = 0;

                // 邊界前的 CR LF 不屬於檔案內容
                int lastIndex = 2;

                while ((nRead = readLine(buf)) >= 0) {
                    if ((nRead > lastIndex)
                        && (buf[0] == '-')
                        && (buf[1] == '-')
                        && ((new String(buf, 0, nRead, encodeType)).startsWith(boundary))) {
                        // 寫入前面的內容
                        baos.write(tmp, 0, nTmp - lastIndex);
                        break;
                    }

                    baos.write(tmp, 0, nTmp);

                    nTmp = nRead;

                    for (int i = 0; i < nRead; i++) tmp[i] = buf[i];
                }

                // 結束邊界前資料已中斷時, 寫入最後一行
                if (nRead < 0) baos.write(tmp, 0, nTmp);

                // Close stream
                baos.flush();
                // The stream wraps the collected bytes, so the result stays readable after baos is
                // closed.
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                baos.close();

                return bais;
            }

        } catch(Exception e) {
            errorMsg = e.toString();
        }

        return null;
    }

    /**
     * 儲存網頁要求的參數。
     *
     * @param void
     * @return String。
     */
    protected String saveParameter() {
        String str;

        try {
            // Read next line / it should be empty
            str = readLine();

            // A plain field must have only the Content-Disposition header, then a blank line; any
            // extra header line lands here and fails the field.
            if((str != null) && (str.length() <= 0)) {
                // Read 參數值
                String value = readLine(); // value

                // readLine gives null only when decoding fails.
                if (value == null) {
                    errorMsg = "this line should not be empty!";
                    return null;
                }

                // Verify whether it is boundary
                str = readLine(); // boundary

                // 多行的值 (如 textarea) 讀到邊界為止; 資料結束時 totalRead 不再增加
                for (int read = 0; !str.startsWith(boundary) && read != totalRead; str = readLine()) {
                    // If a readLine call adds no bytes to totalRead, the data has ended, and the
                    // loop stops instead of spinning on empty strings. Example: a textarea with
                    // lines a and b gives value a, then a CR LF b, then stops at the delimiter.
                    read = totalRead;
                    value = new StringBuffer(value).append("\r\n").append(str).toString();
                }

                // Reached when data ended before a delimiter, so the value is dropped.
                if (!str.startsWith(boundary)) {
                    errorMsg = new StringBuffer("this line have no boundary : ")
                                   .append(boundary).toString();
                    return null;
                }

                return value;
            } else {
                // Also reached when str is null, which happens if the line could not be decoded.
                errorMsg = new StringBuffer("this line should be empty : ")
                               .append(str).toString();
                return null;
            }

        } catch(Exception e) {
            errorMsg=e.toString();
        }

        return null;
    }
}
