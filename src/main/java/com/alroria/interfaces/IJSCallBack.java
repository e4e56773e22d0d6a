/*
 * Declares the operations the host supplies to JsInterface, which forwards many of its
 * page-callable methods to the one implementation in its cb field. The two open overloads take one
 * URL or several, and takephoto receives a generated picture name plus the page's own argument.
 */
package com.alroria.interfaces;

public interface IJSCallBack {
	public void openD();

	public void closeD();

	public void down(String url);

	public void alarm(String filename);

	public void show(String str);

	public void qhzh();

	public void back();

	public void open(String url);

	public void open(String[] webUrls);

	public void backHome();

	public void takephoto(String tpic, String tcallback);

	public void bbgx();

	public void tccx();

	public void tjhy();

	public void ditu();

	public void yanzheng();

	public void qiandao();

	public void openoffice(String url, String mublu);

	public void changeTitle(String title);

	public void showWork(String type);

	public void showBack(String type);

	public void showArticle(String type);

	public void changePWD(String pwd);
}
