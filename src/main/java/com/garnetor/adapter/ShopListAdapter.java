/*
 * Lists shops with an image, name, address, phone and view count, and opens ShopDetails for the
 * shop a user taps. getView inflates a new item_shop_list row on every call and ignores
 * convertView, so no row view is reused and the ViewHolder only groups the lookups. A tap puts the
 * whole Shop into an Intent as a Serializable extra under the key "shop" and starts the activity
 * from the adapter's context.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.Shop;
import com.garnetor.jinblog.MainActivity;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ShopDetails;

import java.io.Serializable;
import java.util.List;

/**
 * 店堂列表
 * 
 */
public class ShopListAdapter extends BaseAdapter
{
    /*布局填充器*/
    private LayoutInflater mInflater;
    
    /*数据源*/
    private List<Shop> list;
    
    /*上下文*/
    private Context mContext;
    
    private MainActivity ac;
    
    /**
     * 构造函数
     * @param context
     */
    public ShopListAdapter(Context context,List<Shop> list)
    {
        mInflater = LayoutInflater.from(context);
        this.list  = list;
        mContext=context;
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
        // Returns the Shop at the given position; getItemId simply returns the position itself.
        return list.get(position);
    }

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
        ViewHolder holder = new ViewHolder();  
        // Because every row is new, no text or listener carries over from another item, and a
        // layout is inflated on every call.
        View view = mInflater.inflate(R.layout.item_shop_list, null);
        //图片
        holder.ivImg=(ImageView)view.findViewById(R.id.itemShopList_ivImg);
        //店堂名称
        holder.tvShopName=(TextView)view.findViewById(R.id.itemShopList_tvShopName);
        //店堂地址
        holder.tvAddress=(TextView)view.findViewById(R.id.itemShopList_tvAddress);
        //店堂电话
        holder.tvMobile=(TextView)view.findViewById(R.id.itemShopList_tvMobile);
        //浏览量
        holder.tvSeeNum=(TextView)view.findViewById(R.id.itemShopList_tvSeeNum);
        //子项
        holder.lltItem = (RelativeLayout)view.findViewById(R.id.itemShopList_lltItem);
        // The holder is stored as the tag, but nothing in this class reads it back.
        view.setTag(holder);  
        
        //设置店堂图片
        Common.setImageView(holder.ivImg,list.get(position).getPicUrl());
        //设置地址
        holder.tvAddress.setText("地址：" + list.get(position).getAddress());
        //设置浏览量
        holder.tvSeeNum.setText("浏览量：" + list.get(position).getClick());
        //设置店堂名称
        holder.tvShopName.setText(list.get(position).getShopName());
        //设置电话
        holder.tvMobile.setText("电话：" + list.get(position).getMobile());
        
        // The listener captures the final position, so a tap always refers to the shop this row
        // was built for.
        holder.lltItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent =new Intent(mContext,ShopDetails.class);
                // The Shop is cast to Serializable so that it can travel in the Intent; if Shop
                // did not implement Serializable, this cast would throw ClassCastException at tap
                // time.
                intent.putExtra("shop", (Serializable) list.get(position));
                // The activity is started from mContext, the context passed to the constructor,
                // which also supplied the inflater.
                mContext.startActivity(intent);
            }
        });
        return view;
    }
    
    
    /**
     * 控件类
     */
    public class ViewHolder 
    {
        /*图片*/
        public ImageView ivImg;
        /*店堂名称*/
        public TextView tvShopName;
        /*店堂地址*/
        public TextView tvAddress;
        /*店堂电话*/
        public TextView tvMobile;
        /*浏览量*/
        public TextView tvSeeNum;
        /*子项*/
        public RelativeLayout lltItem;
    }  
}
