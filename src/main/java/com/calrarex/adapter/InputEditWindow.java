/*
 * Runs an on-screen editor for touch-pad buttons. init inflates the editing bar and binds it to
 * the game overlay taken from EmuActivity, and the bar's buttons route through onClick on this
 * shared instance. A seek bar edits either button scale or pad alpha in five steps:
 * settingChooseId picks which one, and DiyKey applies the change to the overlay. Side dialogs edit
 * combination keys, stored per slot through DiyKey, and turbo flags, held as static fields on
 * AbstractController. A checkbox slides the bar up out of view and then moves its real layout to
 * match, and removeSelf or backToGame later detach the view that init created.
 */
package com.calrarex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrarex.arc.experimental.R;
import com.calrarex.arc.EmuActivity;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.arcapp.GameConfig;
import com.calrarex.common.CustomSeekBar;
import com.calrarex.listener.InputEditListner;
import com.calrarex.newinput.AbstractController;
import com.calrarex.newinput.GameOverlay;
import com.calrarex.newinput.map.TouchMap;

import java.util.ArrayList;
import java.util.List;

public class InputEditWindow implements View.OnClickListener{

	private static InputEditWindow iew = null;
	/**
	 * Static and replaced on every getDefaultInputEditWindow call, so all dialogs, preferences and
	 * callbacks use whichever activity was passed last.
	 */
	private static volatile EmuActivity context;

	/**
	 * First combination-key slot; the four slot buttons map to INDEX_EXT through INDEX_EXT + 3,
	 * that is 12 to 15.
	 */
	public static int INDEX_EXT = 12;

	private View mMenuContentView;
	View mMenuView;
	
	/**
	 * Bounds of the seek-bar state: -2 to 2 steps around the default of 0, which setImagState maps
	 * to progress 0 to 100.
	 */
	private static final int MINE_STATE = -2;
	private static final int MAX_STATE = 2;
	private static final int DEFAULT_STATE = 0;
	/**
	 * Scale change per step; state 0 is scale 1, so states -2 to 2 cover scale 0.8 to 1.2.
	 */
	protected static final float SCALE = 0.1f;
	protected static final int SPACING = 10;
	protected static final float DEFAULT_SCALE = 1;
	protected static final int DEFAULT_SPACING = 0;
	/**
	 * Pad alpha that counts as state 0; each ALAPH (30) away is one step, so states -2 to 2 span
	 * alpha 100 to 220.
	 */
	private static final int DEFAULT_ALAPH = 160;
	protected static final int ALAPH = 30;

	// 当前选中要设置的属性
	public static int settingChooseId = R.id.btn_diy_scale;

	private static int[] ids = { R.id.cb_diy_a, R.id.cb_diy_b, R.id.cb_diy_c, R.id.cb_diy_d, R.id.cb_diy_e, R.id.cb_diy_f };
	private static int[] rids = { R.id.btn_diy_1, R.id.btn_diy_2, R.id.btn_diy_3, R.id.btn_diy_4, };

	/**
	 * Combination slot that the dialog shows and that Save writes to.
	 */
	private int chooseId = INDEX_EXT;
	/**
	 * One key value per checkbox, either AppConfig.keyMapValue[i + 6] or 0 when unticked; passed
	 * whole to DiyKey.setCombinationKey.
	 */
	private int[] keyDatas = new int[6];
	private List<RadioButton> buttons;
	private List<CheckBox> checkBoxs;
	/**
	 * Per-checkbox flags read from DiyKey for the chosen slot.
	 */
	private boolean[] isCombis;

	/**
	 * Style last reported through inputListener via setNowStyle.
	 */
	private int buttonAlaph = 0;
	private float buttonScale = 0;

	DiyKey diyKey;
	private View view_flg;
	private GameOverlay mGamePad;
	private SeekBar sb_seek;
	private Dialog dlgTurbo;
	private CheckBox mShowHideDiyBtn;

	/**
	 * Slides the editing bar up when ticked and back down when unticked, then pins its layout
	 * where the animation left it.
	 */
	private CompoundButton.OnCheckedChangeListener showHideDiyListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mMenuView != null) {
				// Fraction of its own height the bar moves so that a strip as tall as the toggle
				// stays in place; a 400 px bar and a 40 px toggle give (400 - 40) / 400 = 0.9.
				float yDelta = (float) ((mMenuView.getHeight() - mShowHideDiyBtn.getHeight()) * 1.0 / mMenuView.getHeight());
				Animation animation;

				if (isChecked) {
					animation = animationUp(yDelta);
					mShowHideDiyBtn.setBackgroundResource(R.drawable.btn_show_diy);
				} else {
					animation = animationDown(yDelta);
					mShowHideDiyBtn.setBackgroundResource(R.drawable.btn_hide_diy);
				}
				mMenuView.startAnimation(animation);
				// The listener is attached after startAnimation, which still works because the end
				// callback fires only after the 200 ms run.
				setLayoutAnimation(mMenuView, animation, isChecked);
			}
		}

		private void setLayoutAnimation(final View view, Animation animation, final boolean isHide) {
			if (animation != null) {
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// isHide carries isChecked; only when the bar comes back down is the
						// settings row's visibility restored from hideViewFlg.
						if (!isHide) {
							InputEditWindow.this.postInvalidateChild();
						}
						// Moves the real layout to the animated position so touches land where the
						// bar is drawn.
						reLayoutDiyWindow(isHide);
					}
				});
			}
		}

		public Animation animationUp(float toYValue) {
			// RELATIVE_TO_SELF makes toYValue a fraction of the bar's own height; the negative
			// value moves it up.
			TranslateAnimation animationUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -toYValue);
			animationUp.setDuration(200);
			animationUp.setFillAfter(true); // 设置动画结束后保留结束状态
			animationUp.setInterpolator(new AccelerateInterpolator());
			return animationUp;
		}

		public Animation animationDown(float toYValue) {
			TranslateAnimation animationDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
					0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toYValue);
			animationDown.setDuration(200);
			animationDown.setFillAfter(true); // 设置动画结束后保留结束状态
			animationDown.setInterpolator(new AccelerateInterpolator());
			return animationDown;
		}

	};
	View.OnClickListener onPlusClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			setSeekImage(1);
		}
	};
	View.OnClickListener onMinusClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setSeekImage(-1);
		}
	};
	/**
	 * Picking slot button i selects slot INDEX_EXT + i and reloads its checkbox state; this relies
	 * on setCombinKey having filled buttons in the same order as rids.
	 */
	View.OnClickListener buttonsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < buttons.size(); i++) {
				if (v.getId() == rids[i]) {
					chooseId = INDEX_EXT + i;
					isCombis = diyKey.isCombinationKey(INDEX_EXT + i);
					setButtonChecked();
				}
			}
		}
	};
	/**
	 * Ticking checkbox i sets keyDatas[i] to keyMapValue[i + 6], so cb_diy_a uses index 6 and
	 * cb_diy_f index 11; unticking stores 0. Nothing reaches DiyKey until Save.
	 */
	View.OnClickListener onCheckBoxsClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < checkBoxs.size(); i++) {
				if (v.getId() == ids[i]) {
					boolean ischeck = checkBoxs.get(i).isChecked();
					if (ischeck) {
						keyDatas[i] = AppConfig.keyMapValue[i + 6];
					} else {
						keyDatas[i] = 0;
					}
					break;
				}
			}

		}
	};
	/**
	 * Callback handed to the overlay in init. It records the reported style, marks the settings
	 * row as hidden, hides the row at once unless the bar is collapsed, and refreshes the seek
	 * bar.
	 */
	InputEditListner inputListener = new InputEditListner() {

		@Override
		public void canSetButtonStyle(int alaph, float scale) {
			setNowStyle(alaph, scale);
			hideViewFlg = true;
			if (!mShowHideDiyBtn.isChecked()) {
				view_flg.setVisibility(View.GONE);
			}
			setSeekImage(0);
		}

	};
	private boolean hideViewFlg = false;

	public void setNowStyle(int alaph, float scale) {
		buttonAlaph = alaph;
		buttonScale = scale;
	}

	private InputEditWindow(EmuActivity context) {
		InputEditWindow.context = context;
	}

	/**
	 * Returns the single instance; on reuse it resets the slot to INDEX_EXT and swaps in the new
	 * activity, but keeps the views from the previous init.
	 */
	public static InputEditWindow getDefaultInputEditWindow(EmuActivity context) {
		if (iew == null) {
			iew = new InputEditWindow(context);
		} else {
			iew.chooseId = INDEX_EXT;
			InputEditWindow.context = context;
		}
		return iew;
	}
	
	
	/**
	 * Leaves editing without calling onEditBack: clears custom-key mode, detaches the bar and
	 * resets the overlay. mMenuView must have a parent here, or removeView is called on null.
	 */
	public void removeSelf() {
		hideViewFlg = false;
		TouchMap.CUSTOM_KEY = false;
		ViewGroup viewGroup = ((ViewGroup) mMenuView.getParent());
		viewGroup.removeView(mMenuView);
		mGamePad.reset(0);
	}
	
	/**
	 * Same detach as removeSelf, but hands control to the activity through onEditBack instead of
	 * resetting the overlay.
	 */
	public void backToGame() {
		hideViewFlg = false;
		TouchMap.CUSTOM_KEY = false;
		ViewGroup viewGroup = ((ViewGroup) mMenuView.getParent()); // 删掉这个布局
		viewGroup.removeView(mMenuView);
		context.onEditBack();
	}

	/**
	 * Must run before any member that touches views, because it creates mMenuView, the seek bar,
	 * the toggle and the settings row, and sets mGamePad and diyKey. It turns custom-key mode on
	 * and returns the bar for the caller to attach.
	 */
	public View init() {
		TouchMap.CUSTOM_KEY = true;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.emu_dlg_diy, null);
		LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mMenuView.setLayoutParams(parmas);
		mMenuContentView = mMenuView.findViewById(R.id.emu_dlg_diy_content_ll);
		Button btnCombinationKey = ((Button) mMenuView.findViewById(R.id.btn_set_combination_key));
		Button btnSetTurbo = ((Button) mMenuView.findViewById(R.id.btn_set_trubo));
		Button btnSave = ((Button) mMenuView.findViewById(R.id.btn_add_save_key));
		Button btnReset = ((Button) mMenuView.findViewById(R.id.btn_add_reset_key));
		sb_seek = ((CustomSeekBar) mMenuView.findViewById(R.id.sb_progress));
		Button btnBack = ((Button) mMenuView.findViewById(R.id.btn_diy_back));
		mShowHideDiyBtn = ((CheckBox) mMenuView.findViewById(R.id.iv_show_hide_diy));
		mShowHideDiyBtn.setOnCheckedChangeListener(showHideDiyListener);
		view_flg = mMenuView.findViewById(R.id.ll_inputsetting);
		// 对应的监听
		btnReset.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		btnCombinationKey.setOnClickListener(this);
		btnSetTurbo.setOnClickListener(this);
		Button btnPlus = (Button) mMenuView.findViewById(R.id.btn_diy_plus);
		Button btnMinus = (Button) mMenuView.findViewById(R.id.btn_diy_minus);
		btnPlus.setOnClickListener(onPlusClick);
		btnMinus.setOnClickListener(onMinusClick);
		RadioButton btnScale = (RadioButton) mMenuView.findViewById(R.id.btn_diy_scale);
		RadioButton btnAlaph = (RadioButton) mMenuView.findViewById(R.id.btn_diy_alaph);
		btnScale.setOnClickListener(this);
		btnAlaph.setOnClickListener(this);
		// 初始化GameOverlay，设置监听
		mGamePad = EmuActivity.gamePad;

		mGamePad.setInputListener(inputListener);
		diyKey = new DiyKey(mGamePad);
		mGamePad.reset(0);
		// Each init starts on scale; setSeekImage(0) then only moves the bar to the current state.
		settingChooseId = R.id.btn_diy_scale;
		setSeekImage(0);
		return mMenuView;
	}

	/**
	 * Type 0 does nothing. A positive type stores "ANALOG" and a negative one "ANALOGR", in both
	 * the preferences file and TouchMap.ANALOG_TYPE, and then the overlay is reset.
	 */
	private void setAnalog(int type) {

		if (type != 0) {

			SharedPreferences sp = context.getSharedPreferences("ANALOG",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = sp.edit();
			String analog = "ANALOG";
			if (type < 0) {
				analog = "ANALOGR";
			}
			ed.putString("ANALOG", analog);
			// commit writes synchronously, so the value is stored before the overlay reset runs.
			ed.commit();
			TouchMap.ANALOG_TYPE = analog;
			mGamePad.reset(0);
		}
	}

	/**
	 * Re-applies the collapsed position: unticking and then ticking again re-runs the toggle
	 * listener, and the final up animation ends in reLayoutDiyWindow(true).
	 */
	public void reLayoutDiyWindow() {
		if (mShowHideDiyBtn != null) {
			postInvalidateChild();
			if (mShowHideDiyBtn.isChecked()) {
				mShowHideDiyBtn.setChecked(false);
				mShowHideDiyBtn.setChecked(true);
			}
		}
	}

	/**
	 * Sets the bounds directly. Hidden, a 400 px bar with a 40 px toggle gets top -360 and bottom
	 * 40, the offset the up animation ended on; shown, it gets 0 to 400.
	 */
	public void reLayoutDiyWindow(boolean isHide) {
		if (mMenuView != null) {
			int l = 0;
			int r = mMenuView.getWidth();
			int t;
			int b;
			if (isHide) {
				t = mShowHideDiyBtn.getHeight() - mMenuView.getHeight();
				b = mShowHideDiyBtn.getHeight();
			} else {
				t = 0;
				b = mMenuView.getHeight();
			}
			mMenuView.layout(l, t, r, b);
			mMenuView.invalidate();
			// Drops the finished animation so only these bounds place the bar.
			mMenuView.setAnimation(null);
		}		
	}

	/**
	 * Copies the slot's flags into both keyDatas and the checkboxes so the two stay in step;
	 * isCombis must hold at least six entries.
	 */
	private void setButtonChecked() {
		for (int i = 0; i < checkBoxs.size(); i++) {
			if (isCombis[i]) {
				keyDatas[i] = AppConfig.keyMapValue[i + 6];
			} else {
				keyDatas[i] = 0;
			}
			checkBoxs.get(i).setChecked(isCombis[i]);
		}
	}

	/**
	 * Mirrors the eight static turbo flags into the dialog's checkboxes and wires one listener to
	 * all of them plus Save and Default.
	 */
	void initTurbo(View view) {
		final CheckBox turbo_a = (CheckBox) view.findViewById(R.id.cb_turbo_a);
		final CheckBox turbo_b = (CheckBox) view.findViewById(R.id.cb_turbo_b);
		final CheckBox turbo_c = (CheckBox) view.findViewById(R.id.cb_turbo_c);
		final CheckBox turbo_d = (CheckBox) view.findViewById(R.id.cb_turbo_d);
		final CheckBox turbo_f1 = (CheckBox) view.findViewById(R.id.cb_turbo_f1);
		final CheckBox turbo_f2 = (CheckBox) view.findViewById(R.id.cb_turbo_f2);
		final CheckBox turbo_f3 = (CheckBox) view.findViewById(R.id.cb_turbo_f3);
		final CheckBox turbo_f4 = (CheckBox) view.findViewById(R.id.cb_turbo_f4);
		Button btnSave = (Button) view.findViewById(R.id.btn_diy_save);
		Button btnDefault = (Button) view.findViewById(R.id.btn_diy_set_default);
		turbo_a.setChecked(AbstractController.turboA);
		turbo_b.setChecked(AbstractController.turboB);
		turbo_c.setChecked(AbstractController.turboC);
		turbo_d.setChecked(AbstractController.turboD);
		turbo_f1.setChecked(AbstractController.turboF1);
		turbo_f2.setChecked(AbstractController.turboF2);
		turbo_f3.setChecked(AbstractController.turboF3);
		turbo_f4.setChecked(AbstractController.turboF4);
		View.OnClickListener turboClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The flags are cleared before dismiss; the boxes are left as they are because the
				// dialog closes.
				case R.id.btn_diy_set_default:
					try {
						setDefaultTrubo();
						dlgTurbo.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case R.id.btn_diy_save:
					try {
						dlgTurbo.dismiss();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case R.id.cb_turbo_a:
					// Flips the flag itself rather than reading the box, then forces the box to
					// match. Changes take effect on each click, so Save only closes the dialog.
					AbstractController.turboA = AbstractController.turboA ? false : true;
					turbo_a.setChecked(AbstractController.turboA);
					break;
				case R.id.cb_turbo_b:
					AbstractController.turboB = AbstractController.turboB ? false : true;
					turbo_b.setChecked(AbstractController.turboB);
					break;
				case R.id.cb_turbo_c:
					AbstractController.turboC = AbstractController.turboC ? false : true;
					turbo_c.setChecked(AbstractController.turboC);
					break;
				case R.id.cb_turbo_d:
					AbstractController.turboD = AbstractController.turboD ? false : true;
					turbo_d.setChecked(AbstractController.turboD);
					break;
				case R.id.cb_turbo_f1:
					AbstractController.turboF1 = AbstractController.turboF1 ? false : true;
					turbo_f1.setChecked(AbstractController.turboF1);
					break;
				case R.id.cb_turbo_f2:
					AbstractController.turboF2 = AbstractController.turboF2 ? false : true;
					turbo_f2.setChecked(AbstractController.turboF2);
					break;
				case R.id.cb_turbo_f3:
					AbstractController.turboF3 = AbstractController.turboF3 ? false : true;
					turbo_f3.setChecked(AbstractController.turboF3);
					break;
				case R.id.cb_turbo_f4:
					AbstractController.turboF4 = AbstractController.turboF4 ? false : true;
					turbo_f4.setChecked(AbstractController.turboF4);
					break;

				default:
					break;
				}
			}
		};
		turbo_a.setOnClickListener(turboClick);
		turbo_b.setOnClickListener(turboClick);
		turbo_c.setOnClickListener(turboClick);
		turbo_d.setOnClickListener(turboClick);
		turbo_f1.setOnClickListener(turboClick);
		turbo_f2.setOnClickListener(turboClick);
		turbo_f3.setOnClickListener(turboClick);
		turbo_f4.setOnClickListener(turboClick);
		btnSave.setOnClickListener(turboClick);
		btnDefault.setOnClickListener(turboClick);

	}

	public void setDefaultTrubo() {
		AbstractController.turboA = false;
		AbstractController.turboB = false;
		AbstractController.turboC = false;
		AbstractController.turboD = false;
		AbstractController.turboF1 = false;
		AbstractController.turboF2 = false;
		AbstractController.turboF3 = false;
		AbstractController.turboF4 = false;
	}

	/**
	 * Builds a new dialog on each call and keeps it in dlgTurbo, which the turbo listener
	 * dismisses.
	 */
	public void setTurbo() {
		dlgTurbo = new Dialog(context, R.style.dialog_error);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.emu_dlg_diy_turbo, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		dlgTurbo.setContentView(view);
		initTurbo(view);

		try {
			dlgTurbo.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each call rebuilds buttons and checkBoxs from the new dialog, so the slot and checkbox
	 * listeners work on the newest views. Index i in both lists matches rids and ids.
	 */
	public void setCombinKey() {
		final Dialog dlgCombinKey = new Dialog(context, R.style.dialog_error);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.emu_dlg_diy_combin_key, null);
		dlgCombinKey.setContentView(view);
		dlgCombinKey.show();

		buttons = new ArrayList<RadioButton>();
		checkBoxs = new ArrayList<CheckBox>();
		RadioButton rb_1 = (RadioButton) view.findViewById(R.id.btn_diy_1);
		RadioButton rb_2 = (RadioButton) view.findViewById(R.id.btn_diy_2);
		RadioButton rb_3 = (RadioButton) view.findViewById(R.id.btn_diy_3);
		RadioButton rb_4 = (RadioButton) view.findViewById(R.id.btn_diy_4);
		buttons.add(rb_1);
		buttons.add(rb_2);
		buttons.add(rb_3);
		buttons.add(rb_4);

		CheckBox cb_a = (CheckBox) view.findViewById(R.id.cb_diy_a);
		CheckBox cb_b = (CheckBox) view.findViewById(R.id.cb_diy_b);
		CheckBox cb_c = (CheckBox) view.findViewById(R.id.cb_diy_c);
		CheckBox cb_d = (CheckBox) view.findViewById(R.id.cb_diy_d);
		CheckBox cb_e = (CheckBox) view.findViewById(R.id.cb_diy_e);
		CheckBox cb_f = (CheckBox) view.findViewById(R.id.cb_diy_f);
		checkBoxs.add(cb_a);
		checkBoxs.add(cb_b);
		checkBoxs.add(cb_c);
		checkBoxs.add(cb_d);
		checkBoxs.add(cb_e);
		checkBoxs.add(cb_f);
		Button btnSetDefault = (Button) view.findViewById(R.id.btn_diy_set_default);
		Button btnSave = (Button) view.findViewById(R.id.btn_diy_save);

		// The dialog opens on slot INDEX_EXT and shows its keys. Save writes keyDatas to chooseId.
		chooseId = INDEX_EXT;
		isCombis = diyKey.isCombinationKey(INDEX_EXT);
		setButtonChecked();
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes all six values to the selected slot in one call.
				diyKey.setCombinationKey(chooseId, keyDatas);
				dlgCombinKey.dismiss();
			}
		});
		// Only dismisses; ticks made since the last Save are not written.
		btnSetDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlgCombinKey.dismiss();
			}
		});
		for (int i = 0; i < checkBoxs.size(); i++) {
			checkBoxs.get(i).setOnClickListener(onCheckBoxsClick);
		}
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setOnClickListener(buttonsClick);
		}

	}

	/**
	 * Central handler for the bar's buttons. Every branch ends in setSeekImage(0), so the seek bar
	 * shows the state of whichever property settingChooseId names after the click.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_set_combination_key) {
			setCombinKey();
		} else if (v.getId() == R.id.btn_set_trubo) {
			setTurbo();
		} else if (v.getId() == R.id.btn_add_save_key) {
			// Order: save the layout, detach the bar and return to the game, then set the key mode
			// to default.
			mGamePad.save(true);
			backToGame();
			GameKeySetting.getDefaultGameKeySetting(context, mGamePad, null).setKeyModeToSP(GameKeySetting.DEFAULT_KEY_MODEL);
		} else if (v.getId() == R.id.btn_diy_scale) {
			settingChooseId = v.getId();
			// Choosing scale also pauses the game; choosing alpha does not.
			context.pauseGame();
		} else if (v.getId() == R.id.btn_diy_alaph) {
			settingChooseId = v.getId();
		} else if (v.getId() == R.id.btn_add_reset_key) {
			resetPrompt();
		} else if (v.getId() == R.id.btn_diy_back) {
			
			removeSelf();
			context.exitDiy();
		}
		setSeekImage(0);
	}

	/**
	 * Yes/No confirmation reusing the exit layout; either button closes it.
	 */
	public void resetPrompt() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.emu_dlg_exit, null);
		final Dialog dl = new MyDialog(context, view, null, R.style.dialog_error);

		Button exit = (Button) view.findViewById(R.id.bt_exitdlg);
		Button back = (Button) view.findViewById(R.id.bt_back_exitdlg);
		TextView tvDoc = (TextView) view.findViewById(R.id.tv_doc_exit_dlg);
		tvDoc.setText(R.string.is_re_reset);

		exit.setText(context.getResources().getString(R.string.DlgYes));
		back.setText(context.getResources().getString(R.string.DlgNo));

		View.OnClickListener onclick_dlg = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {

				case R.id.bt_exitdlg:
					// Passes the default pad file name for the current TouchMap.KEY_NUMBER and the
					// ROM's diy_new_pad_setting.ini path to GameConfig. It then resets the
					// overlay, key mode and turbo flags and shows the settings row again.
					GameConfig.setKeyDefaultNumber(context, "pad_setting_" + TouchMap.KEY_NUMBER + ".ini",
							AppConfig.getRomPath(EmuActivity.romPath) + "/" + "diy_new_pad_setting.ini");
					mGamePad.reset(0);// 重置
					GameKeySetting.getDefaultGameKeySetting(context, mGamePad, null).setKeyModeToSP(GameKeySetting.DEFAULT_KEY_MODEL);
					setDefaultTrubo();
					view_flg.setVisibility(View.VISIBLE);
					hideViewFlg = false;
					postInvalidateChild();
					break;

				default:
					break;
				}
				dl.dismiss();
			}
		};
		exit.setOnClickListener(onclick_dlg);
		back.setOnClickListener(onclick_dlg);

		try {
			dl.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将状态限制在 MINE_STATE 到 MAX_STATE 之间，并换算为进度条的进度
	 * 
	 * @param state
	 */
	public void setImagState(int state) {
		if (state > MAX_STATE) {
			state = MAX_STATE;
		}
		if (state < MINE_STATE) {
			state = MINE_STATE;
		}

		int num = 25;
		// Shifts -2..2 to 1..5, and (state - 1) * 25 then gives progress 0, 25, 50, 75 or 100;
		// state 0 becomes 3 and progress 50.
		state = state + 3;
		sb_seek.setProgress((state - 1) * num);
	}

	/**
	 * num is +1, -1 or 0, where 0 only refreshes. The method reads the current value from the
	 * overlay, converts it to a state, refuses to step past either bound, applies the step through
	 * diyKey, and shows pState + num.
	 */
	public void setSeekImage(int num) {
		
		int pState = 0;
		if (settingChooseId == R.id.btn_diy_scale) { // 缩放状态
			float scale = mGamePad.getButtonsScale();
			// Scale 1.0 gives (10 - 10) / 0.1 = 0, so state 0. Each 0.1 of scale adds 10 units
			// before the final / 10, so 1.2 gives about 20 and state 2. Both integer steps
			// truncate toward zero.
			pState = ((int) (((scale * 10) - 10) / SCALE)) / 10;
			// At a bound, a step outward returns early and leaves both the value and the bar
			// unchanged.
			if ((pState >= MAX_STATE && num > 0) || (pState <= MINE_STATE && num < 0)) {
				return;
			}
			if (num != 0) {
				diyKey.setScale(scale + num * SCALE);
			}
		} else if (settingChooseId == R.id.btn_diy_alaph) { // 透明度调节
			int alaph = mGamePad.getPadAlpha();
			// Integer division truncates toward zero: alpha 220 gives 2, alpha 100 gives -2, and
			// alpha 145 gives 0.
			pState = (alaph - DEFAULT_ALAPH) / ALAPH;
			if ((pState >= MAX_STATE && num > 0) || (pState <= MINE_STATE && num < 0)) {
				return;
			}
			if (num != 0) {
				diyKey.setAlaph(alaph + num * ALAPH);
			}
		}
		// Shows the state after the step; if neither property matches, pState stays 0 and the bar
		// shows 50 plus num steps.
		setImagState(pState + num);
	}
	
	/**
	 * The settings row is shown unless hideViewFlg is set; view_flg comes from init, so init must
	 * run first.
	 */
	private void postInvalidateChild() {
		if (hideViewFlg) {
			view_flg.setVisibility(View.GONE);
		} else {
			view_flg.setVisibility(View.VISIBLE);
		}
	}
}
