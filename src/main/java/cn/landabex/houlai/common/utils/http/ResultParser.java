/*
 * Turns a JSON response string into a ReturnObject carrying code, status, a success flag and a
 * message. On success the message is the reply's data field, and on failure it is a tip looked up
 * by status from a resource map. A new object is returned on every path.
 */
package cn.landabex.houlai.common.utils.http;

import cn.landabex.houlai.common.utils.resource.ResourceUtils;
import cn.landabex.houlai.entity.json.BaseJsonRetInfo;
import cn.landabex.houlai.entity.json.ReturnObject;

import java.util.Map;

/**
 * @desc 返回结果解析
 */
public class ResultParser {
	/**
	 * Status for an ended session, which the request handler routes to showLogout.
	 */
	public static final int logoutStatus = 2005;

	/**
	 * The defaults code 1 and status 2 stay in place when parsing fails. A null or unparsable
	 * response makes fromJson return null, so getCode throws and the catch marks the result failed
	 * with an empty message.
	 */
	public static ReturnObject parse(String response) {
        int code = 1;
        int status = 2;
		ReturnObject retObj = new ReturnObject();
        retObj.setSucc(true);
		String result = "";
		try {
            BaseJsonRetInfo baseJsonRetInfo = (BaseJsonRetInfo) JsonParser.fromJson(response, BaseJsonRetInfo.class);
            code = baseJsonRetInfo.getCode();
            status = baseJsonRetInfo.getStatus();
            result = baseJsonRetInfo.getData();
            retObj.setJsonMessage(baseJsonRetInfo.getMsg());
            // Fails only when both values are positive. For example, code 1 with status 2005 gives
            // a failed result with the tip for "2005", while code 0 keeps success and returns the
            // data field.
            if (code > 0 && status > 0) {
                retObj.setSucc(false);
                result = getMessageByStatus(String.valueOf(status));
            }
		} catch (Exception e) {
            retObj.setSucc(false);
		}
		retObj.setCode(code);
        retObj.setStatus(status);
		retObj.setMsg(result);
		return retObj;
	}

	private static String getMessageByStatus(String status) {
		Map<String, String> statusMap = ResourceUtils.getTipDetails();
		if (statusMap.containsKey(status))
			return statusMap.get(status);
		// Unknown statuses give an empty message, which the handler treats as "no tip to show".
		return "";
	}
}
