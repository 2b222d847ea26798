/*
 * Shows incoming greeting requests, each row with the sender's head image, name, greeting message,
 * an unread marker and buttons to refuse or agree. The constructor casts the context to SayHiToMe,
 * so building the adapter from any other context throws ClassCastException. getView binds a row
 * through a recycled ViewHolder and wires both buttons to ac.getResponseFriend. That call receives
 * a numeric code together with the user id and name of the row's item.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.UserInfo;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.SayHiToMe;

import java.util.List;

public class SayHiToMeListAdapter extends BaseAdapter
{
    /*布局填充器*/
    private LayoutInflater mInflater;
    
    /*数据源*/
    private List<UserInfo> list;
    
    /*上下文*/
    private Context mContext;
    
    private SayHiToMe ac;
    
    /**
     * 构造函数
     * @param context
     */
    public SayHiToMeListAdapter(Context context,List<UserInfo> list)
    {
        mInflater = LayoutInflater.from(context);
        this.list  = list;
        mContext=context;
        
        // The activity is kept under its own type so that the button listeners can call
        // getResponseFriend on it directly.
        ac=(SayHiToMe)context;
    }
    
    /**
     * 获得数据集数量
     */
    @Override
    public int getCount()
    {
        return list.size();
    }

    /**
     * 获得item
     */
    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    /**
     * 获得id
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    /**
     * 创建view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Views are looked up only for a freshly inflated row; a recycled row returns its holder
        // from the tag, so the lookups run once per row view.
        if (convertView == null)
        {
            //生成对象  
            holder = new ViewHolder();
            //加载布局  
            convertView = mInflater.inflate(R.layout.item_say_hi_to_me, null);
            holder.ivPhoto=(ImageView)convertView.findViewById(R.id.itemSayHiToMe_ivPhoto);
            holder.ivDoc=(ImageView)convertView.findViewById(R.id.itemSayHiToMe_ivDoc);
            holder.btnRefuse=(Button)convertView.findViewById(R.id.itemSayHiToMe_btnRefuse);
            holder.btnAgree=(Button)convertView.findViewById(R.id.itemSayHiToMe_btnAgree);
            holder.tvName=(TextView)convertView.findViewById(R.id.itemSayHiToMe_tvName);
            holder.tvExplain=(TextView)convertView.findViewById(R.id.itemSayHiToMe_tvExplain);
            holder.rltItem=(RelativeLayout)convertView.findViewById(R.id.itemSayHiToMe_rltItem);
            convertView.setTag(holder);  
        } 
        else 
        {
            holder = (ViewHolder) convertView.getTag(); 
        }
        // The head image is passed to Common.setImageView together with the view to fill.
        Common.setImageView(holder.ivPhoto,list.get(position).getPicHead());//用户头像
        holder.tvName.setText(list.get(position).getUserName());
        // A fixed greeting label is put in front of the sender's message.
        holder.tvExplain.setText("打招呼：" + list.get(position).getMessage());//验证信息
        // Read requests hide the letter icon and unread ones show it; both branches set it because
        // a recycled row keeps the previous item's visibility.
        if(list.get(position).getIsRead() == true)
        {
            holder.ivDoc.setVisibility(View.GONE);
        }
        else
        {
            holder.ivDoc.setVisibility(View.VISIBLE);
        }
        // Both listeners are replaced on every bind, so the captured position always follows the
        // item now shown in the row.
        holder.btnRefuse.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Refuse passes 1 as the first argument and agree passes 0, each together with the
                // same user id and user name of this row.
                ac.getResponseFriend(1,list.get(position).getUserId(),list.get(position).getUserName());
            }
        });
        holder.btnAgree.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                ac.getResponseFriend(0,list.get(position).getUserId(),list.get(position).getUserName());
            }
        });
        
        return convertView;
    }
    
    /**
     * 控件类
     */
    public class ViewHolder 
    {
        public ImageView ivPhoto;//发布人头像
        public ImageView ivDoc;//信件
        public Button btnRefuse;//拒绝
        public Button btnAgree;//同意
        public TextView tvName;//发布人姓名
        public TextView tvExplain;//验证信息
        public RelativeLayout rltItem;
    }  
}
