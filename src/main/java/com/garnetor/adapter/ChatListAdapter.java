/*
 * Renders a chat conversation in which each ChatUserMsg is drawn as sent or received, and as text,
 * image or sound according to its type. getView picks the layout and avatar, then setItemView
 * fills in the content; image and sound messages carry their data as Base64. setItemView also
 * attaches the listeners held in fields. A sound message is written to a file, and its path is
 * stored as the button tag that viewClick later reads. Chat and image rows are tagged with their
 * message, so the long-press menus can copy, forward or save it.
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
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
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
import com.garnetor.jinblog.Forward;
import com.garnetor.jinblog.OnlyImg;
import com.garnetor.jinblog.OpenFireChat;
import com.garnetor.jinblog.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class ChatListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ChatUserMsg> list;
    private Context mContext;

    private String toUserHead;
    private String myHead;
    /**
     * Holds the AudioTrack during playSound; it is released and set back to null both at the start
     * and at the end of each call.
     */
    private AudioTrack aAudioTrack01 = null;
    /**
     * The volume that playSound sets on both channels after stopping; at 0.0f the track ends
     * muted.
     */
    private float midVol = 0.0f;


    public ChatListAdapter(Context context, List<ChatUserMsg> list, String head, String myHead) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.mContext = context;
        this.toUserHead = head;
        this.myHead = myHead;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // An isSend value of 1 selects the outgoing layout with the user's own avatar; any other
        // value selects the incoming layout with the partner's avatar. Each branch inflates a
        // fresh view because the two layouts differ, so the recycled view is never reused.
        if (list.get(position).getIsSend() == 1) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_chat_list_me, null);
            holder.ivHeader = (ImageView) view.findViewById(R.id.itemChatListMe_ivHead);
            holder.tvWord = (TextView) view.findViewById(R.id.itemChatListMe_tvWord);
            holder.ivImg = (ImageView) view.findViewById(R.id.itemChatListMe_ivImg);
            holder.btnSound = (ImageButton) view.findViewById(R.id.itemChatListMe_btnSound);
            holder.btnSound.setOnClickListener(viewClick);
            holder.lltItem = (LinearLayout) view.findViewById(R.id.itemChatListMe_lltItem);

            view.setTag(holder);

            Common.setImageView(holder.ivHeader, myHead, R.drawable.mini_avatar_shadow);
            setItemView(position, holder);

        } else {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_chat_list_he, null);
            holder.ivHeader = (ImageView) view.findViewById(R.id.itemChatListHe_ivHead);
            holder.tvWord = (TextView) view.findViewById(R.id.itemChatListHe_tvWord);
            holder.ivImg = (ImageView) view.findViewById(R.id.itemChatListHe_ivImg);
            holder.btnSound = (ImageButton) view.findViewById(R.id.itemChatListHe_btnSound);
            holder.btnSound.setOnClickListener(viewClick);
            holder.lltItem = (LinearLayout) view.findViewById(R.id.itemChatListHe_lltItem);
            view.setTag(holder);

            Common.setImageView(holder.ivHeader, toUserHead, R.drawable.mini_avatar_shadow);
            setItemView(position, holder);
        }
        return view;
    }

    View.OnClickListener viewClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The toast appears before the tag check, so it shows even when there is no file to
            // play.
            Toast.makeText(mContext, "开始播放", 0).show();

            Object tag = v.getTag();
            // The tag is the file path that setItemView stored for a sound row; a button without
            // that tag has nothing to play.
            if (tag == null) {
                return;
            }

            // A new MediaPlayer is made for each tap. It releases itself when playback completes,
            // and each catch below releases it if setting the source, preparing or starting fails.
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            String path = tag.toString();

            try {
                mediaPlayer.setDataSource(path);
                // prepare() is synchronous, so the file is opened and prepared on the calling
                // thread before playback starts.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mediaPlayer.release();
            } catch (SecurityException e) {
                e.printStackTrace();
                mediaPlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                mediaPlayer.release();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
            }
        }
    };

    View.OnLongClickListener viewChatLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // The tag is the ChatUserMsg that setItemView set on Chat rows; the dialog title shows
            // its recipient id.
            final ChatUserMsg chatUserMsg = (ChatUserMsg) v.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(chatUserMsg.getToUserId());
            final String[] cities = {"复制", "转发"};
            // Options are matched by their text rather than their index: "copy" puts the message
            // text on the clipboard, and "forward" opens Forward with the message passed as an
            // Intent extra.
            builder.setItems(cities, new DialogInterface.OnClickListener() {

                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int which) {
                    if (cities[which].equals("复制")) {
                        copy(chatUserMsg);
                    } else if (cities[which].equals("转发")) {
                        Intent intent = new Intent(mContext, Forward.class);
                        intent.putExtra("chatUserMsg", chatUserMsg);
                        mContext.startActivity(intent);
                    }

                }
            });
            builder.show();

            // Returns false, leaving the long press unconsumed; the image handler below returns
            // true instead.
            return false;
        }
    };

    View.OnLongClickListener viewImgLongClick = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(final View v) {
            final ChatUserMsg chatUserMsg = (ChatUserMsg) v.getTag();

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(chatUserMsg.getToUserId());
            final String[] cities = {"转发", "图片另存为"};
            builder.setItems(cities, new DialogInterface.OnClickListener() {

                @SuppressLint("NewApi")
                public void onClick(DialogInterface dialog, int which) {
                    if (cities[which].equals("转发")) {
                        Intent intent = new Intent(mContext, Forward.class);
                        // No extra is put on this Intent; the image message is left in the static
                        // Common.chatUserMsg field for the Forward screen.
                        Common.chatUserMsg = chatUserMsg;
                        mContext.startActivity(intent);
                    } else if (cities[which].equals("图片另存为")) {
                        // Decodes the Base64 image again and saves it under a name from
                        // Common.getTimeNow(); if decoding fails, the bitmap passed on is null.
                        ChatUserMsg chatUserMsg = (ChatUserMsg) v.getTag();
                        Bitmap bmp = stringtoBitmap(chatUserMsg.getMessage());
                        Common.saveBitmap(Common.getTimeNow(), bmp, mContext);
                    }

                }
            });
            builder.show();

            return true;
        }
    };

    View.OnClickListener viewItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the full image, passing the Base64 body unchanged under the "base64Img" key.
            ChatUserMsg chatUserMsg = (ChatUserMsg) v.getTag();
            Intent intent = new Intent(mContext, OnlyImg.class);
            intent.putExtra("base64Img", chatUserMsg.getMessage());
            mContext.startActivity(intent);

        }
    };

    @SuppressLint("NewApi")
    private void copy(ChatUserMsg chatUserMsg) {
        int sdkVerison = android.os.Build.VERSION.SDK_INT;
        // Levels above 11 use the content ClipboardManager; level 11 and below use the older text
        // ClipboardManager. Both write the raw message text.
        if (sdkVerison > 11) {
            ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(chatUserMsg.getMessage());
        } else if (sdkVerison <= 11) {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(chatUserMsg.getMessage());
        }
        UIUtil.toastShow(mContext, "已复制");

    }

    private void setItemView(int position, ViewHolder holder) {

        // Chat and Img rows get their long-press menus, with the message itself as the row tag;
        // any other type, such as Sound, has its row disabled.
        if (list.get(position).getType().equals("Chat")) {
            holder.lltItem.setEnabled(true);
            holder.lltItem.setOnLongClickListener(viewChatLongClick);
            holder.lltItem.setTag(list.get(position));

        } else if (list.get(position).getType().equals("Img")) {
            holder.lltItem.setEnabled(true);
            holder.lltItem.setOnClickListener(viewItemClick);
            holder.lltItem.setOnLongClickListener(viewImgLongClick);
            holder.lltItem.setTag(list.get(position));
        } else {
            holder.lltItem.setEnabled(false);
        }

        // The body is read according to type: Img is decoded from Base64 into a bitmap, Sound is
        // decoded into a file, and anything else, Chat included, is shown as plain text.
        if (list.get(position).getType().equals("Img")) {
            holder.tvWord.setVisibility(View.GONE);
            holder.ivImg.setVisibility(View.VISIBLE);
            holder.btnSound.setVisibility(View.GONE);
            Bitmap bmp = stringtoBitmap(list.get(position).getMessage());
            holder.ivImg.setImageBitmap(bmp);
        } else if (list.get(position).getType().equals("Sound")) {
            try {
                holder.tvWord.setVisibility(View.GONE);
                holder.ivImg.setVisibility(View.GONE);
                holder.btnSound.setVisibility(View.VISIBLE);
                // The file name comes from the current time in milliseconds, so every bind of a
                // sound row writes a new file and tags the button with that new path.
                String path = OpenFireChat.RECORD_ROOT_PATH + "/" + System.currentTimeMillis() + ".mp3";
                decoderBase64File(list.get(position).getMessage(), path);
                holder.btnSound.setTag(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder.tvWord.setVisibility(View.VISIBLE);
            holder.ivImg.setVisibility(View.GONE);
            holder.btnSound.setVisibility(View.GONE);
            holder.tvWord.setText(list.get(position).getMessage());
        }
    }

    /**
     * Holds one row's views: btnSound's tag carries the sound file path, and lltItem's tag carries
     * the row's message.
     */
    public class ViewHolder {
        public ImageView ivHeader;
        public TextView tvWord;
        public ImageView ivImg;
        public ImageButton btnSound;
        public LinearLayout lltItem;
    }

    /**
     * Returns null when the input is not valid Base64, since that error is caught here. It also
     * returns null when the bytes are not a readable image, because BitmapFactory returns null
     * rather than throwing.
     */
    public Bitmap stringtoBitmap(String string) {
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the decoded bytes to savePath, replacing any existing file; invalid Base64 or an I/O
     * failure propagates to the caller.
     */
    public void decoderBase64File(String base64Code, String savePath) throws Exception {
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);

        FileOutputStream out = new FileOutputStream(savePath);
        out.write(buffer);
        out.close();
    }

    /**
     * Plays a short burst of silence at 44100 Hz, 16-bit stereo, steered by iChannel: 0 sets left
     * 1.0 and right 0.0, 1 sets right only, and any other value mutes both sides. After starting,
     * it sets that volume, stops, applies midVol to both channels and releases the track.
     */
    @SuppressLint("NewApi")
    private void playSound(String strPath, int iChannel) {
        if (aAudioTrack01 != null) {
            aAudioTrack01.release();
            aAudioTrack01 = null;
        }

        // A negative error code from getMinBufferSize means this format is unsupported, so no
        // track is created.
        int iMinBufSize = AudioTrack.getMinBufferSize(44100,               //audio sample rate
                AudioFormat.CHANNEL_CONFIGURATION_STEREO,         //channel
                AudioFormat.ENCODING_PCM_16BIT);                //audio format
        if (iMinBufSize == AudioTrack.ERROR_BAD_VALUE
                || iMinBufSize == AudioTrack.ERROR) {
            return;
        }
        try {
            aAudioTrack01 = new AudioTrack(AudioManager.STREAM_MUSIC,     //audio channel mode or type
                    44100,                                                //audio sample rate
                    AudioFormat.CHANNEL_CONFIGURATION_STEREO,               //channel
                    AudioFormat.ENCODING_PCM_16BIT,                         //audio format
                    iMinBufSize,                                            //buffer size
                    AudioTrack.MODE_STREAM);                                //buffer mode
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }

        // A zero-filled array is PCM silence; the two writes queue twice the minimum buffer before
        // play starts.
        byte[] bytPCM = new byte[iMinBufSize];
        aAudioTrack01.write(bytPCM, 0, bytPCM.length);
        aAudioTrack01.write(bytPCM, 0, bytPCM.length);

        float fltR;
        float fltL;
        if (iChannel == 0) {
            fltL = 1.0f;
            fltR = 0.0f;

        } else if (iChannel == 1) {
            fltL = 0.0f;
            fltR = 1.0f;

        } else {
            fltL = 0.0f;
            fltR = 0.0f;
        }
        aAudioTrack01.play();

        aAudioTrack01.setStereoVolume(fltL, fltR);
        aAudioTrack01.stop();
        aAudioTrack01.setStereoVolume(midVol, midVol);

        aAudioTrack01.release();
        aAudioTrack01 = null;
        return;
    }
}
