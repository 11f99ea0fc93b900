/*
 * Wraps java.util.zip streams to build and read ZIP archives. It can be used as an instance driven
 * in steps, or through static one-call helpers that create an instance themselves. Writing goes
 * zipStart, then any number of add calls, then finish. Reading goes unzipStart, then get once per
 * entry until it returns null, then finish. The instance holds the open ZIP and file streams
 * between those calls, and finish closes them; failures show as a false or null return plus a
 * message in the static errorMsg, which every instance and helper shares.
 */
package sysview.zhiren.io.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**

这是一個用來完成ZIP的新、解壓縮、IO的Class.
在做完zip或unzip後，需再增一行程式碼: svZip.finish()，這是用來將資源
Buffer、Stream 的資源釋放。 要檢查Error時，則使用類別呼叫
  SvZIP.getErrorMsg(); 

  Example:
   1. 若要將一區建目錄壓成zip檔, 則: 
      SvZIP entry = new SvZIP();
      entry.zipStart("D:\\aaa\\hehe.zip");
      entry.add("D:\\bbb");
      entry.finish();

   註：若要檢查是否有產生error，則可用 SvZIP.getErrorMsg() 來查!

   2. 若將 zip檔解壓縮到指定目錄, 則:
     SvZIP entry = new SvZIP();
     entry.unzipStart("D:\\aaa\\hehe.zip");
     String entryName = null;
       while( (entryName=entry.get("D:\\")) != null ) {
           System.out.println(entryName);
       }
     entry.finish();
 */
public class SvZIP {

  //-- Vars --//
  private ZipInputStream  zipIn = null;
  private ZipOutputStream zipOut = null;
  /**
   * Set only by zipStart(String) and unzipStart(String); the stream forms leave these null,
   * relying on the ZIP streams closing the stream they wrap.
   */
  private FileOutputStream fileOut = null;
  private FileInputStream fileIn   = null;

  /**
   * Static, so one slot serves all instances and threads. It is written only on failure, so a
   * success leaves the last failure's message in place; read it right after a false or null
   * return.
   */
  protected static String errorMsg = null;

  //-- Constructor --//

  /*
   * 預設建構函數
   */
  public SvZIP() {
  }

  //-- Method --//

  /*
   * 將檔案或目錄增加至Zip的事前準備
   * @param target 檔案對 目錄物件
   * @return boolean 增加成功回傳 true
   */
  public boolean add(File target) {
    // Walks the tree depth first. Directories add no entry themselves, so an empty directory
    // leaves nothing in the archive. Each file's entry name is target.getPath(), so adding
    // "D:\\bbb" holding a.txt yields the entry "D:\\bbb\\a.txt". The first failing child stops the
    // walk and returns false, keeping the entries already written.
    try {
      if(target.isDirectory()) {
        // list() returns null for an unreadable directory; ss.length then throws and the catch
        // turns it into false.
        String[] ss = target.list();
        for(int i=0; i<ss.length; i++) {
          if(!add(new File(target, ss[i]))) {
            return false;
          }
        }
        return true;
      } else {
        FileInputStream fin = new FileInputStream(target);
        boolean rst = add(fin, target.getPath());
        fin.close();
        if(!rst) {
          return false;
        }
        return true;
      }
    } catch(Exception ex) {
      errorMsg = "SvZip.add error: " + ex.toString();
      return false;
    }
  }

  /*
   * 將byte stream 加到Zip檔的事前準備
   * @param save_per_rsrc_name, 此檔名將是被存入的該檔名
   * @param pStreamObj, 要存入的byte來源的Stream 。
   * @return boolean 成功回傳 true
   */
  public boolean add(InputStream pStreamObj, String save_per_rsrc_name) {
    // Requires zipStart first; with zipOut still null the call throws and returns false. The
    // source stream is read to its end but not closed, so the caller keeps ownership of it.
    try {
      ZipEntry zEntry = new ZipEntry(save_per_rsrc_name);
      zipOut.putNextEntry(zEntry);

      byte[] buff = new byte[8192];
      int len;

      while((len = pStreamObj.read(buff)) >= 0) {
        zipOut.write(buff, 0, len);
      }

      zipOut.closeEntry();
      return true;
    } catch(Exception ex) {
      errorMsg = "SvZip.add error: " + ex.toString();
      return false;
    }
  }

  /*
   * 將檔案增加至Zip的事前準備
   * @param filepath, 欲新增至zip的檔案路徑或目錄路徑
   * @return boolean 成功回傳 true
   */
  public boolean add(String filepath) {
    try {
      return add(new File(filepath));
    } catch(Exception ex) {
      errorMsg = "SvZip.add error: " + ex.toString();
      return false;
    }
  }

  /*
   * 結束ZIP或UNZIP, 必需呼叫此方法才會將Buffer或Stream須關閉的一律關閉
   * @return boolean 成功則回傳true
   */
  public boolean finish() {
    // zipOut must close before fileOut: closing it writes the archive's central directory into the
    // wrapped stream, which must still be open. Closing a ZIP stream also closes the stream it
    // wraps, so a caller-supplied stream is closed here too. Fields are nulled so a second finish
    // does nothing.
    try {
      if(zipOut!=null) { zipOut.close(); zipOut = null;  }
      if(fileOut!=null){ fileOut.close(); fileOut = null; } 
      if(zipIn!=null)  { zipIn.close(); zipIn = null;   }
      if(fileIn!=null) { fileIn.close(); fileIn = null; } 
      return true;
    } catch(Exception ex) {
      errorMsg = "SvZip.finish error: " + ex.toString();
      return false;
    }
  }

  /*
   * UNZIP後，將執行此方法可取得Zip裏的某一個檔案到指定的OutPutStream中。
   * @param outStream OutPutStream物件
   * @return String, 將該檔案在zip裏的名稱回傳。若發生錯誤，則回傳null
   */
  public String get(OutputStream outStream) {
    // Reads exactly the next entry into outStream, which is left open. A null return means either
    // no entries remain or a failure, and only errorMsg tells them apart.
    try {
      ZipEntry zEntry = null;
      if((zEntry=zipIn.getNextEntry()) == null) {
        return null;
      }
      byte[] buff = new byte[8192];
      int len = 0;
      while((len = zipIn.read(buff)) >= 0) {
        outStream.write(buff, 0, len);
      }
      zipIn.closeEntry();
      return zEntry.getName();
    } catch(Exception ex) {
      errorMsg = "SvZip.get error: " + ex.toString();
      return null;
    }
  }

  /*
   * UNZIP後，將執行此方法可取得Zip裏的某一個檔案到指定的路徑中
   * @param outputDir, 欲存放檔案的路徑
   * @return String, 儲存檔名回傳，此即為unzip後的檔案相對於outputDir下的相對路徑。
   *                    若發生錯誤，則回傳null
   */
  public String get(String outputDir) {
    return get(outputDir, false);
  }

  /*
   * 同 get(String)，overwrite 為 true 時可複寫已存在的檔案
   */
  public String get(String outputDir, boolean overwrite) {
    // Each call extracts the next entry under outputDir and returns its name, so callers loop
    // until null. Any rejection also returns null, which ends such a loop and leaves later entries
    // unread.
    try {
      ZipEntry zEntry = null;
      if((zEntry=zipIn.getNextEntry()) == null) {
        return null;
      }

      String pathName = zEntry.getName();
      File file = new File(outputDir, pathName);
      // Rejects names that resolve outside outputDir: with outputDir "/out", the entry "../etc/x"
      // canonicalizes to "/etc/x", which lacks the prefix "/out/", so nothing is written.
      if(!isInsideDir(new File(outputDir, ""), file)) {
        errorMsg = "SvZip.get error: entry is outside the output directory: " + pathName;
        return null;
      }
      // 目錄項目只建目錄
      if(zEntry.isDirectory()) {
        // An already existing directory counts as success; mkdirs also creates any missing
        // parents.
        if(!file.isDirectory() && !file.mkdirs()) {
          errorMsg = "\u00b5L\u00aak\u00b2\u00a3\u00a5\u00cd\u00a5\u00d8\u00bf\u00fd: " + file.getAbsoluteFile();
          return null;
        }
        return pathName;
      }
      // 以下，處理不能複寫已存在的檔
      if(file.isDirectory()) {
        // A file entry whose path is already a directory cannot be written, and fails whatever
        // overwrite says.
        errorMsg = "\u00a4w\u00a6\u00b3\u00ac\u00db\u00a6P\u00a6W\u00ba\u00d9\u00aa\u00ba\u00a5\u00d8\u00bf\u00fd\u00a1A\u00a5\u00d8\u00bf\u00fd\u00a6W\u00ba\u00d9: " + file.getAbsoluteFile();
        return null;
      } else if(file.exists()) {
        // With overwrite set, the existing file is left here and truncated when FileOutputStream
        // opens it below.
        if(!overwrite) {
          errorMsg = "\u00a4w\u00a6\u00b3\u00ac\u00db\u00a6P\u00a6W\u00ba\u00d9\u00aa\u00ba\u00c0\u00c9\u00ae\u00d7\u00a1A\u00c0\u00c9\u00ae\u00d7\u00a6W\u00ba\u00d9: " + file.getAbsoluteFile();
          return null;
        }
      } else { // 建目錄及檔案
        // Missing parent folders for nested names such as "a/b/c.txt" are created before the file
        // itself.
        File path = new File(file.getParent());
        if(!path.exists()) {
          if(!path.mkdirs()) {
            errorMsg = "\u00b5L\u00aak\u00b2\u00a3\u00a5\u00cd\u00a5\u00d8\u00bf\u00fd: " + file.getParent();
            return null;
          }
        }

        if(!file.createNewFile()) {
          errorMsg = "\u00b5L\u00aak\u00ab\u00d8\u00a5\u00df\u00c0\u00c9\u00ae\u00d7: " + file.getAbsoluteFile();
          return null;
        }
      }

      // The finally closes the output file even when reading the entry throws; the outer catch
      // then returns null.
      FileOutputStream outStream = new FileOutputStream(file);
      try {
        byte[] buff = new byte[8192];
        int len = 0;
        while((len = zipIn.read(buff)) >= 0) {
          outStream.write(buff, 0, len);
        }
        zipIn.closeEntry();
      } finally {
        outStream.close();
      }
      return pathName;
    } catch(Exception ex) {
      errorMsg = "SvZip.get error: " + ex.toString();
      return null;
    } 
  }

  /**
   * Compares canonical paths, which resolve "." and ".." segments. The separator is appended so
   * "/out2/x" is not taken as inside "/out"; a base already ending in one, such as a root, is used
   * as is. Equality lets an entry that resolves to the directory itself pass.
   */
  private static boolean isInsideDir(File baseDir, File target) throws java.io.IOException {
    String basePath = baseDir.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.equals(basePath) || targetPath.startsWith(prefix);
  }

  /*
   * 取得錯誤訊息
   * @return String
   */
  public static String getErrorMsg() {
    return errorMsg;
  }

  /*
   * 列出zip內容
   *
   * @return String[]
   */
  public static String[] list(File file){
    try {
      FileInputStream fin = new FileInputStream(file);
      String[] rst = list(fin);
      fin.close();
      return rst;
    } catch(Exception ex) {
      errorMsg = "SvZip.list error: " + ex.toString();
      return null;
    }

  }

  public static String[] list(InputStream fin) {
    try {
      // Walks entries only to collect their names in archive order; closeEntry skips each entry's
      // data. The wrapped stream is not closed here, so the caller closes it.
      List<String> list = new ArrayList<String>();
      ZipInputStream zipIn = new ZipInputStream(fin);
      ZipEntry zEntry = null;
      while((zEntry=zipIn.getNextEntry()) != null) {
        list.add(zEntry.getName());
        zipIn.closeEntry();
      }

      String[] rst = new String[list.size()];
      int i=0;
      for(Iterator<String> enumObj = list.iterator(); enumObj.hasNext();) {
        rst[i++] = enumObj.next();
      }
      return rst;
    } catch(Exception ex) {
      errorMsg = "SvZip.list error: " + ex.toString();
      return null;
    }

  }

  public static String[] list(String filename) {
    try {
      FileInputStream fin = new FileInputStream(filename);
      String[] rst = list(fin);
      fin.close();
      return rst;
    } catch(Exception ex) {
      errorMsg = "SvZip.list error: " + ex.toString();
      return null;
    }
  }

  /**
   * Only the first entry is decompressed, fully into memory, and handed back as a new in-memory
   * stream; other entries are ignored.
   */
  public static InputStream unzip(InputStream in) {
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      if( unzip(in, baos) == null ) { return null; }
      ByteArrayInputStream rstStream =  new ByteArrayInputStream(baos.toByteArray());
      baos.close();
      return rstStream;
    } catch(Exception e) {
      errorMsg = "unzip fail : "+e.toString() ;
      return null;
    }
  }

  /**
   * Extracts only the first entry into outStream and returns its name; null covers both an empty
   * archive and any failure. On success finish closes the ZIP stream and with it in.
   */
  public static String unzip(InputStream in, OutputStream outStream) {
    try {
      SvZIP svZip = new SvZIP(); 
      if(!svZip.unzipStart(in)) {
        svZip.finish();
        return null;
      }

      String fname = null;
      if((fname = svZip.get(outStream)) == null) {
        return null;
      }

      if(!svZip.finish()) {
        return null;
      }

      return fname;
    } catch(Exception ex) {
      errorMsg = "unzip fail : " +ex.toString() ;
      return null;
    }

  }

  public static String[] unzip(InputStream in, String outputDir) {
    return unzip(in, outputDir, false);
  }

  /**
   * Extracts every entry in order and returns their names. A rejected or failing entry stops the
   * loop, and the names gathered so far are still returned as long as finish succeeds.
   */
  public static String[] unzip(InputStream in, String outputDir, boolean overwrite) {
    try {
      SvZIP svZip = new SvZIP(); 
      if(!svZip.unzipStart(in)) {
        svZip.finish();
        return null;
      }

      String entryName = null;
      List<String> fileList = new ArrayList<String>();
      while((entryName = svZip.get(outputDir, overwrite)) != null) {
        fileList.add(entryName);
      }

      if(!svZip.finish()) {
        return null;
      }

      String[] rst = new String[fileList.size()];
      int i=0;
      for(Iterator<String> enumObj = fileList.iterator(); enumObj.hasNext();) {
        rst[i++] = enumObj.next();
      }

      return rst;
    } catch(Exception ex) {
      errorMsg = "SvZip.unzip error: " + ex.toString();
      return null;
    }
  }

  public static String[] unzip(String inputFilename, String outputDir) {
    return unzip(inputFilename, outputDir, false);
  }

  public static String[] unzip(String inputFilename, String outputDir, boolean overwrite) {
    try {
      // The helper's finish already closes this stream through the ZIP stream; closing it again
      // has no effect.
      FileInputStream zipFile = new FileInputStream(inputFilename);
      String[] rst = unzip(zipFile, outputDir, overwrite);
      zipFile.close();
      return rst;
    } catch(Exception ex) {
      errorMsg = "SvZip.unzip error: " + ex.toString();
      return null;
    }
  }

  /**
   * Used by the static helpers; finish later closes the caller's stream through zipIn.
   */
  public boolean unzipStart(InputStream in) {
    try {
      zipIn = new ZipInputStream(in);
      return true;
    } catch(Exception ex) {
      errorMsg = "SvZip.unzipStart error: " + ex.toString();
      return false;
    }
  }

  /**
   * Opens the file itself, so finish also closes fileIn.
   */
  public boolean unzipStart(String inputFilename) {
    try {
      fileIn = new FileInputStream(inputFilename);
      zipIn = new ZipInputStream(fileIn);
      return true;
    } catch(Exception ex) {
      errorMsg = "SvZip.unzipStart error: " + ex.toString();
      return false;
    } 
  }

  /**
   * Builds a one-entry archive in memory. finish must run before toByteArray, since the central
   * directory is only written when the ZIP stream closes. Closing a ByteArrayOutputStream has no
   * effect, so its bytes stay readable.
   */
  public static InputStream zip(InputStream in, String filename) {
    try {
      SvZIP svZip = new SvZIP();
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      if(!svZip.zipStart(baos)) {
        svZip.finish();
        return null;
      } 

      if(!svZip.add(in, filename)) {
        svZip.finish();
        return null;
      }

      svZip.finish();
      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
      baos.close();

      return bais;
    } catch(Exception ex) {
      errorMsg = "zip fail : "+ex.toString();
      return null;
    }

  }

  /**
   * outStream is closed by finish along with the ZIP stream.
   */
  public static boolean zip(InputStream in, String filename, OutputStream outStream) {
    try {
      SvZIP svZip = new SvZIP(); 
      if(!svZip.zipStart(outStream)) {
        svZip.finish();
        return false;
      }

      if(!svZip.add(in, filename)) {
        svZip.finish();
        return false;
      }
      svZip.finish();
      return true;
    } catch(Exception ex) {
      errorMsg = "SvZip.zip error: " + ex.toString();
      return false;
    }
  }

  public static boolean zip(InputStream in, String filename, String zipFilename) {
    try {
      FileOutputStream fOut = new FileOutputStream(zipFilename);
      boolean rst = zip(in, filename, fOut);
      fOut.close();
      return rst;
    } catch(Exception e) {
      errorMsg="zip fail : "+e.toString() ;
      return false;
    }
  }

  /**
   * Zips a file or a whole tree. Entry names are the paths as reached from pFilename, so a
   * relative pFilename gives relative names.
   */
  public static boolean zip(String pFilename, OutputStream outStream) {
    try {
      SvZIP svZip = new SvZIP();
      if(!svZip.zipStart(outStream)) {
        svZip.finish();
        return false;
      }

      if(!svZip.add(new File(pFilename))) {
        svZip.finish();
        return false;
      }
      svZip.finish();
      return true;
    } catch(Exception ex) {
      errorMsg = "SvZip.zip error: " + ex.toString();
      return false;
    }
  }

  public static boolean zip(String pFilename, String zipFilename) {
    try {
      FileOutputStream fOut = new FileOutputStream(zipFilename);
      boolean rst = zip(pFilename, fOut);
      fOut.close();
      return rst;
    } catch(Exception ex) {
      errorMsg = "SvZip.zip error: " + ex.toString();
      return false;
    }
  }

  /**
   * DEFLATED lets entries be written without knowing their size and CRC in advance, which add
   * relies on since it streams data of unknown length.
   */
  public boolean zipStart(OutputStream outputStream) {
    try {
      zipOut = new ZipOutputStream(outputStream);
      zipOut.setMethod(ZipOutputStream.DEFLATED);
      return true;
    } catch(Exception ex) {
      errorMsg = "SvZip.zipStart error: " + ex.toString();
      return false;
    } 
  }

  /**
   * The target file is created or truncated at once, even if no entry is ever added.
   */
  public boolean zipStart(String zipFilename) {
    try {
      fileOut = new FileOutputStream(zipFilename);
      zipOut = new ZipOutputStream(fileOut);
      zipOut.setMethod(ZipOutputStream.DEFLATED);
      return true;
    } catch(Exception ex) {
      errorMsg = "SvZip.zipStart error: " + ex.toString();
      return false;
    }
  }


}
