/*
 * Binds ArticleItem values into article_list_row rows and sends taps one of two ways, depending on
 * the free flag. Text binding and image sizing run in separate try blocks, so a failure in one
 * does not stop the other. A free article's tap updates a counter in the package-named preferences
 * before starting SecondMainActivity with the article's id. The list is used as given, and the
 * caller supplies the pixel width used to size images.
 */
package articles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;

import learn.japanese.language.speak.R;

/**
 * Article rows: image, title, author (when given), description, and a premium mark on the locked ones. A free article
 * opens in SecondMainActivity and counts one more "articleClickNumber"; a locked one opens the
 * premium offer.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleHolder> {

    Context context;
    Activity activity;
    ArrayList<ArticleItem> articleItems;
    /**
     * Pixel width of the area the list fills. A value of 0 or less keeps the image size set in the
     * layout.
     */
    int width;

    public ArticleAdapter(Context context, Activity activity, ArrayList<ArticleItem> articleItems, int width) {
        this.context = context;
        this.activity = activity;
        this.articleItems = articleItems;
        this.width = width;
    }

    static class ArticleHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView author;
        TextView desc;
        TextView lock;

        ArticleHolder(View view) {
            super(view);
            image = view.findViewById(R.id.articleImage);
            title = view.findViewById(R.id.articleTitle);
            author = view.findViewById(R.id.articleAuthor);
            desc = view.findViewById(R.id.articleDesc);
            lock = view.findViewById(R.id.articleLock);
        }
    }

    @Override
    public ArticleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ArticleHolder(LayoutInflater.from(context).inflate(R.layout.article_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ArticleHolder holder, int position) {
        final ArticleItem item = articleItems.get(position);
        try {
            holder.title.setText(item.getTitle());
            holder.author.setText(item.getAuthor());
            // A null or empty author hides the line, so it takes no space in the row.
            holder.author.setVisibility(item.getAuthor() == null || item.getAuthor().isEmpty() ? View.GONE : View.VISIBLE);
            holder.desc.setText(item.getDescription());
            holder.lock.setVisibility(item.isFree() ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // the image takes a third of the list's width, at most 140dp
            if (width > 0) {
                // 140dp is converted to pixels with the screen density and caps the size. For
                // example, width 1080 at density 3 gives min(360, 420) = 360 px wide and 270 px
                // tall (three quarters).
                int imageWidth = Math.min(width / 3, (int) (140 * context.getResources().getDisplayMetrics().density));
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                params.width = imageWidth;
                params.height = (int) (imageWidth * 0.75f);
                holder.image.setLayoutParams(params);
            }
            Glide.with(context).load(item.getImage()).placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default, null)).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is reset on each bind and captures this item, so a recycled row acts on the
        // article it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (item.isFree()) {
                        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        // Read, add one, write back, with apply writing to storage in the
                        // background. The count starts from 0 when the key is absent.
                        prefs.edit().putInt("articleClickNumber", prefs.getInt("articleClickNumber", 0) + 1).apply();
                        Intent intent = new Intent(activity, SecondMainActivity.class);
                        intent.putExtra("articlefragment", true);
                        // The int id travels as a String extra under "id", alongside the
                        // "articlefragment" flag.
                        intent.putExtra("id", String.valueOf(item.getId()));
                        activity.startActivity(intent);
                    } else {
                        activity.startActivity(new Intent(activity, OnBoardingMainActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return articleItems.size();
    }
}
