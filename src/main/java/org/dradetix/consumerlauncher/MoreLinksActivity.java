/*
 * Secondary screen for less-used links: it inflates its own layout, then renders the "more" link
 * set through ButtonUISetter. That layout must also contain flexbox_layout_bottom, because
 * setButtons looks the flexbox up by that id.
 */
package org.dradetix.consumerlauncher;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Collection;

import org.dradetix.consumerlauncher.model.HealthHubButtonLink;
import org.dradetix.consumerlauncher.util.HealthHubButtonLinkBuilder;

public class MoreLinksActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seldom_used_link);
        Collection<HealthHubButtonLink> healthHubButtonLinks = HealthHubButtonLinkBuilder.getMoreHealthHubButtons(getApplicationContext());
        ButtonUISetter buttonUISetter = new ButtonUISetter(this);
        buttonUISetter.setButtons(healthHubButtonLinks);
    }
}
