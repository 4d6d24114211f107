/*
 * Holds one passport server reply, parsed from a JSON string, a JSON object or a JSON array, or
 * built directly from a code with a message or with picture bytes. Parsed replies keep their raw
 * text for toString, and the code field drives the checks: A00000 means success, and the two VCODE
 * codes ask for an image or a text verification code. An array reply is flattened into a list of
 * child results, each carrying its own code, data, error and msg.
 */
package com.iqiyi.passportsdk.http;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResult {
	public  int resultType;
	/**
	 * String fields start empty, so a reply that fails to parse still yields empty strings from
	 * the getters; subCode alone starts null and is set only by the three-argument constructor or
	 * setSubCode.
	 */
	private String jsonRes = new String();	
	private String code = new String();
	private String subCode = null;
	private String data = new String();
	private String error = new String();
	private String msg = new String();
	private String version = new String();
	private byte[] bitmapByte;
	private List<HttpResult> list = new ArrayList<HttpResult>();
	private boolean isArray = false;
	
	public final static String CODE_VCODE_BITMAP = "VCODE_BITMAP001";
	public final static String CODE_VCODE_TEXT = "VCODE_TEXT001";
	public final static String CODE_INVALID_AUTHCOOKIE = "A00005";

	public HttpResult(String jsonString) {
		jsonRes = jsonString;
		JSONObject jobj = null;
		try {
			// Malformed JSON is only printed; the fields then stay empty, so isSuccess returns
			// false while toString still returns the raw input.
			jobj = new JSONObject(jsonString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jobj != null) {
			this.code = jobj.optString("code");
			this.data = jobj.optString("data");
			this.error = jobj.optString("error");
			this.msg = jobj.optString("msg");
			setVersion(jobj.optString("version"));
		}
	}
	
	public HttpResult(String code, String data, String msg, int resultType) {
		super();
		this.isArray = false;
		this.code = code;
		this.data = data;
		this.msg = msg;
		this.resultType = resultType;
	}
	
	public HttpResult(String code, String msg) {
		super();
		this.code = code;
		this.msg = msg;
	}
	
	public HttpResult(String code, String subCode, String msg) {
		super();
		this.code = code;
		this.subCode = subCode;
		this.msg = msg;
	}
	
	/**
	 * Carries picture bytes for an image verification code; jsonRes is never set here, so toString
	 * returns an empty string.
	 */
	public HttpResult(String code, byte[] bitmapByte) {
		super();
		this.code = code;
		this.bitmapByte = bitmapByte;
	}
	
	/**
	 * The wrapper's own code stays empty, so isSuccess on it is false; callers read the children
	 * through getResultArray or getFirstResult.
	 */
	public HttpResult(JSONArray jarr) {
		if (jarr != null) {
			this.isArray = true;
			jsonRes = jarr.toString();
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject jobj = jarr.optJSONObject(i);
				String code = jobj.optString("code");
				String data = jobj.optString("data");
				String error = jobj.optString("error");
				String msg = jobj.optString("msg");
				HttpResult result = new HttpResult(code, msg);
				result.setData(data);
				result.setError(error);
				this.list.add(result);
			}
		}
	}

	public HttpResult(JSONObject jobj) {
		this.isArray = false;
		if (jobj != null) {
			jsonRes = jobj.toString();
			this.code = jobj.optString("code");
			this.data =jobj.optString("data");
			this.error = jobj.optString("error");
			this.msg = jobj.optString("msg");
			setVersion(jobj.optString("version"));
			// resultType defaults to 1 when the key is absent, whereas constructors that do not
			// set it leave it at 0.
			this.resultType = jobj.optInt("resultType", 1);
		}
	}
	
	@Override
	public String toString() {
		return jsonRes;
	}

	public boolean isSuccess() {
		// Only the exact code A00000 counts as success; a null or empty code is failure.
		return "A00000".equals(this.code);
	}
	
	public boolean isVcodeImg() {
		return CODE_VCODE_BITMAP.equals(this.code);
	}
	
	public boolean isVcodeText() {
		return CODE_VCODE_TEXT.equals(this.code);
	}
	
	public List<HttpResult> getResultArray() {
		return this.list;
	}

	public HttpResult getFirstResult() {
		// An empty list yields a fresh placeholder with code -1 and an empty msg rather than null.
		return (this.list.isEmpty()) ? new HttpResult("-1", "") : this.list
				.get(0);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSubCode() {
		return subCode;
	}
	
	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}
	
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isArray() {
		return isArray;
	}

	public void setArray(boolean isArray) {
		this.isArray = isArray;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDetailPrintInfo() {
		return "[code] = "+code+" [data] = " +data+" [error] = "+ error;
	}
	
	public byte[] getBitmapByte(){
		return bitmapByte;
	}
	
	public void setBitmapByte(byte[] bitmapByte){
		this.bitmapByte = bitmapByte;
	}
}
