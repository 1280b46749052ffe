package com.fenneLin.activityComm;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper
{
	public static Toast makeText(Context aContext,String aTitle,String aMsg,int aDuration)
	{
		return Toast.makeText(aContext, aTitle+"\n"+aMsg, aDuration>2000?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
	}
}
