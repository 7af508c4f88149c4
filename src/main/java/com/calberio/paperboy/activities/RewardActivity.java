/*
 * Shows a screen where the user can watch a rewarded video ad. The ad is requested in onCreate,
 * and the activity's resume, pause and destroy calls are forwarded to it. An anonymous listener
 * drives the single button: it enables it with "Watch Ad now" once an ad loads. After the ad is
 * closed, it disables the button again and requests the next ad.
 */
package com.calberio.paperboy.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calberio.paperboy.R;
import com.calberio.paperboy.baseactivities.ActionBarNoNavDrawerActivity;
import com.calberio.paperboy.datatypes.PaperBoyContext;
import com.calberio.paperboy.logging.AppLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class RewardActivity extends ActionBarNoNavDrawerActivity {
    private RewardedVideoAd rewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation_reward);

        loadAd();
        initToolbar("");

        final TextView message = findViewById(R.id.message);
        message.setTypeface(PaperBoyContext.getCondensedFont());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // rewardedAd was assigned by loadAd in onCreate, which runs before onResume, so it is set
        // here.
        rewardedAd.resume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        rewardedAd.pause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        rewardedAd.destroy(this);
    }

    private void loadAd()
    {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        // When the instance already holds a loaded ad, no new request is made and the existing
        // listener is kept.
        if (!rewardedAd.isLoaded()) {
            RewardedVideoAdListener listener = createAdListener();
            rewardedAd.setRewardedVideoAdListener(listener);

            final AdRequest adRequest = new AdRequest.Builder().build();
            rewardedAd.loadAd("ca-app-pub-0000000000000000/0000000000", adRequest);
        }
    }

    private RewardedVideoAdListener createAdListener()
    {
        return new RewardedVideoAdListener()
        {
            @Override
            public void onRewardedVideoAdClosed()
            {
                // While the next ad loads, the button stays disabled with a loading label, so it
                // cannot call show() before onRewardedVideoAdLoaded enables it again.
                final Button button = RewardActivity.this.findViewById(R.id.button);
                button.setEnabled(false);
                button.setText("Loading ad...");
                loadAd();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {}

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode)
            {
                // Only logs the error code. The button is left unchanged, so it keeps whatever
                // state it already had.
                AppLogger.logDebug(" AD FAILED TO LOAD" + errorCode);
            }

            @Override
            public void onRewardedVideoAdLoaded()
            {
                final Button button = RewardActivity.this.findViewById(R.id.button);
                button.setText("Watch Ad now");
                button.setEnabled(true);
                // Sets the click listener again on each load, replacing the previous one.
                button.setOnClickListener (view -> showAd (view));
            }

            private void showAd(View view)
            {
                rewardedAd.show();
            }

            @Override
            public void onRewardedVideoAdOpened() {}

            @Override
            public void onRewardedVideoStarted() {}

            @Override
            public void onRewarded(RewardItem rewardItem) {}
        };
    }
}
