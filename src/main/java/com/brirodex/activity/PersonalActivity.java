/*
 * Shows and edits the signed-in user's profile: a list of text fields plus a round avatar.
 * initData fills the screen from a per-user cache file, then asks the server for fresh info, and
 * the handler applies each reply (what 8 = user info, 1 = avatar uploaded, 2 = failure) to
 * userData, the list, the avatar view and the main activity's header. Text edits go through
 * MyActivity with request code 500. New avatars come from the camera (request 1) or gallery
 * (request 2), are re-saved as a compressed file, uploaded, and followed by a fresh info request.
 * strImgPath carries the image path from goCamera into onActivityResult.
 */
package com.brirodex.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.brirodex.adapter.PersonalAdapter;
import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.UserData;
import com.brirodex.toole.AnalyticalTooles;
import com.brirodex.toole.ImageLoader;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;
import com.brirodex.view.CircleImageView;
import com.brirodex.view.SelectPicPopupWindow;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalActivity extends BaseActivity {
	private ListView listView;
	private PersonalAdapter adapter;
	/**
	 * Replaced whenever cached or server info arrives and edited in place by onActivityResult;
	 * notifyDataSetChanged follows each change.
	 */
	public UserData userData;
	/**
	 * For the camera, goCamera sets this before launch and onActivityResult reads it back; for the
	 * gallery it is rebuilt in onActivityResult, and it is the path uploaded and shown.
	 */
	private String strImgPath;
	private CircleImageView iconView;
	private Dialog dialog;
	private SelectPicPopupWindow menuWindow;

	/**
	 * Created with no Looper while the activity is built, so it binds to the main thread and its
	 * branches may touch views directly.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				// user info received
				Bundle bundle=msg.getData();
				UserData callData=(UserData) bundle.getSerializable("Data");
				if (callData != null) {
					userData = callData;
					adapter.notifyDataSetChanged();
					String path = userData.getIconURL();
					// An empty or missing icon URL leaves the current avatar in place.
					if (path != null && path.length() > 0) {
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
								path, iconView);
					}
					// Header slot 0 takes the icon path, slot 1 the nickname.
					if (StaticDatas.mainActivity != null) {
						StaticDatas.mainActivity.updateHeader(0,
								path);
						StaticDatas.mainActivity.updateHeader(1,
								userData.getNickName());
					}
				}
				break;
			case 1:
				// icon uploaded
				if (dialog != null) {
					dialog.dismiss();
				}
				// Shows the local file that was just uploaded rather than waiting for a server
				// URL; the info request below then refreshes userData through case 8.
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(strImgPath,
						iconView);
				if (StaticDatas.mainActivity != null) {
					StaticDatas.mainActivity.updateHeader(0,
							strImgPath);
				}
				IntefaceManager.sendUserInfo(handler);
				break;
			case 2:
				// request failed
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal);

		iconView = (CircleImageView) findViewById(R.id.user_icon);
		listView = (ListView) findViewById(R.id.list);
		adapter = new PersonalAdapter(PersonalActivity.this);
		listView.setAdapter(adapter);
		initData();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (prebitmap != null) {
			prebitmap.recycle();
			prebitmap = null;
		}
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 500, so MyActivity has to finish with result code 500 for an edit to
		// count.
		if (requestCode == 500 && resultCode == 500) {
			// type follows the row positions sent by itemAction: 1 nickname, 2 user name, 3
			// address, 4 telephone; a missing extra falls back to nickname.
			int type = data.getIntExtra("type", 1);
			String strText = data.getStringExtra("text");
			// Keeps the edit even when no user info has arrived yet.
			if (userData == null) {
				userData = new UserData();
			}
			if (type == 1) {
				userData.setNickName(strText);
				if (StaticDatas.mainActivity != null) {
					// type is 1 here, so this updates the nickname slot of the header.
					StaticDatas.mainActivity.updateHeader(type,
							strText);
				}
			} else if (type == 2) {
				userData.setUserName(strText);
			} else if (type == 3) {
				userData.setAddress(strText);
			} else if (type == 4) {
				userData.setTelephone(strText);
			}
			adapter.notifyDataSetChanged();
			IntefaceManager.sendUserInfo(handler);
		} else {
			boolean isImage = false;
			// The camera app wrote the photo to strImgPath; it is decoded and written back to the
			// same path through saveImage, which also recycles it.
			if (resultCode == RESULT_OK && requestCode == 1) {
				if (prebitmap != null) {
					prebitmap.recycle();
				}
				prebitmap = getLoacalBitmap(strImgPath);
				isImage = saveImage(prebitmap, strImgPath);
			} else if (requestCode == 2 && data != null
					&& data.getData() != null) {
				// A gallery pick is copied into a new timestamped file under SaveImages, since
				// only the local path is uploaded.
				Uri uri = data.getData();
				strImgPath = StaticDatas.baseSaveUrl
						+ "/SaveImages/";
				File f = new File(strImgPath);
				if (!f.exists()) {
					f.mkdirs();
				}
				try {
					ContentResolver resolver = getContentResolver();
					// A 14-digit second-resolution stamp, so two picks within the same second
					// reuse one file name.
					String fileName = new SimpleDateFormat(
							"yyyyMMddHHmmss").format(new Date()) + ".png";
					strImgPath += fileName;
					Bitmap bitm = MediaStore.Images.Media.getBitmap(resolver,
							uri);
					isImage = saveImage(bitm, strImgPath);
				} catch (Exception e1) {
				}
			}
			// Uploads only when a file was written; the dialog is dismissed by message 1 or 2.
			if (isImage) {
				dialog = Tooles.createLoadingDialog(PersonalActivity.this, "请稍等...");
				dialog.show();
				IntefaceManager.sendUploadIcon(strImgPath, handler, this);
			}
		}
	}

	private void initData() {
		// One cache file per user id, so accounts don't share cached info.
		String cachePath = StaticDatas.baseSaveUrl
				+ "/Cache/userinfo_" + StaticDatas.userId;
		if (new File(cachePath).exists()) {
			try {
				UserData callData = AnalyticalTooles.analyticalUserInfo(Tooles.readCacheFile(cachePath));
				if (callData != null) {
					userData = callData;
					adapter.notifyDataSetChanged();
					String path = userData.getIconURL();
					if (path != null && path.length() > 0) {
						ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
								path, iconView);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Sent whether or not the cache existed, so cached data is always followed by a server
		// reply.
		IntefaceManager.sendUserInfo(handler);
	}

	public void backAction(View view) {
		finish();
	}

	public void headerAction(View view) {
		// 实例化SelectPicPopupWindow
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Clears saved login and the shared static session fields, stops the current box in the main
	 * activity, closes all tracked activities, then opens NoDeviceActivity.
	 */
	public void logoutAction(View view) {
		StaticDatas.userId=null;
		Tooles.saveLoginData(null,this);
		StaticDatas.userDevices.clear();
		IntefaceManager.sendLogout();
		StaticDatas.client=null;
		StaticDatas.accountData=null;
		StaticDatas.accountClient=null;
		// The next user starts with no current box.
		if (StaticDatas.mainActivity!=null)
			StaticDatas.mainActivity.stop(true);
		StaticDatas.deviceData=null;
		StaticDatas.WanORLan="WAN";
		MainActivity.isStopService = false;
		SysApplication.getInstance().exit();
		Tooles.registerXGPush("",1);
		Intent intent = new Intent(this, NoDeviceActivity.class);
		startActivity(intent);
		finish();
	}

	public void itemAction(View view) {
		// The row's tag holds its position; positions outside 1–4, or a null userData, send empty
		// text.
		int position = (Integer) view.getTag();
		L.i("position====>" + position);
		try {
			String strText = "";
			if (userData != null) {
				if (position == 1) {
					strText = userData.getNickName();
				} else if (position == 2) {
					strText = userData.getUserName();
				} else if (position == 3) {
					strText = userData.getAddress();
				} else if (position == 4) {
					strText = userData.getTelephone();
				}
			}
			Intent intent = new Intent(this, MyActivity.class);
			// 把返回数据存入Intent
			intent.putExtra("type", position);
			intent.putExtra("text", strText);
			// Request code 500 routes the result to the edit branch of onActivityResult.
			startActivityForResult(intent, 500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Last camera bitmap; recycled again here before a new photo is decoded and in onDestroy.
	 */
	private Bitmap prebitmap = null;

	// 为弹出窗口实现监听类
	private android.view.View.OnClickListener itemsOnClick = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.item_popupwindows_camera:
				// 拍照
				if (Tooles.setCAMERAPermission(PersonalActivity.this)) {
					goCamera();
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							// 请求权限
							requestPermissions(new String[] {
									Manifest.permission.CAMERA,
									Manifest.permission.CAMERA }, 1);
						}
					}
				}
				break;
			case R.id.item_popupwindows_Photo:
				getImageFromGallery();
				break;
			default:
				break;
			}
		}
	};

	private void goCamera() {
		strImgPath = StaticDatas.baseSaveUrl
				+ "/SaveImages/";
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()) + ".png";
		File f = new File(strImgPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		// strImgPath becomes the full file path so onActivityResult can find the photo.
		File out = new File(strImgPath, fileName);
		strImgPath += fileName;
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// A FileProvider content URI is required for sharing files with other apps on Android 7+;
		// the authority must match the provider declared in the manifest.
		Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(),
				"com.brirodex.activity.fileprovider", out);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
		// Lets the camera app write to the content URI.
		intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, 1);
	}

	private void getImageFromGallery() {
		// Any openable image; the result comes back as request 2.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// 设置文件类型
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	/**
	 * Overwrites path with a JPEG at quality 30 and returns false if there is no bitmap or writing
	 * fails. The bitmap is always recycled in finally, so callers must not draw it afterwards.
	 */
	private boolean saveImage(Bitmap bitmap, String path) {

		try {
			if (bitmap == null || path == null) {
				return false;
			}
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(path, false));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
			bos.flush();
			bos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the full-size file; returns null when the file can't be opened or decodeStream can't
	 * read it, which makes saveImage return false.
	 */
	private Bitmap getLoacalBitmap(String url) {
		try {
			FileInputStream fis = new FileInputStream(url);
			Bitmap bit = BitmapFactory.decodeStream(fis);
			fis.close();
			return bit;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}
}
