// Stand-in for the iFlytek MSC speech SDK (not served by any registry): an error code with its description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int code;

	public SpeechError(int code) {
		super(describe(code));
		this.code = code;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorDescription() {
		return getMessage();
	}

	/** The description, with "(错误码:code)" after it when showCode is set. */
	public String getPlainDescription(boolean showCode) {
		return getMessage() + (showCode ? "(错误码:" + code + ")" : "");
	}

	/** Texts of the codes the identity stand-in gives; the others are named by number. */
	private static String describe(int code) {
		switch (code) {
		case 10116:
			return "模型不存在";
		case 10141:
			return "组内没有成员";
		case 10142:
			return "组内没有此用户";
		case 10143:
			return "组未创建";
		case 11700:
			return "没有检测到人脸";
		default:
			return "错误 " + code;
		}
	}
}
