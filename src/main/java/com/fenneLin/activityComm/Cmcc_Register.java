package com.fenneLin.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenneLin.activityManager.BaseActivity;
import com.fenneLin.bookstore.CmccBookstore;
import com.fenneLin.dialog.DialogPool;
import com.fenneLin.http.CustomHttpRequest;
import com.fenneLin.http.IHttpCallback;
import com.fenneLin.http.SingleHttpClient;
import com.fenneLin.netdata.MDataUpdateNotify;

import java.io.File;
import java.util.List;

/**
 * CMCC registration, started by Cmcc_Login for a result: fetches the register page
 * (PrepareCmccRegister), shows its verify-code picture (tap it for a new one, RefreshRegisterVcode),
 * submits number, password and code (RegisterToCmcc); on success returns the number and password
 * as "default_intent_key" and "default_intent_key2".
 */
public class Cmcc_Register extends BaseActivity implements OnClickListener, MDataUpdateNotify, IHttpCallback
{
	private EditText iPhoneEt,iPwdEt,iVcodeEt;
	private ImageView iVcodeIv;
	private TextView iErrTv;
	private View iBackBtn,iSubmitBtn;
	private String iVcodeUrl,iSubmitUrl;
	Dialog iDlgHandle;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cmcc_register_layout);
		iBackBtn = findViewById(R.id.titlebar_left_iv);
		iBackBtn.setOnClickListener(this);
		iPhoneEt = (EditText) findViewById(R.id.register_number_et);
		iPwdEt = (EditText) findViewById(R.id.register_pwd_et);
		iVcodeEt = (EditText) findViewById(R.id.register_vcode_et);
		iErrTv = (TextView) findViewById(R.id.register_err_tv);
		iVcodeIv = (ImageView) findViewById(R.id.register_vcode_iv);
		iVcodeIv.setOnClickListener(this);
		iSubmitBtn = findViewById(R.id.register_submit_btn);
		iSubmitBtn.setOnClickListener(this);
		CmccBookstore.GetInstance().PrepareCmccRegister(this);
		iDlgHandle = DialogPool.ShowNoResWaitDlg(that, "正在连接...", this);
	}

	public void onClick(View view)
	{
		if(view == iBackBtn)
		{
			finish();
		}
		else if(view == iVcodeIv && iVcodeUrl != null)
		{
			CmccBookstore.GetInstance().RefreshRegisterVcode(iVcodeUrl, this);
		}
		else if(view == iSubmitBtn && iSubmitUrl != null)
		{
			if(iPhoneEt.length() > 0 && iPwdEt.length() > 0 && iVcodeEt.length() > 0)
			{
				CmccBookstore.GetInstance().RegisterToCmcc(iSubmitUrl, iPhoneEt.getText().toString(), iPwdEt.getText().toString(), iVcodeEt.getText().toString(), this);
				iDlgHandle = DialogPool.ShowNoResWaitDlg(that, "正在注册...", this);
			}
			else
			{
				Toast.makeText(that, "手机号、密码和验证码不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onCancel(DialogInterface dialog)
	{
		iDlgHandle = null;
		super.onCancel(dialog);
	}

	public boolean OnNewDataArrived(int aDataProviderId, int aErroCode, Object aArgue, Object... aAppends)
	{
		if(iDlgHandle != null)
		{
			iDlgHandle.dismiss();
			iDlgHandle = null;
		}
		if(aErroCode != 0)
		{
			Toast.makeText(that, "获取数据失败，请检查网络或重试", Toast.LENGTH_SHORT).show();
		}
		else if(aDataProviderId == CmccBookstore.KRequestId_Register)
		{
			Intent aIntent = new Intent();
			aIntent.putExtra("default_intent_key", iPhoneEt.getText().toString());
			aIntent.putExtra("default_intent_key2", iPwdEt.getText().toString());
			setResult(Activity.RESULT_OK, aIntent);
			finish();
		}
		else
		{
			// 303 and 305: the page's verify-code picture, submit address and error message
			List aList = (List)aArgue;
			iVcodeUrl = (String)aList.get(0);
			iSubmitUrl = (String)aList.get(1);
			iErrTv.setVisibility(aList.size() > 2 ? View.VISIBLE : View.GONE);
			if(aList.size() > 2)
				iErrTv.setText((String)aList.get(2));
			iVcodeEt.setText("");
			CustomHttpRequest aRequest = new CustomHttpRequest(305, iVcodeUrl, CustomHttpRequest.METHOD.METHOD_GET, this);
			aRequest.setSaveFilename(new File(getCacheDir(), "register_vcode.png").getPath());
			SingleHttpClient.Instance().doAsyncRequest(aRequest, false);
		}
		return true;
	}

	public void onComplete(int aRequestId, int aStatusCode, Object aData, Object aExtParam)
	{
		if(aStatusCode == 200)
			iVcodeIv.setImageBitmap(BitmapFactory.decodeFile((String)aData));
	}

	public void onUpdate(int aRequestId, int aProgress, int aTotal)
	{
	}
}
