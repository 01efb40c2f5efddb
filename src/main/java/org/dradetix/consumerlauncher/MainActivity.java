/*
 * Home screen: onCreate inflates the layout, paints a semicircle background, fetches the primary
 * links and has ButtonUISetter render them. The public methods that take a View can serve as click
 * handlers: more opens the secondary link screen with a custom animation, the login and terms
 * handlers open fixed URLs in the web view, and sendMessage hands the Firebase token to
 * MessageIntentService.
 */
package org.dradetix.consumerlauncher;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Collection;

import org.dradetix.consumerlauncher.drawable.SemiCircleDrawable;
import org.dradetix.consumerlauncher.model.HealthHubButtonLink;
import org.dradetix.consumerlauncher.notification.service.MessageIntentService;
import org.dradetix.consumerlauncher.util.HealthHubButtonLinkBuilder;
import org.dradetix.consumerlauncher.util.HealthHubUIUtility;

public class MainActivity extends AppCompatActivity  {
    private static final String TAG = MainActivity.class.toString();

    private LinearLayout myhealthViewGroup;
    private Collection<HealthHubButtonLink> healthHubButtonLinkCollection;
    private ButtonUISetter buttonUISetter;

    private void setBackground(){
        View view = findViewById(R.id.hc);

        SemiCircleDrawable semiCircleDrawable = new SemiCircleDrawable();
        view.setBackground(semiCircleDrawable);
    }

    public void more(View view) {
        Intent intent = new Intent(this, MoreLinksActivity.class);
        this.startActivity(intent);
        // overridePendingTransition must come right after startActivity to replace the default
        // transition.
        this.overridePendingTransition(R.anim.push_up, R.anim.push_to_corner);
    }

    public void myhealthlogin(View view) {
        HealthHubUIUtility.openInWebView(this, getString(R.string.myHealthLoginUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated first because setBackground and setButtons both look up
        // views in it.
        setContentView(R.layout.activity_main);
        setBackground();
        healthHubButtonLinkCollection = HealthHubButtonLinkBuilder.getHealthHubButtons(getApplicationContext());
        buttonUISetter = new ButtonUISetter(this);
        buttonUISetter.setButtons(healthHubButtonLinkCollection);

        // Tapping this group opens the same login URL as myhealthlogin.
        myhealthViewGroup = findViewById(R.id.myhealth_vg_id);
        myhealthViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HealthHubUIUtility.openInWebView(MainActivity.this, getString(R.string.myHealthLoginUrl));
            }
        });
    }

    public void sendMessage(View view) {
        // The token is passed on as-is, even when it is still null, keyed by the enum constant's
        // name.
        String deviceToken = FirebaseInstanceId.getInstance().getToken();

        Log.i(TAG, "device token is " + deviceToken);
        Intent intent = new Intent(MainActivity.this, MessageIntentService.class);
        intent.putExtra(MessageIntentService.Field.DEVICE_TOKEN.name(), deviceToken);
        startService(intent);
    }

    public void termsAndConditions(View view) {
        HealthHubUIUtility.openInWebView(this, getString(R.string.termsOfUseUrl));
    }
}
