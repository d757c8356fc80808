/*
 * Shows a list of category strings as rows inflated from item_category, each with its text and an
 * icon picked from a fixed table of platform drawables. A row whose text equals "Spor" ignoring
 * case gets a drawable background and raised elevation, and every other row is reset to a
 * transparent border and lower elevation. Tapping a row passes its string to the listener given at
 * construction, if that listener is not null.
 */
package cc.jalrinor.canspor;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private List<String> categories;
    private OnCategoryClickListener listener;

    public interface OnCategoryClickListener {
        void onCategoryClick(String category);
    }

    public CategoryAdapter(List<String> categories, OnCategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String category = categories.get(position);
        holder.categoryName.setText(category);
        
        // Kategori ikonunu ayarla
        holder.categoryIcon.setImageResource(getCategoryIcon(category));
        
        // Spor kategorisi için özel arka plan
        if (category.equalsIgnoreCase("Spor")) {
            // Both branches set the background and the elevation because holders are recycled;
            // without the else branch, a row that once showed "Spor" would keep its highlight
            // after being rebound to another category.
            holder.categoryBorder.setBackgroundResource(R.drawable.sport_category_background);
            holder.itemView.setElevation(8f);
        } else {
            holder.categoryBorder.setBackgroundColor(Color.TRANSPARENT);
            holder.itemView.setElevation(4f);
        }

        // The click listener is set again on every bind, so the captured category always matches
        // the row's current data.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCategoryClick(category);
            }
        });
    }

    /**
     * Lower-cases the category and then matches exact strings, so "Film" and "FILM" both return
     * ic_media_play; any unlisted value, including an empty string, falls through to the default
     * icon.
     */
    private int getCategoryIcon(String category) {
        switch (category.toLowerCase()) {
            case "spor":
                return android.R.drawable.ic_menu_compass;
            case "film":
                return android.R.drawable.ic_media_play;
            case "belgesel":
                return android.R.drawable.ic_menu_camera;
            case "dizi":
                return android.R.drawable.ic_menu_slideshow;
            case "müzik":
                return android.R.drawable.ic_media_pause;
            case "çocuk":
                return android.R.drawable.ic_menu_myplaces;
            case "haber":
                return android.R.drawable.ic_menu_info_details;
            case "eğlence":
                return android.R.drawable.ic_menu_gallery;
            case "ekonomi":
                return android.R.drawable.ic_menu_sort_by_size;
            case "yaşam":
                return android.R.drawable.ic_menu_today;
            default:
                return android.R.drawable.ic_menu_view;
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView categoryName;
        ImageView categoryIcon;
        View categoryBorder;

        public ViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
            categoryIcon = itemView.findViewById(R.id.category_icon);
            categoryBorder = itemView.findViewById(R.id.category_border);
        }
    }
}
