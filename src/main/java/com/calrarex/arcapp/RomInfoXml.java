/*
 * Converts between RomInfo records and XML shaped as rom elements with an ID attribute and name,
 * board and catogary children, using the Android pull parser and serializer. readXML collects
 * records in document order into a list. readXMLToMap keys them by name and also derives the board
 * and category numbers. writeXML emits the same element structure under a DrvRoms root. Each
 * reader returns null on any exception.
 */
package com.calrarex.arcapp;

import android.util.Xml;

import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class RomInfoXml
{
	/**
	 * Only ID, name, sBoard and sCatogary are set; the numeric board and catogary fields keep
	 * their defaults of 0.
	 */
	public static List<RomInfo> readXML(InputStream inStream)
	{
		XmlPullParser pullParser = Xml.newPullParser();
		
		try
		{
			pullParser.setInput(inStream, "UTF-8");	// 为Pull解析器设置要解析的XML数据
			int event = pullParser.getEventType();	// 取得事件类型
			List<RomInfo> romList = null;
			RomInfo romInfo = null;
			while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
				case XmlPullParser.START_DOCUMENT: // 判断当前事件是否为文档开始事件
					// START_DOCUMENT is the parser's first event, so the list exists before any
					// rom is added.
					romList = new ArrayList<RomInfo>(); // 初始化集合
					break;
				case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
					String name = pullParser.getName(); // 获取解析器当前指向的元素的名称
					// Tag names match in any case, but the ID attribute name must match exactly. A
					// missing attribute leaves ID null.
					if (name.equalsIgnoreCase("rom"))
					{
						romInfo = new RomInfo();
						romInfo.ID = pullParser.getAttributeValue(null, "ID"); // 如果为rom标签，
																			// 则获取ID属性
					}
					else if (romInfo != null)
					{
						if (name.equalsIgnoreCase("name"))
						{ // 如果前面等到的标签为name
							// nextText moves the parser to this element's end tag. An element
							// holding child elements makes it throw, and the whole parse then
							// returns null.
							romInfo.name = pullParser.nextText(); // 则获取该标签的下一个结点文本
						}
						else if (name.equalsIgnoreCase("board"))
						{
							romInfo.sBoard = pullParser.nextText(); // 如果为board标签，则获取该标签的文本
						}
						else if (name.equalsIgnoreCase("catogary"))
						{
							romInfo.sCatogary = pullParser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// A rom is added only at its own end tag, and romInfo is cleared so children
					// after it are ignored until the next rom.
					if (pullParser.getName().equalsIgnoreCase("rom") && romInfo != null)
					{
						romList.add(romInfo);
						romInfo = null;
					}
					break;
				}
				event = pullParser.next();
			}
			inStream.close();
			return romList;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AppConfig.closeQuietly(inStream);
		}

		// Reached on any exception, such as malformed XML; records parsed before the error are
		// dropped.
		return null;
	}

	/**
	 * Each rom is stored under its name, so a later rom with the same name replaces an earlier
	 * one. A rom without a name element is stored under the null key.
	 */
	public static HashMap<String, RomInfo> readXMLToMap(InputStream inStream)
	{
		XmlPullParser pullParser = Xml.newPullParser();
		
		try
		{
			pullParser.setInput(inStream, "UTF-8");	// 为Pull解析器设置要解析的XML数据
			int event = pullParser.getEventType();	// 取得事件类型
			HashMap<String, RomInfo> romMap = null;
			RomInfo romInfo = null;
			while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
				case XmlPullParser.START_DOCUMENT: // 判断当前事件是否为文档开始事件
					romMap = new HashMap<String, RomInfo>(); // 初始化集合
					break;
				case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
					String name = pullParser.getName(); // 获取解析器当前指向的元素的名称
					if (name.equalsIgnoreCase("rom"))
					{
						romInfo = new RomInfo();
						romInfo.ID = pullParser.getAttributeValue(null, "ID"); // 如果为rom标签，
																			// 则获取ID属性
					}
					else if (romInfo != null)
					{
						if (name.equalsIgnoreCase("name"))
						{ // 如果前面等到的标签为name
							romInfo.name = pullParser.nextText(); // 则获取该标签的下一个结点文本
						}
						else if (name.equalsIgnoreCase("board"))
						{
							romInfo.sBoard = pullParser.nextText(); // 如果为board标签，则获取该标签的文本
						}
						else if (name.equalsIgnoreCase("catogary"))
						{
							romInfo.sCatogary = pullParser.nextText();
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// The regex allows at most nine digits, so Integer.valueOf cannot overflow.
					// For example, "12" goes to getGameCatagory(12), while "1234567890" gives
					// ROMS_TYPE_OTHERS.
					if (pullParser.getName().equalsIgnoreCase("rom") && romInfo != null)
					{
						// board and catogary are derived at the end tag, once all children are
						// read. A missing board element gives ROMS_BOARD_OTHERS.
						romInfo.board = romInfo.sBoard == null ? RomInfo.ROMS_BOARD_OTHERS : AppConfig.getGameBoard(romInfo.sBoard);
						// The literal text "null", a missing catogary element or text that is not an
						// integer maps to ROMS_TYPE_OTHERS, so one such rom does not end the parse.
						if (romInfo.sCatogary == null || romInfo.sCatogary.equalsIgnoreCase("null")
								|| !romInfo.sCatogary.matches("-?\\d{1,9}"))
							romInfo.catogary = RomInfo.ROMS_TYPE_OTHERS;
						else
							romInfo.catogary = AppConfig.getGameCatagory(Integer.valueOf(romInfo.sCatogary));
						
						romMap.put(romInfo.name, romInfo);
						romInfo = null;
					}
					break;
				}
				event = pullParser.next();
			}
			inStream.close();
			return romMap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AppConfig.closeQuietly(inStream);
		}

		return null;
	}

	/**
	 * Returns writer.toString(): the document text for a StringWriter, otherwise whatever that
	 * writer's toString yields.
	 */
	public static String writeXML(List<RomInfo> list, Writer writer)
	{
		XmlSerializer serializer = Xml.newSerializer();
		try
		{
			serializer.setOutput(writer);
			// Standard XmlPull feature that pretty-prints nested tags with indentation.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "DrvRoms");
			for (RomInfo romInfo : list)
			{
				serializer.startTag("", "rom");
				
				// XmlSerializer takes attributes only directly after startTag, so ID must be
				// written before the name child.
				serializer.attribute("", "ID", romInfo.ID);
				
				serializer.startTag("", "name");
				serializer.text(romInfo.name);
				serializer.endTag("", "name");
				
				serializer.startTag("", "board");
				// The string fields are written, not the numeric board and catogary values.
				serializer.text(romInfo.sBoard);
				serializer.endTag("", "board");
				
				serializer.startTag("", "catogary");
				serializer.text(romInfo.sCatogary);
				serializer.endTag("", "catogary");
				serializer.endTag("", "rom");
			}
			serializer.endTag("", "DrvRoms");
			serializer.endDocument();
			return writer.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// null on any exception, though part of the document may already be in the writer.
		return null;
	}
}
