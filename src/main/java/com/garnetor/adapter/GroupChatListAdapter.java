/*
 * Renders a group chat history and picks a layout for each message. "room_Del" messages get a
 * plain notice row, messages with getIsSend() equal to 1 get the "me" layout with myHead as
 * avatar, and all others get the "he" layout with an avatar looked up in listGroupUser.
 * setItemView then shows text, a Base64-decoded image or a sound button, depending on the message
 * type. It also attaches click and long-click handlers that read the ChatUserMsg back from the
 * row's tag. Sound messages are decoded to an mp3 file when bound, and viewClick plays that file
 * through a single shared MediaPlayer field.
 */
package com.garnetor.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnetor.common.Common;
import com.garnetor.dbutils.UIUtil;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.entity.GroupUser;
import com.garnetor.jinblog.Forward;
import com.garnetor.jinblog.OnlyImg;
import com.garnetor.jinblog.OpenFireChat;
import com.garnetor.jinblog.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class GroupChatListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ChatUserMsg> list;
	private Context mContext;
	private List<GroupUser> listGroupUser;
	private String myHead;
	public GroupChatListAdapter(Context context,List<ChatUserMsg> list,List<GroupUser> listGroupUser,String myHead) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.mContext=context;
		this.listGroupUser = listGroupUser;
		this.myHead = myHead;
	}
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return (Object) list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}  
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		// convertView is never reused: each call inflates a fresh view with a new holder, because
		// the three layouts differ.
		View view = null;
        ViewHolder holder = null;
		// Delete-notice rows only show the message text; they get no tag, avatar or listeners.
		if(list.get(position).getType().equals("room_Del")){
			holder=new ViewHolder();
			view=mInflater.inflate(R.layout.item_chat_list_del, null);
			holder.tvDelMessage = (TextView) view.findViewById(R.id.itemChatListDel_tvMsg);
			holder.tvDelMessage.setText(list.get(position).getMessage());
			
		}else if(list.get(position).getIsSend()==1){// 自己
			holder=new ViewHolder();
			view=mInflater.inflate(R.layout.item_chat_list_me, null);
			holder.ivHeader = (ImageView) view.findViewById(R.id.itemChatListMe_ivHead);
			holder.tvWord = (TextView) view.findViewById(R.id.itemChatListMe_tvWord);
			holder.ivImg = (ImageView) view.findViewById(R.id.itemChatListMe_ivImg);
			holder.btnSound = (ImageButton) view.findViewById(R.id.itemChatListMe_btnSound);
			holder.btnSound.setOnClickListener(viewClick);
			holder.lltItem = (LinearLayout) view.findViewById(R.id.itemChatListMe_lltItem);
			
			view.setTag(holder);
			
			Common.setImageView(holder.ivHeader, myHead, R.drawable.mini_avatar_shadow);
			setItemView(position, holder);
		}else{
			holder=new ViewHolder();
			view=mInflater.inflate(R.layout.item_chat_list_he, null);
			holder.ivHeader = (ImageView) view.findViewById(R.id.itemChatListHe_ivHead);
			holder.tvWord = (TextView) view.findViewById(R.id.itemChatListHe_tvWord);
			holder.ivImg = (ImageView) view.findViewById(R.id.itemChatListHe_ivImg);
			holder.btnSound = (ImageButton) view.findViewById(R.id.itemChatListHe_btnSound);
			holder.btnSound.setOnClickListener(viewClick);
			holder.lltItem = (LinearLayout) view.findViewById(R.id.itemChatListHe_lltItem);
			
			view.setTag(holder);
			
			// The sender's avatar comes from getUserHead, with mini_avatar_shadow passed as the
			// fallback drawable.
			Common.setImageView(holder.ivHeader, getUserHead(position), R.drawable.mini_avatar_shadow);
			setItemView(position, holder);
			
		}
		return view;
	}
	/**
	 * Scans group members in order and returns the photo URL of the first whose user name equals
	 * the message's getToUserId; it returns "" when no member matches or the member list is empty.
	 */
	private String getUserHead(int position){
		String head="";
		for(int i=0;i<listGroupUser.size();i++){
			if(listGroupUser.get(i).getUserName().equals(list.get(position).getToUserId())){
				head=listGroupUser.get(i).getPhotoUrl();
				break;
			}
		}
		return head;
	}
	
	/**
	 * 复制方法
	 * @param msg
	 */
	@SuppressLint("NewApi")
	private void copy(ChatUserMsg msg){
		// Builds above API 11 use android.content.ClipboardManager, and older ones use
		// android.text.ClipboardManager; both copy the message text, then show a toast.
		int version = android.os.Build.VERSION.SDK_INT; //SDK版本号
		if(version>11){
			ClipboardManager cpmanager;//获取剪贴板管理器：
		    cpmanager= (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		    cpmanager.setText(msg.getMessage());
		}else if(version<=11){
			android.text.ClipboardManager copy = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			copy.setText(msg.getMessage());
		}
		UIUtil.toastShow(mContext, "已复制");
	}
	
	/**
	 * 长按item
	 */
	View.OnLongClickListener viewChatLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			// The tag holds the ChatUserMsg set in setItemView, and its getToUserId becomes the
			// dialog title.
			final ChatUserMsg chatUserMsg = (ChatUserMsg)view.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(chatUserMsg.getToUserId());
			final String[] cities = {"复制","转发"};
			
			builder.setItems(cities, new DialogInterface.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Actions are chosen by matching the item label. Forwarding passes the message
					// through the static Common.chatUserMsg rather than the intent.
					if(cities[which].equals("复制")){
						copy(chatUserMsg);
					}else if(cities[which].equals("转发")){
						Intent intent = new Intent(mContext,Forward.class);
						Common.chatUserMsg=chatUserMsg;
						mContext.startActivity(intent);
					}
				}
			});
			builder.show();
			// Returns false, reporting the long press as unhandled, whereas the image menu below
			// returns true.
			return false;
		}
	};
	
	/**
	 * 长按item
	 */
	View.OnLongClickListener viewImgLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View view) {
			final ChatUserMsg chatUserMsg=(ChatUserMsg) view.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(chatUserMsg.getToUserId());
			final String[] cities = {"转发","图片另存为"};
			builder.setItems(cities, new DialogInterface.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(cities[which].equals("转发")){
						Intent intent = new Intent(mContext,Forward.class);
						// Unlike the text menu, the image forward passes the message as the
						// "chatUserMsg" intent extra.
						intent.putExtra("chatUserMsg", chatUserMsg);
						mContext.startActivity(intent);
					}else if(cities[which].equals("图片另存为")){
						// Decodes the Base64 message into a bitmap and saves it under a name from
						// Common.getTimeNow(); stringtoBitmap yields null if decoding fails.
						ChatUserMsg msg = (ChatUserMsg) view.getTag();
						Bitmap bitmap = stringtoBitmap(msg.getMessage());
						Common.saveBitmap(Common.getTimeNow(), bitmap ,mContext);
					}
				}
			});
			builder.show();
			return true;
		}
	};
	
	/**
	 * item图片点击事件
	 */
	View.OnClickListener viewItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ChatUserMsg msg = (ChatUserMsg)view.getTag();
			Intent intent = new Intent(mContext,OnlyImg.class);
			// The full Base64 image string travels as the "base64Img" extra to OnlyImg.
			intent.putExtra("base64Img", msg.getMessage());
			mContext.startActivity(intent);
		}
	};
	
	
	/**
	 * Works in two passes. The first wires the row by type: text rows get the copy/forward
	 * long-click menu, image rows get a tap-to-view handler plus their own long-click menu, and
	 * every other type has its row disabled. The second pass makes exactly one of the text, image
	 * or sound views visible. Sound rows fall into the disabled branch, but their button keeps its
	 * own click listener.
	 */
	private void setItemView(int position, ViewHolder holder){
		if(list.get(position).getType().equals("room_Chat")){
			holder.lltItem.setEnabled(true);
			holder.lltItem.setOnLongClickListener(viewChatLongClick);
			holder.lltItem.setTag(list.get(position));
		}else if(list.get(position).getType().equals("room_Img")){
			holder.lltItem.setEnabled(true);
			holder.lltItem.setOnClickListener(viewItemClick);
			holder.lltItem.setOnLongClickListener(viewImgLongClick);
			holder.lltItem.setTag(list.get(position));
		}else{
			holder.lltItem.setEnabled(false);
		}
		
		if(list.get(position).getType().equals("room_Img")){
			holder.tvWord.setVisibility(View.GONE);
			holder.ivImg.setVisibility(View.VISIBLE);
			holder.btnSound.setVisibility(View.GONE);
			
			Bitmap bmp = stringtoBitmap(list.get(position).getMessage());
			holder.ivImg.setImageBitmap(bmp);
		}else if(list.get(position).getType().equals("room_Sound")){
			try{
				holder.tvWord.setVisibility(View.GONE);
				holder.ivImg.setVisibility(View.GONE);
				holder.btnSound.setVisibility(View.VISIBLE);
				
				// Each bind writes a new file named by the current millisecond time under
				// RECORD_ROOT_PATH. Rebinding the same message therefore writes another copy. If
				// decoding or writing fails, the sound button is disabled.
				String savepath = OpenFireChat.RECORD_ROOT_PATH + "/"+System.currentTimeMillis()+".mp3";
				decoderBase64File(list.get(position).getMessage(), savepath);
				holder.btnSound.setTag(savepath);
			}catch(Exception e){
				e.printStackTrace();
				holder.btnSound.setEnabled(false);
			}
		}else{
			holder.tvWord.setVisibility(View.VISIBLE);
			holder.ivImg.setVisibility(View.GONE);
			holder.btnSound.setVisibility(View.GONE);
			holder.tvWord.setText(list.get(position).getMessage());
		}
		
	}
	
	/**
	 * 播放语音按钮点击事件
	 */
	private MediaPlayer mPlayer;
	/**
	 * Releases any earlier player before creating a new one, so only one clip plays at a time; the
	 * file path comes from the button's tag, and failures are only printed.
	 */
	View.OnClickListener viewClick = new View.OnClickListener() {
		public void onClick(View view) {
			Toast.makeText(mContext, "开始播放", 0).show();
			if(mPlayer != null){
				mPlayer.release();
			}
			MediaPlayer player = new MediaPlayer();
			mPlayer = player;
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Frees the player's resources once playback ends.
					mp.release();
				}
			});
			String recordPath = view.getTag().toString();
			try {
				player.setDataSource(recordPath);
				player.prepare();
				player.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	public class ViewHolder {
		public ImageView ivHeader;
		public TextView tvWord;
		public TextView tvDelMessage;
		public ImageView ivImg;
		public ImageButton btnSound;
		public LinearLayout lltItem;
	}
	
	
	/**
	 * BASE64 字符串转换成图片Bitmap
	 * @param stringBitmap base64字符串
	 * @return bitmap
	 */
	public Bitmap stringtoBitmap(String stringBitmap) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(stringBitmap, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Decodes the whole string and writes it to savePath, replacing any existing file. Exceptions
	 * go to the caller, and setItemView catches them.
	 */
	public void decoderBase64File(String base64Code, String savePath) throws Exception {
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);//将字符串转换成二进制
		FileOutputStream out = new FileOutputStream(savePath);  //构造输出流对象，会覆盖原有文件
		out.write(buffer);//写入输出流信息，保存声音、图片不能用write(String.getBytes())包括字符串、字符数组没效果，会产生与原声音大小完全相同的文件，但是读不出声音（声音、图片不能用String.getBytes()转换成字节码）
		out.close();   //写完要关闭输出流，至此在指定目录下生成了指定文件名及后缀的声音文件
	}
}
