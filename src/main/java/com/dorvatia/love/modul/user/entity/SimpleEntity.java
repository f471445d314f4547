package com.dorvatia.love.modul.user.entity;

/**
 * <p>
 * 简单实体，可用于多选,单选状态选择
 */
public class SimpleEntity
{
	/**
	 * Unlike the other entities, this class does not implement Entity; text and remark start
	 * empty.
	 */
	public int state;//选中状态
	public int typeCode;//对应的code码
	public String text = "";
	public String remark = "";//备注
}
