package com.alroria.facedemo.adapter;

/** 聊天 "+" 面板的一项: 图标, 名称, 位置 */
public class MessagePlusEndity {
	public int icon;
	public String name;
	public int position;
}
