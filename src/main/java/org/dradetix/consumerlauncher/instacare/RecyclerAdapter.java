/*
 * Shows clinic entries in a RecyclerView, one row per InstacareDataModel. onCreateViewHolder
 * inflates a row and looks up its views once. onBindViewHolder hands the model at a position to
 * MyViewHolder.setData, which fills the texts, colors and click targets and starts an
 * ImageLoadTask for the thumbnail. Holders are reused, so setData resets each view state it may
 * change, and the image view's tag ties each download to the latest bind. Clicks open maps, the
 * dialer, a website or GetInlineActivity through the Context given to the constructor.
 */
package org.dradetix.consumerlauncher.instacare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.dradetix.consumerlauncher.R;
import org.dradetix.consumerlauncher.instacare.fragments.FragmentCommunicator;
import org.dradetix.consumerlauncher.model.InstacareDataModel;
import org.dradetix.consumerlauncher.util.AnimationUtils;
import org.dradetix.consumerlauncher.util.Constants;
import org.dradetix.consumerlauncher.util.HealthHubUIUtility;

/**
 * Binds each item of dataList to a reused MyViewHolder; the list reference is kept, not copied, so
 * changes to it show up on the next bind.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
	private static String CLASS_TAG = RecyclerAdapter.class.getName();

	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Package-private and shared with getItemCount and onBindViewHolder; must be non-null, since
	 * the constructor reads its size.
	 */
	List<InstacareDataModel> dataList;

	/**
	 * Position of the last bound row, used to tell the scroll direction for the next bind's
	 * animation.
	 */
	private int previousPosition = 0;

	public RecyclerAdapter(Context context, List<InstacareDataModel> dataList) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.dataList = dataList;
		Log.i(CLASS_TAG, "Instacare Kid care data list size: " + dataList.size());
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		long startTime = System.currentTimeMillis();

		InstacareDataModel data = dataList.get(position);
		holder.setData(data);
		// Setting the animation
		if(position > previousPosition) {
			AnimationUtils.slidingAnimation(holder, true);
		} else {
			AnimationUtils.slidingAnimation(holder, false);
		}
		previousPosition = position;

		long endTime = System.currentTimeMillis();
		// The elapsed milliseconds are divided by 1000 as integers, so a bind under one second
		// logs 0.
		Log.i(CLASS_TAG, "$$$$$$$$$$$$$ Start time: " + startTime + "\nEnd tiem: " + endTime + "\ntime taken: " + (endTime - startTime)/1000);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
		// only so layout params resolve.
		View view = inflater.inflate(R.layout.instacare_list_item, parent, false);
		MyViewHolder holder = new MyViewHolder(view);

		return holder;
	}

	/**
	 * Downloads one thumbnail off the main thread and shows it in the given ImageView, hiding the
	 * progress bar once done.
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
		private URL url;
		private ImageView imageView;
		private ProgressBar pb;

		public ImageLoadTask(URL url, ImageView imageView, ProgressBar pb) {
			this.url = url;
			this.imageView =  imageView;
			this.pb = pb;
			// Marks the view as this download's; a later bind of the holder takes the mark away.
			imageView.setTag(this);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Stays null if the connection, the read or the decode fails; any exception is printed
			// and swallowed.
			Bitmap bitmap = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				// The stream is closed by try-with-resources and the connection is released in
				// finally, even when decoding throws.
				try (InputStream in = connection.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Runs on the main thread; a picture for a row that has been rebound since is dropped.
			if (imageView.getTag() != this) {
				return;
			}
			// A null bitmap from a failed download clears the image, but the view is still made
			// visible and the bar hidden.
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
			pb.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds one row's views, found once in the constructor, and the model last bound to it.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		InstacareDataModel data;
		View view;
		TextView nameText, typeText, waitTimeText, waitStatusText, addressText, routeToText,
		phoneText, hoursText, websiteText, getInLineText;
		ImageView itemImage, closedImage;
		LinearLayout websiteGroup , addressGroup, phoneGroup, routeGroup, getInLineGroup;
		ProgressBar imageLoadingBar;

		public MyViewHolder(View itemView) {
			super(itemView);
			view = itemView;

			itemImage = itemView.findViewById(R.id.list_item_img);
			imageLoadingBar = itemView.findViewById(R.id.image_loading_pb);
			closedImage = itemView.findViewById(R.id.closed_img_view);
			nameText = itemView.findViewById(R.id.list_item_name);
			typeText = itemView.findViewById(R.id.clinic_type_txt);
			waitTimeText = itemView.findViewById(R.id.wait_time_txt);
			waitStatusText = itemView.findViewById(R.id.wait_time_or_closed_txt);
			addressText = itemView.findViewById(R.id.list_item_street_address);
			routeToText = itemView.findViewById(R.id.route_to);
			phoneText = itemView.findViewById(R.id.call_main_phone_txt);
			hoursText = itemView.findViewById(R.id.list_item_working_hours);
			websiteText = itemView.findViewById(R.id.list_item_website_url);
			getInLineText = itemView.findViewById(R.id.get_in_line_txt);

			websiteGroup = itemView.findViewById(R.id.website_view_group);
			addressGroup = itemView.findViewById(R.id.street_addr_view_group);
			phoneGroup = itemView.findViewById(R.id.main_phone_view_group);
			routeGroup = itemView.findViewById(R.id.route_to_view_group);
			getInLineGroup = itemView.findViewById(R.id.get_in_line_view_group);
		}

		/**
		 * Each branch below sets both its on and off state, because the holder may still carry
		 * values from a different clinic.
		 */
		public void setData(final InstacareDataModel model) {
			this.data = model;
			// Load image; the earlier clinic's picture and pending download are dropped first
			itemImage.setImageDrawable(null);
			itemImage.setTag(null);
			imageLoadingBar.setVisibility(View.GONE);
			// The thumbnail URL must be non-null here; the model's constructor defaults it to the
			// fallback value, which skips the download and leaves the bar hidden.
			if(!model.getThumbnailUrl().equals(Constants.THUMBNAIL_FALLBACK_URL)) {
				imageLoadingBar.setVisibility(View.VISIBLE);
				new ImageLoadTask(model.getCompleteThumbnailImageUrl(), itemImage, imageLoadingBar).execute();
			}
			nameText.setText(model.getClinicName());
			typeText.setText(model.getClinicType());

			// Setting the background color
			LinearLayout parentLayout = view.findViewById(R.id.list_item_insta_image_part);
			// Blue is set first so a reused holder that showed a kid-care row loses its green
			// background.
			parentLayout.setBackgroundColor(view.getResources().getColor(R.color.colorInstacareWaitTimeBlueBack));
			// The match ignores case and succeeds anywhere in the type, e.g. a type containing the
			// kid-care text in any casing turns the row green.
			if(model.getClinicType().toLowerCase().contains(Constants.KID_CARE_TEXT.toLowerCase())) {
				parentLayout.setBackgroundColor(view.getResources().getColor(R.color.colorKidscareWaitTimeGreenBack));
			}

			phoneText.setText(model.getMainPhoneNum());
			// The second line is added only when it is non-null and not the null or bad-data
			// marker; e.g. line1 "1 A St", line2 null, city "X", zip "9" gives "1 A St\nX, 9".
			String fullAddr = model.getAddrLine1() + ((model.getAddrLine2() != null && !model.getAddrLine2().equalsIgnoreCase(Constants.NULL_STR) && !model.getAddrLine2().equals(Constants.BAD_DATA))
					? ("\n" + model.getAddrLine2()) : "") + "\n" + model.getAddrCity() + ", " + model.getAddrZip();
			addressText.setText(fullAddr);

			addressGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The address is read from the text view at click time, so a reused holder
					// opens the address of its current clinic.
					String msg = String.format(Constants.GOOGLE_MAPS_ADDR_REQUEST, Uri.encode(addressText.getText().toString()));
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(msg));
					mContext.startActivity(intent);
				}
			});

			/**
			 * Closed either if it is not open or the waitTime is not readily available
			 */
			if(model.isOpenNow() && model.getWaitTime() != Constants.BAD_WAIT_TIME_FALLBACK) {
				waitStatusText.setText(Constants.MINUTES_WAIT);
				closedImage.setVisibility(View.GONE);
				waitTimeText.setVisibility(View.VISIBLE);
				// The closed branch does not remove this listener; it turns clicking off with
				// setClickable(false) and greys the group out.
				phoneGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting the phone dialer
						Uri phoneUri = Uri.parse(String.format(Constants.PHONE_REQUEST, phoneText.getText().toString()));
						Intent intent = new Intent(Intent.ACTION_VIEW, phoneUri);
						mContext.startActivity(intent);
					}
				});
				phoneGroup.setClickable(true);
				phoneGroup.setBackgroundColor(Color.TRANSPARENT);
				phoneGroup.setAlpha(Constants.ENABLED_ALPHA);
			} else {
				waitStatusText.setText("Closed");
				closedImage.setVisibility(View.VISIBLE);
				waitTimeText.setVisibility(View.GONE);
				phoneGroup.setClickable(false);
				phoneGroup.setBackgroundColor(view.getResources().getColor(R.color.colorGrayDisabledStatus));
				phoneGroup.setAlpha(Constants.DISABLED_ALPHA);
			}

			// Check-in needs all three: open now, check-in allowed and a clinic id that is neither
			// bad data nor empty.
			if(model.isOpenNow() && model.isAllowCheckin() && !HealthHubUIUtility.isBadDataOrEmpty(model.getClinicNcid())) {
				getInLineGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent getInLineIntent = new Intent(mContext, GetInlineActivity.class);
						getInLineIntent.putExtra(Constants.GET_IN_LINE_REQ_WF_ID_PARAM, model.getWorkflowId());
						// The displayed CharSequence is passed, so it carries the composed
						// multi-line address rather than a single model field.
						getInLineIntent.putExtra(Constants.FULL_ADDR_KEY, addressText.getText());
						getInLineIntent.putExtra(Constants.PHONE_KEY, model.getMainPhoneNum());
						getInLineIntent.putExtra(Constants.CLINIC_NAME_KEY, model.getClinicName());
						mContext.startActivity(getInLineIntent);
					}
				});
				getInLineGroup.setClickable(true);
				getInLineGroup.setBackgroundColor(Color.TRANSPARENT);
				getInLineGroup.setAlpha(Constants.ENABLED_ALPHA);
			} else {
				getInLineGroup.setClickable(false);
				getInLineGroup.setBackgroundColor(view.getResources().getColor(R.color.colorGrayDisabledStatus));
				getInLineGroup.setAlpha(Constants.DISABLED_ALPHA);
			}

			// Set on every bind even when the closed branch has hidden the view, so reopening
			// shows the current value.
			waitTimeText.setText(String.valueOf(model.getWaitTime()));
			// Set the click listeners on the routeTo
			routeGroup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = String.format(Constants.GOOGLE_MAPS_ADDR_REQUEST, Uri.encode(addressText.getText().toString()));
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(msg));
					mContext.startActivity(intent);
				}
			});
			hoursText.setText(model.getClinicHours());

			// A click listener is only set for a usable URL; the text view is given the raw value,
			// which is otherwise null or BAD_DATA.
			websiteText.setText(model.getWebSiteUrl());
			if(model.getWebSiteUrl() != null && !model.getWebSiteUrl().equals(Constants.BAD_DATA)) {
				websiteGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getWebSiteUrl()));
						mContext.startActivity(intent);
					}
				});
			} else {
				// The listener is cleared so a reused holder does not open an earlier clinic's
				// website.
				websiteGroup.setOnClickListener(null);
			}

			if(model.isAllowCheckin()) {
				// When check-in is allowed, the label is disabled and its auto-link mask cleared;
				// this branch has no counterpart that re-enables it.
				getInLineText.setEnabled(false);
				getInLineText.setAutoLinkMask(0);
			}
		}

		/**
		 * On click the Context is cast to FragmentCommunicator, so it throws ClassCastException
		 * unless the Context implements that interface.
		 */
		public void setListeners () {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((FragmentCommunicator) mContext).displayDetails("Title", "Description");
				}
			});
		}
	}
}
