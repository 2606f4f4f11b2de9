/*
 * Shows a user's profile and lets the logged-in user change their avatar. onCreate starts a worker
 * thread that fetches the user record for the intent's "userId" extra and posts UPDATEUI to
 * myHander, which fills in the name, mail, timezone field and picture on the main thread. Tapping
 * the avatar row opens ChoosePhotos for result (request 2), and the last path it returns is posted
 * as UPDATE_USERIMG. The handler shows that file at once and starts another thread that POSTs the
 * file, then PUTs the returned fid and uri onto the account. Worker threads touch the UI only by
 * sending myHander messages, and code 45 carries a toast text in obj.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.ApiException;
import com.norrenia.yscms.business.UserInfoEntity;
import com.norrenia.yscms.business.json.AppApiImpl;
import com.norrenia.yscms.business.json.JsonHelper;
import com.norrenia.yscms.util.ChoosePhotos;
import com.norrenia.yscms.util.UtilHelp;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人信息
 * 
 */
public class IndividualActivity extends Activity implements View.OnClickListener {
	private TextView mtxtAccount;
	private ImageView mReturnBtn;
	private RelativeLayout maillayout;
	private RelativeLayout mPasswordlayout;
	private RelativeLayout mUserImageayout;
	private ImageView mUseImage;
	private Intent intent;
	private TextView mtxtmail;
	private TextView mxtUserName;
	private TextView mtxtSex;
	private TextView mtxtsite;
	private TextView mtxtMark;
	private ImageView mtxtUserImg;
	public App mApp;
	public AppApiImpl mApi;
	/**
	 * Profile id read from the "userId" extra and used only to fetch the profile; mUid is the
	 * logged-in account id, and the avatar PUT uses that one instead.
	 */
	private int uId;
	private long mUid;
	/**
	 * Written by the worker thread in GetuserInfor and read by the handler on UPDATEUI; it stays
	 * null until a fetch reaches the assignment.
	 */
	private UserInfoEntity.UserInfoItem userItem;
	/**
	 * Replaced by the "list" extra returned from ChoosePhotos.
	 */
	public List<String> bitmapList = new ArrayList<String>();

	/**
	 * What codes for myHander; the literal 45 used below is the toast message, whose obj is the
	 * text to show.
	 */
	private static final int UPDATEUI = 0x17; // 对应数 23
	private static final int UPDATE_USERIMG = 0x21; // 更换头像
	private static final int NO_LOGON = 78; // 未登录

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.individual);
		UtilHelp.applyKitKatTranslucency(this, getResources().getColor(R.color.maincolor));

		mtxtAccount = (TextView) findViewById(R.id.indvidual_change_view_name);
		mReturnBtn = (ImageView) findViewById(R.id.returnImageView);
		((TextView) findViewById(R.id.TitleTextView)).setText("个人信息");
		mReturnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		App.getInstance().getCurrentAccount();

		mxtUserName = (TextView) findViewById(R.id.indvidual_user_name);
		mtxtAccount = (TextView) findViewById(R.id.indvidual_user_accout);
		mtxtmail = (TextView) findViewById(R.id.indvidual_user_mail);
		mtxtSex = (TextView) findViewById(R.id.indvidual_user_sex);
		mtxtsite = (TextView) findViewById(R.id.indvidual_user_site);
		mtxtMark = (TextView) findViewById(R.id.indvidual_user_mark);
		mtxtUserImg = (ImageView) findViewById(R.id.indviual_user_piture);
		mApi = (AppApiImpl) App.getInstance().getApi();
		// The starting intent must carry extras, and a missing "userId" key reads as 0.
		this.uId = this.getIntent().getExtras().getInt("userId");

		// 更换邮箱
		maillayout = (RelativeLayout) findViewById(R.id.setting_mail_view_rel);
		maillayout.setOnClickListener(this);

		// 修改密码
		mPasswordlayout = (RelativeLayout) findViewById(R.id.setting_password_view_rel);
		mPasswordlayout.setOnClickListener(this);

		// 头像更换界面
		mUserImageayout = (RelativeLayout) findViewById(R.id.setting_userimage_view_rel);
		mUserImageayout.setOnClickListener(this);
		mUseImage = (ImageView) findViewById(R.id.indviual_user_piture);
		if (!mUseImage.isDrawingCacheEnabled())
			mUseImage.setDrawingCacheEnabled(true);

		// The network request runs off the main thread, and its result comes back only through an
		// UPDATEUI message.
		new Thread(new Runnable() {
			public void run() {
				IndividualActivity.this.GetuserInfor();
			}
		}).start();
	}

	/*
	 * 外部传入消息处理
	 */
	public Handler myHander = new Handler(new Handler.Callback() {
		// The handler is created with the activity, so this runs on the main thread. Each
		// what-code is tested on its own, and every path returns false.
		public boolean handleMessage(Message msg) {
			if (msg.what == NO_LOGON) {
				AlertDialog adig = new AlertDialog.Builder(IndividualActivity.this).setTitle("提示").setMessage("未登录，是否现在登录？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								Intent intent = new Intent();
								intent.setClass(IndividualActivity.this, LoginActivity.class);
								IndividualActivity.this.startActivity(intent);

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
						}).create();
				adig.show();
			}
			// The null check covers an UPDATEUI that arrives before userItem has been assigned.
			if (msg.what == UPDATEUI && null != userItem) {
				mxtUserName.setText(userItem.username);
				mtxtmail.setText(userItem.mail);
				mtxtsite.setText(userItem.site);
				// An empty image string means the record had no picture, so the layout's default
				// image stays.
				if (userItem.image.length() > 0)
					UtilHelp.LoadImageFormUrl(mUseImage, userItem.image, null);
			}

			if (msg.what == UPDATE_USERIMG) {
				String imgPath = (String) msg.obj;
				if ("".equals(imgPath)) {
					Toast.makeText(IndividualActivity.this, "图片路劲无效!!!", Toast.LENGTH_SHORT).show();
				} else {
					UtilHelp.LoadImageFormUrl(mUseImage, "file://" + imgPath, null);
					new Thread(new Runnable() {
						public void run() {
							IndividualActivity.this.UpdateUserIamge(imgPath);
						}
					}).start();

				}
			}
			// 修改用户相关信息返回的消息
			if (msg.what == 45) {
				// Both the upload and the profile update report here with a ready-made message
				// string.
				Toast.makeText(IndividualActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				return false;
			}

			return false;
		}
	});

	/*
	 * 更新用户头像信息
	 */
	public void UpdateUserIamge(String imgPath) {
		// Without a current account it posts NO_LOGON, which offers a login dialog, and it uploads
		// nothing.
		Account user = App.getInstance().getCurrentAccount();
		if (null == user) {
			Message msgA = this.myHander.obtainMessage(NO_LOGON);
			msgA.what = NO_LOGON;
			this.myHander.sendMessage(msgA);
			return;
		} else
			mUid = user.id;

		// 先上传图片文件，再把返回的 fid 和 uri 设为用户头像
		String url = "";
		int fid = 0;
		JSONObject ob = UtilHelp.getJsonObject("", "");
		// The file name is the text after the last slash: "/sdcard/DCIM/a.jpg" has its last '/' at
		// 12, so imName is "a.jpg"; a path with no slash gives -1 and the whole string.
		int last = imgPath.lastIndexOf('/');
		String imName = imgPath.substring(last + 1, imgPath.length());
		try {
			ob.put("filename", imName);
			ob.put("filepath", "temporary:////" + imName);
			int nSize = 0;
			// The image goes inline as a base64 string in the "file" field of the POST body.
			ob.put("file", UtilHelp.imgToBase64(imgPath, null, nSize).str);
			ob.put("status", 0);
			Log.d("disclosure  upfile image====", ob.toString());
			try {
				// POSTs the file to services/file; the response must hold "fid" and "uri" for the
				// second step.
				JSONObject result = JsonHelper.jsonParse(
						JsonHelper.httpPost(this, mApi.makeUrl("services/file"), ob));
				Log.d("postDisclosureContent======", result.toString());
				// If the upload fails, fid stays 0 and url stays "": the failure is shown and no PUT
				// goes out.
				if (null != result && result.length() > 0) {
					fid = result.getInt("fid");
					url = result.getString("uri");
					Log.d("fid=====", fid + "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (fid == 0) {
			Message msg = this.myHander.obtainMessage(45);
			msg.obj = "修改头像失败！！！！";
			this.myHander.sendMessage(msg);
			return;
		}
		// The PUT body is {"picture_upload": {"fid", "status": 0, "uri"}}. The fields can be put
		// into obs after it is added to obj because obj holds that same object.
		JSONObject obj = UtilHelp.getJsonObject("", "");
		try {
			JSONObject obs = UtilHelp.getJsonObject("", "");
			obj.put("picture_upload", obs);
			obs.put("fid", fid);
			obs.put("status", 0);
			obs.put("uri", url);

			JSONObject result = JsonHelper.jsonParse(JsonHelper.httpPut(this,
					mApi.makeUrl("services/user/" + mUid + ".json"), obj));
			// A success toast is sent only for a non-empty response; an empty one leaves no
			// message.
			if (null != result && result.length() > 0) {
				Message msg = this.myHander.obtainMessage(45);
				msg.obj = "修改头像成功！！！！";
				this.myHander.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in building or sending the PUT ends in the failure toast.
			Message msg = this.myHander.obtainMessage(45);
			msg.obj = "修改头像失败！！！！";
			this.myHander.sendMessage(msg);
		}
	}

	/*
	 * 请求用户信息信息
	 */
	public void GetuserInfor() {
		// If httpGet throws, inputStream stays null and is still passed to jsonParse; a null
		// jsonObject then throws at getLong and ends in the final catch.
		InputStream inputStream = null;
		try {
			Log.e("NewsDetailActivity http URL  ", "http://www.cms.example:8080/services/user/"
					+ Long.toString(uId) + ".json");
			inputStream = mApi.httpGet(mApi.makeUrl("services/user/" + uId + ".json"));
		} catch (ApiException e) {
			e.printStackTrace();
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = mApi.jsonParse(inputStream);
		} catch (ApiException e) {
			e.printStackTrace();
		}
		try {
			// userItem is replaced before any field is read, so a failed parse leaves it non-null
			// but partly filled, and UPDATEUI is not sent.
			userItem = new UserInfoEntity.UserInfoItem();
			userItem.uId = jsonObject.getLong("uid");
			userItem.mail = jsonObject.getString("mail");
			// The "timezone" field of the record is what the site text view shows.
			userItem.site = jsonObject.getString("timezone");
			userItem.username = jsonObject.getString("name");
			userItem.createtime = jsonObject.getLong("created");
			String imgPath = "";
			// "picture" can be JSON null; the isNull check keeps getJSONObject from throwing and
			// leaves imgPath empty.
			if (!jsonObject.isNull("picture")) {
				JSONObject picture = jsonObject.getJSONObject("picture");
				if (null != picture)
					imgPath = picture.getString("url");
			}

			userItem.image = imgPath;
			Message msg = myHander.obtainMessage(UPDATEUI);
			msg.what = UPDATEUI;
			// The handler reads the userItem field, not msg.obj.
			msg.obj = userItem;
			myHander.sendMessage(msg);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only RESULT_OK results are handled. Request 2 is the photo picker started in onClick, and
	 * the last path in its "list" is used: for ["/a.jpg", "/b.jpg"], size 2 gives index 1,
	 * "/b.jpg", trimmed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					bitmapList = (List<String>) bundle.get("list");
					if (!bitmapList.isEmpty()) {
						int nSize = bitmapList.size();
						String imgPath = bitmapList.get(nSize - 1).toString().trim();

						Message msg = myHander.obtainMessage(UPDATE_USERIMG);
						msg.obj = imgPath;
						myHander.sendMessage(msg);
					}
				}
				break;
			}
			setResult(1, intent);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == maillayout) {
			// 更换邮箱
			Intent intent = new Intent();
			intent.setClass(IndividualActivity.this, MailSetting.class);
			IndividualActivity.this.startActivity(intent);
		} else if (v == mPasswordlayout) {
			// 修改密码
			Intent intent = new Intent();
			intent.setClass(IndividualActivity.this, PasswordSetting.class);
			IndividualActivity.this.startActivity(intent);
		} else if (v == this.mUserImageayout) {
			// 更新用户头像
			Intent intent = new Intent(this, ChoosePhotos.class);
			startActivityForResult(intent, 2);
		}

	}

}
