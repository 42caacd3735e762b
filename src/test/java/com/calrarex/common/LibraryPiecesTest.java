/*
 * Tests of the pieces used by the platform's screens. The first test drives the ROM option list
 * through its dialog, recording which handler callback each item fires, then shows the loading
 * dialog and sets its hint. The second sorts real folders and files with FileWrapperExt's
 * ordering, using FileUtil.cnNames to give some files Chinese display names.
 */
package com.calrarex.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.calrarex.arc.experimental.FightClientLoadingDialog;
import com.calrarex.arc.experimental.R;
import com.calrarex.arcapp.IRomFileOperation;
import com.calrarex.arcapp.RomFileOperation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The pieces meant for the platform's screens. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void romOptionListAndLoadingDialog()
	{
		// A fully set-up activity, so the dialogs have a window to attach to.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		RomFileOperation op = new RomFileOperation(activity);
		// Each callback records its name and slot, so the click order can be checked as one
		// string.
		op.setHandler(new IRomFileOperation()
		{
			public boolean RomOpen() { calls.add("open"); return true; }
			public boolean RomDelete() { calls.add("delete"); return true; }
			public boolean RomLoadState(int slot) { calls.add("load" + slot); return true; }
			public boolean RomDetailInfo() { calls.add("info"); return true; }
		});
		// Each round opens a new dialog and clicks the next item. Items 0, 1 and 2 give open,
		// load1 and load2, so delete and info are never reached here.
		for (int item = 0; item < 3; item++)
		{
			op.showFileOperationDlg();
			// The dialog just shown is the latest one.
			ShadowAlertDialog dlg = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(activity.getString(R.string.RomOptTitile), dlg.getTitle().toString());
			dlg.clickOnItem(item);
		}
		assertEquals("[open, load1, load2]", calls.toString());

		FightClientLoadingDialog loading = new FightClientLoadingDialog(activity);
		loading.show();
		// The hint is set after show() and lands in the view with id hint.
		loading.setHint("waiting");
		assertEquals("waiting", ((TextView) loading.findViewById(R.id.hint)).getText().toString());
	}

	@Test
	public void foldersFirstThenNamedFilesByCollator() throws Exception
	{
		// Folders are given out of order, with mixed case: "A" sorts before "b".
		String[] dirs = {"b", "A"};
		String[] files = {"z.zip", "qh.zip", "jb.zip", "c.zip"};
		List<FileWrapperExt> list = new ArrayList<FileWrapperExt>();
		for (String d : dirs)
			list.add(new FileWrapperExt(tmp.newFolder(d)));
		for (String f : files)
			list.add(new FileWrapperExt(tmp.newFile(f)));
		// Base names mapped to display names; c.zip and z.zip keep their own names.
		FileUtil.cnNames.put("qh", "拳皇");
		FileUtil.cnNames.put("jb", "街霸");
		// Expected result: both folders first, then jb.zip and qh.zip by their Chinese names, then
		// c.zip and z.zip.
		Collections.sort(list);
		StringBuilder order = new StringBuilder();
		for (FileWrapper w : list)
			order.append(w.getFile().getName()).append(' ');
		// 街霸 (jie) sorts before 拳皇 (quan) by pinyin, though its code point is higher
		assertEquals("A b jb.zip qh.zip c.zip z.zip ", order.toString());
	}
}
