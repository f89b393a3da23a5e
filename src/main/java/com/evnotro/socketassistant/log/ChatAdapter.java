/*
 * Feeds a RecyclerView from the message list the caller passes in; the adapter keeps that list
 * itself, not a copy. Each row inflates message_item, which carries both a left and a right
 * bubble. Binding shows the bubble that matches the message type and hides the other. The item
 * count is read from the list each time, so the caller's later additions appear once the adapter
 * is notified.
 */
package com.evnotro.socketassistant.log;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.socketassistant.R;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter
{
    private List<ChatMessage> messages;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int index)
    {
        return inflateViewHolder(viewGroup,index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int index)
    {
        // The cast holds because every holder this adapter hands out comes from inflateViewHolder.
        bindMessage((ChatViewHolder)viewHolder,index);
    }

    static class ChatViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        TextView leftText;
        TextView rightText;

        public ChatViewHolder(View view)
        {
            super(view);
            leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);
            rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
            leftText = (TextView) view.findViewById(R.id.left_message);
            rightText = (TextView) view.findViewById(R.id.right_message);
        }
    }

    public ChatAdapter(List<ChatMessage> messages)
    {
        this.messages = messages;
    }

    public ChatViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // The parent is passed with attachToRoot false, so the row root's layout params apply
        // while RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.message_item,viewGroup,false);
        return new ChatViewHolder(view);
    }

    public void bindMessage(ChatViewHolder holder, int index)
    {
        ChatMessage message = messages.get(index);
        // type 0 is shown on the left, type 1 on the right
        if (message.getType() == 0)
        {
            // Both layouts' visibility is set in each branch because a recycled holder may last
            // have shown a message of the other type.
            holder.leftLayout.setVisibility(View.VISIBLE);

            holder.rightLayout.setVisibility(View.GONE);
            holder.leftText.setText(message.getText());
        }
        else if (message.getType() == 1)
        {
            holder.rightLayout.setVisibility(View.VISIBLE);

            holder.leftLayout.setVisibility(View.GONE);
            holder.rightText.setText(message.getText());
        }
    }

    @Override
    public int getItemCount()
    {
        return messages.size();
    }
}
