/*
 * Signs a user in either with a name and password or through QQ, Weibo or WeChat via
 * ThirdPartManager. Password sign-in runs on a worker in login. Third-party sign-in starts in the
 * QQLogin, WeiboLogin or WechatLogin helpers, and its answer comes back through onActivityResult
 * or, for WeChat, through the extras this activity is started with; LoginToken handles both.
 * Workers post their UI work back through mHandler, which is created on the main thread. A
 * successful sign-in shows a toast, can open SettingActivity and closes the screen.
 */
package com.norrenia.yscms.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norrenia.yscms.App;
import com.norrenia.yscms.R;
import com.norrenia.yscms.business.Account;
import com.norrenia.yscms.business.AppApi;
import com.norrenia.yscms.util.CustomeProgressDialog;
import com.norrenia.yscms.util.UtilHelp;
import com.norrenia.yscms.util.tplogin.ThirdPartManager;
import com.tencent.mm.sdk.openapi.SendAuth;

public class LoginActivity extends FragmentActivity{
	private static final String TAG= LoginActivity.class.getName();
	
	AppApi mApi;
	
	TextView mViewUser;
	TextView mViewPass;
	
	Button mQQLoginBtn;
	
	Handler mHandler;
	/**
	 * True while a password sign-in runs, so the login button ignores further taps; the worker
	 * clears it in finally whatever the outcome.
	 */
	boolean mbLogining=false;
	ThirdPartManager mLoginManger;
	/**
	 * Initialised true and never reassigned in this class, so each successful password sign-in
	 * stores the user name for the next visit.
	 */
	boolean misSaveAccount=true;
	/**
	 * Read from the extra "filush"; when set, a successful password sign-in opens SettingActivity
	 * before the screen closes.
	 */
	boolean isFlush=false;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        UtilHelp.applyKitKatTranslucency(this, getResources().getColor(R.color.maincolor));
        isFlush=getIntent().getBooleanExtra("filush", false);
        mApi = App.getInstance().getApi();
		mHandler = new Handler();
        
		mLoginManger = ThirdPartManager.getInstance();

        final EditText viewUser = (EditText)findViewById(R.id.login_username);
		final EditText viewPass = (EditText)findViewById(R.id.login_password);
		// 保存的账号: the name that login() keeps when misSaveAccount is set; the password is not kept
		SharedPreferences savedAccount = getSharedPreferences("Account_Info", Activity.MODE_PRIVATE);
		if (savedAccount.getBoolean("isSaveAccount", false)) {
			viewUser.setText(savedAccount.getString("username", ""));
		}
		ImageButton backBtn = (ImageButton)findViewById(R.id.logon_retun);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
        Button logBtn=(Button)findViewById(R.id.login_btn);
        logBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mbLogining) {
					String user = viewUser.getText().toString();
					String pass = viewPass.getText().toString();
					login(user, pass);
				}
			}
        });
        
        Button mWeiboLoginBtn = (Button)findViewById(R.id.weibo_log_btn);
        mWeiboLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiboLogin();
			}
        });
        
        Button mQQLoginBtn = (Button)findViewById(R.id.qq_log_btn);
        mQQLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QQLogin();
			}
        });
        
        ImageButton mWechatLoginBtn = (ImageButton)findViewById(R.id.weixin_log);
        mWechatLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					WechatLogin();
					
					// This instance closes right after the WeChat request is sent; WeChat's answer
					// is read from the extras at the end of onCreate.
					finish();
			}
        });
        
        TextView registerBtn = (TextView)findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), RegisterActivity.class);
				startActivity(intent);
			}
        });
        
        //重要,解析来自wechat的请求
        Bundle bundle= getIntent().getExtras();
        if(bundle!=null){
        	// The extras are parsed as a WeChat answer and passed to LoginToken with request and
        	// result codes 0, since they come with the launch rather than through
        	// onActivityResult.
        	SendAuth.Resp resp = new SendAuth.Resp();
        	resp.fromBundle(bundle);
        	// only WeChat's answer carries a sign-in code; other extras (filush) are no callback
        	if (resp.code != null)
        		LoginToken(0, 0, getIntent());
        }
        
    }  
     @Override
      protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
     
     /**
      * Hands a provider answer to LoginCallBack on a worker, then on the main thread closes the
      * progress dialog and checks the current account. With an account it toasts, opens
      * SettingActivity and finishes; without one the screen stays and no message is shown.
      */
     private void LoginToken(final int requestCode, final int resultCode, final Intent data) {
        final  CustomeProgressDialog dlg = CustomeProgressDialog.show(LoginActivity.this, "正在登陆...");
         new Thread(){
        	 @Override
        	 public void run() {
        		ThirdPartManager.getInstance().LoginCallBack(requestCode, resultCode, data);
        		mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (dlg != null) {
	             			dlg.dismiss();
	             		}
						Account acc = App.getInstance().getApi().getAccountApi().getCurrentAccount();
				         
				         if (acc != null) {
				          Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
	             		 
				          Intent intent = new Intent();
				  		  intent.setClass(LoginActivity.this, SettingActivity.class);
				  		  startActivity(intent);
	             		  finish();
	             		 }
					}
				});
        		 
        	 }
         }.start();
    }
     
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 Log.d(TAG, "-->onActivityResult " + requestCode  + " resultCode=" + resultCode);
    	 super.onActivityResult(requestCode, resultCode, data);
    	 // Every activity result goes to LoginToken whatever its request code, so each one also
    	 // shows the sign-in progress dialog.
    	 LoginToken(requestCode,resultCode,data);
    }
    
    /**
     * Each provider helper keeps the same order: record the implementation as current in the
     * manager, Init it with this activity, then call login().
     */
    private void QQLogin(){
    	 mLoginManger.setCurrentIml(mLoginManger.getQQImplInstance());
    	 mLoginManger.getQQImplInstance().Init(this);
    	 mLoginManger.getQQImplInstance().login();
    }
   
    private void WechatLogin(){
    	mLoginManger.setCurrentIml(mLoginManger.getWechatImplInstance());
    	mLoginManger.getWechatImplInstance().Init(this);
    	mLoginManger.getWechatImplInstance().login();

    }
    
    private void WeiboLogin(){
    	mLoginManger.setCurrentIml(mLoginManger.getWeiboImplInstance());
    	mLoginManger.getWeiboImplInstance().Init(this);
    	mLoginManger.getWeiboImplInstance().login();
    }

  /**
   * Success is judged by App's current account being set after the API call, not by the call's
   * return. If the account stays null nothing is shown and the button works again. Any exception
   * is shown as a toast of its toString().
   */
  protected void login(final String username, final String password) {
        mbLogining = true;
      
        new Thread() {
        	@Override
        	public void run() {
        		super.run();
        		try {
    	            mApi.getAccountApi().login(username, password);
    	            
    	            if (App.getInstance().getCurrentAccount() != null) {
	         			 mHandler.post(new Runnable() {
	            			@Override
	            			public void run() {
	            				if(misSaveAccount)
	            				{
	            					SharedPreferences  mySharedPreferences= getSharedPreferences("Account_Info", Activity.MODE_PRIVATE); 
	            					 SharedPreferences.Editor editor = mySharedPreferences.edit();                        
	            					 editor.putBoolean("isSaveAccount", misSaveAccount);
	            					 editor.putString("username", username);
	            					 // The "password" entry in the same preferences is cleared, so
	            					 // only the name and the flag remain.
	            					 editor.remove("password");
	         	     				 editor.commit(); 
	            				}
	            				  Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_LONG).show();
	            			}
	            		});
	         			 // Unlike the saving and toast above, starting SettingActivity and
	         			 // finish() run on the worker, not through mHandler.
	         			 if (isFlush == true) {
	         				Intent intent = new Intent();
	         				intent.setClass(LoginActivity.this, SettingActivity.class);
	         				startActivity(intent);
	         			}
	         			 finish();
	         		} 
    	        } catch (final Exception e) {
    	        	// Captured as a final string so the posted runnable can show it.
    	        	final String message = e.toString();
    	        	mHandler.post(new Runnable() {
    					public void run() {
    						Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
    					}
    				});
    	        } finally {
    	        	mbLogining = false;
    	        }
        	}
        }.start();
    }
  
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

}
