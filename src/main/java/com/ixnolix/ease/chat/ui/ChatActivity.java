/*
 * Shows a one-to-one text chat with the peer whose id arrives in the start intent. The title is
 * the peer's cached nickname, and the list shows that peer's conversation. The adapter reads the
 * conversation's message list directly, so sending and receiving only notify the adapter and
 * scroll. A message listener is held only while the screen is resumed. A static field points at
 * the live screen from creation until its own destroy.
 */
package com.ixnolix.ease.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageListener;
import com.hyphenate.easeui.utils.EaseDateUtils;
import com.ixnolix.base.R;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.app.maker.ImageLoader;
import com.ixnolix.ease.chat.EaseMobAgent;
import com.ixnolix.ease.chat.domain.ChatUser;

import java.util.Date;
import java.util.List;

/**
 * 聊天页面：对方的昵称为标题，下面是会话消息、输入框和发送按钮。
 */
public class ChatActivity extends BaseActivity implements EMMessageListener {

    public static final String EXTRA_USER_ID = "userId";
    /** Opened from a conversation list. No screen in this app has such a list; it is only passed on. */
    public static final String EXTRA_IS_LIST_COME_IN = "isListComeIn";

    /** The chat screen open now, null when none is. */
    public static ChatActivity activityInstance = null;

    /**
     * Starting an activity from a context that is not an Activity, such as the application, needs
     * FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
     */
    public static void toChat(Context ctx, String emId, boolean isListComeIn) {
        Intent intent = new Intent(ctx, ChatActivity.class);
        intent.putExtra(EXTRA_USER_ID, emId);
        intent.putExtra(EXTRA_IS_LIST_COME_IN, isListComeIn);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    private String toChatUsername;
    /**
     * The conversation's own list, not a copy, which the adapter reads for its count and rows.
     */
    private List<EMMessage> messages;
    private MessageAdapter adapter;
    private RecyclerView mListRv;
    private EditText mContentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activityInstance = this;
        toChatUsername = getIntent().getStringExtra(EXTRA_USER_ID);

        initToolbar(0, true);
        ChatUser user = EaseMobAgent.getInstance().getModel().getUser(toChatUsername);
        // Falls back to the raw id when no cached user exists or the nickname is empty.
        setTitle(user != null && !TextUtils.isEmpty(user.getNickname()) ? user.getNickname() : toChatUsername);

        EMConversation conversation = EMClient.getInstance().getConversation(toChatUsername);
        messages = conversation.getAllMessages();
        adapter = new MessageAdapter();
        mListRv = findView(R.id.rv_chat_list);
        mListRv.setLayoutManager(new LinearLayoutManager(this));
        mListRv.setAdapter(adapter);
        // Skipped for an empty conversation, where the target position would be -1.
        if (messages.size() > 0) {
            mListRv.scrollToPosition(messages.size() - 1);
        }

        mContentEt = findView(R.id.et_chat_content);
        findView(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTextMessage(mContentEt.getText().toString().trim());
            }
        });
    }

    /**
     * Trimmed input that is empty, such as three spaces, sends nothing and leaves the field as
     * typed. Otherwise the message is sent, and the last position of the shared list is announced
     * as inserted and scrolled to. Then the field is cleared.
     */
    private void sendTextMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        EMClient.getInstance().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
        adapter.notifyItemInserted(messages.size() - 1);
        mListRv.scrollToPosition(messages.size() - 1);
        mContentEt.setText("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Messages that arrived while the screen was away are shown too.
        adapter.notifyDataSetChanged();
        // A paused screen gets no callbacks, so the full refresh above covers messages that
        // arrived in between.
        EMClient.getInstance().addMessageListener(this);
    }

    @Override
    protected void onPause() {
        EMClient.getInstance().removeMessageListener(this);
        super.onPause();
    }

    @Override
    public void onMessageReceived(EMMessage message) {
        // The conversation already holds the message.
        if (toChatUsername.equals(message.getFrom())) {
            // Messages from anyone other than the open peer are ignored. For the peer, the whole
            // list is rebound and scrolled to the newest row.
            adapter.notifyDataSetChanged();
            mListRv.scrollToPosition(messages.size() - 1);
        }
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so destroying an older chat screen does not wipe
        // the reference a newer one has already set.
        if (activityInstance == this) {
            activityInstance = null;
        }
    }

    /**
     * 头像：a number is an image resource id, anything else an address.
     */
    private void showAvatar(String username, ImageView iv) {
        ChatUser user = EaseMobAgent.getInstance().getModel().getUser(username);
        String avatar = user == null ? null : user.getAvatar();
        // A digit-only avatar such as "12345" is used directly as an image resource id. A missing
        // user, an empty avatar or any other string takes the else branch.
        if (!TextUtils.isEmpty(avatar) && TextUtils.isDigitsOnly(avatar)) {
            iv.setImageResource(Integer.parseInt(avatar));
        } else {
            // The default is set first, so a reused row does not keep the previous message's
            // avatar while ImageLoader handles the address, which may be null.
            iv.setImageResource(R.mipmap.ic_avatar_default);
            ImageLoader.displayHead(this, avatar, iv);
        }
    }

    private class MessageAdapter extends RecyclerView.Adapter<MessageHolder> {

        @Override
        public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(MessageHolder holder, int position) {
            EMMessage message = messages.get(position);
            // Any sender other than the peer counts as sent from here. With peer "u1", a message
            // from "u1" gives sent false: START gravity, the left avatar shown and the right one
            // hidden, the received bubble, and the avatar for "u1" in the left view.
            boolean sent = !toChatUsername.equals(message.getFrom());
            holder.timeTv.setText(EaseDateUtils.getTimestampString(new Date(message.getMsgTime())));
            holder.contentTv.setText(message.getText());
            holder.rowLl.setGravity(sent ? Gravity.END : Gravity.START);
            holder.leftIv.setVisibility(sent ? View.GONE : View.VISIBLE);
            holder.rightIv.setVisibility(sent ? View.VISIBLE : View.GONE);
            holder.contentTv.setBackgroundResource(sent ? R.drawable.chat_bubble_sent : R.drawable.chat_bubble_received);
            showAvatar(message.getFrom(), sent ? holder.rightIv : holder.leftIv);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }
    }

    private static class MessageHolder extends RecyclerView.ViewHolder {
        TextView timeTv;
        LinearLayout rowLl;
        TextView contentTv;
        ImageView leftIv;
        ImageView rightIv;

        MessageHolder(View itemView) {
            super(itemView);
            timeTv = (TextView) itemView.findViewById(R.id.tv_chat_time);
            rowLl = (LinearLayout) itemView.findViewById(R.id.ll_chat_row);
            contentTv = (TextView) itemView.findViewById(R.id.tv_chat_text);
            leftIv = (ImageView) itemView.findViewById(R.id.iv_chat_avatar_left);
            rightIv = (ImageView) itemView.findViewById(R.id.iv_chat_avatar_right);
        }
    }
}
