/*
 * Menu screen for a member's OA account with two rows: one opens ModifyOAInfo with the company id
 * and name passed on, the other opens the password screen. Both children are started for a result.
 * A RESULT_CODE_OK from either is passed back up before this screen closes, so a completed change
 * unwinds the whole chain.
 */
package com.garnetor.jinblog.ui.oa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnetor.dbutils.UIUtil;
import com.garnetor.jinblog.R;
import com.garnetor.common.PersistenceKey;

public class MyOA extends Activity {

    private RelativeLayout rltModifyInfo; // 修改个人信息
    private RelativeLayout rltModifyPassword;// 修改密码
    
    private int cid;                // 公司ID
    private String cName;           // 公司名称
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_oa);
        initData();
        initView();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of a child, keeps this menu open.
        if(resultCode == PersistenceKey.RESULT_CODE_OK){
            setResult(PersistenceKey.RESULT_CODE_OK);
            finish();
        }
    }

    // 初始化数据
    private void initData(){
        cid = getIntent().getIntExtra("cid", -1);
        cName = getIntent().getStringExtra("cName");
        // Only the id is checked here; ModifyOAInfo also closes itself when the name is missing.
        if(cid == -1){
            UIUtil.toastShow(this, "参数获取失败");
            finish();
        }
    }
    
    // 初始化控件
    private void initView() { 
        rltModifyInfo = (RelativeLayout) findViewById(R.id.myOA_rltModifyInfo); // 修改个人信息
        rltModifyInfo.setOnClickListener(viewClick);
        rltModifyPassword = (RelativeLayout) findViewById(R.id.myOA_rltModifyPassword); // 修改密码
        rltModifyPassword.setOnClickListener(viewClick);
    }


    // 控件点击处理事件
    View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
            case R.id.myOA_rltModifyInfo:
                // ModifyOAInfo reads cid and cName under these same keys.
                intent = new Intent(MyOA.this, ModifyOAInfo.class);
                intent.putExtra("cid", cid);
                intent.putExtra("cName", cName);
                startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
                break;
            case R.id.myOA_rltModifyPassword:
                // The password screen gets no extras, only the shared request code.
                intent = new Intent(MyOA.this, ModifaOAPassword.class);
                startActivityForResult(intent, PersistenceKey.REQUEST_CODE_1);
                break;
            }
        }
    };
    
}
