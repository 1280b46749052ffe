package com.fenneLin.activityComm;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fenneLin.activityManager.ActivityStack;

/**
 * 移动书城，搜索入口: the typed keyword and the chosen type (1 book name, 2 author, 3 keyword)
 * open Cmcc_BsSearchResult as a panel below this toolbar.
 */
public class Cmcc_BsGoSearch extends BookstoreCmccBase {
	private EditText iKeywordEt;
	private RadioGroup iTypeRg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bs_gosearch);
		iKeywordEt = (EditText) findViewById(R.id.gosearch_keyword_et);
		iTypeRg = (RadioGroup) findViewById(R.id.gosearch_type_rg);
		initActivityEnd();
	}

	@Override
	public boolean onViewClick(View v) {
		if (!super.onViewClick(v) && v == iToolbarRightBtn) {
			String vKeyword = iKeywordEt.getText().toString().trim();
			if (vKeyword.length() == 0) {
				Toast.makeText(that, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
				return true;
			}
			int vType = iTypeRg.getCheckedRadioButtonId() == R.id.gosearch_type_author ? 2
					: iTypeRg.getCheckedRadioButtonId() == R.id.gosearch_type_keyword ? 3 : 1;
			Bundle vBundle = new Bundle();
			vBundle.putInt("default_intent_key", vType);
			vBundle.putString("default_intent_key2", vKeyword);
			vBundle.putInt("default_intent_key3", ((View) iToolbarRightBtn.getParent()).getBottom());
			ActivityStack.getActivityStack().SwitchActivity(Cmcc_BsSearchResult.class, vBundle);
		}
		return true;
	}
}
