/*
 * Shows a non-cancelable progress dialog from its own layout, with a seek bar, percentage text, a
 * message and an optional action link. Each setter stores its value in a field and also pushes it
 * to the view when the view exists. Views are found only in onCreate, which runs on the first
 * show, and init then applies the stored values, so setters work before or after showing.
 */
package com.solverio.spbj.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solverio.spbj.R;

/**
 * 自定义进度条板
 */
public class CustomProgressDialog extends ProgressDialog {
    private int progress;
    private String content;
    private String actionName;
    private boolean isActionVisible;
    private View.OnClickListener actionClickListener;
    private SeekBar progressSeekBar;
    private TextView progressTextView;
    private TextView contentTextView;
    private TextView actionTextView;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Overrides ProgressDialog.setProgress without calling super, so the value reaches only this
     * layout's seek bar and text; 42 shows as "42%".
     */
    public void setProgress(int progress){
        this.progress = progress;
        if(progressSeekBar!=null){
            progressSeekBar.setProgress(progress);
        }
        if(progressTextView!=null){
            progressTextView.setText(progress+"%");
        }
    }

    public void setContent(String content){
        this.content = content;
        // A null content still overwrites the stored field, so init will also leave the text as
        // the layout defines it.
        if(content!=null&&contentTextView!=null){
            contentTextView.setText(content);
        }
    }

    public void setActionName(String actionName){
        this.actionName = actionName;
        if(actionName!=null&&actionTextView!=null){
            actionTextView.setText(actionName);
        }
    }
    public void setActionVisible(boolean isActionVisible){
        this.isActionVisible = isActionVisible;
        if(actionTextView!=null){
            if(isActionVisible)
                actionTextView.setVisibility(View.VISIBLE);
            else actionTextView.setVisibility(View.GONE);
        }
    }
    public void setActionClickListener(View.OnClickListener listener){
        this.actionClickListener = listener;
        if(listener!=null&&actionTextView!=null){
            actionTextView.setOnClickListener(listener);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());
    }

    private void init(Context context){
        // The back key and outside touches cannot dismiss the dialog; only code can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_view_progress_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height= WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));//关键代码

        progressSeekBar = findViewById(R.id.sb_progress);
        progressTextView = findViewById(R.id.tv_progress);
        contentTextView = findViewById(R.id.tv_content);
        actionTextView = findViewById(R.id.tv_action);

        if(progressSeekBar!=null){
            progressSeekBar.setProgress(progress);
        }
        if(progressTextView!=null){
            progressTextView.setText(progress+"%");
        }
        // Unlike the seek bar and percentage text, the content and action views are used without
        // null checks, so the layout must contain tv_content and tv_action.
        if(content!=null){
            contentTextView.setText(content);
        }
        if(actionName!=null){
            actionTextView.setText(actionName);
        }
        // The action link stays hidden unless setActionVisible(true) was called first.
        if(isActionVisible) actionTextView.setVisibility(View.VISIBLE);
        else actionTextView.setVisibility(View.GONE);
        if(actionClickListener!=null){
            actionTextView.setOnClickListener(actionClickListener);
        }
    }



    @Override
    public void show() {
        super.show();
    }


}
