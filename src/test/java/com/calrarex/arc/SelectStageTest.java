/*
 * Builds three files beside a ROM, packed states, packed PNG icons and a GBK list of names, and
 * checks that the menu's checkpoint tab lists them and loads the chosen state. The states are
 * snapshots taken from the running machine, so a load shows up as Host.machine() matching one of
 * them.
 */
package com.calrarex.arc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrarex.arc.experimental.R;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.stubs.Host;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The checkpoint tab lists the stages beside the ROM and loads the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class SelectStageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A blank RGB image encoded as PNG; only its size matters, so icons can be told apart by
	 * width.
	 */
	static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Writes entries in FileUtil.getIndexFile's format: 4-byte length, then the bytes. */
	static void pack(String path, byte[]... entries) throws Exception {
		// DataOutputStream writes the length big-endian: a 10-byte entry is stored as 00 00 00 0A
		// followed by its 10 bytes, one entry after another.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(path));
		for (byte[] entry : entries) {
			out.writeInt(entry.length);
			out.write(entry);
		}
		out.close();
	}

	/** Holds keys on port 0 until the machine has moved away from its state before. */
	void hold(int keys) throws Exception {
		// Fails if the machine has not changed within 5 seconds, and clears port 0 afterwards.
		final byte[] before = Host.machine();
		AppConfig.mInputData[0] = keys;
		assertTrue(Host.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !Arrays.equals(before, Host.machine());
			}
		}, 5000));
		AppConfig.mInputData[0] = 0;
	}

	@Test
	public void checkpointTabListsStagesWithIconsAndLoadsTheChosenState() throws Exception {
		String rom = Host.makeRom(tmp.getRoot(), "game");
		ActivityController<EmuActivity> controller = Host.start(rom, "7", 0, null);
		EmuActivity activity = controller.get();
		// Stage 1 is the state right after start and stage 2 the state after holding 8; the last
		// hold moves the machine past both.
		byte[] stage1 = Host.machine();
		hold(8);
		byte[] stage2 = Host.machine();
		hold(2);
		// The states and the icons go in the same order, and the names one per line in GBK.
		pack(rom + SelectStage.STAGE_STG_NAME, stage1, stage2);
		pack(rom + SelectStage.STAGE_PNG_NAME, png(4, 3), png(6, 5));
		Files.write(new File(rom + SelectStage.STAGE_NAME).toPath(), "第一关\n第二关\n".getBytes("GBK"));

		activity.findViewById(R.id.iv_popo_buttom).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		View tab = menu.findViewById(R.id.btn_choose_checkpoint);
		// The tab is hidden by default, so the test shows it before clicking.
		assertEquals(View.GONE, tab.getVisibility());
		tab.setVisibility(View.VISIBLE);
		tab.performClick();
		GridView grid = (GridView) menu.findViewById(R.id.gv_check_point);
		assertEquals(2, grid.getAdapter().getCount());
		// Item 1 is the second stage: its name comes from the second line and its icon is the
		// 6-pixel-wide PNG.
		View item = grid.getAdapter().getView(1, null, grid);
		assertEquals("第二关", ((TextView) item.findViewById(R.id.tv_checkpoint_doc)).getText().toString());
		ImageView icon = (ImageView) item.findViewById(R.id.iv_checkpoint_icon);
		assertEquals(6, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

		assertFalse(Arrays.equals(stage2, Host.machine()));
		// The click loads stage 2 at once, since the state is compared without waiting.
		grid.performItemClick(item, 1, 1);
		assertArrayEquals(stage2, Host.machine());

		((SurfaceHolder.Callback) activity.fbaView).surfaceDestroyed(null);
		// The surface is destroyed first so its loops have ended before the lifecycle steps.
		controller.pause().stop().destroy();
	}
}
