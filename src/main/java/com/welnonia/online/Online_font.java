/*
 * Lists downloadable pendant images in a grid and downloads them on request. onCreate ties an
 * adapter to the shared list and starts HttpThread on listUrl. Its callback moves to the UI
 * thread, where excuteResult turns the JSON array into ImageAndText items and handler message 2
 * refreshes the grid. Each cell's button state depends on whether the file already exists under
 * localFolder. Pressing the button starts downloadThread, and a result of "ok" posts message 2
 * again so the cell redraws as downloaded.
 */
package com.welnonia.online;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.welnonia.camera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Online_font extends Activity implements CallBackable {

	/**
	 * 建立了一个包含图片和文字的列表项
	 */
	List<ImageAndText> list = new ArrayList<ImageAndText>();
	private GridView onlinegrid; // 列表控件
	ImageAndTextListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinelayout);

		// 放开线程策略，允许在主线程联网
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		onlinegrid = findViewById(R.id.onlinegrid);
		// ArrayAdapter keeps this very list, so filling list in excuteResult and then calling
		// notifyDataSetChanged is enough to show new items.
		adapter = new ImageAndTextListAdapter(Online_font.this, list, onlinegrid);
		onlinegrid.setAdapter(adapter);

		HttpThread thread = new HttpThread(this, listUrl());
		thread.start();
	}

	// 挂件专有：列表地址、本地目录、下载线程；Online_frame 覆盖为相框
	String listUrl() {
		// Expected to return a JSON array of objects carrying image_url, id and thumn_url.
		return "http://files.example:88/m/select_sign_pendant.jsp";
	}

	String localFolder() {
		// Must start and end with a slash, because the file name is appended directly. It must
		// also match the folder downloadThread writes into, or the buttons show the wrong state.
		return "/Sign_Camera/pendant/";
	}

	Thread downloadThread(CallBackable callback, String imageUrl) {
		return new ImageHttpThread_pendant(callback, imageUrl);
	}

	@Override
	public void callback(final String result) {
		// 列表在后台线程取得，回到主线程处理
		runOnUiThread(new Runnable() {
			public void run() {
				// Every failure string HttpThread produces starts with f:, so this check catches
				// all of them.
				if (result.startsWith("f:")) {
					Toast.makeText(Online_font.this, "出错", Toast.LENGTH_SHORT).show();

				} else {
					excuteResult(result);
				}
			}
		});
	}

	private void excuteResult(String result) {

		// Clearing first means a repeated result replaces the items instead of adding to them.
		list.clear();

		try {

			JSONArray ary = new JSONArray(result);
			for (int i = 0; i < ary.length(); i++) {
				JSONObject bean = ary.getJSONObject(i);

				// getString throws JSONException when a key is missing, which ends parsing and
				// shows the toast without refreshing the grid.
				ImageAndText item = new ImageAndText(bean.getString("image_url"), bean.getString("id"), bean.getString("thumn_url"));
				list.add(item);
			}
			handler.sendEmptyMessage(1);
			handler.sendEmptyMessage(2);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(Online_font.this, "出错", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created during activity construction on the main thread, so its messages are handled there
	 * even when they are sent from a download thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {

				case 2:
					// Redraws every visible cell, which re-runs getView and its file-existence
					// check.
					onlinegrid.requestLayout();
					adapter.notifyDataSetChanged();
					break;

				case 3:
					Toast.makeText(Online_font.this, "无法获取云端成人视频，请检查网络", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * 
	 * 继承自ArrayAdapter的数组适配器
	 * 
	 */

	public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {

		private GridView listView;

		/** The asyncImageLoader. */

		private AsyncImageLoader asyncImageLoader;

		/** The inflater. */

		private LayoutInflater inflater;

		private Context context;

		/** Instantiates a new image and text list adapter. */

		public ImageAndTextListAdapter(Activity activity, List<ImageAndText> imageAndTexts, GridView listView) {

			super(activity, 0, imageAndTexts);

			this.listView = listView;

			asyncImageLoader = new AsyncImageLoader();

			inflater = activity.getLayoutInflater();

			context = activity;

		}

		/**
		 * 
		 * 返回值是每一行的view，这里都是生成相同的视图形式
		 * 
		 * 再进一步，将每行的view上的不同元素传输到前面建立的每行的存储结构上。
		 * 
		 */

		class Holder {

			ImageView imageView;
			Button button;
		}

		public View getView(final int position, View convertView,

		ViewGroup parent) {

			Holder holder;

			if (convertView == null) {

				// Runs for new cells only; recycled cells reuse their Holder from the tag, so
				// every per-item value must be set again below.
				convertView = inflater.inflate(R.layout.onlineitem, null);

				holder = new Holder();

				holder.imageView = convertView

				.findViewById(R.id.OnlineImageView);

				holder.button = convertView.findViewById(R.id.toDownload);// 获得按钮

				convertView.setTag(holder);

			}

			else

			{

				holder = (Holder) convertView.getTag();

			}

			final ImageAndText imageAndText = getItem(position);

			// 获取当前图片URL

			final String imageUrl = imageAndText.getImageUrl();

			String[] urlParts = imageUrl.split("/");
			File localFile = new File(Environment
					.getExternalStorageDirectory(), localFolder()
					+ urlParts[urlParts.length - 1]);
			System.out.println("abpath" + localFile.getAbsolutePath());

			if (localFile.exists()) {
				System.out.println("存在");
				holder.button.setText("已下载");
				holder.button.setEnabled(false);
			} else {
				System.out.println("不存在");
				holder.button.setText("下载");
				holder.button.setEnabled(true);
			}

			// 给imageView打一个Tag。内容是该图片的Url。

			holder.imageView.setTag(imageUrl);

			// 预加载图片

			Drawable cachedImage = asyncImageLoader.loadDrawable(context,

			imageUrl, new AsyncImageLoader.ImageCallback() {

				public void imageLoaded(Drawable imageDrawable, String imageUrl) {

					// The thumbnail may arrive after this cell was recycled for another item.
					// Looking the view up by its URL tag means the image is applied only to a view
					// still showing that URL.
					ImageView imageViewByTag = listView.findViewWithTag(imageUrl);
					Log.i("test",
							"Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");

					if (imageViewByTag != null && imageDrawable != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}

				}

			}

			);

			if (cachedImage == null) {

				// Placeholder shown until imageLoaded supplies the picture.
				holder.imageView.setImageResource(R.drawable.add);

			}

			else

			{

				holder.imageView.setImageDrawable(cachedImage);

			}
			Log.i("test", "position = " + position);

			holder.button.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					System.out.println("下载地址+" + imageUrl);
					// The callback runs on the download thread, which is why it only sends a
					// handler message and never touches views directly.
					downloadThread(

					new CallBackable() {

						@Override
						public void callback(String result) {
							// Any result other than ok, including every f: failure, is ignored and
							// leaves the button as it was.
							if ("ok".equals(result)) {
								System.out.println("下载完成 ");
								System.out.println("图片地址" + imageUrl);
								
								
								handler.sendEmptyMessage(2);
							}

						}
					}, imageUrl).start();
				}
			});

			return convertView;

		}

	}
}
