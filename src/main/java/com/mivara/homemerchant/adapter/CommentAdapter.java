/*
 * Binds comments into RecyclerView rows. The commenter's name, and for replies the replied user's
 * name, go into their own views. The same text is also built as a prefix of the content text,
 * where it is given a color span. Names open a user trends page only for role "1". A row tap goes
 * to the click listener when logged in and opens login otherwise. A long press hands the comment's
 * role, uid, id and content to the long-click listener.
 */
package com.mivara.homemerchant.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.R;
import com.mivara.homemerchant.activity.LoginActivity;
import com.mivara.homemerchant.activity.MyTrendsActivity;
import com.mivara.homemerchant.base.BaseRecyclerAdapter;
import com.mivara.homemerchant.data.CommentData;
import com.mivara.homemerchant.util.TextStyleUtils;

/**
 * 评论列表adapter
 */
public class CommentAdapter extends BaseRecyclerAdapter<CommentAdapter.CommentViewHolder, CommentData> {

    /**
     * While null, a logged-in tap on a row does nothing.
     */
    protected OnCommentClickListener clickListener;
    protected OnCommentLongClickListener longClickListener;

    private Context context;
    private LayoutInflater inflater;

    public CommentAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each call replaces the view's click listener, so a recycled name view never keeps the
     * previous comment's link. roleid is dereferenced on click, so it must not be null.
     */
    private void setUserLink(TextView textView, String uid, String roleid) {

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (roleid.equals(String.valueOf(1))) {//只有角色 1 打开用户动态页
                    Intent intent = new Intent(context, MyTrendsActivity.class);
                    // This avoids opening another copy of the logged-in user's own trends page
                    // when that page is already the current context.
                    if (App.settings.isLoggedIn() && context instanceof MyTrendsActivity && App.settings.getUid().equals(uid)) {
                        return;
                    }
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
        });
    }


    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {

        // position is captured here and reused by both row listeners, so they report the position
        // from bind time.
        final CommentData comment = items.get(position);
        final String reply_to_uid = comment.getReply_to_uid(), reply_to_roleid = comment.getReply_to_roleid();
        final String uid = comment.getUid(), roleid = comment.getRoleid();
        SpannableString spannableString;
        // A null uid or a value of 0 or less means the comment is not a reply. A non-numeric uid
        // makes Integer.valueOf throw.
        if (reply_to_uid != null && Integer.valueOf(reply_to_uid) > 0) {//有评论回复
            holder.nameText.setText(comment.getUsername());
            holder.atText.setVisibility(View.VISIBLE);
            holder.atNameText.setText(comment.getReply_to_username() + ":");

            // The prefix is username + at text + replied name. For example, "Ann", " reply " and "Bob:"
            // give a length of 14, which the span covers.
            StringBuffer buffer = new StringBuffer(comment.getUsername());
            buffer.append(holder.atText.getText());
            buffer.append(holder.atNameText.getText());

            StringBuffer sb = new StringBuffer().append(buffer);
            sb.append(comment.getContent());
            spannableString = new SpannableString(sb);

            // Color 0 has zero alpha, so the name prefix stays in the content text but is drawn
            // transparent, and only the comment body shows.
            spannableString.setSpan(new ForegroundColorSpan(0), 0, buffer.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            holder.contentText.setText(spannableString);

            setUserLink(holder.nameText, uid, roleid);
            // In a reply, each of the two names links to its own user with its own role.
            setUserLink(holder.atNameText, reply_to_uid, reply_to_roleid);


        } else {

            // Without a reply target, the colon sits on the commenter's name. For example, "Ann"
            // becomes "Ann:", and the span then covers 4 characters.
            holder.nameText.setText(comment.getUsername() + ":");
            holder.atText.setVisibility(View.GONE);
            holder.atNameText.setText("");
            // The listener is cleared because a recycled holder may still hold a reply-target link
            // from an earlier reply comment.
            holder.atNameText.setOnClickListener(null);

            StringBuffer buffer = new StringBuffer(holder.nameText.getText());
            StringBuffer sb = new StringBuffer().append(buffer);
            sb.append(comment.getContent());
            spannableString = new SpannableString(sb);
            spannableString.setSpan(new ForegroundColorSpan(0), 0, buffer.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            holder.contentText.setText(spannableString);


            setUserLink(holder.nameText, uid, roleid);
        }
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (App.settings.isLoggedIn()) {
                    if (clickListener != null) {
                        // A comment whose id is "-1" is not passed to the click listener.
                        if (comment.getId().equals("-1")) {
                            return;
                        }
                        clickListener.onClick2(holder.commentLayout, position);
                    }
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);

                }

            }
        });
        holder.commentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // With no listener this returns false, so the long press is not consumed.
                if (longClickListener != null) {
                    return longClickListener.onLongClick2(v, position, roleid, uid, comment.getId(), comment.getContent());
                }
                return false;
            }
        });


    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.item_case_comment_details, parent, false);
        return new CommentViewHolder(viewType, view);
    }


    /**
     * 评论空间 短按监听
     */
    public void setOnItemClickListener(OnCommentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnCommentClickListener {
        /**
         * Callers receive the position as a varargs array, and this adapter always passes exactly
         * one value.
         */
        void onClick2(View v, int... position);
    }


    /**
     * 评论空间 长按监听
     */
    public void setOnItemLongClickListener(OnCommentLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface OnCommentLongClickListener {
        boolean onLongClick2(View v, int position, String roleid, String uid, String comment_id, String comment_content);
    }


    @Override
    public int getItemCount() {
        // The count follows the inherited items list that onBindViewHolder reads.
        return items.size();
    }


    /**
     * Finds the row's views once when the holder is created.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        private View commentLayout;
        private TextView nameText;//显示评论者的姓名
        public TextView atText;
        public TextView atNameText;// 显示 被评论的人的姓名
        private TextView contentText;//显示评论的内容


        public CommentViewHolder(int viewType, View itemView) {
            super(itemView);
            commentLayout = itemView.findViewById(R.id.comment_relative);//评论
            nameText = (TextView) itemView.findViewById(R.id.comment_name_text);//评论者
            atText = (TextView) itemView.findViewById(R.id.comment_name_at);//@了
            atNameText = (TextView) itemView.findViewById(R.id.comment_name_at_name);//被@的人
            contentText = (TextView) itemView.findViewById(R.id.comment_content_text);//评论内容

            // The font is applied once per holder here, not on every bind.
            TextStyleUtils.applyAltFont(new TextView[]{nameText, contentText, atNameText, atText});

        }
    }

}
