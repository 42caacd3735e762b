/*
 * Builds and wires an emulator's in-game key settings panels: skin and analog-stick choice, the
 * touch key layout list, and physical gamepad key mapping. A single shared instance from
 * getDefaultGameKeySetting holds the activity, the overlay and an optional dialog. Each panel
 * method inflates a layout, replaces the children of a container and attaches listeners that call
 * the other panel methods to move between screens. Choices go into static fields of TouchMap,
 * GameConfig and AppConfig, are persisted through SharedPreferences or the activity's savePref,
 * and take effect through reset(0) on the overlay. Remapping a gamepad key needs a row selected in
 * the mapping list first; the next released key is then stored in that row's slot.
 */
package com.calrarex.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrarex.arc.experimental.R;
import com.calrarex.arc.EmuActivity;
import com.calrarex.arcapp.AppConfig;
import com.calrarex.arcapp.GameConfig;
import com.calrarex.common.IGamepad;
import com.calrarex.listener.GameStateListener;
import com.calrarex.newinput.GameOverlay;
import com.calrarex.newinput.map.TouchMap;

import java.util.List;

/**
 * Many fields are static, so every panel built by the shared instance reads and writes the same
 * activity, overlay and preference handle.
 */
public class GameKeySetting implements View.OnClickListener {

    /**
     * Serves as both the preference file name and the key inside it that holds the chosen key
     * model file name.
     */
    public static final String KEY_MODEL = "keyModel";
    /**
     * Returned by getKeyModeToSP when no key model has been stored yet.
     */
    public static final String DEFAULT_KEY_MODEL = "noSetModel";
    public static final float DEFAULT_SCALE = 1f;
    public static final float SCALE = 1.2f;
    public static final String SHOW_HANDLE_PROMPT = "SHOW_HANDLE_PROMPT";
    /**
     * Assigned only in the constructor, so getKeyModeToSP needs getDefaultGameKeySetting to have
     * run at least once, or it dereferences null.
     */
    public static SharedPreferences sp;
    private static GameKeySetting gks = null;
    /**
     * setCheckBoxChecked expects this list to hold at least one box, with index 0 as the fallback
     * mode.
     */
    List<CheckBox> cb_list;
    private static EmuActivity context;
    private static IGamepad gameoverlay;
    /**
     * analog and analogr are rebound each time setKeyStyle inflates its panel; setAnalogCheckBox
     * uses whichever pair was bound last.
     */
    private CheckBox auto_a, fast_ab, fast_cd, analog, analogr;
    // view inflater
    private LayoutInflater inflater;

    // set key
    private static int[] images = new int[]{R.drawable.emu_keystyle_1,
            R.drawable.emu_keystyle_2, R.drawable.emu_keystyle_3};
    /**
     * Parallel to images and dirs by skin position; MyAdapter takes its row count from dirs, so
     * all three arrays need the same length.
     */
    private static String[] styleNames = new String[]{"啪啪经典", "啪啪1.2", "啪啪优雅灰"};
    private static String[] dirs = new String[]{"skin1", "skin2", "skin3"};
    private int model;
    private ViewGroup container;
    /**
     * Row index is TouchMap.KEY_NUMBER, and each row pairs entry by entry with the same row of
     * drawables. For example, KEY_NUMBER 3 lists pad_setting_3_2.ini with emu_key_3_1. A
     * KEY_NUMBER outside 0 to 6 makes setKeySettingView throw.
     */
    private String[][] names = {
        new String[]{},
        new String[]{},
        new String[]{"pad_setting_2_1.ini"},
        new String[]{"pad_setting_3_2.ini", "pad_setting_3_1.ini"},
        new String[]{"pad_setting_4_1.ini", "pad_setting_4_2.ini"},
        new String[]{},
        new String[]{"pad_setting_6_1.ini"}};

    private int[][] drawables = {
            new int[]{},
            new int[]{},
            new int[]{R.drawable.emu_key_2_1},
            new int[]{R.drawable.emu_key_3_1, R.drawable.emu_key_3_2},
            new int[]{R.drawable.emu_key_4_1, R.drawable.emu_key_4_2},
            new int[]{},
            new int[]{R.drawable.emu_key_6_1}};
    /**
     * Makes showHandlePrompt show the prompt even after it was dismissed before; showHandlePrompt
     * clears it once the prompt is shown.
     */
    public static boolean isShowHelp = false;

    private GameStateListener gsl;

    /**
     * Private so that instances come only from getDefaultGameKeySetting.
     */
    private GameKeySetting(EmuActivity context, IGamepad gameoverlay, GameStateListener gsl) {
        GameKeySetting.gameoverlay = gameoverlay;
        GameKeySetting.context = context;
        this.gsl = gsl;
        // 实例化读取用户SharedPreferences
        sp = context.getSharedPreferences(KEY_MODEL, Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the same instance on every call, so state such as the selected mapping row and the
     * dialog survives between calls.
     */
    public static GameKeySetting getDefaultGameKeySetting(EmuActivity _context,
                                                          IGamepad _gameoverlay, GameStateListener gsl) {
        // There is one shared instance. Later calls replace the static context and overlay, gsl
        // and the inflater; sp keeps what the first call gave it.
        if (gks == null) {
            gks = new GameKeySetting(_context, _gameoverlay, gsl);
        }
        context = _context;
        gameoverlay = _gameoverlay;
        gks.gsl = gsl;
        gks.inflater = LayoutInflater.from(_context);
        return gks;
    }

    /**
     * One listener serves both analog boxes: the cb_turbo_analog id stores "ANALOG" and any other
     * id stores "ANALOGR". It then redraws both boxes from TouchMap.ANALOG_TYPE so that exactly
     * one stays checked.
     */
    View.OnClickListener analogCbClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cb_turbo_analog) {
                setAnalogType("ANALOG");
            } else {
                setAnalogType("ANALOGR");
            }
            setAnalogCheckBox();
        }
    };

    /**
     * Sets every entry of the shared turbo array to the same flag.
     */
    public void setTurboButton(boolean isTurbo) {
        for (int j = 0; j < GameConfig.turboButton.length; j++) {
            GameConfig.turboButton[j] = isTurbo;
        }
    }

    /**
     * If the box at index was already checked, it is unchecked, box 0 is checked and the key model
     * is cleared, which also resets the overlay. Either way, the loop then leaves only the box at
     * index checked; for example, index 2 ends with box 2 alone checked.
     */
    public void setCheckBoxChecked(int index) {
        // 获取复选框，并更新是否选中标志位
        boolean ischek = cb_list.get(index).isChecked();
        if (ischek) {
            cb_list.get(index).setChecked(false);
            cb_list.get(0).setChecked(true);
            setKeyModel(null);
        }

        for (int i = 0; i < cb_list.size(); i++) {
            // 先所有checkBox关闭
            cb_list.get(i).setChecked(false);
            if (i == index) {
                cb_list.get(i).setChecked(true);
            }
        }
    }

    /**
     * 连发按钮勾选操作
     */
    private void setAnalogCheckBox() {
        // Any value other than "ANALOG" checks analogr. This relies on setKeyStyle having bound
        // both fields.
        if (TouchMap.ANALOG_TYPE.equals("ANALOG")) {
            analog.setChecked(true);
            analogr.setChecked(false);
        } else {
            analog.setChecked(false);
            analogr.setChecked(true);
        }
    }

    /**
     * 皮肤按钮
     */
    public void setKeyStyle(final ViewGroup parentView) {
        // A null argument reuses the container stored by an earlier call; with none stored,
        // nothing is drawn.
        if (parentView != null) {
            container = parentView;
        }
        if (container == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.emu_dlg_diy_keystyle, null);
        container.removeAllViews();
        container.addView(view);
        final CheckBox cb_set_key = (CheckBox) view
                .findViewById(R.id.cb_setting_keystyle);
        final CheckBox cb_set_analog = (CheckBox) view
                .findViewById(R.id.cb_setting_analogstyle);
        final View ll_analog = view.findViewById(R.id.ll_analog);
        final ListView lv_keysytle = (ListView) view
                .findViewById(R.id.lv_keystyle);
        analog = (CheckBox) view.findViewById(R.id.cb_turbo_analog);
        analogr = (CheckBox) view.findViewById(R.id.cb_turbo_analogr);
        Button button_back = (Button) view
                .findViewById(R.id.btn_diy_keystyle_back);

        // Box states are set before the listeners are attached, so these setChecked calls trigger
        // no storage.
        setAnalogCheckBox();
        analog.setOnClickListener(analogCbClick);
        analogr.setOnClickListener(analogCbClick);

        MyAdapter adapter = new MyAdapter();
        lv_keysytle.setAdapter(adapter);
        button_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Going back rebuilds the key setting screen in the same container.
                setKeySettingView(container);
            }
        });
        // Acts as two tabs: the key style box shows the skin list and hides the analog panel, and
        // the other box does the reverse. INVISIBLE keeps the hidden part's space in the layout.
        View.OnClickListener cbClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cb_setting_keystyle) {
                    lv_keysytle.setVisibility(View.VISIBLE);
                    ll_analog.setVisibility(View.INVISIBLE);
                    cb_set_key.setChecked(true);
                    cb_set_analog.setChecked(false);
                } else {
                    lv_keysytle.setVisibility(View.INVISIBLE);
                    ll_analog.setVisibility(View.VISIBLE);
                    cb_set_key.setChecked(false);
                    cb_set_analog.setChecked(true);
                }
            }
        };
        cb_set_key.setOnClickListener(cbClick);
        cb_set_analog.setOnClickListener(cbClick);
    }

    /**
     * 设置按钮的主定义
     */
    public void setKeySettingView(final ViewGroup parentView) {
        // Unlike the other panel builders, this one has no null check, so parentView must be
        // non-null.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.emu_menu_layout_key_fba, null);
        ListView lv = (ListView) view.findViewById(R.id.lv_scene);
        // The list rows come from the names and drawables rows for the current
        // TouchMap.KEY_NUMBER; KEY_NUMBER 4, for example, gives two rows.
        KeySettingStyleAdapter adapter = new KeySettingStyleAdapter(context, drawables[TouchMap.KEY_NUMBER], names[TouchMap.KEY_NUMBER], GameKeySetting.this);
        lv.setAdapter(adapter);
        Button button_back = (Button) view.findViewById(R.id.btn_diy_keystyle_back);
        Button button_style = (Button) view.findViewById(R.id.btn_key_style);
        Button button_key = (Button) view.findViewById(R.id.btn_key_diy);
        parentView.removeAllViews();
        parentView.addView(view);


        button_key.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Custom key placement is handled by the activity.
                context.inputSetDiy();
            }
        });

        button_style.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setKeyStyle(parentView);
            }
        });
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hands this same container to the activity's model chooser.
                context.chooseKeySttingModel(parentView);
            }
        });
    }

    private MyDialog mDialog = null;
    HandleSettingAdapter keyMapAdapter = null;

    /**
     * Without a dialog, showHandlePrompt does nothing and selecting a mapping row installs no key
     * listener.
     */
    public void setDialog(MyDialog dialog) {
        mDialog = dialog;
    }

    /**
     * A key released in the dialog goes to onKey, which maps it when a row is chosen.
     */
    public void attachOnKeyListener(MyDialog dialog) {
        // Since onKey returns false, the dialog's own key handling still runs after a mapping.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_UP && GameKeySetting.this.onKey(keyCode, event);
            }
        });
    }

    /**
     * Uses the same container rule as setKeyStyle and keeps the adapter so that onKey can refresh
     * the list after a remap.
     */
    public void getHandleStyleSettingView(final ViewGroup parentView) {
        if (parentView != null) {
            container = parentView;
        }
        if (container == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.emu_menu_layout_handle_settings, null);
        View backV = view.findViewById(R.id.game_key_settings_back);
        View helpV = view.findViewById(R.id.game_key_settings_help);
        CheckBox handleEnableV = (CheckBox) view
                .findViewById(R.id.game_key_settings_handle_enable);
        CheckBox hideVirtualPadV = (CheckBox) view
                .findViewById(R.id.game_key_settings_hide_virtual);
        ListView handleMapListV = (ListView) view
                .findViewById(R.id.game_key_settings_map_list);
        HandleSettingAdapter adapter = new HandleSettingAdapter(context, handleMapListV);
        keyMapAdapter = adapter;
        handleMapListV.setAdapter(adapter);
        // Tapping the selected row again clears the selection. Tapping another row unhighlights
        // the old one, highlights the new one and registers mKeyMapListener on the dialog. For
        // example, tapping row 3 sets lastKeyMapPosition to 3, and tapping row 3 again sets it
        // back to -1.
        handleMapListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View item,
                                    int position, long id) {
                // 触发键位监听，修改背景绘制才效果
                final int keyMapPosition = position;
                if (keyMapPosition >= 0) {
                    if (lastKeyMapPosition == keyMapPosition) {
                        lastKeyMapPosition = -1;
                        setKeyMapItemState(lastMapV, false);
                    } else {
                        lastKeyMapPosition = keyMapPosition;
                        if (lastMapV != null) {
                            setKeyMapItemState(lastMapV, false);
                        }
                        if (item != null) {
                            lastMapV = item;
                            setKeyMapItemState(lastMapV, true);
                        }
                        if (mDialog != null) {
                            mDialog.setOnKeyMapListener(mKeyMapListener);
                        }
                    }
                }
            }
        });

        // Boxes mirror the current flags before listeners attach; both start unchecked from the
        // layout otherwise.
        if (AppConfig.gameHandleEnable) {
            handleEnableV.setChecked(true);
        }
        if (AppConfig.hideVirtualPadEnable) {
            hideVirtualPadV.setChecked(true);
        }

        // All four views go to this class's onClick, which dispatches by view id.
        handleEnableV.setOnClickListener(this);
        hideVirtualPadV.setOnClickListener(this);
        // 设置返回button
        backV.setOnClickListener(this);
        helpV.setOnClickListener(this);
        container.removeAllViews();
        container.addView(view);
    }

    /**
     * Selection state shared by the item click listener and onKey; -1 means no row is chosen, and
     * onKey then ignores keys.
     */
    private View lastMapV = null;
    private int lastKeyMapPosition = -1;

    /**
     * Installed on the dialog only while a row is selected. It passes released keys to onKey and
     * returns true for other actions.
     */
    private MyDialog.OnKeyMapListener mKeyMapListener = new MyDialog.OnKeyMapListener() {

        @Override
        public boolean onKeyMap(KeyEvent kv) {
            boolean ret = true;
            if (kv.getAction() == KeyEvent.ACTION_UP) {
                int keyCode = kv.getKeyCode();
                ret = GameKeySetting.this.onKey(keyCode, kv);
            }
            return ret;
        }
    };

    /**
     * An index at or past the array length is ignored.
     */
    public void setTurboButton(int index, boolean isTurbo) {
        if (index < GameConfig.turboButton.length) {
            GameConfig.turboButton[index] = isTurbo;
        }
    }

    /**
     * commit writes synchronously before returning.
     */
    public void setKeyModeToSP(String filename) {
        // 通过edit().put();操作SharedPreferences
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(KEY_MODEL, filename);
        // 提交
        ed.commit();
    }

    // 获取持久化到本地的用户Keymake
    public static String getKeyModeToSP() {
        // Needs sp, which the first getDefaultGameKeySetting call creates.
        return sp.getString(KEY_MODEL, DEFAULT_KEY_MODEL);
    }

    @Override
    public void onClick(View v) {
        // Each toggle flips a static flag and then persists or applies it.
        int id = v.getId();
        if (id == R.id.cb_auto_a) {
            GameConfig.enableTurbo = GameConfig.enableTurbo ? false : true;
            auto_a.setChecked(GameConfig.enableTurbo);
        } else if (id == R.id.game_key_settings_back) {
            // Sends a throwaway view with the btn_set_joypad id to the activity's menu listener,
            // as if that menu item had been clicked.
            View menuView = new View(context);
            menuView.setId(R.id.btn_set_joypad);
            context.onMenuItemClickListener.onClick(menuView);
        } else if (id == R.id.game_key_settings_help) {
            isShowHelp = true;
            showHandlePrompt();
        } else if (id == R.id.game_key_settings_handle_enable) {
            AppConfig.gameHandleEnable = AppConfig.gameHandleEnable ? false : true;
            saveHandleEnable(AppConfig.gameHandleEnable);
        } else if (id == R.id.game_key_settings_hide_virtual) {
            // The cast requires the overlay passed in to be a GameOverlay, or this throws
            // ClassCastException.
            AppConfig.hideVirtualPadEnable = AppConfig.hideVirtualPadEnable ? false : true;
            saveVirtualPadEnable(AppConfig.hideVirtualPadEnable);
            if (AppConfig.hideVirtualPadEnable) {
                ((GameOverlay) gameoverlay).setVisibility(View.GONE);
            } else {
                ((GameOverlay) gameoverlay).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows on the first call, when the stored flag defaults to true, or when isShowHelp is set.
     * It then stores false so later automatic calls skip the prompt. It uses the activity's own
     * preferences, not sp, and needs a dialog.
     */
    public void showHandlePrompt() {
        if (mDialog != null) {
            SharedPreferences sp = context.getPreferences(Context.MODE_PRIVATE);
            boolean showPrompt = sp.getBoolean(SHOW_HANDLE_PROMPT, true);
            if (showPrompt || isShowHelp) {
                isShowHelp = false;
                sp.edit().putBoolean(SHOW_HANDLE_PROMPT, false).commit();
                View promptView = LayoutInflater.from(context)
                        .inflate(R.layout.emu_menu_layout_handle_settings_prompt, null);
                View aboutHandleV = promptView
                        .findViewById(R.id.emu_handle_prompt_about);
                View knowHandleV = promptView
                        .findViewById(R.id.emu_handle_prompt_iknow);
                // Both buttons remove the prompt from whatever parent the dialog gave it.
                final View willRemoveV = promptView;
                aboutHandleV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((ViewGroup) willRemoveV.getParent()).removeView(willRemoveV);
                        // Opens the help page in whatever app handles a VIEW intent for web
                        // addresses.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri
                                .parse("http://forum.example/forum.php?mod=viewthread&tid=592");
                        intent.setData(content_url);
                        context.startActivity(intent);

                    }
                });

                knowHandleV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((ViewGroup) willRemoveV.getParent()).removeView(willRemoveV);
                    }
                });

                // The prompt covers the whole dialog, and bringToFront puts it above the settings
                // content added earlier.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mDialog.addContentView(promptView, params);
                promptView.bringToFront();
            }
        }
    }

    private void saveHandleEnable(boolean enable) {
        context.savePref("gameHandleEnable", enable);
    }

    private void saveVirtualPadEnable(boolean enable) {
        context.savePref("virtualPadEnable", enable);
    }

    /**
     * 设置按键模式 按键位置设置除外
     *
     * @param modelToKey
     */
    public void setKeyModel(String modelToKey) {
        // A null model comes from setCheckBoxChecked; reset(0) redraws the overlay with the new
        // model.
        TouchMap.MODEL_KEY_NUMBER = modelToKey;
        gameoverlay.reset(0);
    }

    /**
     * 保存并应用摇杆类型
     *
     * @param analog
     */
    private void setAnalogType(String analog) {
        // Stored in a preference file named "ANALOG" under the key "ANALOG", then applied to
        // TouchMap and the overlay.
        SharedPreferences sp = context.getSharedPreferences("ANALOG",
                Context.MODE_PRIVATE);
        // 通过edit().put();操作SharedPreferences
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("ANALOG", analog);
        // 提交
        ed.commit();
        TouchMap.ANALOG_TYPE = analog;
        gameoverlay.reset(0);
    }

    /**
     * fba按钮映射
     *
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        // 直接修改AppConfig
        //如果没选中直接退出
        if (lastKeyMapPosition == -1) return false;
        {
            // 现在键位调整为按下的键位
            // 判断改键是否已有存在 。 如果有使用上次勾选淘汰
            int exitsPos = isKeyMaped(keyCode);
            // A key may occupy only one slot: if it is already mapped elsewhere, that slot and its
            // displayed entry are cleared before the key goes to the selected row.
            if(exitsPos != -1){
                // 解除显示映射
                if (exitsPos < AppConfig.keyMap[0].length) {
                    // The display array is offset by two with wraparound; with length 8, slot 7
                    // clears display index 9 - 8 = 1.
                    int exitsIndex = exitsPos + 2;
                    if (exitsIndex >= AppConfig.keyMap[0].length) {
                        exitsIndex -= AppConfig.keyMap[0].length;
                    }
                    AppConfig.keyMap[0][exitsIndex] = -1;
                }
                // 解除映射
                AppConfig.customKeyMap[0][exitsPos] = -1;
            }
            // Mapping applies to player 0 only.
            AppConfig.customKeyMap[0][lastKeyMapPosition] = keyCode;

            //由于涉及到两个键位，所以需要变换一下
            int[] gameKeys = new int[AppConfig.keyMapValue.length];
            // Rotates keyMapValue left by two, so gameKeys[i] = keyMapValue[(i + 2) % length];
            // with length 10, i = 9 reads index 1.
            for (int i = 0; i < AppConfig.keyMapValue.length; i++) {
                int index = i + 2;
                if (index >= AppConfig.keyMapValue.length) {
                    index -= AppConfig.keyMapValue.length;
                }
                gameKeys[i] = AppConfig.keyMapValue[index];
            }

            // Only rows that have a game key get a keyboard mapping; custom map storage still
            // happens for the others.
            if (lastKeyMapPosition < gameKeys.length) {
                AppConfig.keyboard.mapKey(gameKeys[lastKeyMapPosition], keyCode);
            }
            // 输出键位映射文件
            AppConfig.savePlayerKeyMap(context, 0);
            AppConfig.saveInputDevice(context, event.getDevice(), 0);
            //改键完成刷新
            if (keyMapAdapter != null) {
                keyMapAdapter.notifyDataSetChanged();
            }
            // Clears the selection and removes the dialog listener, so further keys remap nothing
            // until another row is tapped.
            lastKeyMapPosition = -1;
            setKeyMapItemState(lastMapV, false);
            if (mDialog != null) {
                mDialog.setOnKeyMapListener(null);
            }
        }
        // Returns false in every path, so callers never treat the key as consumed here.
        return false;
    }

    //找寻是否有键位之前
    private int isKeyMaped(int keyCode) {
        // Linear search of player 0's custom map; returns the first matching slot, or -1.
        int i;
        for (i = 0; i < AppConfig.customKeyMap[0].length; i++) {
            if (AppConfig.customKeyMap[0][i] == keyCode) {
                return i;
            }
        }
        return -1;
    }

    private void setKeyMapItemState(View view, boolean isSelected) {
        // A null view, such as when nothing was highlighted, is a no-op; otherwise the view must
        // contain tv_handle_item_map_key.
        if (view != null) {
            TextView textV = (TextView) view
                    .findViewById(R.id.tv_handle_item_map_key);
            if (isSelected) {
                // Selected rows get a highlight background and text color; unselected rows return
                // to a transparent background.
                view.setBackgroundResource(R.drawable.emu_key_map_list_item_bg);
                int color = context.getResources().getColor(
                        R.color.key_map_item_selected_text);
                textV.setTextColor(color);
            } else {
                view.setBackgroundResource(android.R.color.transparent);
                int color = context.getResources().getColor(
                        R.color.key_map_item_default_text);
                textV.setTextColor(color);
            }
        }
    }

    /**
     * Lists the skins by position: each row inflates a fresh view without reusing convertView,
     * checks its box when the stored vpad style equals its position, and stores that position when
     * the box is clicked.
     */
    class MyAdapter extends BaseAdapter {

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return dirs.length;
        }

        @Override
        public Object getItem(int position) {
            return dirs[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = inflater
                    .inflate(R.layout.emu_keystyle_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_style_img);
            iv.setBackgroundResource(images[position]);
            TextView tv = (TextView) view.findViewById(R.id.tv_style_name);
            tv.setText(styleNames[position]);
            CheckBox cb = (CheckBox) view.findViewById(R.id.cb_set_style);
            // The stored style is read from AppConfig for every row, so a change shows up the next
            // time rows are built.
            if (AppConfig.getVpadStyle(context) == position) {
                cb.setChecked(true);
            }
            cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppConfig.setVpadStyle(context, position);
                }
            });
            return view;
        }
    }
}
