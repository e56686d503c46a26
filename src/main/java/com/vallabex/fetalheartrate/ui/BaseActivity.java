/*
 * Base activity that applies app fonts, sets up the toast helper and binds ButterKnife views
 * before the framework's onCreate runs. On every resume it gives a toolbar with id toolbar a top
 * padding equal to the status bar height.
 */
package com.vallabex.fetalheartrate.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import butterknife.ButterKnife;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.util.FontUtil;
import com.vallabex.fetalheartrate.util.ToastUtil;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FontUtil.changeAllFont(this);
        ToastUtil.init(this);
        // Binding happens here, so subclasses must call setContentView before super.onCreate.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 修改 Toolbar 的 Padding防止布局和状态栏重叠
        View toolbar = findViewById(R.id.toolbar);
        // Replaces all four paddings each time, so repeated resumes do not add up and the left,
        // right and bottom padding become zero.
        if (toolbar != null)
            toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
    }

    /**
     * 获取状态栏高度
     * @return：返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimension, which leaves the result
        // at 0 and the toolbar unpadded.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
