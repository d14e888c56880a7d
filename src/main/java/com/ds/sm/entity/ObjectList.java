/*
 * Serializable bundle of a user's summary values plus lists of MyMines, Sport, CircleItemsInfo and
 * PtrainerGroupQuest entries. Each list stays null until assigned.
 */
package com.ds.sm.entity;

import java.util.ArrayList;
import java.util.List;

public class ObjectList extends Entity{
       private static final long serialVersionUID = 1L;     //实现接口

	public String picture;
	public String vigor_value;
	public String body_test_total;
	public String finish_times;
    public ArrayList<MyMines> mines;
    public ArrayList<Sport> joinList;
    public ArrayList<CircleItemsInfo> Circlelist;
    public List<PtrainerGroupQuest> quests;

}
