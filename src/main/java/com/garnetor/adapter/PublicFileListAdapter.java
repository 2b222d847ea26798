/*
 * Lists downloadable files by name, marks each row whose local copy is already found, and handles
 * taps on a row. getView builds or reuses a row through ViewHolder. It then checks the local path
 * made from Common.DOWM_LOAD_LOCAL_URL plus the item's name and attaches a click listener that
 * repeats that check when the row is tapped. A tap on a file that is found opens dialog with its
 * path; otherwise the FilePath goes to the single DownLoadFileUtil built in the constructor. The
 * list is kept by reference, so items added to it show up once the adapter is refreshed.
 */
package com.garnetor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.FilePath;
import com.garnetor.jinblog.R;
import com.garnetor.tools.DownLoadFileUtil;

import java.util.List;

/**
 * 文件下载
 * 
 */
public class PublicFileListAdapter extends BaseAdapter
{
    /*布局填充器*/
    private LayoutInflater mInflater;
    
    /*数据源*/
    private List<FilePath> list;
    
    /*上下文*/
    private Context mContext;
    
    /*文件下载帮助类*/
    private DownLoadFileUtil downLoadUtil;
    
    /**
     * 构造函数
     * @param context
     */
    public PublicFileListAdapter(Context context,List<FilePath> list)
    {
        mInflater = LayoutInflater.from(context);
        this.list  = list;
        mContext=context;
        
        // One helper instance serves every row, and it is built from the same context that later
        // hosts the confirm dialog.
        downLoadUtil = new DownLoadFileUtil(mContext);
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
        // A row is inflated and its views looked up only when convertView is null; a recycled row
        // hands back the holder stored in its tag, so findViewById runs once per row view.
        if (convertView == null)
        {
            //生成对象  
            holder = new ViewHolder();  
            //加载布局  
            convertView = mInflater.inflate(R.layout.item_path_list, null);
            holder.tvName=(TextView)convertView.findViewById(R.id.itemPathList_tvName);
            holder.rltItem=(RelativeLayout)convertView.findViewById(R.id.itemPathList_rltItem);
            holder.tvIsLoaded=(TextView)convertView.findViewById(R.id.itemPathList_tvIsLoaded);
            convertView.setTag(holder);
        } 
        else 
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Visibility is set in both branches because a recycled row may still carry the marker
        // from the item it showed before.
        if (Common.fileIsExists(Common.DOWM_LOAD_LOCAL_URL+list.get(position).getName()))
        {
            holder.tvIsLoaded.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tvIsLoaded.setVisibility(View.GONE);
        }
        
        holder.tvName.setText(list.get(position).getName());
        
        // A new listener is set on every bind so that the captured position matches the item now
        // shown in a recycled row.
        holder.rltItem.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The check is repeated at tap time, so a file fetched after the row was drawn
                // opens the path dialog instead of another download prompt.
                if (Common.fileIsExists(Common.DOWM_LOAD_LOCAL_URL+list.get(position).getName()))
                {
                    dialog(Common.DOWM_LOAD_LOCAL_URL+list.get(position).getName());
                }
                else
                {
                    downLoadUtil.showDownLoadDialog(list.get(position));
                }
                
            }
        });
        return convertView;
    }
    
    /***
     * 确认
     * 
     * @param url
     */
    protected void dialog(String url)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The message shows the full local path, which is the download directory constant followed
        // by the file name.
        builder.setMessage("文件路径为  "+url);
        builder.setTitle("已下载");
        builder.setPositiveButton("确认",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The single confirm button only closes the dialog.
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
      
    /**
     * 控件类
     */
    public class ViewHolder 
    {  
        public TextView tvName;
        public RelativeLayout rltItem;
        public TextView tvIsLoaded;
    }  
}
