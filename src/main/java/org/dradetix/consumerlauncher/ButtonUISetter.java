/*
 * Turns a collection of links into tappable tiles and appends them to the host activity's bottom
 * flexbox, and routes a tap to another app, an in-app activity or a web view. The constructor
 * stores the activity, which then serves as view context, resource source and launch context.
 * setButtons converts its dp sizes once, then builds each tile as a vertical LinearLayout holding
 * an icon and a label, with a click listener that calls openLink. setContentView must already have
 * run on the activity so that the flexbox can be found.
 */
package org.dradetix.consumerlauncher;

import android.content.res.TypedArray;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.Collection;

import org.dradetix.consumerlauncher.model.HealthHubButtonLink;
import org.dradetix.consumerlauncher.util.HealthHubUIUtility;

public class ButtonUISetter {

    /**
     * Host activity, used for view lookup, resources, new views' context and launching links.
     */
    private AppCompatActivity appCompatActivity;

    public ButtonUISetter( AppCompatActivity appCompatActivity){
      this.appCompatActivity = appCompatActivity;
    }


    /**
     * Builds wrap-content params with margins of 10 on every side, given in raw pixels rather than
     * dp.
     */
    private FlexboxLayout.LayoutParams getLayoutParams(){
        FlexboxLayout.LayoutParams params =
                new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT,
                        FlexboxLayout.LayoutParams.WRAP_CONTENT);
        int left = 10;
        int right = 10;
        int top = 10;
        int bottom =  10;
        params.setMargins(left,top,right,bottom);
        return params;
    }

    /**
     * Checks run in order: a link flagged as a native app is launched by package name even if it
     * is also flagged in-app. Any link with neither flag opens its URL in the web view.
     */
    private void openLink(HealthHubButtonLink link){
        if(link.isNativeApp()){
            Log.i(this.getClass().toString(),"open another app " + link.getPackageName());
            HealthHubUIUtility.launchApplication(appCompatActivity, link.getPackageName());
        } else if( link.isInAppActivity()){
            Log.i(this.getClass().toString(),"open in-app activity " + link.getTransferToActivity());
            HealthHubUIUtility.launchApplication(appCompatActivity, link.getTransferToActivity());
        }
        else {
            HealthHubUIUtility.openInWebView(appCompatActivity, link.getUrl());
        }
    }

    public void setButtons(Collection<HealthHubButtonLink> healthHubButtonLinks ){

        FlexboxLayout flexboxLayout = appCompatActivity.findViewById(R.id.flexbox_layout_bottom);
        // applyDimension multiplies by screen density and the cast truncates, e.g. 95 dp at
        // density 2.625 gives 249.375, stored as 249 px.
        int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, appCompatActivity.getResources().getDisplayMetrics());
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, appCompatActivity.getResources().getDisplayMetrics());
        int sideMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, appCompatActivity.getResources().getDisplayMetrics());
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, appCompatActivity.getResources().getDisplayMetrics());
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, appCompatActivity.getResources().getDisplayMetrics());
        int imageHeightWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, appCompatActivity.getResources().getDisplayMetrics());
        int buttonHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82, appCompatActivity.getResources().getDisplayMetrics());
        int buttonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, appCompatActivity.getResources().getDisplayMetrics());

        // The loop variable is final so the anonymous click listener can capture this tile's link.
        for(final HealthHubButtonLink link:healthHubButtonLinks){
            Log.i(this.getClass().toString(),"adding " + link.getName());
            LinearLayout linearLayout = new LinearLayout(appCompatActivity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(buttonWidth,buttonHeight);
            // The arguments are left, top, right, bottom, so each tile gets 5 dp on the left, none
            // on top and 10 dp on the right and bottom.
            linearLayoutParams.setMargins(rightMargin,0,bottomMargin,bottomMargin);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setGravity(Gravity.CENTER);


            ImageView imageView = new ImageView(appCompatActivity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(imageHeightWidth,imageHeightWidth));
            // The icon is set as the background, so it is stretched to fill the 40 by 40 dp box.
            imageView.setBackgroundResource(link.getImageResourceId());
            linearLayout.addView(imageView);


            TextView textView = new TextView(appCompatActivity);
            textView.setText(link.getName());
            textView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(appCompatActivity.getResources().getColor(R.color.colorFontWhite));
            // The DIP unit keeps the label at 15 dp regardless of the user's font scale setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            textView.setPadding(0,topPadding,0,0);
            linearLayout.addView(textView);
            linearLayout.setClickable(true);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(link);
                }
            });

            // Resolves selectableItemBackground from AppTheme so the tile shows touch feedback.
            // getResourceId falls back to 0 if the attribute is unresolved, and the TypedArray is
            // recycled once the id has been read.
            TypedArray typedArray = appCompatActivity.obtainStyledAttributes(R.style.AppTheme, new int[] {R.attr.selectableItemBackground});
            int backgroundResource = typedArray.getResourceId(0,0);
            linearLayout.setBackground(ContextCompat.getDrawable(appCompatActivity,backgroundResource));
            typedArray.recycle();
            // Tiles are added in the collection's iteration order; nothing is removed first, so a
            // second call appends a second set.
            flexboxLayout.addView(linearLayout);
        }
    }
}
