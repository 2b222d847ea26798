/*
 * Shows a full-screen loading message and keeps itself in a static field so other screens, such as
 * the blog list, can finish it. The extra value "subing" selects the submitting text; any other
 * value shows the loading text.
 */
package com.garnetor.jinblog;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class InfoLoadingDialog extends Activity
{
	public static InfoLoadingDialog instance=null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_loading);
        instance=this;
        //显示内容
        
		String localgetInfo=getIntent().getExtras().getString("intent.jinchat.dialoginfo.key");
		TextView txtlogin=(TextView)findViewById(R.id.loadin_text);
		if(localgetInfo.equals("subing")){
			 txtlogin.setText(R.string.txt_info_subing);
		}
		else {
			 txtlogin.setText(R.string.txt_info_loading);
		}
	}
}
