package sysview.zhiren.servlet;

import javax.servlet.ServletRequest;

/**
 * <code>SvParameter</code> 分析 HTTP Request 網頁呼叫參數型別。
 *
 */

public class SvParameter {
    /**
     * Request
     */
    private ServletRequest req = null;

    /**
     * 錯誤訊息
     */
    protected String errorMsg = null;

    /**
     * 取得錯誤訊息的方法。
     */
    public String getErrorMsg() { return errorMsg; }

    /**
     * 以提供的 HTTP 請求， 建構 <code>SvParameter</code> 物件。
     * @param  req  網頁的 request。
     */
    public SvParameter(ServletRequest req) {
        this.req = req;
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @return <code> String </code> 預設傳回空字串。
     */
    public String getString(String name) {
        return getString(name, "");
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @param  defaultValue  如果取得資料錯誤時的預設值。<BR>
     * @return <code> String </code> 預設傳回 defaultValue 呼叫參數。
     */
    public String getString(String name
                        ,String    defaultValue) {
        try {
            String result = req.getParameter(name);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return defaultValue;
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @return <code> char </code> 預設傳回 '\0'。
     */
    public char getChar(String name) {
        return getChar(name, '\0');
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @param  defaultValue  如果取得資料錯誤時的預設值。<BR>
     * @return <code> char </code> 預設傳回 defaultValue 呼叫參數。
     */
    public char getChar(String name
                       ,char      defaultValue) {
        try {
            if (req.getParameter(name).length() == 1) {
               return (req.getParameter(name)).charAt(0);
            }
        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return defaultValue;
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @return <code> boolean </code> 預設傳回 false。
     */
    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @param  defaultValue  如果取得資料錯誤時的預設值。<BR>
     * @return <code> boolean </code> 預設傳回 defaultValue 呼叫參數。
     */
    public boolean getBoolean(String  name
                             ,boolean defaultValue) {
        try {
            String value = req.getParameter(name);
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                return (new Boolean(value)).booleanValue();
            }
        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return defaultValue;
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @return <code> byte </code> 預設傳回 0。
     */
    public byte getByte(String name) {
        return getByte(name, (byte) 0);
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @param  defaultValue  如果取得資料錯誤時的預設值。<BR>
     * @return <code> byte </code> 預設傳回 defaultValue 呼叫參數。
     */
    public byte getByte(String name
                       ,byte  defaultValue) {
        try {
            return Byte.parseByte(req.getParameter(name));
        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return defaultValue;
    }

    /**
     * 取得網頁參數資料。
     *
     * @param  name  名稱。<BR>
     * @return <code> short </code> 預設傳回 (short) 0。
     */
    public short getShort(String name) {
        return getShort(name, (short) 0);
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @param  defaultValue  如果取得資料錯誤時的預設值。<BR>
     * @return <code> short </code> 預設傳回 defaultValue 呼叫參數。
     */
    public short getShort(String name
                         ,short defaultValue) {
        try {
            return Short.parseShort(req.getParameter(name));
        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return defaultValue;
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @return <code> int </code> 預設傳回 0。
     */
    public int getInt(String name) {
        return getInt(name, 0);
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @param  defaultValue  如果取得資料錯誤時的預設值。<BR>
     * @return <code> int </code> 預設傳回 defaultValue 呼叫參數。
     */
    public int getInt(String name
                     ,int defaultValue) {
        try {
            return Integer.parseInt(req.getParameter(name));
        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return defaultValue;
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @return <code> long </code> 預設傳回 (long) 0。
     */
    public long getLong(String name) {
        return getLong(name, 0L);
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @param  defaultValue  如果取得資料錯誤時的預設值。<BR>
     * @return <code> long </code> 預設傳回 defaultValue 呼叫參數。
     */
    public long getLong(String name
                       ,long   defaultValue) {
        try {
            return Long.parseLong(req.getParameter(name));
        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return defaultValue;
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @return <code> float </code> 預設傳回 (float) 0.0。
     */
    public float getFloat(String name) {
        return getFloat(name, 0.0f);
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @param  defaultValue  如果取得資料錯誤時的預設值。<BR>
     * @return <code> float </code> 預設傳回 defaultValue 呼叫參數。
     */
    public float getFloat(String name
                       ,float   defaultValue) {
        try {
            return Float.parseFloat(req.getParameter(name));
        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return defaultValue;
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @return <code> double </code> 預設傳回 (double) 0.0。
     */
    public double getDouble(String name) {
        return getDouble(name, 0.0);
    }

    /**
     * 取得網頁參數型別。
     *
     * @param  name  名稱。<BR>
     * @param  defaultValue  如果取得資料錯誤時的預設值。<BR>
     * @return <code> double </code> 預設傳回 defaultValue 呼叫參數。
     */
    public double getDouble(String name
                           ,double defaultValue) {
        try {
            return Double.parseDouble(req.getParameter(name));
        } catch (Exception e) {
            errorMsg = e.toString();
        }

        return defaultValue;
    }

}
