/*
 * Runs a login screen that either logs in with a typed phone number and password, or registers by
 * sending an SMS from the device and then polling the server for the result. onCreate restores the
 * saved number and, if remembering is on, the Base64-stored password, then picks which SMS rows to
 * show from the carrier type. Login and poll requests go through the CmccBookstore singleton with
 * this activity as the callback, and both replies come back through OnNewDataArrived. The SMS flow
 * shares iSmsReceiver, iListenCount, iDlgHandle and iListenerRunnable across DoSendSmsAndListen,
 * DoBeginListen and the lifecycle methods that unregister and remove them.
 */
package com.fenneLin.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.bookstore.CmccBookstore$MCmccTempParam;
import com.fenneLin.config.Config;
import com.fenneLin.config.OnlineParams;
import com.fenneLin.dialog.DialogMaker;
import com.fenneLin.dialog.DialogPool;
import com.fenneLin.dialog.EasyDialog;
import com.fenneLin.http.Base64;
import com.fenneLin.netdata.MDataUpdateNotify;
import com.fenneLin.read.OnlineContentsManager;
import com.fenneLin.utils.CommonResource;
import com.fenneLin.utils.DeviceUtil;
import com.fenneLin.utils.GeneralUtil;
import com.fenneLin.utils.Tracer;
import com.fenneLin.views.AlignedTextView;

import java.net.URLEncoder;
import java.util.List;

public class Cmcc_Login extends BaseActivity implements OnClickListener, MDataUpdateNotify
{
	/**
	 * Request code for Cmcc_Register, matched in onActivityResult so that only that activity's
	 * result triggers the automatic login.
	 */
	private static final int KRequestActivity_Register = 100;
	private ImageView iToolbarLeftBtn,iToolbarRightBtn;
	
	private EditText iPhoneEt,iPwdEt;
	private Button iLoginBtn,iRegisterBtn,iAutoSendSmsBtn,iSendSmsBtn;
	private AlignedTextView iDescTv;
	private TextView iRegisterHeadTv;
	private CheckBox iRememberPwdCb;
	/**
	 * iLastVCode keeps the code that went out in the SMS so each poll can ask about it; iDirectUrl
	 * is the URL-encoded target sent with every poll, built once on the first DoBeginListen.
	 */
	String iDirectUrl,iLastVCode;
	private String iRedirectUrl;
	Dialog iDlgHandle;
	/**
	 * iListenCount has two jobs: first it counts successful sent broadcasts for the SMS parts,
	 * then it is reset and counts one-second polling ticks against iWaitSeconds.
	 */
	int iListenCount = 0,iWaitSeconds = 20;
	/**
	 * 0 means not read yet; CanShowSmsReg fills it from DeviceUtil once and keeps it for later
	 * calls.
	 */
	private int iCarrierType = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineuserregister_layout);
		Intent aIntent = getIntent();
		// Null when the caller gave no redirect; that choice decides both the login call used and
		// how a login reply is handled.
		iRedirectUrl = aIntent.getStringExtra("default_intent_key");
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		/**标题栏配置*/
		TextView aTitleTv = (TextView)findViewById(R.id.titlebar_title_tv);
		aTitleTv.setText("用户登录");
		iToolbarLeftBtn = (ImageView)findViewById(R.id.titlebar_left_iv);
		iToolbarLeftBtn.setOnClickListener(this);
		View aImageView = findViewById(R.id.edit_title_btn_iv);
		aImageView.setVisibility(View.INVISIBLE);
		iSendSmsBtn = (Button) findViewById(R.id.cmcclogin_directsendsms_btn);
		iSendSmsBtn.setOnClickListener(this);
		iAutoSendSmsBtn = (Button) findViewById(R.id.cmcclogin_autosendsms_btn);
		iAutoSendSmsBtn.setOnClickListener(this);
		iRegisterBtn = (Button) findViewById(R.id.cmcclogin_register_btn);
		iRegisterBtn.setOnClickListener(this);
		iLoginBtn = (Button) findViewById(R.id.cmcclogin_login_btn);
		iLoginBtn.setOnClickListener(this);
		
		boolean aRemember = Config.GetBoolean("cmcc_rememberpwd", true);
		iRememberPwdCb = (CheckBox) findViewById(R.id.cmcclogin_remember_pwd_cb);
		iRememberPwdCb.setChecked(aRemember);
		int aPaddingLeft = GeneralUtil.dip2px(that, 6);
		int aPaddingClearBtn = GeneralUtil.dip2px(that, 40);
		String aPhone = Config.GetString("cmcc_number","");
		iPhoneEt = (EditText) findViewById(R.id.cmcclogin_number_et);
		iPhoneEt.setPadding(aPaddingLeft,0, aPaddingClearBtn, 0);
		iPhoneEt.setText(aPhone);
		iPwdEt = (EditText) findViewById(R.id.cmcclogin_pwd_et);
		iPwdEt.setPadding(aPaddingLeft,0, aPaddingClearBtn, 0);
		// The password is only restored when the checkbox state loaded above is on, and an empty
		// stored string skips decoding.
		if(aRemember == true)
		{
			String aStr = Config.GetString("cmcc_pwd","");
			if (aStr.length() > 0) {
				aStr = new String(Base64.decode(aStr));
			}
			iPwdEt.setText(aStr);
		}
		iDescTv = (AlignedTextView) findViewById(R.id.comm_head_desc_tv);
		iDescTv.setLineSpacing(10);
		iRegisterHeadTv = (TextView) findViewById(R.id.cmcclogin_register_head_tv);
		View aDeleteBtn = findViewById(R.id.cmcclogin_clear_number_btn);
		aDeleteBtn.setOnClickListener(this);
		aDeleteBtn = findViewById(R.id.cmcclogin_clear_pwd_btn);
		aDeleteBtn.setOnClickListener(this);
		/**UI配色*/
		UpdateSkin();
		UpdateDescInfo();
		/**是否显示短信注册界面*/
		if(CanShowSmsReg())
		{
			// For carrier type 1 the manual register row is hidden; for any other allowed type
			// (including -1) the direct-SMS row is hidden instead, so two of the three rows stay
			// visible.
			if(iCarrierType == 1)
			{
				((RelativeLayout) iRegisterBtn.getParent()).setVisibility(View.GONE);
			}
			else
			{
				((RelativeLayout) iSendSmsBtn.getParent()).setVisibility(View.GONE);
			}
			ShowAutoSmsRegisterPanel();
		}
		else
		{
			((RelativeLayout) iAutoSendSmsBtn.getParent()).setVisibility(View.GONE);
			((RelativeLayout) iSendSmsBtn.getParent()).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns whether SMS registration is offered: types 1–3 need their own destination key in the
	 * login params, and types 2 and 3 also need iShowSmsRegForNoCmcc. Type -1 always passes and
	 * any other type always fails. For example, type 2 with an empty "ltSmsto" gives false.
	 */
	private boolean CanShowSmsReg()
	{
		boolean aRet = true;
		if(iCarrierType == 0)
		{
			iCarrierType = DeviceUtil.GetCarrierType();
		}
		if(iCarrierType == 1)
		{
			if(CmccBookstore$MCmccTempParam.GLoginParam.optString("smsTo").length() <=0 )
			{
				aRet = false;
			}
		}
		else if(iCarrierType == 2)
		{
			if(CmccBookstore$MCmccTempParam.GLoginParam.optString("ltSmsto").length() <=0 || OnlineParams.iShowSmsRegForNoCmcc == false )
			{
				aRet = false;
			}
		}
		else if(iCarrierType == 3)
		{
			if(CmccBookstore$MCmccTempParam.GLoginParam.optString("dxSmsto").length() <=0  || OnlineParams.iShowSmsRegForNoCmcc == false )
			{
				aRet = false;
			}
		}
		else if(iCarrierType != -1)
		{
			aRet = false;
		}
		return aRet;
	}
	
	/**
	 * Needs both fields non-empty. It saves the number and checkbox state before the request, and
	 * the password only when the box is checked. The reply arrives later in OnNewDataArrived under
	 * KRequestId_Login. aFromSms only changes the wait text.
	 */
	private void DoLogin(boolean aFromSms)
	{
		if(iPhoneEt.length() > 0 && iPwdEt.length() > 0)
		{
			String aNickName = iPhoneEt.getText().toString();
			String aPwd = iPwdEt.getText().toString();
			Config.PutString("cmcc_number", aNickName);
			final boolean aRemember = iRememberPwdCb.isChecked();
			Config.PutBoolean("cmcc_rememberpwd", aRemember);
			if(aRemember)
			{
				Config.PutString("cmcc_pwd",Base64.encode(aPwd));
			}
			// With a redirect URL the overload that carries it is used, so the reply is handled by
			// the redirect branch of OnNewDataArrived.
			if(iRedirectUrl != null)
			{
				CmccBookstore.GetInstance().Json_LogionToCmcc(aNickName, aPwd, this,iRedirectUrl);
			}
			else
			{
				CmccBookstore.GetInstance().Json_LogionToCmcc(aNickName, aPwd, this);
			}
			if (aFromSms) {
				ShowNetWaitDlg("注册成功，正在登录");
			}else{
				ShowNetWaitDlg("正在登录...");
			}
		}
		else
		{
			Toast.makeText( that, "手机号和密码不能为空",Toast.LENGTH_SHORT).show();
		}
	}
	
	BroadcastReceiver iSmsReceiver;
	/**
	 * Sends the registration SMS for carrier aType (1, 2 or 3) and, once every part reports sent,
	 * starts polling. Type 1 uses the cmcc code and text and every other type uses the noCmcc
	 * pair; the destination defaults to "smsTo" and is replaced for types 2 and 3. Any failure
	 * while reading params or sending drops into the catch, which removes the receiver and shows a
	 * toast.
	 */
	final void DoSendSmsAndListen(int aType)
	{
		try
		{
			String aSmsCode = null,aTextContent=null;
			if(aType == 1)
			{
				aSmsCode =CmccBookstore$MCmccTempParam.GLoginParam.getString("cmccRm");
				aTextContent = CmccBookstore$MCmccTempParam.GLoginParam.getString("cmccContent");
			}
			else{
				aSmsCode =CmccBookstore$MCmccTempParam.GLoginParam.getString("noCmccRm");
				aTextContent = CmccBookstore$MCmccTempParam.GLoginParam.getString("noCmccContent");
			}
			iLastVCode = aSmsCode;
			SmsManager aSms = SmsManager.getDefault();
			// A long text is split into parts, and polling waits until the number of OK sent
			// results equals this count; for example, 2 parts need two RESULT_OK broadcasts.
			final List<String> list = aSms.divideMessage(aTextContent);
			iSmsReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					if (intent.getAction().equals("SENT_SMS_ACTION")) {
						switch (getResultCode()) {
						case Activity.RESULT_OK:
							iListenCount++;
							if(list.size() == iListenCount)
							{
								// The receiver is removed as soon as every part is sent, so sent
								// results after this point are no longer counted.
								unregisterReceiver(iSmsReceiver);
								iSmsReceiver = null;
								Tracer.Log("发送短信成功，开始侦听 iListenCount = " + iListenCount);
								// The counter is cleared here so DoBeginListen starts the polling
								// ticks from zero; the tip therefore shows the full iWaitSeconds,
								// for example "(20)".
								iListenCount = 0;
								DialogPool.UpdateWaitDlgTip(iDlgHandle, "短信已发送，请稍候",String.format("(%d)", iWaitSeconds-iListenCount));
								DoBeginListen();
							}
							break;
						default:
							// Any result other than RESULT_OK for any part ends the flow with
							// error code 2 and dismisses the wait dialog.
							unregisterReceiver(iSmsReceiver);
							iSmsReceiver = null;
							HandleSmsRegErrMsg(2);
							break;
						}
					}
				}
			};
			String aSmsTo = CmccBookstore$MCmccTempParam.GLoginParam.getString("smsTo");
			if(aType == 2)
			{
				aSmsTo = CmccBookstore$MCmccTempParam.GLoginParam.getString("ltSmsto");
			}
			else if(aType == 3)
			{
				aSmsTo = CmccBookstore$MCmccTempParam.GLoginParam.getString("dxSmsto");
			}
			Intent aSentintent = new Intent("SENT_SMS_ACTION");
			PendingIntent pi = PendingIntent.getBroadcast(that, 0, aSentintent, 0);
			// Registered before the sends below so that no sent result is missed.
			registerReceiver(iSmsReceiver, new IntentFilter("SENT_SMS_ACTION"));
			for(String aTmpStr : list)
			{
				aSms.sendTextMessage(aSmsTo, null,aTmpStr,pi, null);
			}
			ShowNetWaitDlg("短信发送中...");
			// The wait dialog can't be cancelled while sending, so onCancel can't dismiss it while
			// the receiver is still active.
			iDlgHandle.setCancelable(false);
		}
		catch(Exception ee)
		{
			if(iSmsReceiver != null)
			{
				try
				{
					unregisterReceiver(iSmsReceiver);
				}
				catch(IllegalArgumentException e)
				{
				}
				iSmsReceiver = null;
			}
			Toast.makeText( that, "短信注册服务异常",Toast.LENGTH_SHORT).show();
		}
	}
	
	private void GoBack()
	{
		finish();
	}
	
	/**
	 * Clears the tick counter and wait dialog, then shows the toast for code 1 (polling ran past
	 * iWaitSeconds), 2 (an SMS part failed) or 3 (a poll reply was non-zero); other codes only
	 * clean up.
	 */
	final void HandleSmsRegErrMsg(final int aErroCode)
	{
		iListenCount = 0;
		if(this.iDlgHandle != null)
		{
			this.iDlgHandle.dismiss();
			this.iDlgHandle = null;
		}
		if(aErroCode == 1)
		{
			Toast.makeText(that, "登录超时，请重试或使用其他方式", Toast.LENGTH_SHORT).show();
		}
		else if(aErroCode == 2)
		{
			Toast.makeText(that, "短信发送失败，请检查后重试", Toast.LENGTH_SHORT).show();
		}
		else if(aErroCode == 3)
		{
			Toast.makeText(that, "登录失败，请重试或者使用其他方式", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs once per second on the view's handler and updates the countdown tip. On ticks 5, 8, 11,
	 * 15 and 20 it queries the server and stops rescheduling, leaving the next step to the reply;
	 * on every other tick it reschedules directly.
	 */
	private Runnable iListenerRunnable = new Runnable() {
		@Override
		public void run() {
			Tracer.Log("iListenCount = " + iListenCount);
			DialogPool.UpdateWaitDlgTip(iDlgHandle, "短信已发送，请稍候",String.format("(%d)", iWaitSeconds-iListenCount));
			if ( iListenCount == 5 || iListenCount == 8 || iListenCount == 11 || 
					iListenCount == 15 || iListenCount == 20) {
				Tracer.Log("尝试查询结果 iListenCount = " + iListenCount);
				CmccBookstore.GetInstance().Json_ListenSmsRegResult(iLastVCode, iDirectUrl, Cmcc_Login.this);
			}
			else
			{
				DoBeginListen();
			}
		}
	};
	/**
	 * Posts the next tick and then increments the counter. A tick that runs after the count has
	 * passed iWaitSeconds reports timeout instead. Example: the reply to the tick-20 query reposts
	 * and makes the count 21, and the next tick calls here with 21 > 20, so code 1 is shown.
	 */
	final void DoBeginListen()
	{
		if(iListenCount > iWaitSeconds)
		{
			HandleSmsRegErrMsg(1);
			return;
		}
		if(iDirectUrl == null)
		{
			if(iRedirectUrl != null)
			{
				iDirectUrl = URLEncoder.encode(iRedirectUrl);
			}
			else
			{
				iDirectUrl = URLEncoder.encode(CmccBookstore$MCmccTempParam.GLastOrderCharpterUrl);
			}
		}
		// The button's handler is used only to post on the UI thread; onPause and onDestroy remove
		// this same runnable.
		iAutoSendSmsBtn.getHandler().postDelayed(iListenerRunnable, 1000);
		iListenCount++;
	}
	
	/**
	 * Returns whether a dialog was actually dismissed.
	 */
	protected boolean resetWaitDlg()
	{
	    if ( iDlgHandle != null )
	    {
	        iDlgHandle.dismiss();
	        iDlgHandle = null;
	        return true;
	    }
	    return false;
	}
	
	/**
	 * With no argument a default wait dialog is shown, otherwise the first argument is its text;
	 * the handle is kept so replies and errors can dismiss it.
	 */
	private void ShowNetWaitDlg(String... aArgs)
	{
		if ( aArgs.length <= 0 )
        {
			iDlgHandle  = DialogPool.ShowNoResWaitDlg(that,this);
        }
		else
		{
		    iDlgHandle  = DialogPool.ShowNoResWaitDlg(that,aArgs[0],this);
		}
	}

	/**
	 * Offers three carrier buttons in a dialog; each one closes the dialog and starts
	 * DoSendSmsAndListen with 1, 2 or 3. The dialog dismisses after a click and on an outside
	 * touch.
	 */
	private void ShowAutoSmsRegisterPanel()
	{
		View aView = LayoutInflater.from(that).inflate(R.layout.cmcclogin_autosms_register_layout, null);
		/**短信一键登录对话框*/
		final EasyDialog aDlg = DialogMaker.createContentDialog(that,202,0,"免注册短信一键登录",aView,null,null,null,false);
		aDlg.setDismissAfterClick(true);
		aDlg.setCanceledOnTouchOutside(true);
		aDlg.show();
		AlignedTextView aDescTv = (AlignedTextView)aView.findViewById(R.id.autosms_register_desctv);
		aDescTv.setTextColor(0xFF4C4C4C);
		Button aSendSmsBtn = (Button) aView.findViewById(R.id.autosms_register_cmccbtn);
		// -16777216 is opaque black as an Android color int.
		aSendSmsBtn.setTextColor(-16777216);
		aSendSmsBtn.setBackgroundResource(R.drawable.shape_rectangle_withboder);
		aSendSmsBtn.setText("移动手机用户");
		aSendSmsBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				aDlg.dismiss();
				DoSendSmsAndListen(1);
			}
		});
		aSendSmsBtn = (Button) aView.findViewById(R.id.autosms_register_lianbtn);
		aSendSmsBtn.setTextColor(-16777216);
		aSendSmsBtn.setBackgroundResource(R.drawable.shape_rectangle_withboder);
		aSendSmsBtn.setText("联通手机用户");
		aSendSmsBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				aDlg.dismiss();
				DoSendSmsAndListen(2);
			}
		});
		aSendSmsBtn = (Button) aView.findViewById(R.id.autosms_register_dxbtn);
		aSendSmsBtn.setTextColor(-16777216);
		aSendSmsBtn.setBackgroundResource(R.drawable.shape_rectangle_withboder);
		aSendSmsBtn.setText("电信手机用户");
		aSendSmsBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				aDlg.dismiss();
				DoSendSmsAndListen(3);
			}
		});
	}

	@Override
	public boolean OnNewDataArrived(int aDataProviderId, int aErroCode, Object aArgue,Object... aAppends) 
	{
		if(aDataProviderId == CmccBookstore.KRequestId_Login)
		{
			if(iDlgHandle != null)
			{
				iDlgHandle.dismiss();
				iDlgHandle = null;
			}
			if(iRedirectUrl != null)
			{
				if (aErroCode == Integer.MIN_VALUE) {
					Toast.makeText(that, (String) aArgue, Toast.LENGTH_SHORT).show();
				}else{
					this.setResult(Activity.RESULT_OK);
					this.finish();
				}
			}
			else if (aErroCode == Integer.MIN_VALUE) {
				Toast.makeText(that, (String) aArgue, Toast.LENGTH_SHORT).show();
			}else if (aErroCode == 0) {
				Tracer.Log("login success and do order");
				OnlineContentsManager.GetInstance().OnNewDataArrived(
						6, Integer.MAX_VALUE, aArgue, aAppends);
				this.finish();
			}
			else if (aErroCode == Integer.MAX_VALUE) {
				Tracer.Log("login success and get charpter content ok");
				OnlineContentsManager.GetInstance().OnNewDataArrived(
						6, 0, aArgue, aAppends);
				this.finish();
			}else if (aErroCode == 2147483646) {
				Tracer.Log("login success and 需要充值");
				OnlineContentsManager.GetInstance().OnNewDataArrived(
						6, 2147483646, aArgue, aAppends);
				this.finish();
			}else if(aErroCode == 2147483645) {
				Tracer.Log("login success，需重新提交请求");
				Toast.makeText(that, "登录成功", Toast.LENGTH_SHORT).show();
				this.finish();
		    }
			else
			{
				Tracer.Log("****aErrCode = "+aErroCode);
				Toast.makeText( that, "登录服务异常，请重试",Toast.LENGTH_SHORT).show();
			}
		}
		else if(aDataProviderId == CmccBookstore.KRequestId_QuerySmsRegResult)
		{
			// A successful poll only means waiting goes on; this screen closes only when a later
			// login reply arrives.
			if(aErroCode == 0)
				DoBeginListen();
			else
				HandleSmsRegErrMsg(3);
		}
		return true;
	}
	
	@Override
	public void UpdateSkin() 
	{
		View aHeadView = this.findViewById(R.id.comm_head_layout);
		aHeadView.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Titlebg));
		TextView aTv = (TextView) aHeadView.findViewById(R.id.titlebar_title_tv);
		aTv.setTextColor(CommonResource.Instance().iSkinColors[0]);
		this.getWindow().getDecorView().setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Clientbg));
		iToolbarLeftBtn.setBackgroundDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Toolbar_Press_Selector_Left,false));
		iToolbarLeftBtn.setImageDrawable(CommonResource.Instance().GetDrawable(CommonResource.KIndex_Toolbar_Back,false));
		iLoginBtn.setTextColor(-1);
		iSendSmsBtn.setTextColor(-1);
		iAutoSendSmsBtn.setTextColor(-1);
		iRegisterBtn.setTextColor(-1);
		iDescTv.setTextColor(CommonResource.Instance().iSkinColors[3]);
		iRegisterHeadTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		aTv = (TextView)this.findViewById(R.id.register_number_tv);
		aTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		aTv = (TextView)this.findViewById(R.id.register_pwd_tv);
		aTv.setTextColor(CommonResource.Instance().iSkinColors[4]);
		aTv = (TextView)this.findViewById(R.id.free_flow_desc_tv);
		aTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		aTv = (TextView)this.findViewById(R.id.cmcc_service_desc_tv);
		aTv.setTextColor(CommonResource.Instance().iSkinColors[2]);
		CheckBox aCb = (CheckBox) findViewById(R.id.cmcclogin_remember_pwd_cb);
		aCb.setTextColor(CommonResource.Instance().iSkinColors[2]);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		 super.onActivityResult(requestCode, resultCode, data); 
		 // Cmcc_Register returns the number and password under the two intent keys; they are
		 // filled in and logged in at once, with the SMS-style wait text.
		 if(requestCode == KRequestActivity_Register && resultCode == Activity.RESULT_OK) 
		 {
			 String aStr = data.getStringExtra("default_intent_key");
			 iPhoneEt.setText(aStr);
			 aStr  = data.getStringExtra("default_intent_key2");
			 iPwdEt.setText(aStr);
			 DoLogin(true);
		 }
	}
	
	/**
	 * Dismisses the wait dialog and asks CmccBookstore to drop the pending request, so its reply
	 * no longer drives this screen.
	 */
	public void onCancel(DialogInterface dialog) {
		resetWaitDlg();
		CmccBookstore.GetInstance().cancelCurrentRequest();
	}
	
	@Override
	public void onClick(View view) 
	{
		if(view == iToolbarLeftBtn)
		{
			GoBack();
		}
		else if(view == iAutoSendSmsBtn)
		{
			if(CanShowSmsReg())
			{
				ShowAutoSmsRegisterPanel();
			}
			else
			{
				Toast.makeText(that, "一键登录暂时不可用，请使用其他注册方式", Toast.LENGTH_SHORT).show();
			}
		}
		else if(view == iSendSmsBtn)
		{
			try
			{
				// The carrier is read again here rather than taken from iCarrierType; for any
				// other type the uri stays null.
				int aCarrierType = DeviceUtil.GetCarrierType();
				Uri uri = null;
				if(aCarrierType == 1)
				{
					uri = Uri.parse("smsto:"+OnlineParams.KCmccSmsNumber);
				}
				else if(aCarrierType == 2)
				{
					uri = Uri.parse("smsto:"+OnlineParams.KUnicSmsNumber);
				}
				else if(aCarrierType == 3)
				{
					uri = Uri.parse("smsto:"+OnlineParams.KCnetSmsNumber);
				}
				Intent aIntent = new Intent(Intent.ACTION_SENDTO,uri);
				aIntent.putExtra("sms_body", "");
				startActivity(aIntent);
			}
			catch(ActivityNotFoundException ee)
			{
				Toast.makeText(that, "当前设备没有短信发送模块,请使用手机手动编辑发送", Toast.LENGTH_LONG).show();
			}
		}
		else if(view == iRegisterBtn)
		{
			Intent aIntent = new Intent(this, Cmcc_Register.class);
			this.startActivityForResult(aIntent,KRequestActivity_Register);
		}
		else if(view == iLoginBtn)
		{
			DoLogin(false);
		}
		else if(view.getId() == R.id.cmcclogin_clear_number_btn)
		{
			iPhoneEt.setText("");
		}
		else if(view.getId() == R.id.cmcclogin_clear_pwd_btn)
		{
			iPwdEt.setText("");
		}
	}
	

	/**按键事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first press of Back closes the screen; other keys return false without calling
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) 
		{
			GoBack();
			return true;
		}
		return false;
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Cleanup runs only when the activity is finishing, so a pending sent broadcast or tick
		// can't reach a closed screen; nulling the receiver keeps onDestroy from unregistering it
		// a second time.
		if(this.isFinishing())
		{
			if(iSmsReceiver != null)
			{
				this.unregisterReceiver(iSmsReceiver);
				iSmsReceiver = null;
			}
			iAutoSendSmsBtn.getHandler().removeCallbacks(iListenerRunnable);
		}
	}
	
	@Override
	public void onDestroy() 
	{
		if(iSmsReceiver != null)
		{
			this.unregisterReceiver(iSmsReceiver);
			iSmsReceiver = null;
		}
		iAutoSendSmsBtn.removeCallbacks(iListenerRunnable);
		super.onDestroy();
	}
	
	/**
	 * Puts the fixed password-format help text into the header description.
	 */
	private void UpdateDescInfo()
	{
		StringBuilder aBuffer = new StringBuilder();
		aBuffer.append("编辑6-16位数字或英文字母(区分大小写)作为密码发送，您将收到由中国移动手机阅读下发的密码设置成功的回复短信，用户名即为您的手机号码。(本条短信不收取信息费)");
		iDescTv.setText(aBuffer.toString());
	}
	
}
