/*
 * Plain result holder with no logic of its own; succ defaults to false, so an object whose setters
 * are never called reads as a failure.
 */
package cn.landabex.houlai.entity.json;

/**
 * A parsed reply as ResultParser hands it on: msg is the data or the tip text for the
 * status, jsonMessage the server's own msg.
 */
public class ReturnObject {

    private boolean succ;
    private int code;
    private int status;
    private String msg;
    /**
     * Kept apart from msg because msg may hold the tip text in place of the server's message.
     */
    private String jsonMessage;

    public boolean isSucc() {
        return succ;
    }

    public void setSucc(boolean succ) {
        this.succ = succ;
    }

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

    public String getJsonMessage() {
        return jsonMessage;
    }

    public void setJsonMessage(String jsonMessage) {
        this.jsonMessage = jsonMessage;
    }
}
