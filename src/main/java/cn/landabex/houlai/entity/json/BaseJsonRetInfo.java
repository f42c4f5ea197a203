/*
 * Mirrors the outer JSON of a server reply; data stays unparsed text so each caller can parse it
 * into its own reply type, such as UpdateRetInfo or AccountLoginRetInfo.
 */
package cn.landabex.houlai.entity.json;

/**
 * The envelope of every server reply: code and status both above 0 mean failure; data is
 * the reply itself as JSON text.
 */
public class BaseJsonRetInfo {

    private int code;
    private int status;
    private String msg;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
