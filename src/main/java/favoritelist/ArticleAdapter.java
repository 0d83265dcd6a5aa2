/*
 * Binds a list of BannerItem favourites into RecyclerView cards. onCreateViewHolder inflates
 * favorite_content_new into an ArticleViewHolder, and onBindViewHolder fills the title and channel
 * text, loads the thumbnail through Glide and sets a click handler. The click builds an Intent for
 * SecondMainActivity, and its extras depend on whether the item's code carries a "_shortsVideo"
 * marker. The adapter keeps a reference to the list it was given, so getItemCount and every bind
 * read the caller's list directly.
 */
package favoritelist;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.others.BannerItem;

import java.util.ArrayList;

import learn.japanese.language.speak.R;

public class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {

    Context context;
    ArrayList<BannerItem> articles;
    int selectedIndex=0;
    String lastTitle="";
    String lastCode="";
    int viewType=0;


    /**
     * The list size is logged here, so a null list throws a NullPointerException at construction.
     */
    public ArticleAdapter(Context context, ArrayList<BannerItem> articles){
        this.context = context;
        this.articles = articles;
        Log.d("thearticleadapter","from constructor "+articles.size());
    }
    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, final int position) {

        // A failure while setting either text, such as a null item, is printed, and binding goes
        // on to the thumbnail and the click handler.
        try {
            holder.titleView.setText(articles.get(position).getTitle());
            holder.authorView.setText(articles.get(position).getChannel());
        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception ee){
                ee.printStackTrace();
            }
        }




        // load the thumbnail
        try {


                    // Both branches show the tile_default_diet drawable until an image arrives.
                    try {
                        // A URL containing "hqdefault" is requested with "hq720" in its place, and
                        // the unchanged URL is passed to error() as the fallback request. Other URLs load
                        // as they are.
                        if (articles.get(position).getThumbnailUrl().contains("hqdefault")) {
                            // For example, a URL ending in /hqdefault.jpg is first requested as
                            // /hq720.jpg, and the /hqdefault.jpg request runs only if that load
                            // fails.
                            Glide.with(context).load(articles.get(position).getThumbnailUrl().replace("hqdefault","hq720")).placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)).error(Glide.with(context).load(articles.get(position).getThumbnailUrl())).into(holder.imageView);
                        } else {
                            Glide.with(context).load(articles.get(position).getThumbnailUrl()).placeholder(ResourcesCompat.getDrawable(context.getResources(), R.drawable.tile_default_diet, null)).into(holder.imageView);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

            // open the player on click
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, SecondMainActivity.class);
                        // A code without the marker opens the player fragment with the code
                        // exactly as stored.
                        if (!articles.get(position).getCode().contains("_shortsVideo")) {

                            intent.putExtra("playerfragment", true);
                            intent.putExtra("code", articles.get(position).getCode());

                        }else{
                            // For "abc_shortsVideo_news" the split gives ["abc", "news"], so code
                            // is "abc" and category is "news". For "abc_shortsVideo", with no
                            // trailing separator, nothing matches, so code keeps the whole string
                            // and category stays empty.
                            String[] splitString=articles.get(position).getCode().split("_shortsVideo_");
                            String code="";
                            String category="";
                            if(splitString.length>0){
                                code=splitString[0];
                            }
                            if(splitString.length>1){
                                category=splitString[1];
                            }
                            // An empty category falls back to the ordinary player fragment.
                            // Otherwise the shorts favourites fragment receives the category.
                            if(category.isEmpty()){
                                intent.putExtra("playerfragment",true);
                            }else {
                                intent.putExtra("playerShortsFavfragment",true);
                                intent.putExtra("category",category);
                            }
                            intent.putExtra("code",code);
                        }
                        // Title, channel and thumbnail URL are sent in every case.
                        intent.putExtra("title", articles.get(position).getTitle());
                        intent.putExtra("channel", articles.get(position).getChannel());
                        intent.putExtra("thumbnailUrl", articles.get(position).getThumbnailUrl());
                        context.startActivity(intent);
                    }catch (Exception e){
                        try{e.printStackTrace();}catch (Exception ee){ee.printStackTrace();}
                    }
                }
            });
        }catch (Exception e){
            try {
                e.printStackTrace();
            }catch (Exception ee){
                ee.printStackTrace();
            }
        }
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView attaches it itself.
        // The viewType argument is not read, so every row gets the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.favorite_content_new, parent, false);
        Log.d("thearticleadapter","from viewholder");
        return new ArticleViewHolder(view);
    }
}
