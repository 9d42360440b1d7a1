/*
 * Hosts three tabs in one container and switches between their fragments. Each fragment is added
 * under the tag "tab" plus its index the first time it is selected, and after that it is only
 * shown or hidden, so its state survives switching. After recreation the fragments are found again
 * by tag, and the saved tab index is selected again.
 */
package com.quavora.android.teacher.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.quavora.android.teacher.R;

/**
 * 主界面：网站信箱、其他插件、系统设置三个tab
 * 每个fragment只add一次，切换时hide/show，避免重复创建和销毁
 */
public class MainTabActivity extends FragmentActivity implements View.OnClickListener {

	private static final String KEY_TAB = "current_tab";
	private static final String TAG_PREFIX = "tab";

	private TextView[] tabViews = new TextView[3];
	private Fragment[] fragments = new Fragment[3];
	private int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		tabViews[0] = (TextView) findViewById(R.id.textView1);
		tabViews[1] = (TextView) findViewById(R.id.textView2);
		tabViews[2] = (TextView) findViewById(R.id.textView3);
		for (TextView tab : tabViews) {
			tab.setOnClickListener(this);
		}
		// 重建时fragment已由FragmentManager恢复，按tag取回
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < fragments.length; i++) {
			// On a fresh start nothing is found and every entry stays null; showTab then creates
			// only the selected one.
			fragments[i] = fm.findFragmentByTag(TAG_PREFIX + i);
		}
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt(KEY_TAB, 0);
		}
		showTab(currentTab);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the index is saved, because the FragmentManager restores the fragments on its own.
		outState.putInt(KEY_TAB, currentTab);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView1:
			showTab(0);
			break;
		case R.id.textView2:
			showTab(1);
			break;
		case R.id.textView3:
			showTab(2);
			break;
		}
	}

	/**
	 * Index 0, and any index other than 1 or 2, gives MTFragment.
	 */
	private Fragment newFragment(int index) {
		switch (index) {
		case 1:
			return new OperFragment();
		case 2:
			return new SetFragment();
		default:
			return new MTFragment();
		}
	}

	/**
	 * Example: switching from tab 0 to tab 2 for the first time hides fragment 0, skips fragment 1
	 * if it was never created, and creates and adds fragment 2. All of these changes go out in one
	 * commit.
	 */
	private void showTab(int index) {
		currentTab = index;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			boolean selected = i == index;
			if (selected) {
				if (fragments[i] == null) {
					fragments[i] = newFragment(i);
					ft.add(R.id.realtabcontent, fragments[i], TAG_PREFIX + i);
				} else {
					ft.show(fragments[i]);
				}
			} else if (fragments[i] != null) {
				ft.hide(fragments[i]);
			}
			// 选中的tab白底蓝字，其余浅灰底深灰字
			tabViews[i].setSelected(selected);
			tabViews[i].setBackgroundColor(selected ? Color.WHITE : 0xFFE0E0E0);
			tabViews[i].setTextColor(selected ? 0xFF1565C0 : 0xFF424242);
		}
		ft.commit();
	}
}
