// Stand-in for the iFlytek MSC speech SDK (not served by any registry): told once an engine is ready.
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
