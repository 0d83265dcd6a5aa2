/*
 * Holds the four views of one favourite card. They are looked up once by id from the inflated row,
 * so ArticleAdapter can fill them on each bind without searching again.
 */
package favoritelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import learn.japanese.language.speak.R;

public class ArticleViewHolder extends RecyclerView.ViewHolder {


    TextView titleView;
    TextView authorView;
    CardView cardView;

    ImageView imageView;

    public ArticleViewHolder(View itemView) {

        super(itemView);

        cardView=itemView.findViewById(R.id.favoriteCardView);
        imageView=itemView.findViewById(R.id.favoriteImageView);
        titleView=itemView.findViewById(R.id.favoriteName);
        authorView=itemView.findViewById(R.id.authorName);

    }
}
