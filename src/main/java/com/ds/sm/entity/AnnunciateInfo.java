/*
 * Carries one club notice: its id, text, add date, a base64 form of the content, the owning club
 * id, a pin-to-top flag, a type with its image, and a list of attached notice images. The class
 * implements Serializable, so whole instances can go through Java serialization. That only works
 * for a non-null list if its NoticeImageInfo elements are serializable too; otherwise writing
 * throws NotSerializableException.
 */
package com.ds.sm.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AnnunciateInfo implements Serializable{

	/**
	 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
	 * removing fields stops older serialized copies from reading back.
	 */
	private String id;
	private String content;
	private String add_date;
	private String base64_content;
	private String club_id;// 社团id
	private String operation;// 是否置顶
	private String ntype;
	private String ntype_img;
	/**
	 * Starts null. Callers must set it before iterating, and the getter hands back this same list
	 * object.
	 */
	private ArrayList<NoticeImageInfo> NoticeImageInfoList;
	
	

	public ArrayList<NoticeImageInfo> getNoticeImageInfoList() {
		return NoticeImageInfoList;
	}

	public void setNoticeImageInfoList(
			ArrayList<NoticeImageInfo> noticeImageInfoList) {
		// The field name starts with a capital, so the parameter does not shadow it and no this is
		// needed.
		NoticeImageInfoList = noticeImageInfoList;
	}

	public String getNtype_img() {
		return ntype_img;
	}

	public void setNtype_img(String ntype_img) {
		this.ntype_img = ntype_img;
	}

	public String getNtype() {
		return ntype;
	}

	public void setNtype(String ntype) {
		this.ntype = ntype;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_date() {
		return add_date;
	}

	public void setAdd_date(String add_date) {
		this.add_date = add_date;
	}

	public String getBase64_content() {
		return base64_content;
	}

	public void setBase64_content(String base64_content) {
		this.base64_content = base64_content;
	}

	public String getClub_id() {
		return club_id;
	}

	public void setClub_id(String club_id) {
		this.club_id = club_id;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}


}
