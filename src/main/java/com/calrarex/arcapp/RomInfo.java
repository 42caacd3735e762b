package com.calrarex.arcapp;

import java.io.Serializable;

/**
 * Serializable because RomInfoSeria writes whole maps of it. Renaming or retyping fields can break
 * reading files written earlier.
 */
public class RomInfo implements Serializable
{
	//--------------------FB Rom info text index define---------------------------
	public static final int TEXT_DRV_NAME = 0;
	public static final int TEXT_DRV_DATE = 1;
	public static final int TEXT_DRV_FULL_NAME = 2;
	public static final int TEXT_DRV_COMPANY = 5;
	public static final int TEXT_DRV_SYSTEM = 6;
	public static final int TEXT_TYPE_DRV = 0;
	public static final int TEXT_TYPE_CHEAT =1;

	//--------------------FB Rom info number index define-------------------------
	public static final int DRV_COUNT = 3;
	public static final int CHEAT_COUNT = 2;
	public static final int GAME_TYPE = 1;
	public static final int IF_SUPPORT = 6;
	public static final int MAX_FIRE_BTN = 5; //最大可定义射击按键数
	public static final int MAX_PLAYER = 4;

	//--------------------FB Rom info type index define---------------------------
	public static final int ROMS_TYPE_FIGHT = 0;	//格斗
	public static final int ROMS_TYPE_ACTION = 1;//动作
	public static final int ROMS_TYPE_SHOOT = 2;	//射击
	public static final int ROMS_TYPE_SPORT = 3; //体育
	public static final int ROMS_TYPE_CASUAL = 4; //娱乐
	public static final int ROMS_TYPE_OTHERS = 5; //其它
	
	//--------------------FB Rom info board index define--------------------------
	public static final int ROMS_BOARD_CPS1 = 0;
	public static final int ROMS_BOARD_CPS2 = 1;
	public static final int ROMS_BOARD_CPS3 = 2;
	public static final int ROMS_BOARD_NEOGEO = 3;
	public static final int ROMS_BOARD_PGM = 4;
	public static final int ROMS_BOARD_OTHERS = 5;
	
	//--------------------FB Rom info Orientation index define--------------------
	public static final int ROMS_ORIENT_FLIP = 2;	//180°翻转，镜像
	public static final int ROMS_ORIENT_VERTICAL = 4;	//90°翻转
	public static final int ROMS_ORIENT_VERTICAL_FLIP = 6;
	public static final int VIDEO_ORIENT = 0;

	// --------------------FB Rom info field define-----------------------------
	public String name;	//drv文件名称
	public int board;	//主板
	public int catogary; //类别
	public int orientFlipped;	//横向翻转
	public int orientVertical;	//纵向翻转
	
	/**
	 * String forms read from XML. board and catogary are derived from sBoard and sCatogary in
	 * RomInfoXml.readXMLToMap.
	 */
	public String sBoard;
	public String sCatogary;
	public String sCompany;
	public String sYear;
	public String sFullName;
	public String ID;
}
