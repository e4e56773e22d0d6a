/*
 * Turns an iFlytek SpeechError into user-facing text: getDesc looks up a localized string resource
 * for each error code listed in its switch and otherwise falls back to the description the error
 * itself carries. No state is kept; every call reads the code and the resources afresh.
 */
package com.alroria.utils;

import android.content.Context;

import com.iflytek.cloud.SpeechError;
import com.veltatec.R;

public class ErrorDesc {

	public ErrorDesc() {
	}

	public static String getDesc(SpeechError error, Context context) {
		// Read before the switch so any code with no case, including gaps in the listed ranges
		// such as 11609, returns the SDK's own text unchanged.
		String desc = error.getErrorDescription();
		int errorCode = error.getErrorCode();
		switch (errorCode) {
		// Putting default first does not change matching: Java picks the case by value, and this
		// default only breaks out to the fallback return.
		default:
			break;
		case 10116:
			// Each case returns at once, so nothing falls through; resources come from the passed
			// context, which must be non-null whenever a listed code matches.
			return context.getResources().getString(R.string.bcz);
		case 10141:
			return context.getResources().getString(R.string.mycy);
		case 10142:
			return context.getResources().getString(R.string.mycyh);
		case 10143:
			return context.getResources().getString(R.string.wcj);
		case 10144:
			return context.getResources().getString(R.string.cgxz);
		case 11600:
			return context.getResources().getString(R.string.nhyc);
		case 11601:
			return context.getResources().getString(R.string.chaole);
		case 11602:
			return context.getResources().getString(R.string.ypbxfdtd);
		case 11603:
			return context.getResources().getString(R.string.tdzy);
		case 11604:
			return context.getResources().getString(R.string.sytx);
		case 11605:
			return context.getResources().getString(R.string.mjcdyp);
		case 11606:
			return context.getResources().getString(R.string.yptd);
		case 11607:
			return context.getResources().getString(R.string.byz);
		case 11608:
			return context.getResources().getString(R.string.ypgd);
		case 11610:
			return context.getResources().getString(R.string.zbd);
		case 11700:
			return context.getResources().getString(R.string.noface);
		case 11701:
			return context.getResources().getString(R.string.left);
		case 11702:
			return context.getResources().getString(R.string.right);
		case 11703:
			return context.getResources().getString(R.string.sszxz);
		case 11704:
			return context.getResources().getString(R.string.nszxz);
		case 11705:
			return context.getResources().getString(R.string.cccw);
		case 11706:
			return context.getResources().getString(R.string.gzyc);
		case 11707:
			return context.getResources().getString(R.string.rlbzd);
		case 11708:
			return context.getResources().getString(R.string.ffmxsj);
		case 11709:
			return context.getResources().getString(R.string.srsjlxff);
		case 11710:
			return context.getResources().getString(R.string.srsjbwz);
		case 11711:
			return context.getResources().getString(R.string.srsjgd);
		}
		return desc;
	}
}
