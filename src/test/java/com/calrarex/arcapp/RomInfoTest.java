/*
 * Tests of ROM info. A drvrom.xml written under INFO_PATH is loaded by AppConfig.getAllRomInfo
 * into a map keyed by ROM name, with numeric board and category codes derived from their text.
 * RomInfoXml writes a list to XML and reads it back, and RomInfoSeria saves a map to a file and
 * loads it. rom() builds entries with only the raw text fields, as the XML carries them.
 */
package com.calrarex.arcapp;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** ROM info from rominfo/drvrom.xml, XML and serialized ROM maps. */
@RunWith(RobolectricTestRunner.class)
public class RomInfoTest
{
	/**
	 * Leaves board and catogary unset; only their text forms are filled in.
	 */
	static RomInfo rom(String id, String name, String board, String cat)
	{
		RomInfo r = new RomInfo();
		r.ID = id;
		r.name = name;
		r.sBoard = board;
		r.sCatogary = cat;
		return r;
	}

	@Test
	public void allRomInfoDerivesBoardAndCategory() throws Exception
	{
		AppConfig.createAppDir(RuntimeEnvironment.getApplication());
		// INFO_PATH exists only after createAppDir above.
		FileWriter w = new FileWriter(AppConfig.INFO_PATH + "drvrom.xml");
		w.write("<DrvRoms><rom ID=\"0\"><name>kof97</name><board>Neo Geo MVS</board><catogary>5</catogary></rom>"
				+ "<rom ID=\"1\"><name>sfa3</name><board>CPS2</board><catogary>1</catogary></rom>"
				+ "<rom ID=\"2\"><name>misc</name><board>Other</board><catogary>null</catogary></rom></DrvRoms>");
		w.close();
		// Cleared before the load that fills it.
		AppConfig.allRomInfo = null;
		AppConfig.getAllRomInfo(RuntimeEnvironment.getApplication());
		assertEquals(3, AppConfig.allRomInfo.size());
		RomInfo kof = AppConfig.allRomInfo.get("kof97");
		assertEquals("0", kof.ID);
		assertEquals(RomInfo.ROMS_BOARD_NEOGEO, kof.board);
		// Traced: catogary text "5" gives ROMS_TYPE_CASUAL, "1" gives 2 and "null" gives
		// ROMS_TYPE_OTHERS.
		assertEquals(RomInfo.ROMS_TYPE_CASUAL, kof.catogary);
		assertEquals(RomInfo.ROMS_BOARD_CPS2, AppConfig.allRomInfo.get("sfa3").board);
		assertEquals(2, AppConfig.allRomInfo.get("sfa3").catogary);
		// Board text "Other" maps to ROMS_BOARD_OTHERS.
		assertEquals(RomInfo.ROMS_BOARD_OTHERS, AppConfig.allRomInfo.get("misc").board);
		assertEquals(RomInfo.ROMS_TYPE_OTHERS, AppConfig.allRomInfo.get("misc").catogary);
	}

	@Test
	public void xmlAndSerializedMapsRoundTrip() throws Exception
	{
		List<RomInfo> list = new ArrayList<RomInfo>();
		list.add(rom("7", "mslug", "Neo Geo", "null"));
		list.add(rom("8", "sf2", "CPS1", "2"));
		// writeXML returns the text it wrote, which is read back as UTF-8 bytes.
		String xml = RomInfoXml.writeXML(list, new StringWriter());
		List<RomInfo> back = RomInfoXml.readXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(2, back.size());
		// List order survives the round trip: index 1 is still sf2.
		assertEquals("8", back.get(1).ID);
		assertEquals("sf2", back.get(1).name);
		assertEquals("CPS1", back.get(1).sBoard);
		// The text "null" comes back as the four-letter string, not as a null reference.
		assertEquals("null", back.get(0).sCatogary);

		HashMap<String, RomInfo> map = new HashMap<String, RomInfo>();
		map.put("sf2", list.get(1));
		File f = File.createTempFile("roms", ".ser");
		// The map is written to a temporary file and read back from the same path.
		RomInfoSeria.serialize(map, f.getPath());
		HashMap<String, RomInfo> read = RomInfoSeria.deserialize(f.getPath());
		assertEquals(1, read.size());
		assertEquals("CPS1", read.get("sf2").sBoard);
		assertEquals("8", read.get("sf2").ID);
	}
}
