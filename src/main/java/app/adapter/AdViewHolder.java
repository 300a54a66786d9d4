/*
 * Shows a banner ad in a list row for users who have not paid: the ad view is found, kept hidden,
 * and shown only once an ad has loaded.
 */
package app.adapter;

import dordelin.alldict.com.base.R;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import item.ListItem;
import app.quiz.Settings;

public class AdViewHolder extends ItemViewHolder {
    private Context context;
    private AdView adView;

    public AdViewHolder(View itemView) {
        super(itemView);
        // For paid users adView stays null, no request is made and the row's ad view keeps
        // whatever visibility the layout gives it.
        if (!Settings.getInstance(itemView.getContext()).isPaid()) {
            adView = (AdView) itemView.findViewById(R.id.adViewItem);
            // Hidden until the listener reports back
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void bind(Context context, ListItem item) {
        this.context = context;
    }
}
