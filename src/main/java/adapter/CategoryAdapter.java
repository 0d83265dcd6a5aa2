/*
 * Builds one mixed list with three row kinds. The kind at each position comes from the string at
 * the same index of sectionTitles: a header read from shared preferences, a category row whose
 * CategoryItem is found through sectionPositions, or one nested list of articles. sectionTitles
 * and sectionPositions are parallel lists. setArticles replaces both, along with the articles, and
 * then redraws every row. getItemCount follows sectionTitles alone, so each ordinary title needs
 * an index at the same position of sectionPositions that is valid for catList.
 */
package adapter;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.util.ArrayList;

import articles.ArticleAdapter;
import articles.ArticleItem;
import category.CategoryItem;
import id.ApiClient;
import learn.japanese.language.speak.R;

/**
 * A course's page in OtherCategoriesActivity, one row per entry of sectionTitles: "topImage" is the
 * course's header (image, name and description the activity stored as otherCatTopImage,
 * otherCatTopName, otherCatTopDesc), "catName" the category at sectionPositions' index, and
 * "articles" the course's articles once setArticles has them. A category tap opens its videos.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder. Any title
     * other than "topImage" or "articles" maps to TYPE_CATEGORY.
     */
    static final int TYPE_TOP = 0;
    static final int TYPE_CATEGORY = 1;
    static final int TYPE_ARTICLES = 2;

    Context context;
    Activity activity;
    ArrayList<CategoryItem> catList;
    ApiClient apiClient;
    ArrayList<String> sectionTitles;
    ArrayList<Integer> sectionPositions;
    /**
     * Width in pixels that sets the header image height in bindTop. It is also passed to every
     * ArticleAdapter for its image sizing.
     */
    int width;
    /**
     * Chooses between the two header heights in bindTop.
     */
    boolean isPhone;
    /**
     * Starts as an empty list rather than null, so the articles row binds as hidden until
     * setArticles supplies articles.
     */
    ArrayList<ArticleItem> articleItems = new ArrayList<>();
    SharedPreferences prefs;

    public CategoryAdapter(Context context, Activity activity, ArrayList<CategoryItem> catList, ApiClient apiClient,
                           ArrayList<String> sectionTitles, ArrayList<Integer> sectionPositions, int width, boolean isPhone) {
        this.context = context;
        this.activity = activity;
        this.catList = catList;
        this.apiClient = apiClient;
        this.sectionTitles = sectionTitles;
        this.sectionPositions = sectionPositions;
        this.width = width;
        this.isPhone = isPhone;
        // Preferences file named after the package. bindTop reads the header texts and image from
        // it on every bind, not once.
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * All three lists are swapped together because the row count and row types depend on
     * sectionTitles and sectionPositions matching the new articles. notifyDataSetChanged then
     * rebinds every row, including the header.
     */
    public void setArticles(ArrayList<ArticleItem> articleItems, ArrayList<String> sectionTitles, ArrayList<Integer> sectionPositions) {
        this.articleItems = articleItems;
        this.sectionTitles = sectionTitles;
        this.sectionPositions = sectionPositions;
        notifyDataSetChanged();
    }

    static class TopHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView desc;

        TopHolder(View view) {
            super(view);
            image = view.findViewById(R.id.catTopImage);
            name = view.findViewById(R.id.catTopName);
            desc = view.findViewById(R.id.catTopDesc);
        }
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        CategoryHolder(View view) {
            super(view);
            image = view.findViewById(R.id.catImage);
            name = view.findViewById(R.id.catTitle);
        }
    }

    static class ArticlesHolder extends RecyclerView.ViewHolder {
        RecyclerView list;

        ArticlesHolder(View view) {
            super(view);
            list = view.findViewById(R.id.catArticlesRv);
        }
    }

    /**
     * Only the exact strings "topImage" and "articles" are special. For example, a title "Verbs"
     * yields TYPE_CATEGORY, and its row reads catList through sectionPositions at the same index.
     * A null title throws here.
     */
    @Override
    public int getItemViewType(int position) {
        String section = sectionTitles.get(position);
        if (section.equals("topImage")) {
            return TYPE_TOP;
        } else if (section.equals("articles")) {
            return TYPE_ARTICLES;
        }
        return TYPE_CATEGORY;
    }

    @Override
    public int getItemCount() {
        return sectionTitles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_TOP) {
            return new TopHolder(inflater.inflate(R.layout.category_top_section, parent, false));
        } else if (viewType == TYPE_ARTICLES) {
            return new ArticlesHolder(inflater.inflate(R.layout.category_articles_section, parent, false));
        }
        return new CategoryHolder(inflater.inflate(R.layout.category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as an index missing from sectionPositions or catList,
        // is printed and the row keeps whatever its views last showed.
        try {
            if (holder instanceof TopHolder) {
                bindTop((TopHolder) holder);
            } else if (holder instanceof ArticlesHolder) {
                ArticlesHolder articlesHolder = (ArticlesHolder) holder;
                // with no articles (none found, or none handed over) the section takes no room
                boolean hasArticles = articleItems != null && !articleItems.isEmpty();
                articlesHolder.itemView.setVisibility(hasArticles ? View.VISIBLE : View.GONE);
                // Zero height together with GONE stops a recycled articles row from reserving
                // space. When articles exist, the height goes back to wrap content.
                articlesHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        hasArticles ? ViewGroup.LayoutParams.WRAP_CONTENT : 0));
                // A new layout manager and ArticleAdapter are set on each bind, so the nested list
                // always shows the current articleItems.
                articlesHolder.list.setLayoutManager(new LinearLayoutManager(context));
                articlesHolder.list.setAdapter(new ArticleAdapter(context, activity, articleItems, width));
            } else {
                // Two-step lookup from position to category. For example, position 2 reads
                // sectionPositions.get(2); if that value is 1, the row shows catList.get(1).
                bindCategory((CategoryHolder) holder, catList.get(sectionPositions.get(position)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header texts and image are read from preferences on every bind, so values stored later
     * appear after the next rebind. Missing keys give empty text.
     */
    void bindTop(TopHolder holder) {
        try {
            // a wide header on phones, a lower one on larger screens
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            // Worked example: with width 1080, the image is 540 px tall on a phone and 270 px tall
            // otherwise.
            params.height = isPhone ? width / 2 : width / 4;
            holder.image.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.name.setText(prefs.getString("otherCatTopName", ""));
        holder.desc.setText(prefs.getString("otherCatTopDesc", ""));
        try {
            // tile_default_diet shows until Glide has loaded the image.
            Glide.with(context).load(prefs.getString("otherCatTopImage", "")).placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The click listener is replaced on each bind and captures this item, so a recycled row opens
     * the category it currently shows.
     */
    void bindCategory(CategoryHolder holder, final CategoryItem item) {
        holder.name.setText(item.getName());
        try {
            Glide.with(context).load(item.getImageUrl()).placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default, null)).into(holder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // the category's video list, as MainActivity.openVideoList opens it
                    Intent intent = new Intent(activity, SecondMainActivity.class);
                    // CategoryItem has no separate code, so the receiving activity gets the
                    // category name under two keys, "code" and "name".
                    intent.putExtra("videofragment", true);
                    intent.putExtra("code", item.getName());
                    intent.putExtra("name", item.getName());
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
