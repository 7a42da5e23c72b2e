/*
 * Tab screen hosting two embedded activities, Online_font and Online_frame, each under a custom
 * indicator inflated from the tabmini layout with its own icon. onCreate relaxes the StrictMode
 * policy of the main thread. It then builds one tab per index from parallel arrays of indicators,
 * icons, tags and intents.
 */
package com.welnonia.online;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.welnonia.camera.R;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Online_Tab extends TabActivity {

	/*
	 * tab content 和 tab indicator
	 */

	View font;
	View frame;
	/**
	 * Both slots hold null at construction. onCreate replaces each slot with an inflated view,
	 * while the font and frame fields themselves stay null.
	 */
	View tabs[] = { font, frame };

	int tabImg[] = {
			R.drawable.online_pendant_press,
			R.drawable.online_frame_press	};
	String spec[] = { "font", "frame" };

	Intent font_intent;
	Intent frame_intent;

	/*
	 * tab相其它关联内容
	 */
	private TabHost tab;
	private TabWidget tw;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_tabhost);
		
		// 放开线程策略，允许在主线程联网
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		font_intent = new Intent(this, Online_font.class);
		frame_intent = new Intent(this, Online_frame.class);

		// tabs, tabImg, spec and this array are indexed together up to tabs.length, so adding a
		// tab means extending all four equally, or the loop goes out of bounds.
		Intent[] intent = { font_intent, frame_intent };

		tab = getTabHost();
		tw = tab.getTabWidget();
		{
			for (int i = 0; i < tabs.length; i++) {
				// LayoutInflater.from(this) 导入布局文件。
				tabs[i] = LayoutInflater.from(this).inflate(R.layout.tabmini,
						null);
				// tabs[i].findViewById() 设置小图标
				ImageView tab_img = tabs[i]
						.findViewById(R.id.tab_img);
				tab_img.setImageDrawable(getResources().getDrawable(
						tabImg[i]));

				// tab.addTab() 添加内容
				tab.addTab(tab.newTabSpec(spec[i])
						.setIndicator(tabs[i])
						.setContent(intent[i]));
			}
		}
	}
}
