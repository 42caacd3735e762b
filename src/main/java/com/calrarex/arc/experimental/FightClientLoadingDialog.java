/*
 * Shows a modal loading dialog with a spinning icon and a hint line that can be changed. onCreate
 * removes the title bar, inflates the layout, starts an endless linear rotation on the icon and
 * keeps the hint view for setHint. The back key and outside touches cannot dismiss it, so the
 * caller must dismiss it.
 */
package com.calrarex.arc.experimental;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

public class FightClientLoadingDialog extends AlertDialog {
    Context context;
    TextView hint;
    public FightClientLoadingDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public FightClientLoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before the
        // layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView();
    }

    private void setContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_fight_connect_server, null);
        ImageView fightLoadingIcon = (ImageView) view.findViewById(R.id.fightLoadingIcon);
        Animation rotateAnim = AnimationUtils.loadAnimation(context,R.anim.rotate_repeat);
        rotateAnim.setFillAfter(true);
        rotateAnim.setInterpolator(new LinearInterpolator());
        fightLoadingIcon.startAnimation(rotateAnim);
        hint = (TextView) view.findViewById(R.id.hint);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(view);
    }

    /**
     * 动态设置提示信息
     * @param txt
     */
    public void setHint(String txt) {
        // hint is assigned only in onCreate, so text set before the dialog is first shown is
        // ignored.
        if(hint != null) {
            hint.setText(txt);
        }
    }
}
