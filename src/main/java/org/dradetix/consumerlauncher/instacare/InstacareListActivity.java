package org.dradetix.consumerlauncher.instacare;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

import org.dradetix.consumerlauncher.R;

/**
 * Hosts InstacareListFragment, which its layout declares; permission results reach the fragment
 * through the FragmentActivity that this extends.
 */
public class InstacareListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating this layout creates the fragment, so nothing else is set up here.
        setContentView(R.layout.activity_instacare_list);
    }
}
