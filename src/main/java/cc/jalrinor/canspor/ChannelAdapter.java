/*
 * Shows a list of Channel objects as rows inflated from item_channel, setting each row's name and
 * group text and loading its logo URL through Glide. The list and the listener are kept as passed;
 * getItemCount and onBindViewHolder read the list directly, so changes to it need an adapter
 * notification before they appear. Tapping a row hands the bound Channel to the listener, if that
 * listener is not null.
 */
package cc.jalrinor.canspor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {
    private List<Channel> channels;
    private OnChannelClickListener listener;

    public interface OnChannelClickListener {
        void onChannelClick(Channel channel);
    }

    public ChannelAdapter(List<Channel> channels, OnChannelClickListener listener) {
        this.channels = channels;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
        // layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A null name or group reaches setText unchanged, and a TextView shows that as empty text.
        Channel channel = channels.get(position);
        
        // Kanal adını ayarla
        holder.channelName.setText(channel.getName());
        
        // Kanal grubunu ayarla
        holder.channelInfo.setText(channel.getGroup());

        // Kanal logosunu yükle
        if (channel.getLogo() != null && !channel.getLogo().isEmpty()) {
            // Glide ties the request to this ImageView, so a later load into the same recycled
            // view replaces the earlier request. Empty or null logos clear the view instead.
            Glide.with(holder.channelLogo.getContext())
                .load(channel.getLogo())
                .centerCrop()
                .into(holder.channelLogo);
        } else {
            Glide.with(holder.channelLogo.getContext()).clear(holder.channelLogo);
        }

        // Captures this bind's channel; a later bind replaces the listener, so a recycled row
        // reports the channel it currently shows.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChannelClick(channel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView channelName;
        TextView channelInfo;
        ImageView channelLogo;

        /**
         * The child views are looked up once per inflated row and reused on every later bind.
         */
        ViewHolder(View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.channel_name);
            channelInfo = itemView.findViewById(R.id.channel_info);
            channelLogo = itemView.findViewById(R.id.channel_logo);
        }
    }
}
