/*
 * Hosts the signed-in screen. onCreate stops at once when UserSessionManager reports no login;
 * otherwise it requests GCM registration, inflates the layout and puts GameFragment in the
 * fragment container. Two buttons swap the container between a new GameFragment and a new
 * GiftCodeFragment on each click, and two more open the exchange and point history activities.
 */
package vn.welvinor.sgift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gcm.GCMRegistrar;

import vn.welvinor.sgift.Sgame.UserSessionManager;
import vn.welvinor.sgift.Sgame.constant.NotifConstants;
import vn.welvinor.sgift.Sgame.fragment.GameFragment;
import vn.welvinor.sgift.Sgame.fragment.GiftCodeFragment;

/**
 * The launcher. A signed-out user is sent to LoginActivity; a signed-in one sees the games list or
 * the games with gift codes, and can open both histories.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return after finish skips the layout and GCM registration, so a signed-out
        // launch does nothing else.
        if (!new UserSessionManager(getApplicationContext()).checkLogged()) {
            finish();
            return;
        }
        // GCMRegistrar.register only sends the request, and the registration id arrives later at
        // the app's GCM service, not in this activity.
        GCMRegistrar.register(this, NotifConstants.SENDER_ID);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores the fragment that was shown, so adding
        // one here would replace it.
        if (savedInstanceState == null) {
            showFragment(new GameFragment());
        }
        findViewById(R.id.gamesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new GameFragment());
            }
        });
        findViewById(R.id.giftCodesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new GiftCodeFragment());
            }
        });
        findViewById(R.id.exchangeHistoryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GiftCodeHistory.class));
            }
        });
        findViewById(R.id.pointHistoryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, HistoryPoint.class));
            }
        });
    }

    /**
     * replace drops whichever fragment the container holds. Without addToBackStack, back leaves
     * the activity instead of returning to the previous list.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit();
    }
}
